/*
 * Face grid click handler: position 33 sends a delete key press, and every other position passes
 * the position and its mFaceList value to by.a with mContentEditText.
 */
package com.lanrivex.qingyi.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.utils.by;

class WritePostActivityClosure3 implements AdapterView.OnItemClickListener {
	WritePostActivityClosure3(WritePostActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position 33 is the delete key of the face grid
		if(position == 33) {
			// Action 0 and key code 67 are ACTION_DOWN and KEYCODE_DEL, so the edit text handles
			// this as a delete key press.
			KeyEvent event = new KeyEvent(0, 67);
			this.activity.mContentEditText.onKeyDown(67, event);
		} else {
			by.a(this.activity.mContext, position, ((Integer) this.activity.mFaceList.get(position)).intValue(), this.activity.mContentEditText);
		}

	}

	final WritePostActivity activity;
}
