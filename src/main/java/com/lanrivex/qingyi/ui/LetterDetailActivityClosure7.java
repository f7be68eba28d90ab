/*
 * Callback for the user-icon request. The body is parsed with fastjson into UserInfo. On status 1
 * the userthumb value is stored in mUserIcon and getLetterDetail is called with the captured kind
 * and the activity's current mStartIdx and mOnceNum, which continues the load. Any other status,
 * any exception while parsing or reading, or an HTTP failure calls loadFail.
 */
package com.lanrivex.qingyi.ui;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.UserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

class LetterDetailActivityClosure7 extends RequestCallBack {
    final LetterDetailActivity activity;
    final int kind;

    LetterDetailActivityClosure7(LetterDetailActivity letterDetailActivity, int i) {
        this.activity = letterDetailActivity;
        this.kind = i;
    }

    public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
        try {
            UserInfo userInfo = (UserInfo) JSONObject.parseObject(responseInfo.result.toString(), UserInfo.class);
            if (userInfo.getStatus() == 1) {
                this.activity.mUserIcon = userInfo.getData().getUserthumb();
                this.activity.getLetterDetail(this.kind, this.activity.mStartIdx, this.activity.mOnceNum);
                return;
            }
            this.activity.loadFail();
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.loadFail();
        }
    }

    public void onFailure(HttpException httpException, String str) {
        this.activity.loadFail();
    }
}
