/*
 * Button listener that calls activity.deleteComment and then cancels its dialog field; which
 * comment is removed is decided inside deleteComment.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;
import android.view.View;

class PostDetailActivityClosure20 implements android.view.View.OnClickListener {
    final PostDetailActivity activity;
    final j dialog;

    PostDetailActivityClosure20(PostDetailActivity postDetailActivity, j alertDialog) {
        activity = postDetailActivity;
        dialog = alertDialog;
    }

    public void onClick(View view) {
        activity.deleteComment();
        dialog.cancel();
    }
}
