/*
 * Click listener that closes the face grid if it is open. It then moves focus to the content field
 * and asks the input method to show the keyboard.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

import com.lanrivex.qingyi.R;

class WritePostActivityClosure5 implements View.OnClickListener {
    final WritePostActivity activity;

    WritePostActivityClosure5(WritePostActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if(this.activity.mFaceGridView.getVisibility() == 0) {
            this.activity.mFaceGridView.setVisibility(8);
            this.activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        }

        // Focusability is re-enabled first, since requestFocus has no effect on a view that cannot
        // take focus.
        this.activity.mContentEditText.setFocusable(true);
        this.activity.mContentEditText.setFocusableInTouchMode(true);
        this.activity.mContentEditText.requestFocus();
        // Flag 2 is SHOW_FORCED, which asks for the keyboard even without an explicit user
        // request.
        this.activity.mImm.showSoftInput(this.activity.mContentEditText, 2);
    }
}
