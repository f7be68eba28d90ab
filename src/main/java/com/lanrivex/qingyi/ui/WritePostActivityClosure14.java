/*
 * Confirm handler for a dialog. It saves the draft with argument false, cancels the dialog held by
 * dialogUtils and finishes the activity.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.s;

class WritePostActivityClosure14 implements s.b {
    final WritePostActivity activity;
    final s dialogUtils;

    WritePostActivityClosure14(WritePostActivity activity, s dialogUtils) {
        this.activity = activity;
        this.dialogUtils = dialogUtils;
    }

    public void sureClicked() {
        // The save runs before myFinish so the draft is written while the activity is still open.
        this.activity.saveDraft(false);
        this.dialogUtils.a().cancel();
        this.activity.myFinish();
    }
}
