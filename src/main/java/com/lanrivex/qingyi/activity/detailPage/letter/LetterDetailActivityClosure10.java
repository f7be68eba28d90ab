/*
 * Network callback that parses a user-info response into NewUserInfo, stores the user's thumbnail
 * in mUserIcon and then starts loading letters with the activity's current mStartIdx and mOnceNum.
 * A status other than 1, any exception thrown while parsing or reading the data, or an HTTP
 * failure ends in loadFail, so no letter request is made.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.other.NewUserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

class LetterDetailActivityClosure10 extends RequestCallBack {
   final LetterDetailActivity activity;
   /**
    * Passed unchanged as the first argument of getLetterDetail once the user info has loaded.
    */
   final int kind;
   
   LetterDetailActivityClosure10(LetterDetailActivity activity, int kind) {
	this.activity = activity;
	this.kind = kind;
   }

   @Override
   public void onSuccess(ResponseInfo responseInfo) {
	String result = responseInfo.result.toString();

	try {
	   NewUserInfo info = JSONObject.parseObject(result, NewUserInfo.class);

	   if(info.getStatus() == 1) {
		this.activity.mUserIcon = info.getData().getUserthumb();
		this.activity.getLetterDetail(this.kind, this.activity.mStartIdx, this.activity.mOnceNum);
	   } else {
		this.activity.loadFail();
	   }
	} catch (Exception e) {
	   e.printStackTrace();
	   this.activity.loadFail();
	}

   }

   @Override
   public void onFailure(HttpException error, String msg) {
	this.activity.loadFail();
   }
}
