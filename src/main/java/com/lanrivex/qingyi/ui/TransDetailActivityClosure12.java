/*
 * Click handler that opens TranscendActivity for a result when BaseApp.state is true, passing type
 * 2 and the user name, post id and comment id of the comment at mCurrentPosition. When
 * BaseApp.state is false it passes mContext to ah.a().a instead. In both cases dialog is then
 * cancelled.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.bean.PostCommentData;
import com.lanrivex.qingyi.utils.ah;

class TransDetailActivityClosure12 implements View.OnClickListener {
    final TransDetailActivity activity;
    final j dialog;

    TransDetailActivityClosure12(TransDetailActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (BaseApp.state) {
            Intent intent = new Intent(this.activity.mContext, TranscendActivity.class);
            intent.putExtra("type", 2);
            // mCurrentPosition must index an existing entry of the list, or get throws before
            // dialog is cancelled.
            intent.putExtra("userName", ((PostCommentData.DataEntity) this.activity.mPostCommentData.getData().get(this.activity.mCurrentPosition)).getUser_name());
            intent.putExtra("postId", ((PostCommentData.DataEntity) this.activity.mPostCommentData.getData().get(this.activity.mCurrentPosition)).getPost_id());
            intent.putExtra("parentCommentId", ((PostCommentData.DataEntity) this.activity.mPostCommentData.getData().get(this.activity.mCurrentPosition)).getComment_id());
            // Request code 102 matches TransDetailActivityClosure17. TransDetailActivityClosure16
            // uses 100.
            this.activity.startActivityForResult(intent, 102);
        } else {
            ah.a().a(this.activity.mContext);
        }
        this.dialog.cancel();
    }
}
