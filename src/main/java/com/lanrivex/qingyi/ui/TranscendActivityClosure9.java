package com.lanrivex.qingyi.ui;

import android.app.Activity;
import android.content.Intent;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class TranscendActivityClosure9 extends d {

    final TranscendActivity activity;


    TranscendActivityClosure9(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    /**
     * 成功的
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
                Intent intent = new Intent();
                if (activity.getIntent().getIntExtra("forComment", -1) != -1) {
                    intent.putExtra("forComment", activity.getIntent().getIntExtra("forComment", -1));
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }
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
     * 失败的
     */
    @Override
    public void onFailure(HttpException error, String msg) {
        ca.a().a(activity.mContext);
    }
}
