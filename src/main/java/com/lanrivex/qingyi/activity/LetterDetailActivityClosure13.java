/*
 * Runnable that scrolls mScrollView to its end with fullScroll(FOCUS_DOWN) and then requests a
 * layout.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

class LetterDetailActivityClosure13 implements Runnable {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure13(LetterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mScrollView.fullScroll(View.FOCUS_DOWN);
        this.activity.mScrollView.requestLayout();
    }
}
