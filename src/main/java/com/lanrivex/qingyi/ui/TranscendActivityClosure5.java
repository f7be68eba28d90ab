/*
 * Inserts the picked suggestion into TranscendActivity's edit text at the cursor, then switches
 * the screen from the suggestion list back to the editor. mAddScenicFlag picks the format:
 * "~name~" when it is set, otherwise "@name " with a trailing space.
 */
package com.lanrivex.qingyi.ui;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivex.qingyi.R;

class TranscendActivityClosure5 implements AdapterView.OnItemClickListener {

    final TranscendActivity activity;

    TranscendActivityClosure5(TranscendActivity transcendActivity) {
        activity = transcendActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        String insertText;
        if (activity.mAddScenicFlag) {
            insertText = "~" + activity.mSearchListData.get(position) + "~";
        } else {
            insertText = "@" + activity.mSearchListData.get(position) + " ";
        }
        Editable editable = activity.mEditText.getText();
        // 当前的位置
        int start = activity.mEditText.getSelectionStart();
        editable.insert(start, insertText); // 光标所在位置插入文字
        activity.mEditText.setText(editable);
        // Moves the cursor past the inserted text: with the cursor at 4 and "@Ann " (5 characters)
        // inserted, the selection lands at 9.
        activity.mEditText.setSelection(insertText.length() + start);
        // Both mode flags are reset here, so any pick ends whichever mode opened the list. The
        // list data is then emptied and the adapter notified, so the old entries no longer show.
        activity.mAddScenicFlag = false;
        activity.mAddFriendsFlag = false;
        // 显示最初的布局
        activity.mEditLayout.setVisibility(View.VISIBLE);
        activity.mSugLayout.setVisibility(View.GONE);
        activity.abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_back);
        activity.abRightIcon.setVisibility(View.VISIBLE);
        activity.mEditText.setFocusable(true);
        activity.mEditText.setFocusableInTouchMode(true);
        activity.mEditText.requestFocus();
        activity.mSearchListData.clear();
        activity.mListAdapter.notifyDataSetChanged();
    }
}
