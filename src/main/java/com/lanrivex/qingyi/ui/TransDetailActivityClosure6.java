/*
 * Click listener for the comment row at a fixed position; it forwards to comItemClicked only while
 * activity.mMoveState is false.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

class TransDetailActivityClosure6 implements View.OnClickListener {
	final TransDetailActivity activity;
	final int position;
	
	TransDetailActivityClosure6(TransDetailActivity transDetailActivity,int i) {
		this.activity = transDetailActivity;
		this.position = i;
	}
	
	public void onClick(View v) {
		if(!this.activity.mMoveState) {
			this.activity.comItemClicked(this.position);
		}
	}
}
