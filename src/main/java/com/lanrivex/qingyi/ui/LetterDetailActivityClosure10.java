/*
 * Restores the letter list after a pull-to-load: keeps the scroll position, swaps mLetterListImg
 * for the scroll view, stops the refresh animation, resets its icon and re-enables pulling.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.R;

class LetterDetailActivityClosure10 implements Runnable {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure10(LetterDetailActivity letterDetailActivity) {
        this.activity = letterDetailActivity;
    }

    public void run() {
        // mLastLocation holds the container height from before the rows were added, e.g. 3000 now
        // minus 2000 before scrolls to 1000, keeping the same letter in view.
        this.activity.mScrollView.scrollTo(0, this.activity.mContainerView.getMeasuredHeight() - this.activity.mLastLocation);
        this.activity.mScrollView.setVisibility(0);
        this.activity.mLetterListImg.setVisibility(8);
        if (this.activity.mPtrAnimation != null) {
            this.activity.mPtrAnimation.stop();
        }
        this.activity.mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        this.activity.mPtrFrame.refreshComplete();
        this.activity.mPtrFrame.setEnabled(true);
    }
}
