/*
 * Runnable that captures a message's text, its row view and its data entry, and passes all three
 * unchanged to the activity's sendMsg when it runs. This lets a send be posted to run later.
 */
package com.lanrivex.qingyi.activity;

import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;

class LetterDetailActivityClosure14 implements Runnable {
    final LetterDetailActivity activity;
    final String msg;
    final View view;
    final LetterDetailData.DataEntity newLetter;

    LetterDetailActivityClosure14(LetterDetailActivity activity, String msg, View view, LetterDetailData.DataEntity newLetter) {
        this.activity = activity;
        this.msg = msg;
        this.view = view;
        this.newLetter = newLetter;
    }

    @Override
    public void run() {
        this.activity.sendMsg(this.msg, this.view, this.newLetter);
    }
}
