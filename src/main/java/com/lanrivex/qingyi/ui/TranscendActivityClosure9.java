/*
 * Handles the reply to a TranscendActivity request; unlike the other reply handlers, it can pass a
 * value back to the caller. On status 1 it shows a success toast from mActionName, sets RESULT_OK
 * and closes with myFinish. Otherwise it shows the "desc" text found inside the reply's "other"
 * JSON string.
 */
package com.lanrivex.qingyi.ui;

import android.app.Activity;
import android.content.Intent;

import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class TranscendActivityClosure9 extends RequestCallBack {

    final TranscendActivity activity;


    TranscendActivityClosure9(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    /**
     * 成功的
     */
    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        String result = responseInfo.result.toString();
        JSONObject json;
        try {
            json = new JSONObject(result);
            int status = json.getInt("status");
            if (status == 1) {
                ToastUtil.getInstance().show(activity.mActionName + "成功");
                Intent intent = new Intent();
                // When the launching intent carried a forComment value, it is copied into the
                // result intent so the caller gets it back. -1 serves as the absent marker, so a
                // real value of -1 is treated as missing and a bare RESULT_OK is returned.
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
                ToastUtil.getInstance().show(errMsg, true);
            }
        } catch (JSONException e) {
            ToastUtil.getInstance().showRequestError(activity.mContext);
            e.printStackTrace();
        }

    }

    /**
     * 失败的
     */
    @Override
    public void onFailure(HttpException error, String msg) {
        ToastUtil.getInstance().showRequestError(activity.mContext);
    }
}
