package com.lanrivex.qingyi.ui;

/**
 * Scrolls mScrollView to its bottom (fullScroll with 130, FOCUS_DOWN) and requests a new layout
 * pass.
 */
class LetterDetailActivityClosure12 implements Runnable {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure12(LetterDetailActivity letterDetailActivity) {
        this.activity = letterDetailActivity;
    }

    public void run() {
        this.activity.mScrollView.fullScroll(130);
        this.activity.mScrollView.requestLayout();
    }
}
