/*
 * Confirm handler for a dialog: it calls changeAttention on PersonalActivity and then cancels the
 * dialog, so the action runs before the dialog closes.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;

import com.lanrivex.qingyi.utils.s;

class PersonalActivityClosure7 implements s.b {
    final PersonalActivity activity;
    final j dialog;

    PersonalActivityClosure7(PersonalActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void sureClicked() {
        this.activity.changeAttention();
        this.dialog.cancel();
    }
}
