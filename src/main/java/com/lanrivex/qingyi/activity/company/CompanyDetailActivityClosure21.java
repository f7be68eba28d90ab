/*
 * Cancel handler for a DialogUtils dialog: it only cancels the dialog, and the stored activity
 * reference is not read here.
 */
package com.lanrivex.qingyi.activity.company;

import com.lanrivex.qingyi.utils.DialogUtils;

class CompanyDetailActivityClosure21 implements DialogUtils.CancelClickListener {
    final CompanyDetailActivity activity;
    final DialogUtils dialogUtils;

    CompanyDetailActivityClosure21(CompanyDetailActivity companyDetailActivity, DialogUtils dialogUtils) {
        this.activity = companyDetailActivity;
        this.dialogUtils = dialogUtils;
    }

    @Override
    public void cancelClicked() {
        this.dialogUtils.getDialog().cancel();
    }
}
