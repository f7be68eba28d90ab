/*
 * Click handler, the same as TransDetailActivityClosure15. It copies the comment at
 * mCurrentPosition through bx.f into the clipboard, passes a fixed message to ca.a().a and cancels
 * dialog.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;
import android.text.ClipboardManager;
import android.view.View;

import com.lanrivex.qingyi.bean.PostCommentData;
import com.lanrivex.qingyi.utils.bx;
import com.lanrivex.qingyi.utils.ca;

class TransDetailActivityClosure19 implements View.OnClickListener {
    final TransDetailActivity activity;
    final j dialog;

    TransDetailActivityClosure19(TransDetailActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        ((ClipboardManager) this.activity.mContext.getSystemService("clipboard")).setText(bx.f(((PostCommentData.DataEntity) this.activity.mPostCommentData.getData().get(this.activity.mCurrentPosition)).getContent()));
        // This runs after setText returns, so an exception during the copy skips both the message
        // and cancel.
        ca.a().a("复制成功");
        this.dialog.cancel();
    }
}
