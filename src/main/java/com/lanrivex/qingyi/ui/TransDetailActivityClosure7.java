/*
 * Implements a_2.a_3 so that clickNoUrl on a comment row at a fixed position calls comItemClicked,
 * unless mMoveState is set.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.b.a_2;

class TransDetailActivityClosure7 implements a_2.a_3 {
	final TransDetailActivity activity;
	final int position;
	
	TransDetailActivityClosure7(TransDetailActivity transDetailActivity, int i) {
		this.activity = transDetailActivity;
		this.position = i;
	}
	
	public void clickNoUrl() {
		if(!this.activity.mMoveState) {
			this.activity.comItemClicked(this.position);
		}
	}
}
