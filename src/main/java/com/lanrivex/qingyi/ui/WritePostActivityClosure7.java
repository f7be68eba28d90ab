/*
 * Loads an existing post for editing. On status 1 it hides the loading layout, shows the edit area
 * and hands the post content, content field and context to b.a().a. An empty reply, a non-1 status
 * or a transport failure passes a failure message to ca.
 */
package com.lanrivex.qingyi.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.bean.PostInfo;
import com.lanrivex.qingyi.utils.b;
import com.lanrivex.qingyi.utils.bo;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;

class WritePostActivityClosure7 extends d {
    final WritePostActivity activity;

    WritePostActivityClosure7(WritePostActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
        String result = responseInfo.a.toString();
        if(!TextUtils.isEmpty(result)) {
            PostInfo inf = JSONObject.parseObject(result, PostInfo.class);
            if(inf.getStatus() == 1) {
                this.activity.mLoadingLayout.setVisibility(8);
                this.activity.mEditLayout.setVisibility(0);
                b.a().a(inf.getData().getContent(), this.activity.mContentEditText, this.activity.mContext);
            } else {
                ca.a().a("获取信息失败");
            }
        } else {
            ca.a().a("获取信息失败");
        }

        // bo.a().b runs after every success-path outcome as well as in onFailure.
        bo.a().b(this.activity.mContext);
    }

    public void onFailure(HttpException e, String s) {
        ca.a().a("获取信息失败");
        bo.a().b(this.activity.mContext);
    }
}
