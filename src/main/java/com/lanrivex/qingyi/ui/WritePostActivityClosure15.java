/*
 * Cancel handler for the same kind of dialog. It saves the draft with argument true, cancels the
 * dialog from dialogUtils and finishes the activity.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.s;

class WritePostActivityClosure15 implements s.a_2 {
    final WritePostActivity activity;
    final s dialogUtils;

    WritePostActivityClosure15(WritePostActivity activity, s dialogUtils) {
        this.activity = activity;
        this.dialogUtils = dialogUtils;
    }

    public void cancelClicked() {
        // The save comes before the dialog closes and the activity finishes.
        this.activity.saveDraft(true);
        this.dialogUtils.a().cancel();
        this.activity.myFinish();
    }
}
