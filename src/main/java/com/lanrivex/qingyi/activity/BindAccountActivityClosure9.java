/*
 * Handles the authority-check reply by reading the "data" field as text, parsing it again for
 * "flag", setting mAuthority from it, and then running the supplied completion callback; parse
 * errors and request failures go to cb.a().a(mContext) instead.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.cb;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class BindAccountActivityClosure9 extends d {
    final BindAccountActivity activity;
    final BindAccountActivity.CheckAuthorityComplete complete;

    BindAccountActivityClosure9(BindAccountActivity activity, BindAccountActivity.CheckAuthorityComplete complete) {
        this.activity = activity;
        this.complete = complete;
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String test = responseInfo.a.toString();
        String data;
        try {
            data = new JSONObject(test).getString("data");
            int flag;
            flag = new JSONObject(data).getInt("flag");
            // flag 1 clears mAuthority and flag 0 sets it; any other value leaves mAuthority
            // unchanged, yet complete still runs.
            if (flag == 1) {
                activity.mAuthority = false;
            }else if (flag==0){
                activity.mAuthority = true;
            }else {
                cb.a().a(activity.mContext);
            }
            complete.onComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            cb.a().a(activity.mContext);
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        // complete is not called here, so the bind or unbind step never runs after a failed
        // request.
        cb.a().a(activity.mContext);
    }
}
