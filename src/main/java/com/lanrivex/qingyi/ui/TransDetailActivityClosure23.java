/*
 * Cancel callback that only cancels dialog.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;

import com.lanrivex.qingyi.utils.s;

class TransDetailActivityClosure23 implements s.a_2 {
    final TransDetailActivity activity;
    final j dialog;

    TransDetailActivityClosure23(TransDetailActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void cancelClicked() {
        this.dialog.cancel();
    }
}
