package com.lanrivex.qingyi.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hides the keyboard through activity.hideKeyBoard on every touch and returns false, so the
 * touched view still receives and handles the event itself.
 */
class LetterDetailActivityClosure4 implements View.OnTouchListener {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure4(LetterDetailActivity letterDetailActivity) {
        this.activity = letterDetailActivity;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.hideKeyBoard();
        return false;
    }
}
