/*
 * Confirm handler for a DialogUtils dialog: when the sure button is clicked, it cancels that
 * dialog first and then calls CompanyDetailActivity.recall.
 */
package com.lanrivex.qingyi.activity.company;

import com.lanrivex.qingyi.utils.DialogUtils;

class CompanyDetailActivityClosure20 implements DialogUtils.DialogSureListener {
    final CompanyDetailActivity activity;
    final DialogUtils dialogUtils;

    CompanyDetailActivityClosure20(CompanyDetailActivity companyDetailActivity, DialogUtils dialogUtils) {
        this.activity = companyDetailActivity;
        this.dialogUtils = dialogUtils;
    }

    @Override
    public void sureClicked() {
        this.dialogUtils.getDialog().cancel();
        activity.recall();
    }
}
