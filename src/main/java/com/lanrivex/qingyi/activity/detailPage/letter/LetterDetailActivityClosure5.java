/*
 * Touch listener that resets the add and face buttons to their default images. If the face panel
 * is visible, it also hides the panel, changes the soft input mode and asks for the keyboard on
 * mInputEditText.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.view.MotionEvent;
import android.view.View;

import com.lanrivex.qingyi.R;

class LetterDetailActivityClosure5 implements View.OnTouchListener {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure5(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
	this.activity.mAdd.setBackgroundResource(R.mipmap.btn_add);
	this.activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
	if(this.activity.mFaceLayout.getVisibility() == 0) {
	   this.activity.window.setSoftInputMode(35);
	   // INVISIBLE rather than GONE: the keyboard listener checks for this value and then sets the
	   // panel to GONE.
	   this.activity.mFaceLayout.setVisibility(4);
	   if(this.activity.mImm != null) {
		this.activity.mImm.showSoftInput(this.activity.mInputEditText, 2);
	   }
	}

	// Returning false lets the touched view still handle the event itself.
	return false;
   }
}
