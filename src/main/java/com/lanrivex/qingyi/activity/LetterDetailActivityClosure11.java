/*
 * Scrolls the list to the container height minus mLastLocation, the height saved before a page was
 * added, so the rows that were on screen stay in place. It then shows the list, stops the refresh
 * animation, resets the header image, and ends and re-enables pull-to-refresh.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.lanrivex.qingyi.R;

class LetterDetailActivityClosure11 implements Runnable {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure11(LetterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mScrollView.scrollTo(0, this.activity.mContainerView.getMeasuredHeight() - this.activity.mLastLocation);
        this.activity.mScrollView.setVisibility(View.VISIBLE);
        this.activity.mLetterListImg.setVisibility(View.GONE);
        if(this.activity.mPtrAnimation != null) {
            this.activity.mPtrAnimation.stop();
        }

        this.activity.mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        this.activity.mPtrFrame.refreshComplete();
        this.activity.mPtrFrame.setEnabled(true);
    }
}
