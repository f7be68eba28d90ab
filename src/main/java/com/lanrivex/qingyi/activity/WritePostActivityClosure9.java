package com.lanrivex.qingyi.activity;

import com.lanrivex.qingyi.utils.t;

/**
 * Cancel handler that only cancels the dialog from dialogUtils.a(), leaving the activity and any
 * draft untouched.
 */
class WritePostActivityClosure9 implements t.a_2 {
	WritePostActivityClosure9(WritePostActivity activity, t dialogUtils) {
		this.activity = activity;
		this.dialogUtils = dialogUtils;
	}

	public void cancelClicked() {
		this.dialogUtils.a().cancel();
	}

	final WritePostActivity activity;
	final t dialogUtils;
}
