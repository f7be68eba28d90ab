/*
 * Shows the payment note layout; haveRead takes a View so it can be wired as a click handler, and
 * it only closes the screen.
 */
package com.lanrivex.qingyi.activity.weiChatPay;

import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;

/**
 * 付款声明
 */
public class PayNoteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_note);
    }

    public void haveRead(View view) {
        finish();
    }

}
