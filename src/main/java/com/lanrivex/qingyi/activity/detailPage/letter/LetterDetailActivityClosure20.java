/*
 * Click listener for the resend action. After cancelling mActionDialog it maps the view position
 * to the reversed data index. A letter with no msg_id is passed to sendMsg together with the
 * container child at the same view position. A letter that already has a msg_id has its content
 * passed to addMsgToSend with false.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;

import java.util.List;

class LetterDetailActivityClosure20 implements View.OnClickListener {
   final LetterDetailActivity activity;
   final int position;

   LetterDetailActivityClosure20(LetterDetailActivity activity, int position) {
	this.activity = activity;
	this.position = position;
   }

   @Override
   public void onClick(View view) {
	this.activity.mActionDialog.cancel();
	List<LetterDetailData.DataEntity> letters = this.activity.mLetterData.getData();
	int size = this.activity.mLetterData.getData().size();
	String content = letters.get(size - this.position - 1).getContent();
	if(letters.get(size - this.position - 1).getMsg_id() == null) {

	   View letterView = this.activity.mContainerView.getChildAt(this.position);
	   this.activity.sendMsg(content, letterView, letters.get(size - this.position - 1));
	} else {
	   this.activity.addMsgToSend(content, false);
	}
   }
}
