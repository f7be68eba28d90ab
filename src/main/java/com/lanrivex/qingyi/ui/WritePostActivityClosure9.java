/*
 * Cancel handler of a dialog that only cancels the dialog from dialogUtils and leaves the activity
 * as it is.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.s;

class WritePostActivityClosure9 implements s.a_2 {
    final WritePostActivity activity;
    final s dialogUtils;

    WritePostActivityClosure9(WritePostActivity activity, s dialogUtils) {
        this.activity = activity;
        this.dialogUtils = dialogUtils;
    }

    public void cancelClicked() {
        this.dialogUtils.a().cancel();
    }
}
