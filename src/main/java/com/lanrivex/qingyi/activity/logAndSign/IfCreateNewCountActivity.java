/*
 * Shows a confirmation screen that reads a serialized CreateNewCountData from the launching Intent
 * and, on confirm, passes its open id, name, icon URL, tokens and platform to
 * ThirdPartyLoginUtils.bindAccount before closing, while cancel or back just closes. The caller
 * must put the extra under CREATE_NEW_COUNT_DATA before starting this activity, because the
 * confirm handler reads its fields directly.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.CreateNewCountData;
import com.lanrivex.qingyi.utils.ThirdPartyLoginUtils;

/**
 * 提示用户是否用第三方账号信息创建新账号
 */
public class IfCreateNewCountActivity extends BaseWithAbActivity implements View.OnClickListener{
    /**
     * Intent extra key under which callers pass the serialized account data this screen binds.
     */
    public static final String CREATE_NEW_COUNT_DATA="createNewCountData";

    private CreateNewCountData createNewCountData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_if_create_new_count);
        initView(this,"是否创建新账号");

        findViewById(R.id.if_create_new_count_sure).setOnClickListener(this);
        findViewById(R.id.if_create_new_count_cancel).setOnClickListener(this);

        Intent intent=getIntent();
        // Read once here and kept for the confirm click.
        createNewCountData= (CreateNewCountData) intent.getSerializableExtra(CREATE_NEW_COUNT_DATA);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_ab_back: finish(); break;   //返回
            case R.id.if_create_new_count_cancel: finish(); break;
            case R.id.if_create_new_count_sure:
                // Passes MainActivity.sContext rather than this activity as the context, since
                // this screen finishes right after starting the bind.
                ThirdPartyLoginUtils.bindAccount(MainActivity.sContext, createNewCountData.getOpenId(), createNewCountData.getName(),
                        createNewCountData.getIcon_url(), createNewCountData.getAccess_token(),createNewCountData.getRefresh_token(),
                        createNewCountData.getPlatForm());
                finish();
                break;
        }
    }
}
