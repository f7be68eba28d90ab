/*
 * Global layout listener that scrolls mScrollView to the bottom after each layout pass in which
 * the on-screen bottom edge of mBoardHead differs from dm.heightPixels.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.view.ViewTreeObserver;

class LetterDetailActivityClosure4 implements ViewTreeObserver.OnGlobalLayoutListener {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure4(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public void onGlobalLayout() {
	int[] location = new int[2];
	this.activity.mBoardHead.getLocationOnScreen(location);
	int top = location[1];
	// With heightPixels 1920, a top of 1800 and a height of 120 the two match and nothing scrolls,
	// while a top of 1000 triggers the scroll.
	if(this.activity.dm.heightPixels != top + this.activity.mBoardHead.getHeight()) {
	   this.activity.mScrollView.fullScroll(130);
	}

   }
}
