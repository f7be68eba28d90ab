/*
 * HTTP callback for the authority check. It reads flag from the nested data object of the JSON
 * response, sets mAuthority (1 gives false, 0 gives true), then runs the waiting
 * CheckAuthorityComplete.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountActivity$9 extends d {
	final BindAccountActivity activity;
	final BindAccountActivity.CheckAuthorityComplete complete;

	BindAccountActivity$9(BindAccountActivity activity, BindAccountActivity.CheckAuthorityComplete complete) {
		super();
		this.activity = activity;
		this.complete = complete;
	}

	@Override
	public void onSuccess(com.lidroid.xutils.http.d t) {
		String json = t.a.toString();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String data = jsonObject.getString("data");
			JSONObject jsondata = new JSONObject(data);
			int flag = jsondata.getInt("flag");
			if (flag == 1) {
				activity.mAuthority = false;
			} else if (flag == 0) {
				activity.mAuthority = true;
			} else {
				// Any other flag value goes to ca's handler with the context, yet onComplete below
				// still runs with mAuthority unchanged.
				ca.a().a(activity.mContext);
			}
			// 回调
			complete.onComplete();

		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error, as on an HTTP failure, onComplete never runs, so the handler
			// passed in is dropped.
			ca.a().a(activity.mContext);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		ca.a().a(activity.mContext);
	}
}
