/*
 * Click handler that runs deleteCommentByEditor on the activity and then cancels dialog.
 */
package com.lanrivex.qingyi.ui;

import android.support.v7.app.j;
import android.view.View;

class TransDetailActivityClosure13 implements View.OnClickListener {
    final TransDetailActivity activity;
    final j dialog;

    TransDetailActivityClosure13(TransDetailActivity activity, j dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.activity.deleteCommentByEditor();
        // cancel runs only after deleteCommentByEditor returns normally.
        this.dialog.cancel();
    }
}
