/*
 * Handles the reply that loads an existing post for editing. A non-empty reply is parsed with
 * fastjson into PostInfo. On status 1 the loading text is hidden, the editor is shown, and the
 * post content is passed to c.a().a with mContentEditText. bp.a().b with mContext is called at the
 * end of both the success path and onFailure.
 */
package com.lanrivex.qingyi.activity;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.utils.bp;
import com.lanrivex.qingyi.utils.c;
import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class WritePostActivityClosure7 extends d {
	WritePostActivityClosure7(WritePostActivity activity) {
		this.activity = activity;
	}

	public void onSuccess(com.lidroid.xutils.http.d response) {
		String result = response.a.toString();
		if(!TextUtils.isEmpty(result)) {
			PostInfo info = (PostInfo) JSONObject.parseObject(result, PostInfo.class);
			if(info.getStatus() == 1) {
				this.activity.mLoadingText.setVisibility(View.GONE);
				this.activity.mEditLayout.setVisibility(View.VISIBLE);
				c.a().a(info.getData().getContent(), this.activity.mContentEditText, this.activity.mContext);
			} else {
				// A status other than 1 and an empty reply both give the same message.
				cb.a().a("获取信息失败");
			}
		} else {
			cb.a().a("获取信息失败");
		}

		bp.a().b(this.activity.mContext);
	}

	public void onFailure(HttpException error, String message) {
		cb.a().a("获取信息失败");
		bp.a().b(this.activity.mContext);
	}

	final WritePostActivity activity;

}
