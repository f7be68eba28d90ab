/*
 * Runnable that ends a pull-to-load cycle: it scrolls and shows mScrollView, hides mLetterListImg,
 * stops the refresh animation and resets its image, then completes the pull frame and re-enables
 * it.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import com.lanrivex.qingyi.R;

class LetterDetailActivityClosure13 implements Runnable {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure13(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public void run() {
	// The offset is measured back from the bottom of the content: a measured height of 2000 and an
	// mLastLocation of 600 scroll to y=1200.
	this.activity.mScrollView.scrollTo(0, this.activity.mContainerView.getMeasuredHeight() - this.activity.mLastLocation);
	this.activity.mScrollView.setVisibility(0);
	this.activity.mLetterListImg.setVisibility(8);
	if(this.activity.mPtrAnimation != null) {
	   this.activity.mPtrAnimation.stop();
	}

	this.activity.mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
	this.activity.mPtrFrame.refreshComplete();
	this.activity.mPtrFrame.setEnabled(true);
   }
}
