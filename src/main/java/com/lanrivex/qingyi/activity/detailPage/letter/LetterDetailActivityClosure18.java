/*
 * Click listener for the delete action: it cancels mActionDialog first, then asks the activity to
 * delete the letter at the stored view position.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.view.View;

class LetterDetailActivityClosure18 implements View.OnClickListener {
   final LetterDetailActivity activity;
   final int position;

   LetterDetailActivityClosure18(LetterDetailActivity activity, int position) {
	this.activity = activity;
	this.position = position;
   }

   @Override
   public void onClick(View view) {
	this.activity.mActionDialog.cancel();
	this.activity.deleteLetter(this.position);
   }
}
