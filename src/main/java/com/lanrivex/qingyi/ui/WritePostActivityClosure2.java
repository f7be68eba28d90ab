/*
 * Timer task that measures how much of the root view the visible window frame leaves uncovered. It
 * sends that amount to the activity's handler as a what-1 message.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.Rect;
import android.os.Message;
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.R;

import java.util.TimerTask;

class WritePostActivityClosure2 extends TimerTask {
    final WritePostActivity activity;

    WritePostActivityClosure2(WritePostActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Rect r = new Rect();
        RelativeLayout rootLayout = (RelativeLayout)this.activity.findViewById(R.id.write_rootView);
        if(rootLayout != null) {
            rootLayout.getWindowVisibleDisplayFrame(r);
        }

        int screenHeight = rootLayout.getRootView().getHeight();
        // For example, a root height of 1920 with a visible bottom of 1120 gives 800, which is
        // taken as the keyboard height.
        int heightDifference = screenHeight - r.bottom;
        Message message = this.activity.handler.obtainMessage();
        message.what = 1;
        // a difference below 200 px is taken as "no soft keyboard shown"
        if(heightDifference < 200) {
            message.arg1 = 0;
        } else {
            message.arg1 = heightDifference;
            // Only a real keyboard height updates mBoardHeight, so the last value survives while
            // the keyboard is hidden.
            this.activity.mBoardHeight = heightDifference;
        }

        // arg2 carries the frame top, which the handler subtracts when sizing the edit area.
        message.arg2 = r.top;
        this.activity.handler.sendMessage(message);
    }
}
