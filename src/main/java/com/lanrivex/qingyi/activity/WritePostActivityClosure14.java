/*
 * Confirm handler for a dialog held by dialogUtils: it calls saveDraft(false), cancels the dialog
 * from dialogUtils.a(), then calls myFinish.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.t;

class WritePostActivityClosure14 implements t.b {
	WritePostActivityClosure14(WritePostActivity activity, t dialogUtils) {
		this.activity = activity;
		this.dialogUtils = dialogUtils;
	}

	public void sureClicked() {
		this.activity.saveDraft(false);
		this.dialogUtils.a().cancel();
		this.activity.myFinish();
	}

	final WritePostActivity activity;
	final t dialogUtils;
}
