package com.lanrivex.qingyi.ui;

import com.lanrivex.qingyi.utils.s;

class TranscendActivityClosure7 implements s.a_2 {

    final TranscendActivity activity;
    final s       dialogUtils;

    TranscendActivityClosure7(TranscendActivity transcendActivity, s utils) {
        activity = transcendActivity;
        dialogUtils = utils;
    }

    @Override
    public void cancelClicked() {
        dialogUtils.a().cancel();
    }
}
