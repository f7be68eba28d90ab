/*
 * Confirm handler for deleting the post. sureClicked cancels the dialog field, then POSTs to c.r
 * the parameters that bl.a builds from the post pid. DeletePostCallback handles the reply, and the
 * request handle is kept in activity.httpHandler.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;

import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.s;
import com.lidroid.xutils.http.client.HttpRequest;

class PostDetailActivityClosure24 implements s.b {
    final PostDetailActivity activity;
    final j dialog;

    PostDetailActivityClosure24(PostDetailActivity postDetailActivity, j alertDialog) {
        activity = postDetailActivity;
        dialog = alertDialog;
    }

    public void sureClicked() {
        dialog.cancel();
        activity.httpHandler = activity.httpUtils.a(HttpRequest.HttpMethod.POST, c.r, bl.a(activity.mPostInfo.getData().getPid()), new DeletePostCallback(this));
    }
}
