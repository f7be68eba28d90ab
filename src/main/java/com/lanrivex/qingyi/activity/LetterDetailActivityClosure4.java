/*
 * Click handler that forces the soft keyboard open (flag 2, SHOW_FORCED) while mBoardHeight is
 * still 0. Otherwise it hides the face grid and the add layout if shown, calls setKayBordLayout
 * and restores each button's icon, then shows the message list in place of the loading layout.
 */
package com.lanrivex.qingyi.activity;

import android.annotation.TargetApi;
import android.view.View;

import com.lanrivex.qingyi.R;

class LetterDetailActivityClosure4 implements View.OnClickListener {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure4(LetterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(15)
	public void onClick(View v) {
        if(this.activity.mBoardHeight == 0) {
            this.activity.mImm.showSoftInput(this.activity.mInputEditText, 2);
        } else {
            // Each panel is checked on its own, so setKayBordLayout can run twice if both were
            // visible.
            if(this.activity.mFaceGridView.getVisibility() == 0) {
                this.activity.mFaceGridView.setVisibility(View.GONE);
                this.activity.setKayBordLayout();
                this.activity.mInsertFace.setBackgroundResource(R.mipmap.btn_face);
            }

            if(this.activity.mAddLayout.getVisibility() == View.VISIBLE) {
                this.activity.mAddLayout.setVisibility(View.GONE);
                this.activity.setKayBordLayout();
                this.activity.mAdd.setBackgroundResource(R.mipmap.btn_add);
            }

            if(this.activity.mScrollView.getVisibility() == View.GONE) {
                this.activity.mLoadingLayout.setVisibility(View.GONE);
                this.activity.mScrollView.setVisibility(View.VISIBLE);
            }
        }
    }
}
