/*
 * Handles the reply to an edit-post request by parsing the response text as JSON. Status 1 posts
 * "refresh" on the default EventBus and calls myFinish, and any other status passes the object to
 * cb.a().a. mIsSendingPost is cleared on the success path, on bad JSON and in onFailure.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class WritePostActivityClosure10 extends d {
	WritePostActivityClosure10(WritePostActivity activity) {
		this.activity = activity;
	}

	public void onSuccess(com.lidroid.xutils.http.d response) {
		String result = response.a.toString();

		try {
			JSONObject object = new JSONObject(result);
			if(object.getInt("status") == 1) {
				cb.a().a("修改文章成功");
				EventBus.getDefault().post("refresh");
				this.activity.myFinish();
			} else {
				cb.a().a(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cb.a().a(this.activity.mContext);
		}

		this.activity.mIsSendingPost = false;
	}

	public void onFailure(HttpException error, String message) {
		cb.a().a(this.activity.mContext);
		this.activity.mIsSendingPost = false;
	}

	final WritePostActivity activity;

}
