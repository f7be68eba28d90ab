/*
 * Click handler that closes an open face grid and restores the btn_face icon, then makes
 * mContentEditText focusable, focuses it and asks mImm to show the soft keyboard.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.lanrivex.qingyi.R;

class WritePostActivityClosure5 implements View.OnClickListener{
	WritePostActivityClosure5(WritePostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if(this.activity.mFaceGridView.getVisibility() == View.VISIBLE) {
			this.activity.mFaceGridView.setVisibility(View.GONE);
			this.activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
		}

		this.activity.mContentEditText.setFocusable(true);
		this.activity.mContentEditText.setFocusableInTouchMode(true);
		this.activity.mContentEditText.requestFocus();
		// Flag 2 is InputMethodManager.SHOW_FORCED.
		this.activity.mImm.showSoftInput(this.activity.mContentEditText, 2);
	}

	final WritePostActivity activity;
}
