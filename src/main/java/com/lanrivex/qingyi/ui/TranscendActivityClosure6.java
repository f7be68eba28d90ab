package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.s;

class TranscendActivityClosure6 implements s.b {

    final TranscendActivity activity;
    final s       dialogUtils;

    TranscendActivityClosure6(TranscendActivity transcendActivity, s utils) {
        activity = transcendActivity;
        dialogUtils = utils;
    }

    @Override
    public void sureClicked() {
        dialogUtils.a().cancel();
        activity.myFinish();
    }
}
