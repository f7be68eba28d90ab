package com.lanrivex.qingyi.ui;

import android.app.Activity;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class TranscendActivityClosure11 extends d {

    final TranscendActivity activity;

    TranscendActivityClosure11(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    /**
     * 成功
     */
    @Override
    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String result = responseInfo.a.toString();
        JSONObject json;
        try {
            json = new JSONObject(result);
            int status = json.getInt("status");
            if (status == 1) {
                ca.a().a(activity.mActionName + "成功");
                activity.setResult(Activity.RESULT_OK);
                activity.myFinish();
            } else {
                String errJson = json.getString("other");
                JSONObject ojt = new JSONObject(errJson);
                String errMsg = ojt.getString("desc");
                ca.a().a(errMsg, true);
            }
        } catch (JSONException e) {
            ca.a().a(activity.mContext);
            e.printStackTrace();
        }
    }

    /**
     * 失败
     */
    @Override
    public void onFailure(HttpException error, String msg) {
        ca.a().a(activity.mContext);
    }
}
