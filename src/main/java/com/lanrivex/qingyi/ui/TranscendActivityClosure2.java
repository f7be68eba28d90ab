/*
 * Runs on a timer thread and measures how much of the window the on-screen keyboard covers. It
 * does not touch the views; it reports to TranscendActivity through its handler as a what=1
 * message, with arg1 set to the keyboard height or 0 and arg2 set to the top of the visible frame.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.Rect;
import android.os.Message;
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.R;

import java.util.TimerTask;

class TranscendActivityClosure2 extends TimerTask {

    final TranscendActivity activity;

    TranscendActivityClosure2(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    @Override
    public void run() {

        Rect r = new Rect();
        RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.transcend_rootView);
        if (relativeLayout != null)
            relativeLayout.getWindowVisibleDisplayFrame(r);
        int screenHeight = relativeLayout.getRootView().getHeight();
        // Example: a root view 1920 px tall whose visible frame ends at 1100 gives 820, read as an
        // open keyboard. A frame ending at 1850 gives 70, below 200, so arg1 is 0.
        int heightDifference = screenHeight - r.bottom;
        Message message = activity.handler.obtainMessage();
        message.what = 1;
        // 高度差小于200视为键盘未弹出
        if (heightDifference < 200) {
            message.arg1 = 0;
        } else {
            message.arg1 = heightDifference;
            activity.mBoardHeight = heightDifference;
        }
        message.arg2 = r.top;
        activity.handler.sendMessage(message);
    }
}
