/*
 * Shows the question agreement layout, the same one AgreementActivity uses for "forQuestion", and
 * closes itself when haveRead is called.
 */
package com.lanrivex.qingyi.activity.weiChatPay;

import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseGestureActivity;

/**
 * 名称：提问协议
 */
public class QuestionAgreementActivity extends BaseGestureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_agreement);
    }

    /**
     * 阅读了
     **/
    public void haveRead(View view) {
        finish();
    }
}
