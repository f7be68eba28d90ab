/*
 * Touch listener that calls hideKeyBoard on every touch event and returns false, so the touched
 * view still receives the event and its own scrolling or clicks keep working.
 */
package com.lanrivex.qingyi.activity;

import android.view.MotionEvent;
import android.view.View;

class LetterDetailActivityClosure5 implements View.OnTouchListener {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure5(LetterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.hideKeyBoard();
        return false;
    }
}
