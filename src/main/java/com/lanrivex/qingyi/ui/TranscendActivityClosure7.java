/*
 * Cancel handler for the same kind of DialogUtils dialog: it only cancels the dialog and leaves
 * TranscendActivity open.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.DialogUtils;

class TranscendActivityClosure7 implements DialogUtils.ClickCancel {

    final TranscendActivity activity;
    final DialogUtils       dialogUtils;

    TranscendActivityClosure7(TranscendActivity transcendActivity, DialogUtils utils) {
        activity = transcendActivity;
        dialogUtils = utils;
    }

    @Override
    public void cancelClicked() {
        dialogUtils.getDialog().cancel();
    }
}
