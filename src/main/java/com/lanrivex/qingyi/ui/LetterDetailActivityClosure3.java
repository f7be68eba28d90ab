/*
 * Click listener that either asks the input method manager to show the soft keyboard (flag 2,
 * SHOW_FORCED) while mBoardHeight is 0, or hides whichever of the face grid and add panel is
 * visible. Hiding a panel also restores its button icon. If the scroll view is gone, it hides the
 * loading layout and shows the scroll view in its place.
 */
package com.lanrivex.qingyi.ui;

import android.annotation.TargetApi;
import android.view.View;

import com.lanrivex.qingyi.R;

class LetterDetailActivityClosure3 implements View.OnClickListener {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure3(LetterDetailActivity letterDetailActivity) {
        this.activity = letterDetailActivity;
    }

    @TargetApi(15)
    public void onClick(View view) {
        if (this.activity.mBoardHeight == 0) {
            this.activity.mImm.showSoftInput(this.activity.mInputEditText, 2);
        } else {
            if (this.activity.mFaceGridView.getVisibility() == 0) {
                this.activity.mFaceGridView.setVisibility(8);
                this.activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
            }
            if (this.activity.mAddLayout.getVisibility() == 0) {
                this.activity.mAddLayout.setVisibility(8);
                this.activity.mAdd.setBackgroundResource(R.mipmap.btn_add);
            }
            // 8 is View.GONE; the loading layout is hidden at the same time so the two views do
            // not show together.
            if (this.activity.mScrollView.getVisibility() == 8) {
                this.activity.mLoadingLayout.setVisibility(8);
                this.activity.mScrollView.setVisibility(0);
            }
        }
    }
}
