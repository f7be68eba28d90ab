/*
 * Item listener for the face grid. The delete slot sends a key-down event for the delete key to
 * mInputEditText, and every other position goes to FaceTextHelper.insertFace, which receives the
 * input field along with the position.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.utils.other.FaceTextHelper;

class LetterDetailActivityClosure3 implements AdapterView.OnItemClickListener {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure3(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// item 33 of the face grid acts as the delete key
	if(position == 33) {
	   KeyEvent event = new KeyEvent(0, 67);
	   this.activity.mInputEditText.onKeyDown(67, event);
	} else {
	   FaceTextHelper.insertFace(position, this.activity.mInputEditText);

	}
   }
}
