/*
 * Keyboard state listener that acts only on state -1. If the face panel was left INVISIBLE by the
 * touch listener, it changes the soft input mode, blocks the calling thread for 100 ms and then
 * sets the panel to GONE. Other states are ignored.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import com.lanrivex.qingyi.widget.KeyboardLayout;

class LetterDetailActivityClosure6 implements KeyboardLayout.onKybdsChangeListener {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure6(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public void onKeyBoardStateChange(int state) {
	switch(state) {
	case -1:
	   if(this.activity.mImm != null) {
		this.activity.mImm.isActive();
	   }

	   if(this.activity.mFaceLayout.getVisibility() == 4) {
		this.activity.window.setSoftInputMode(19);

		try {
		   Thread.sleep(100L);
		} catch (InterruptedException e) {
		   e.printStackTrace();
		}

		this.activity.mFaceLayout.setVisibility(8);
	   }
	   break;
	default:
	   break;
	}
   }
}
