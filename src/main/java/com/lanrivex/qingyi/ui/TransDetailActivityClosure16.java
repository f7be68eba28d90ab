/*
 * Click handler that opens TranscendActivity for a result with type 4 when BaseApp.state is true.
 * It passes the comment's content, the post's pid, the comment id and the parent's obj_id. When
 * BaseApp.state is false it passes mContext to ah.a().a. dialog is cancelled either way.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.bean.PostCommentData;
import com.lanrivex.qingyi.utils.ah;

class TransDetailActivityClosure16 implements View.OnClickListener {
    final TransDetailActivity activity;
    final j dialog;

    TransDetailActivityClosure16(TransDetailActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (BaseApp.state) {
            Intent intent = new Intent(this.activity.mContext, TranscendActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("comment", ((PostCommentData.DataEntity) this.activity.mPostCommentData.getData().get(this.activity.mCurrentPosition)).getContent());
            // postId here comes from mPostInfo, not from the comment entry as in
            // TransDetailActivityClosure12.
            intent.putExtra("postId", this.activity.mPostInfo.getData().getPid());
            intent.putExtra("cid", ((PostCommentData.DataEntity) this.activity.mPostCommentData.getData().get(this.activity.mCurrentPosition)).getComment_id());
            // The comment at mCurrentPosition must have a non-null parent, or getObj_id throws
            // NullPointerException.
            intent.putExtra("parentCommentId", ((PostCommentData.DataEntity) this.activity.mPostCommentData.getData().get(this.activity.mCurrentPosition)).getParent().getObj_id());
            // Request code 100 is different from the 102 used by the reply handlers.
            this.activity.startActivityForResult(intent, 100);
        } else {
            ah.a().a(this.activity.mContext);
        }
        this.dialog.cancel();
    }
}
