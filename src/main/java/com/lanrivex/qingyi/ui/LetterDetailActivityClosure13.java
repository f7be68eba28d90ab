/*
 * Holds the text, view and letter entry for one send and passes them unchanged to activity.sendMsg
 * whenever the Runnable is run, so the call can happen after construction.
 */
package com.lanrivex.qingyi.ui;

import android.view.View;

import com.lanrivex.qingyi.bean.message.LetterDetailData;

class LetterDetailActivityClosure13 implements Runnable {
    final LetterDetailActivity activity;
    final LetterDetailData.DataEntity newLetter;
    final String msg;
    final View view;

    LetterDetailActivityClosure13(LetterDetailActivity letterDetailActivity, String str, View view, LetterDetailData.DataEntity dataEntity) {
        this.activity = letterDetailActivity;
        this.msg = str;
        this.view = view;
        this.newLetter = dataEntity;
    }

    public void run() {
        this.activity.sendMsg(this.msg, this.view, this.newLetter);
    }
}
