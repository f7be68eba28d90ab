/*
 * Focus listener: when its view gains focus, the face grid is hidden and mInsertFace gets the
 * btn_face background; losing focus changes nothing.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.lanrivex.qingyi.R;

class WritePostActivityClosure4 implements View.OnFocusChangeListener {
	WritePostActivityClosure4(WritePostActivity activity) {
		this.activity = activity;
	}

	public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) {
			this.activity.mFaceGridView.setVisibility(View.GONE);
			this.activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
		}

	}

	final WritePostActivity activity;
}
