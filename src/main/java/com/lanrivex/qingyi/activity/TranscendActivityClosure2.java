/*
 * On each global layout pass, measures the gap between the root view's height and the bottom of
 * the window's visible frame. It posts that gap to the activity handler as message 1, with arg1
 * the height and arg2 the visible frame's top.
 */
package com.lanrivex.qingyi.activity;

import android.graphics.Rect;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lanrivex.qingyi.R;

class TranscendActivityClosure2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final TranscendActivity activity;

    TranscendActivityClosure2(TranscendActivity activity) {
        this.activity = activity;
    }

    public void onGlobalLayout() {
        Rect r = new Rect();
        RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.transcend_rootView);
        if (rl != null) {
            rl.getWindowVisibleDisplayFrame(r);
            int sh = rl.getRootView().getHeight();
            // e.g. a root height of 1920 and a visible bottom of 1100 give 820; a gap under 200,
            // such as 120, is sent as 0.
            int keyHeight = sh - (r.bottom);
            Message msg = activity.handler.obtainMessage();
            msg.what = 1;
            if (keyHeight < 200) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = keyHeight;
            }
            msg.arg2 = r.top;
            activity.handler.sendMessage(msg);
        }

    }
}
