/*
 * Shows the pay agreement layout, the same one AgreementActivity uses for "forPay", and closes
 * itself when haveRead is called.
 */
package com.lanrivex.qingyi.activity.weiChatPay;

import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseGestureActivity;

/**
 * 名称：打赏协议
 */
public class PayAgreementActivity extends BaseGestureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_note);
    }

    /**
     * 阅读了
     **/
    public void haveRead(View view) {
        finish();
    }
}
