/*
 * Suggestion list click handler: it inserts the picked label at the cursor of mContentEditText,
 * then leaves suggestion mode by hiding mSugLayout, showing the editor and title icon again, and
 * emptying the list.
 */
package com.lanrivex.qingyi.activity;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

class WritePostActivityClosure6 implements AdapterView.OnItemClickListener {
	WritePostActivityClosure6(WritePostActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String insertText;
		// When mAddScenicFlag is set the label is wrapped as ~label~; otherwise it becomes @label
		// followed by a space.
		if(activity.mAddScenicFlag) {
			insertText = "~" + (String) activity.mListData.get(position) + "~";
		} else {
			insertText = "@" + (String) activity.mListData.get(position) + " ";
		}

		Editable text = this.activity.mContentEditText.getText();
		int selectionStart = this.activity.mContentEditText.getSelectionStart();
		text.insert(selectionStart, insertText);
		this.activity.mContentEditText.setText(text);
		// The cursor moves past the inserted text; for example, start 5 with "@Ann " (5 chars)
		// leaves it at 10.
		this.activity.mContentEditText.setSelection(insertText.length() + selectionStart);

		// Both mode flags are reset, so the next pick starts with neither set.
		this.activity.mAddScenicFlag = false;
		this.activity.mAddFriendsFlag = false;
		this.activity.mEditLayout.setVisibility(View.VISIBLE);
		this.activity.mSugLayout.setVisibility(View.GONE);
		this.activity.mContentEditText.setFocusable(true);
		this.activity.mContentEditText.setFocusableInTouchMode(true);
		this.activity.mContentEditText.requestFocus();

		this.activity.rightIcon.setVisibility(View.VISIBLE);
		this.activity.abTitle.setText(this.activity.mOpenType);
		// mListData is the list behind mListAdapter, so clearing it and notifying empties the
		// shown list.
		this.activity.mListData.clear();
		this.activity.mListAdapter.notifyDataSetChanged();
	}

	final WritePostActivity activity;
}
