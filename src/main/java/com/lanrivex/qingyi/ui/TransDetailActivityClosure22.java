/*
 * sureClicked cancels dialog and then sends a POST to c.r with the output of bl.a for the pid of
 * mPostInfo. The handler returned by httpUtils is stored in activity.httpHandler. On status 1 it
 * passes a success message and finishes the activity; other statuses, JSON errors and onFailure
 * pass a failure message.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;

import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.s;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

class TransDetailActivityClosure22 implements s.b {
    final TransDetailActivity activity;
    final j dialog;

    TransDetailActivityClosure22(TransDetailActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void sureClicked() {
        // dialog is cancelled before the request is sent, so it is already gone whatever the
        // outcome.
        this.dialog.cancel();
        // mPostInfo and its data must already be loaded, or getPid throws before any request is
        // made.
        this.activity.httpHandler = this.activity.httpUtils.a(HttpRequest.HttpMethod.POST, c.r, bl.a(this.activity.mPostInfo.getData().getPid()), new d<String>() {
            public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                try {
                    // Here responseInfo.a is typed String and parsed directly, without toString.
                    if (new JSONObject(responseInfo.a).getInt("status") == 1) {
                        ca.a().a("删除成功");
                        // The activity is finished only on status 1.
                        activity.finish();
                        return;
                    }
                    ca.a().a("删除失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ca.a().a("删除失败");
                }
            }

            public void onFailure(HttpException e, String s) {
                ca.a().a("删除失败");
            }
        });
    }
}
