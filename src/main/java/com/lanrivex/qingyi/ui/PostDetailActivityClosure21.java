/*
 * Button listener matching PostDetailActivityClosure17. It copies the bx.f form of the content of
 * the comment at activity.mCurrentPosition to the clipboard, passes a confirmation text to
 * ca.a().a and cancels its dialog field.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;
import android.text.ClipboardManager;
import android.view.View;

import com.lanrivex.qingyi.utils.bx;
import com.lanrivex.qingyi.utils.ca;

class PostDetailActivityClosure21 implements android.view.View.OnClickListener {
    final PostDetailActivity activity;
    final j dialog;

    PostDetailActivityClosure21(PostDetailActivity postDetailActivity, j alertDialog) {
        activity = postDetailActivity;
        dialog = alertDialog;
    }

    public void onClick(View view) {
        ((ClipboardManager) activity.mContext.getSystemService("clipboard")).setText(bx.f(activity.mPostCommentData.getData().get(activity.mCurrentPosition).getContent()));
        ca.a().a("复制成功");
        dialog.cancel();
    }
}
