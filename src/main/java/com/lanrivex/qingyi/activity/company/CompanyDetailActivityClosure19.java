/*
 * Copies the comment at mCurrentPosition to the clipboard as text converted by
 * StringUtils.getPlainText, shows a success toast and cancels the dialog. The steps match
 * CompanyDetailActivityClosure15.
 */
package com.lanrivex.qingyi.activity.company;

import android.support.v7.app.j;
import android.text.ClipboardManager;
import android.view.View;

import com.lanrivex.qingyi.bean.company.CompanyCommentData;
import com.lanrivex.qingyi.utils.StringUtils;
import com.lanrivex.qingyi.utils.ToastUtils;

class CompanyDetailActivityClosure19 implements View.OnClickListener {
    final CompanyDetailActivity activity;
    final j dialog;

    CompanyDetailActivityClosure19(CompanyDetailActivity companyDetailActivity, j dialog) {
        this.activity = companyDetailActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ((ClipboardManager) activity.mContext.getSystemService("clipboard")).setText(StringUtils.getPlainText(((CompanyCommentData.DataEntity) activity.mCommentData.getData().get(activity.mCurrentPosition)).getContent()));
        ToastUtils.getInstance().show("复制成功");
        // Reached only after the clipboard write and the toast, so an exception in setText leaves
        // the dialog open.
        this.dialog.cancel();
    }
}
