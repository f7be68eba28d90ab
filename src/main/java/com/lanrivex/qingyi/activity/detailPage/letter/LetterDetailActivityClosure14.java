/*
 * Click listener that resends a letter. Unless a send is in progress, it passes the clicked view's
 * tag text, the letter view captured at construction and the list entry at the stored position to
 * sendMsg.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;

import java.util.List;

class LetterDetailActivityClosure14 implements View.OnClickListener {
   final LetterDetailActivity activity;
   final int position;
   
   final List<LetterDetailData.DataEntity> letters;
   
   final View view;
   
   LetterDetailActivityClosure14(LetterDetailActivity activity, View view, List<LetterDetailData.DataEntity> letters, int position) {
	this.activity = activity;
	this.view = view;
	this.letters = letters;
	this.position = position;
   }

   @Override
   public void onClick(View clicked) {
	// The send callback clears mSendingFlag on every outcome, so a click is ignored only while a
	// send is outstanding.
	if(!this.activity.mSendingFlag) {
	   // the clicked view's tag holds the message text to resend
	   String tag = (String)clicked.getTag();
	   this.activity.sendMsg(tag, this.view, this.letters.get(this.position));
	}

   }
}
