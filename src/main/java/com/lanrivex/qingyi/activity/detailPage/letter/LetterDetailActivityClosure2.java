/*
 * Runnable that records the measured height of mInputEditText as mEtBaseHeight, so it must run
 * after that field has been measured.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

class LetterDetailActivityClosure2 implements Runnable {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure2(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public void run() {
	this.activity.mEtBaseHeight = this.activity.mInputEditText.getMeasuredHeight();
   }
}
