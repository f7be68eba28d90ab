package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;
import org.json.JSONObject;

class LetterDetailActivityClosure15 extends d {
    final LetterDetailActivity activity;
    final int position;

    LetterDetailActivityClosure15(LetterDetailActivity letterDetailActivity, int i) {
        this.activity = letterDetailActivity;
        this.position = i;
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        try {
            if (new JSONObject(responseInfo.a.toString()).getInt("status") == 1) {
                this.activity.deleteSuccess(this.position);
            } else {
                ca.a().a("删除失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onFailure(HttpException httpException, String str) {
        ca.a().a("删除失败");
    }
}
