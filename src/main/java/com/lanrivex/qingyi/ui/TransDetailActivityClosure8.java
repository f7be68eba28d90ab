/*
 * Starts a reply to the comment at a fixed position, opening TranscendActivity with type 2 when
 * BaseApp.state is true and otherwise calling ah.a().a(mContext).
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.view.View;

import com.lanrivex.qingyi.utils.ah;

class TransDetailActivityClosure8 implements View.OnClickListener {
	final TransDetailActivity activity;
	final int position;
	
	TransDetailActivityClosure8(TransDetailActivity transDetailActivity,int i) {
		this.activity = transDetailActivity;
		this.position = i;
	}
	
	public void onClick(View v) {
		if(BaseApp.state) {
			Intent ReplyData = new Intent(this.activity.mContext, TranscendActivity.class);
			ReplyData.putExtra("type", 2);
			// The entry is read from mPostCommentData when the click happens, so position must
			// still index that list.
			ReplyData.putExtra("userName", this.activity.mPostCommentData.getData().get(this.position).getUser_name());
			ReplyData.putExtra("postId", this.activity.mPostCommentData.getData().get(this.position).getPost_id());
			ReplyData.putExtra("parentCommentId", this.activity.mPostCommentData.getData().get(this.position).getComment_id());
			// Request code 102 identifies this reply when its result returns to the activity.
			this.activity.startActivityForResult(ReplyData, 102);
		} else {
			ah.a().a(this.activity.mContext);
		}
	}
}
