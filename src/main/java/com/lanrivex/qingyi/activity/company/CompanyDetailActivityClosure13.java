/*
 * Deletes the comment at mCurrentPosition through AttentionApi, passing the company id, and
 * cancels the dialog at once without waiting for the result. DeleteCommentCallback tells the
 * activity when the delete succeeds.
 */
package com.lanrivex.qingyi.activity.company;

import android.support.v7.app.j;
import android.view.View;

import com.lanrivex.qingyi.api.AttentionApi;
import com.lanrivex.qingyi.bean.company.CompanyCommentData;

class CompanyDetailActivityClosure13 implements View.OnClickListener {
    final CompanyDetailActivity activity;
    final j dialog;

    CompanyDetailActivityClosure13(CompanyDetailActivity companyDetailActivity, j dialog) {
        this.activity = companyDetailActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AttentionApi.deleteComment(activity.mContext, ((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getComment_id(), activity.mCompanyId, 1, new DeleteCommentCallback(this));
        // Cancelling here does not wait for the request, so the dialog is already closed before
        // deleteCommentSuccess can run.
        this.dialog.cancel();
    }
}
