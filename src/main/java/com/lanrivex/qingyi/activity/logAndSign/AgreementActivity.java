package com.lanrivex.qingyi.activity.logAndSign;

import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseGestureActivity;

/**
 * 名称：用户注册协议
 */
public class AgreementActivity extends BaseGestureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
    }

    /**
     * 阅读了
     **/
    public void haveRead(View view) {
        finish();
    }
}
