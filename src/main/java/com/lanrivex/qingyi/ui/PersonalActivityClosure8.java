/*
 * Cancel handler for a dialog: it only cancels the dialog and leaves PersonalActivity, whose
 * reference it holds, untouched.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;

import com.lanrivex.qingyi.utils.s;

class PersonalActivityClosure8 implements s.a_2 {
    final PersonalActivity activity;
    final j dialog;

    PersonalActivityClosure8(PersonalActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void cancelClicked() {
        this.dialog.cancel();
    }
}
