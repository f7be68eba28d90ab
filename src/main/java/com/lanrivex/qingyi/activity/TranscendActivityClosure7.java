/*
 * Cancel action for a t dialog: cancels what dialogUtils.a() returns and leaves the activity open.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.t;

class TranscendActivityClosure7 implements t.a_2 {
    final t dialogUtils;
    final TranscendActivity activity;

    TranscendActivityClosure7(TranscendActivity activity, t dialogUtils) {
        this.activity = activity;
        this.dialogUtils = dialogUtils;
    }

    public void cancelClicked() {
        dialogUtils.a().cancel();
    }
}
