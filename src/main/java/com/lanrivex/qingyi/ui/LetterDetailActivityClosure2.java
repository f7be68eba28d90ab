/*
 * Item click listener for the face grid that passes the clicked position and the Integer from
 * mFaceList at that position to bx.a together with the input field.
 */
package com.lanrivex.qingyi.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.utils.bx;

class LetterDetailActivityClosure2 implements AdapterView.OnItemClickListener {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure2(LetterDetailActivity letterDetailActivity) {
        this.activity = letterDetailActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Cell 33 of the face grid acts as a delete key
        if (i == 33) {
            // Sends a KEYCODE_DEL (67) key-down event to the input field, the same as pressing
            // backspace.
            this.activity.mInputEditText.onKeyDown(67, new KeyEvent(0, 67));
        } else {
            bx.a(this.activity.mContext, i, ((Integer) this.activity.mFaceList.get(i)).intValue(), this.activity.mInputEditText);
        }
    }
}
