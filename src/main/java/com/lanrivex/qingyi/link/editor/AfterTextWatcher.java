/*
 * Passes the whole EditText text to a listener after each change, keeping the parent's
 * invalid-character removal but skipping its image-tag scan; length 0 turns off the length
 * warning.
 */
package com.lanrivex.qingyi.link.editor;

import android.text.Editable;
import android.widget.EditText;

/**
 *
 * 在程序有改动时回调，可以判断是否有改动
 */
public class AfterTextWatcher extends ImageTextWatcher {

	public interface AfterChangeListener{
		void afterChanged(String s);
	}
	private AfterChangeListener listener;

	public AfterTextWatcher(EditText editText, AfterChangeListener listener) {
		super(editText, "", 0);
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
		listener.afterChanged(s.toString());
	}
}
