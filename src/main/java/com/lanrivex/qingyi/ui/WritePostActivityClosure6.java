/*
 * Inserts the tapped suggestion into the content field at the cursor and leaves suggestion mode.
 * It shows the edit area again, hides the suggestion list, restores the title and right icon, and
 * empties the list.
 */
package com.lanrivex.qingyi.ui;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

class WritePostActivityClosure6 implements AdapterView.OnItemClickListener {
    final WritePostActivity activity;

    WritePostActivityClosure6(WritePostActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String prefix;
        // In scenic mode the entry is wrapped as ~name~. Otherwise it becomes @name followed by a
        // space, so "A" gives "~A~" or "@A ".
        if(this.activity.mAddScenicFlag) {
            prefix = "~";
        } else {
            prefix = "@";
        }

        if(this.activity.mAddScenicFlag) {
            prefix = prefix + (String)this.activity.mListData.get(position) + "~";
        } else {
            prefix = prefix + (String)this.activity.mListData.get(position) + " ";
        }

        Editable edit = this.activity.mContentEditText.getText();
        // The insert point is read before setText, because setText resets the selection.
        int selPos = this.activity.mContentEditText.getSelectionStart();
        edit.insert(selPos, prefix);
        this.activity.mContentEditText.setText(edit);
        // The cursor moves just past the inserted text. For example, selection 4 with "@A "
        // inserted gives 7.
        this.activity.mContentEditText.setSelection(selPos + prefix.length());
        // Both mode flags are cleared whichever mode was on.
        this.activity.mAddScenicFlag = false;
        this.activity.mAddFriendsFlag = false;
        this.activity.mEditLayout.setVisibility(0);
        this.activity.mSugLayout.setVisibility(8);
        this.activity.mContentEditText.setFocusable(true);
        this.activity.mContentEditText.setFocusableInTouchMode(true);
        this.activity.mContentEditText.requestFocus();
        this.activity.rightIcon.setVisibility(0);
        this.activity.abTitle.setText(this.activity.mOpenType);
        // The list is emptied and the adapter notified, so stale entries are gone the next time
        // the list is shown.
        this.activity.mListData.clear();
        this.activity.mListAdapter.notifyDataSetChanged();
    }
}
