/*
 * Confirm handler of a dialog that only cancels the dialog from dialogUtils and leaves the
 * activity as it is.
 */
package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.s;

class WritePostActivityClosure8 implements s.b {
    final WritePostActivity activity;
    final s dialogUtils;

    WritePostActivityClosure8(WritePostActivity activity, s dialogUtils) {
        this.activity = activity;
        this.dialogUtils = dialogUtils;
    }

    public void sureClicked() {
        this.dialogUtils.a().cancel();
    }
}
