/*
 * Starts editing the comment at mCurrentPosition from a dialog. A logged-in user reaches
 * EditCommentActivity with type 4, the current text, the company id, the comment id and, when the
 * comment has a parent, that parent's id; a guest is sent to login. The dialog closes either way,
 * and the result returns with request code 100, while the reply handlers use 102.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.editPage.EditCommentActivity;
import com.lanrivex.qingyi.bean.company.CompanyCommentData;
import com.lanrivex.qingyi.utils.LoginChecker;

class CompanyDetailActivityClosure16 implements View.OnClickListener {
    final CompanyDetailActivity activity;
    final j dialog;

    CompanyDetailActivityClosure16(CompanyDetailActivity companyDetailActivity, j dialog) {
        this.activity = companyDetailActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!BaseApp.state) {
            LoginChecker.getInstance().startLogin(activity.mContext);
        } else {
            Intent intent = new Intent(activity.mContext, EditCommentActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("comment", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getContent());
            intent.putExtra("postId", activity.mCompanyId);
            intent.putExtra("cid", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getComment_id());
            intent.putExtra("hostType", 1);
            // parent_type picks the parent id. "1" takes the comment id from getCommentParent, and
            // "2" takes the company id from getCompanyParent. Any other value, null included since
            // the literal is on the left of equals, sends no parentCommentId extra.
            if ("1".equals(((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getParent_type())) {
                intent.putExtra("parentCommentId", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getCommentParent().getComment_id());
            } else if ("2".equals(((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getParent_type())) {
                intent.putExtra("parentCommentId", ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getCompanyParent().getCompany_id());
            }
            activity.startActivityForResult(intent, 100);
        }
        this.dialog.cancel();
    }
}
