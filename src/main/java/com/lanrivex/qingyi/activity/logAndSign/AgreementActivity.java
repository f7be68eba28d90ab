/*
 * Shows one of three agreement layouts, picked from the openFor Intent extra, and closes when
 * haveRead is called.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseGestureActivity;

/**
 * 名称：用户注册协议
 */
public class AgreementActivity extends BaseGestureActivity {

    public static final String OPEN_FOR = "openFor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String openFor = getIntent().getStringExtra(OPEN_FOR);
        // equals is called on the literal, so a missing extra just fails both tests; any value
        // other than "forPay" or "forQuestion" falls through to the default layout.
        if ("forPay".equals(openFor)) {     // 打赏协议
            setContentView(R.layout.activity_pay_note);
        } else if ("forQuestion".equals(openFor)) {     // 提问协议
            setContentView(R.layout.activity_question_agreement);
        } else {
            setContentView(R.layout.activity_note);
        }
    }

    /**
     * 阅读了
     **/
    public void haveRead(View view) {
        finish();
    }
}
