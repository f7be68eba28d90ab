/*
 * Hides the face grid and restores the btn_face background when the grid is visible; otherwise the
 * click does nothing.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.lanrivex.qingyi.R;

class TranscendActivityClosure4 implements View.OnClickListener {
    final TranscendActivity activity;

    TranscendActivityClosure4(TranscendActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.mFaceGridView.getVisibility() == View.VISIBLE) {
            activity.mFaceGridView.setVisibility(View.GONE);
            activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
        }
    }
}
