/*
 * Calls activity.getLetterDetail with the kind, start position and count captured at construction;
 * the constructor takes them in that same order.
 */
package com.lanrivex.qingyi.ui;

class LetterDetailActivityClosure8 implements Runnable {
    final LetterDetailActivity activity;
    final int kind;
    final int num;
    final int position;

    LetterDetailActivityClosure8(LetterDetailActivity letterDetailActivity, int i, int i2, int i3) {
        this.activity = letterDetailActivity;
        this.kind = i;
        this.position = i2;
        this.num = i3;
    }

    public void run() {
        this.activity.getLetterDetail(this.kind, this.position, this.num);
    }
}
