/*
 * Callback for a delete request: status 1 calls deleteSuccess with the stored position, while any
 * other status or an HTTP failure shows a fixed failure toast.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure21 extends RequestCallBack {
   final LetterDetailActivity activity;
   final int position;

   LetterDetailActivityClosure21(LetterDetailActivity activity, int position) {
	this.activity = activity;
	this.position = position;
   }

   @Override
   public void onSuccess(ResponseInfo responseInfo) {
	String result = responseInfo.result.toString();

	try {
	   if(new JSONObject(result).getInt("status") == 1) {
		this.activity.deleteSuccess(this.position);
		return;
	   }

	   ToastUtil.getInstance().show(
"\u5220\u9664\u5931\u8d25");
	} catch (JSONException e) {
	   // A response that is not valid JSON only logs the stack trace, so no toast is shown in that
	   // case.
	   e.printStackTrace();
	   return;
	}

   }

   @Override
   public void onFailure(HttpException error, String msg) {
	ToastUtil.getInstance().show(
"\u5220\u9664\u5931\u8d25");
   }
}
