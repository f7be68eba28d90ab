/*
 * Click handler that passes the clicked view's tag as the text, together with sendingView and the
 * entry at index in letters, to sendMsg. Clicks are ignored while the activity's mSendingFlag is
 * set.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;

import java.util.List;

class LetterDetailActivityClosure12 implements View.OnClickListener {
    final LetterDetailActivity activity;
    final View sendingView;
    final List letters;
    final int index;

    LetterDetailActivityClosure12(LetterDetailActivity activity, View sendingView, List letters, int index) {
        this.activity = activity;
        this.sendingView = sendingView;
        this.letters = letters;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if(!this.activity.mSendingFlag) {
            // The text comes from the clicked view's tag, not from the stored entry, so that tag
            // must be a String or the cast throws.
            String msg = (String)v.getTag();
            this.activity.sendMsg(msg, this.sendingView, (LetterDetailData.DataEntity)this.letters.get(this.index));
        }
    }
}
