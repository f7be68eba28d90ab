/*
 * Opens PersonalActivity for the author of the comment at a fixed position, passing that entry's
 * user_id and userName.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.view.View;

class TransDetailActivityClosure9 implements View.OnClickListener {
	final TransDetailActivity activity;
	final int position;
	
	TransDetailActivityClosure9(TransDetailActivity transDetailActivity,int i) {
		this.activity = transDetailActivity;
		this.position = i;
	}
	
	public void onClick(View v) {
		Intent PersonDetail = new Intent(this.activity.mContext, PersonalActivity.class);
		// The list is indexed when the click happens, so the entry now at that position is used.
		PersonDetail.putExtra("user_id", this.activity.mPostCommentData.getData().get(this.position).getUser_id());
		PersonDetail.putExtra("userName", this.activity.mPostCommentData.getData().get(this.position).getUser_name());
		this.activity.startActivity(PersonDetail);
	}
}
