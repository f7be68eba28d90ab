/*
 * Click listener that resends a letter, passing the clicked view's String tag, the view captured
 * at construction and the list entry at position to activity.sendMsg.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;

import java.util.List;

class LetterDetailActivityClosure11 implements View.OnClickListener {
    final LetterDetailActivity activity;
    final List letters;
    final int position;
    final View view;

    LetterDetailActivityClosure11(LetterDetailActivity letterDetailActivity, View view, List list, int i) {
        this.activity = letterDetailActivity;
        this.view = view;
        this.letters = list;
        this.position = i;
    }

    public void onClick(View view) {
        // Ignored while mSendingFlag is set, so a new send waits until the send callback clears
        // the flag.
        if (!this.activity.mSendingFlag) {
            this.activity.sendMsg((String) view.getTag(), this.view, (LetterDetailData.DataEntity) this.letters.get(this.position));
        }
    }
}
