/*
 * Pull-to-refresh handler that loads more letters. A pull is allowed only when mScrollView can be
 * pulled down. When mLoadingText already shows the no_more string, the refresh completes at once.
 * Otherwise the handler shows the loading text, starts the refresh_anim frame animation and, one
 * second later, requests the next page.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.lanrivex.qingyi.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class LetterDetailActivityClosure7 implements PtrHandler {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure7(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	return PtrDefaultHandler.checkContentCanBePulledDown(frame, this.activity.mScrollView, header);
   }

   @Override
   public void onRefreshBegin(PtrFrameLayout frame) {
	if(this.activity.mLoadingText.getText().equals(this.activity.getString(R.string.no_more))) {
	   this.activity.mPtrFrame.refreshComplete();
	} else {
	   this.activity.mLoadingText.setText(this.activity.getString(R.string.loading));
	   this.activity.mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
	   this.activity.mPtrAnimation = (AnimationDrawable)this.activity.mAnimImg.getBackground();
	   this.activity.mPtrAnimation.start();
	   this.activity.mPtrFrame.postDelayed(new Runnable() {
		@Override
		public void run() {
		   // The start index is the count already held: with 20 letters loaded, the next request
		   // starts at 20 and asks for mOnceNum more.
		   activity.mStartIdx = activity.mLetterData.getData().size();
		   // Disabled so no new pull starts before the load ends; the completion runnable
		   // re-enables the frame.
		   activity.mPtrFrame.setEnabled(false);
		   activity.getLetterDetail(1, activity.mStartIdx, activity.mOnceNum);
		}
	   }, 1000L);
	}
   }
}
