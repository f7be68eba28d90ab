/*
 * Focus listener: when its view gains focus it hides the face grid and restores the face button
 * image. Losing focus does nothing.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

import com.lanrivex.qingyi.R;

class WritePostActivityClosure4 implements View.OnFocusChangeListener {
    final WritePostActivity activity;

    WritePostActivityClosure4(WritePostActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            this.activity.mFaceGridView.setVisibility(8);
            this.activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        }

    }
}
