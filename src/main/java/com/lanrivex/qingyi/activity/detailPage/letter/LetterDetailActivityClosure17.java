/*
 * Callback for a send-letter request. On status 1 it hides the temp image and stores the server's
 * msg_id on the new letter, setting msg_type to 0. On any other status it shows a fixed failure
 * toast and calls sendFail with the image and text. A JSON parse error calls sendFail without a
 * toast, and an HTTP failure shows the toast and calls sendFail. Every path clears mSendingFlag so
 * the next send can start.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.widget.ImageView;

import com.lanrivex.qingyi.bean.message.LetterDetailData;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure17 extends RequestCallBack {
   final LetterDetailActivity activity;
   final LetterDetailData.DataEntity newLetter;
   final ImageView temp;
   final String msg;
   
   LetterDetailActivityClosure17(LetterDetailActivity activity, ImageView temp, LetterDetailData.DataEntity newLetter, String msg) {
	this.activity = activity;
	this.temp = temp;
	this.newLetter = newLetter;
	this.msg = msg;
   }

   @Override
   public void onSuccess(ResponseInfo responseInfo) {
	String result = responseInfo.result.toString();

	try {
	   JSONObject object = new JSONObject(result);
	   if(object.getInt("status") == 1) {
		this.temp.setVisibility(8);
		String data = object.getString("data");
		// The data field is read as a string and parsed a second time to reach msg_id.
		String msgId = (new JSONObject(data)).getString("msg_id");
		this.newLetter.setMsg_id(msgId);
		this.newLetter.setMsg_type(0);

		this.activity.mSendingFlag = false;
	   } else {
		ToastUtil.getInstance().show(
"\u53d1\u9001\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
		this.activity.sendFail(this.temp, this.msg);
	   }
	} catch (JSONException e) {
	   e.printStackTrace();
	   this.activity.sendFail(this.temp, this.msg);
	}

	// Reset after the try block, so it runs on success, on an error status and on a parse failure
	// alike.
	this.activity.mSendingFlag = false;
   }

   @Override
   public void onFailure(HttpException error, String s) {
	ToastUtil.getInstance().show(
"\u53d1\u9001\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
	this.activity.sendFail(this.temp, this.msg);
	this.activity.mSendingFlag = false;
   }
}
