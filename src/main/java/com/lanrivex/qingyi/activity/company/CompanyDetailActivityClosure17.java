/*
 * Reply option of a comment dialog, with the same steps as CompanyDetailActivityClosure12. For a
 * logged-in user it opens EditCommentActivity with type 2 and the author name, product id and
 * comment id of the comment at mCurrentPosition. For a guest it starts login, and in both cases it
 * then cancels the dialog.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.editPage.EditCommentActivity;
import com.lanrivex.qingyi.bean.company.CompanyCommentData;
import com.lanrivex.qingyi.utils.LoginChecker;

class CompanyDetailActivityClosure17 implements View.OnClickListener {
    final CompanyDetailActivity activity;
    final j dialog;

    CompanyDetailActivityClosure17(CompanyDetailActivity companyDetailActivity, j dialog) {
        this.activity = companyDetailActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!BaseApp.state) {
            LoginChecker.getInstance().startLogin(activity.mContext);
        } else {
            Intent intent = new Intent(activity.mContext, EditCommentActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("userName", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getUser_name());
            intent.putExtra("postId", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getProduct_id());
            intent.putExtra("parentCommentId", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getComment_id());
            intent.putExtra("hostType", 1);
            // Request code 102 routes the reply result back to the activity's onActivityResult.
            activity.startActivityForResult(intent, 102);
        }
        // Placed after the if, so the dialog closes on both paths.
        this.dialog.cancel();
    }
}
