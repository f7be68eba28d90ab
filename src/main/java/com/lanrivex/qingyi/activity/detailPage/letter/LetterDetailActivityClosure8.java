/*
 * Pull-to-refresh UI handler that keeps mLoadingText in step with the pull: getMore on reset and
 * on prepare, load_complete when a refresh completes, and release_load_more once the pull passes
 * the refresh offset. Every update is skipped while the text shows no_more, so that final state
 * stays put. The release prompt is also skipped while the loading text is shown.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import com.lanrivex.qingyi.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

class LetterDetailActivityClosure8 implements PtrUIHandler {
   final LetterDetailActivity activity;

   LetterDetailActivityClosure8(LetterDetailActivity activity) {
	this.activity = activity;
   }

   @Override
   public void onUIReset(PtrFrameLayout frame) {
	if(!this.activity.getString(R.string.no_more).equals(this.activity.mLoadingText.getText())) {
	   this.activity.mLoadingText.setText(R.string.getMore);
	}

   }

   @Override
   public void onUIRefreshPrepare(PtrFrameLayout frame) {
	if(!this.activity.getString(R.string.no_more).equals(this.activity.mLoadingText.getText())) {
	   this.activity.mLoadingText.setText(R.string.getMore);
	}

   }

   /**
    * Nothing to do here, because the refresh handler's onRefreshBegin already sets the loading
    * text and the animation.
    */
   @Override
   public void onUIRefreshBegin(PtrFrameLayout frame) {
   }

   @Override
   public void onUIRefreshComplete(PtrFrameLayout frame) {
	if(!this.activity.getString(R.string.no_more).equals(this.activity.mLoadingText.getText())) {
	   this.activity.mLoadingText.setText(R.string.load_complete);
	}

   }

   @Override
   public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
	// Below the refresh offset the text is left as it is, even if the release prompt was shown
	// earlier in the same pull.
	if(indicator.isOverOffsetToRefresh()) {
	   if(!this.activity.getString(R.string.no_more).equals(this.activity.mLoadingText.getText())) {
		if(!this.activity.getString(R.string.loading).equals(this.activity.mLoadingText.getText())) {
		   this.activity.mLoadingText.setText(R.string.release_load_more);
		   return;
		}
	   } else {
		return;
	   }
	}

   }
}
