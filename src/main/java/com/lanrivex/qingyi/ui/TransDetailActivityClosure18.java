/*
 * Click handler that runs deleteComment on the activity and then cancels dialog.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;
import android.view.View;

class TransDetailActivityClosure18 implements View.OnClickListener {
    final TransDetailActivity activity;
    final j dialog;

    TransDetailActivityClosure18(TransDetailActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.activity.deleteComment();
        // cancel runs only after deleteComment returns normally.
        this.dialog.cancel();
    }
}
