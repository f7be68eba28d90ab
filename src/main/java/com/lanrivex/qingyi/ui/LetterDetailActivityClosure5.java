/*
 * Pull-to-refresh handler that loads older letters. checkCanDoRefresh resets the header label to
 * load_more unless it already reads no_more, and allows a pull only when mScrollView cannot scroll
 * further up. onRefreshBegin either ends at once when no_more is shown, or starts the header
 * animation and, one second later, asks getLetterDetail for kind 1 from the count already held.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.lanrivex.qingyi.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class LetterDetailActivityClosure5 implements PtrHandler {
    final LetterDetailActivity activity;

    LetterDetailActivityClosure5(LetterDetailActivity letterDetailActivity) {
        this.activity = letterDetailActivity;
    }

    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
        if (!this.activity.mLoadingText.getText().equals(this.activity.getString(R.string.no_more))) {
            this.activity.mLoadingText.setText(R.string.load_more);
        }
        // mScrollView is checked in place of the content view passed in, so the pull only starts
        // when the scroll view is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, this.activity.mScrollView, view2);
    }

    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        if (this.activity.mLoadingText.getText().equals(this.activity.getString(R.string.no_more))) {
            // Nothing more to load, so the refresh closes at once without a request.
            this.activity.mPtrFrame.refreshComplete();
        } else {
            this.activity.mLoadingText.setText(this.activity.getString(R.string.loading));
            this.activity.mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
            // Kept on the activity so the load callbacks can stop it later.
            this.activity.mPtrAnimation = (AnimationDrawable) this.activity.mAnimImg.getBackground();
            this.activity.mPtrAnimation.start();
            this.activity.mPtrFrame.postDelayed(new Runnable() {
                public void run() {
                    // Start index is the number of letters held, e.g. 20 held means a request from
                    // index 20 for mOnceNum more; pulling is switched off here and the load
                    // handlers switch it back on.
                    activity.mStartIdx = activity.mLetterData.getData().size();
                    activity.mPtrFrame.setEnabled(false);
                    activity.getLetterDetail(1, activity.mStartIdx, activity.mOnceNum);
                }
            }, 1000);
        }
    }
}
