/*
 * Confirm handler for a dialog shown by TranscendActivity. It cancels the dialog through the
 * DialogUtils it was built with, then closes the activity with myFinish.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.DialogUtils;

class TranscendActivityClosure6 implements DialogUtils.ClickSure {

    final TranscendActivity activity;
    final DialogUtils       dialogUtils;

    TranscendActivityClosure6(TranscendActivity transcendActivity, DialogUtils utils) {
        activity = transcendActivity;
        dialogUtils = utils;
    }

    @Override
    public void sureClicked() {
        dialogUtils.getDialog().cancel();
        activity.myFinish();
    }
}
