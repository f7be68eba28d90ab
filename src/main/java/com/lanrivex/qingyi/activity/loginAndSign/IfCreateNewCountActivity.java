/*
 * Asks the user whether to create a new account from third-party login data passed in as a
 * serializable extra. Confirming forwards the open id, name, icon URL, tokens and platform to
 * ThirdPartyLogin2.checkOauthNewUser and closes the screen. Cancel and back only close it.
 */
package com.lanrivex.qingyi.activity.loginAndSign;

import android.os.Bundle;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.other.CreateNewCountData;
import com.lanrivex.qingyi.utils.app.ThirdPartyLogin2;

public class IfCreateNewCountActivity extends BaseWithAbActivity implements View.OnClickListener {

    public static final String CREATE_NEW_COUNT_DATA = "createNewCountData";
    private CreateNewCountData createNewCountData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_if_create_new_count);

        initView(this, "是否创建新账号");

        findViewById(R.id.if_create_new_count_sure).setOnClickListener(this);
        findViewById(R.id.if_create_new_count_cancel).setOnClickListener(this);
        // The caller must supply this under CREATE_NEW_COUNT_DATA, because confirm reads its
        // fields directly.
        createNewCountData = (CreateNewCountData) getIntent().getSerializableExtra(CREATE_NEW_COUNT_DATA);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.if_create_new_count_cancel:
                finish();
                break;
            case R.id.if_create_new_count_sure:
                // Passes MainActivity.sContext rather than this screen, which finishes immediately
                // after the call.
                ThirdPartyLogin2.checkOauthNewUser(MainActivity.sContext,createNewCountData.getOpenId(),createNewCountData.getName(),createNewCountData.getIcon_url(),createNewCountData.getAccess_token(),createNewCountData.getRefresh_token(),createNewCountData.getPlatForm());
                finish();
                break;
        }
    }

}
