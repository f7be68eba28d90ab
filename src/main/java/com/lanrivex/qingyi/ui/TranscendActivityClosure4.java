/*
 * Hides TranscendActivity's emoji panel when its view is clicked and resets the emoji button's
 * background to the face icon. If the panel is already hidden, the click does nothing.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

import com.lanrivex.qingyi.R;

class TranscendActivityClosure4 implements View.OnClickListener {

    final TranscendActivity activity;

    TranscendActivityClosure4(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    @Override
    public void onClick(View v) {
        // 隐藏表情
        if (activity.mFaceGridView.getVisibility() == View.VISIBLE) {
            activity.mFaceGridView.setVisibility(View.GONE);
            activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        }
    }
}
