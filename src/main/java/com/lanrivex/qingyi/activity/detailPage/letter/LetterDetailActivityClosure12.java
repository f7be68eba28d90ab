package com.lanrivex.qingyi.activity.detailPage.letter;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Handles one letter page. Kind 0 appends and scrolls to the bottom after 500 ms. Kind 1 appends
 * an older page from pull-to-refresh. Kind 2 replaces everything. Other kinds add nothing.
 */
class LetterDetailActivityClosure12 extends RequestCallBack {
   final LetterDetailActivity activity;
   final int kind;
   
   LetterDetailActivityClosure12(LetterDetailActivity activity, int kind) {
	this.activity = activity;
	this.kind = kind;
   }

   @Override
   public void onSuccess(ResponseInfo responseInfo) {
	String result = responseInfo.result.toString();

	try {
	   LetterDetailData letterData = JSONObject.parseObject(result, LetterDetailData.class);
	   if(letterData.getStatus() != 1) {
		this.activity.loadFail();
	   } else {
		if(letterData.getData().size() != 0) {
		   // This is the height before the new views are added. Closure13 scrolls by the growth,
		   // so the letters already on screen stay where they were.
		   this.activity.mLastLocation = this.activity.mContainerView.getMeasuredHeight();
		   if(this.kind != 0 && this.kind != 1) {
			if(this.kind == 2) {
			   // Both the list and the views are cleared before adding; otherwise kind 2 would
			   // show the old letters twice.
			   this.activity.mLetterData.getData().clear();
			   this.activity.mContainerView.removeAllViews();
			   this.activity.mLetterData.getData().addAll(letterData.getData());
			   this.activity.addLetter(letterData.getData(), 0, this.kind, false);
			}
		   } else {
			this.activity.mLetterData.getData().addAll(letterData.getData());
			this.activity.addLetter(letterData.getData(), 0, this.kind, false);
			if(this.kind == 0) {
			   UserInfoSync.syncUserInfo(false);

			}
		   }

		   if(this.kind == 0) {
			this.activity.handler.postDelayed(new Runnable() {
			   @Override
			   public void run() {
				activity.goToBottom2();
				activity.mScrollView.setVisibility(0);
			   }
			}, 500L);
		   } else if(this.kind == 1) {
			this.activity.closeLoading();
		   } else if(this.kind == 2) {
			this.activity.mScrollView.setVisibility(0);
		   }
		} else {
		   // An empty page means nothing more to load. The header text becomes no_more, and
		   // Closure7 and Closure8 check for that text to stop further requests.
		   this.activity.mPtrFrame.refreshComplete();
		   this.activity.mScrollView.setVisibility(0);
		   this.activity.mLetterListImg.setVisibility(8);
		   this.activity.mPtrFrame.setEnabled(true);
		   this.activity.mLoadingText.setText(this.activity.getString(R.string.no_more));
		   if(this.activity.mPtrAnimation != null) {
			this.activity.mPtrAnimation.stop();
		   }

		   this.activity.mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
		}

		// This tests the whole accumulated list, not this page, so an empty later page keeps the
		// existing letters on screen.
		if(this.activity.mLetterData.getData().size() == 0) {
		   this.activity.mLoadingImg.setVisibility(0);
		   this.activity.mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
		   if(this.activity.mOpenType == null) {
			this.activity.mNothingText.setText(R.string.no_letter_note);
		   } else if(this.activity.mOpenType.equals("openForComment")) {
			this.activity.mNothingText.setText("\u6682\u65e0\u8bc4\u4ef7\u8bb0\u5f55");
		   } else if(this.activity.mOpenType.equals("openForOpinion")) {
			this.activity.mNothingText.setText("\u6682\u65e0\u610f\u89c1\u8bb0\u5f55");
		   }
		} else {
		   this.activity.mLoadingLayout.setVisibility(8);
		}
	   }
	} catch (Exception e) {
	   e.printStackTrace();
	   this.activity.loadFail();
	}

	// Reset after both the success path and the caught-error path.
	this.activity.mGetting = false;
   }

   @Override
   public void onFailure(HttpException error, String msg) {
	this.activity.loadFail();
   }
}
