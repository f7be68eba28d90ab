/*
 * Runs MaxLengthWatcher's filtering, tag trimming and length warning on each change, then notifies
 * the callback, so the callback sees any deletions already made; the callback must not be null.
 */
package com.lanrivex.qingyi.link.editor;

import android.widget.EditText;

/**
 *  带编辑监控的textWatcher
 */

public class ListenerTextWatcher extends MaxLengthWatcher {

	public interface TextChangedListener {
		void onTextChanged();
	}

	private TextChangedListener  callback;

	public ListenerTextWatcher(EditText editText, String label, int maxLength, TextChangedListener callback) {
		super(editText, label, maxLength);
		this.callback = callback;
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		callback.onTextChanged();
	}
}
