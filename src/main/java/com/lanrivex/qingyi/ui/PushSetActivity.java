/*
 * Shows the push-settings screen under an action bar titled "推送设置", and closes it when the action
 * bar back button is pressed.
 */
package com.lanrivex.qingyi.ui;

import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;

public class PushSetActivity extends BaseWithAbActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set);
        initView(this,"推送设置");

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_ab_back:
                finish();
                break;
        }
    }
}
