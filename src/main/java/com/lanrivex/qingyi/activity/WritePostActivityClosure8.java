/*
 * Confirm handler that only cancels the dialog from dialogUtils.a(); unlike the draft-saving
 * variant, it neither saves nor finishes.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.t;

class WritePostActivityClosure8 implements t.b {
	WritePostActivityClosure8(WritePostActivity activity, t dialogUtils) {
		this.activity = activity;
		this.dialogUtils = dialogUtils;
	}

	public void sureClicked() {
		this.dialogUtils.a().cancel();
	}

	final WritePostActivity activity;
	final t dialogUtils;
}
