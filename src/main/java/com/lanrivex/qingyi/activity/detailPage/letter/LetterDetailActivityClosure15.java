/*
 * Runnable that scrolls mScrollView to its bottom, since 130 is the platform's downward focus
 * direction, and then requests a new layout.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

class LetterDetailActivityClosure15 implements Runnable {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure15(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public void run() {
	this.activity.mScrollView.fullScroll(130);
	this.activity.mScrollView.requestLayout();
   }
}
