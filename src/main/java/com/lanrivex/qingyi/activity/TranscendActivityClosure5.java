/*
 * Inserts a picked suggestion at the edit text's cursor, as ~name~ when mAddScenicFlag is set or
 * as "@name " otherwise. It then leaves suggestion mode: it shows the edit layout, hides the
 * suggestion layout, restores the header icons, refocuses the edit text and empties the list.
 */
package com.lanrivex.qingyi.activity;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.R;

class TranscendActivityClosure5 implements AdapterView.OnItemClickListener {
    final TranscendActivity activity;

    TranscendActivityClosure5(TranscendActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String clickItem;
        if (activity.mAddScenicFlag) {
            clickItem = "~" + activity.mSearchListData.get(position) + "~";
        } else {
            clickItem = "@" + activity.mSearchListData.get(position) + " ";
        }
        // Insertion happens at getSelectionStart, so any selected text is kept rather than
        // replaced.
        Editable e = activity.mEditText.getText();
        int index = activity.mEditText.getSelectionStart();
        e.insert(index, clickItem);
        activity.mEditText.setText(e);
        // The cursor moves past the inserted text; e.g. with the cursor at 4 and "@Tom " inserted,
        // selection becomes 9.
        activity.mEditText.setSelection(index + clickItem.length());
        // Both flags are cleared, so a later pick uses the @ form unless mAddScenicFlag is set
        // again.
        activity.mAddScenicFlag = false;
        activity.mAddFriendsFlag = false;
        activity.mEditLayout.setVisibility(View.VISIBLE);
        activity.mSugLayout.setVisibility(View.GONE);
        activity.backIcon.setBackgroundResource(R.drawable.bg_common_ab_back);
        activity.rightIcon.setVisibility(View.VISIBLE);
        activity.mEditText.setFocusable(true);
        activity.mEditText.setFocusableInTouchMode(true);
        activity.mEditText.requestFocus();
        // The list is cleared only after get(position) has been read above, and the adapter is
        // notified so the view matches the empty list.
        activity.mSearchListData.clear();
        activity.mListAdapter.notifyDataSetChanged();
    }
}
