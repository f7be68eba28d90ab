/*
 * Click handler that opens PersonalActivity for the author of the comment at mCurrentPosition,
 * then cancels dialog.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.bean.PostCommentData;

class TransDetailActivityClosure14 implements View.OnClickListener {
    final TransDetailActivity activity;
    final j dialog;

    TransDetailActivityClosure14(TransDetailActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        Intent mIntent = new Intent(this.activity.mContext, PersonalActivity.class);
        // The author comes from the user_id of the entry at mCurrentPosition, which must index an
        // existing entry in the list.
        mIntent.putExtra("user_id", ((PostCommentData.DataEntity) this.activity.mPostCommentData.getData().get(this.activity.mCurrentPosition)).getUser_id());
        this.activity.startActivity(mIntent);
        this.dialog.cancel();
    }
}
