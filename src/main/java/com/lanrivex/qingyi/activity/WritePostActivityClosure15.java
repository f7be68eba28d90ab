/*
 * Cancel handler for the same kind of dialog: it calls saveDraft with true instead of false,
 * cancels the dialog, then calls myFinish.
 */
package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.t;

class WritePostActivityClosure15 implements t.a_2 {
	WritePostActivityClosure15(WritePostActivity activity, t dialogUtils) {
		this.activity = activity;
		this.dialogUtils = dialogUtils;
	}

	public void cancelClicked() {
		this.activity.saveDraft(true);
		this.dialogUtils.a().cancel();
		this.activity.myFinish();
	}

	final WritePostActivity activity;
	final t dialogUtils;
}
