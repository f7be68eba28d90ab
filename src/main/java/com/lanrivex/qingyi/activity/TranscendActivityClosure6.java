/*
 * Confirm action for a t dialog: cancels what dialogUtils.a() returns, then calls myFinish on the
 * activity.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.t;

class TranscendActivityClosure6 implements t.b {
    final t dialogUtils;
    final TranscendActivity activity;

    TranscendActivityClosure6(TranscendActivity activity, t dialogUtils) {
        this.activity = activity;
        this.dialogUtils = dialogUtils;
    }

    public void sureClicked() {
        dialogUtils.a().cancel();
        activity.myFinish();
    }
}
