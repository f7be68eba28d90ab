/*
 * Drives the login screen: it checks that the name and password are not empty, POSTs them, and
 * only on success fetches the user info before marking the app as logged in and closing.
 * BaseApp.mUserAccount is shared state: it fills the name field when it is set, and it is assigned
 * once the POST succeeds. The screen also opens password recovery and sign-up for a result. A
 * recovery result opens SignActivity with a number, and a sign-up result fills the account field.
 * getUserInfo runs only after a successful logIN, and the credentials are stored before it runs.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.UserInfo;
import com.lanrivex.qingyi.bean.login.LogInData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.bn;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.s;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

public class LogInActivity extends BaseWithAbActivity implements View.OnClickListener {
    private EditText mName;
    private EditText mPassword;

    private Button mSure;
    private TextView mSign;
    private TextView mMiss;

    /**
     * Both request codes tell the two returned results apart in onActivityResult.
     */
    public static final int LOGIN_REQUEST_CODE = 123;

    public static final int LOGIN_REQUEST_CODE2 = 124;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        initView(this, "登录");

        initView();
    }

    private void initView() {
        mName = (EditText) findViewById(R.id.activity_login_name);
        mPassword = (EditText) findViewById(R.id.activity_login_password);

        mSure = (Button) findViewById(R.id.activity_login_sure);
        mSure.setOnClickListener(this);

        mSign = (TextView) findViewById(R.id.activity_login_sign);
        mSign.setOnClickListener(this);

        mMiss = (TextView) findViewById(R.id.activity_login_miss);
        mMiss.setOnClickListener(this);

        // With a remembered account, only the password is left, so focus moves there.
        if(!TextUtils.isEmpty(BaseApp.mUserAccount)) {
            mName.setText(BaseApp.mUserAccount);
            mPassword.setFocusable(true);
            mPassword.setFocusableInTouchMode(true);
            mPassword.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_sure:
                clickSure();
                break;
            case R.id.activity_login_miss:
                Intent intent = new Intent(this,FindPasswordActivity.class);
                startActivityForResult(intent,LOGIN_REQUEST_CODE);
                break;
            case R.id.activity_login_sign:
                Intent intent1 = new Intent(this,SignActivity.class);
                startActivityForResult(intent1,LOGIN_REQUEST_CODE2);
                break;
            case R.id.common_ab_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void clickSure() {
        // trim makes whitespace-only input count as empty, and it also strips spaces at the ends
        // of the password before it is sent.
        String userName = mName.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        if(TextUtils.isEmpty(userName))
            ca.a().a("用户名不能为空");
        else if(TextUtils.isEmpty(password))
            ca.a().a("密码不能为空");
        else {
            logIN(userName,password);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancel, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == LOGIN_REQUEST_CODE) {
                Intent intent1 = new Intent(mContext,SignActivity.class);
                // Expects a "number" extra of at least three characters; the first three are
                // dropped before the number is passed to sign-up.
                intent1.putExtra("number",data.getStringExtra("number").substring(3));
                startActivity(intent1);
            } else if(requestCode == LOGIN_REQUEST_CODE2) {
                // The sign-up screen returns the new account under "userCount", and it fills the
                // name field the same way a remembered account does.
                mName.setText(data.getStringExtra("userCount"));
                mPassword.setFocusable(true);
                mPassword.setFocusableInTouchMode(true);
                mPassword.requestFocus();
            }
        }
    }

    public void logIN(final String userName, final String password) {
        // POSTs to c.d, using whatever bl.a returns for the two values; every outcome ends in one
        // of the branches below.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.d, bl.a(userName,password), new d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d response) {
                String logInStr = response.a.toString();

                try {
                    LogInData logInData = JSONObject.parseObject(logInStr, LogInData.class);
                    // Status is compared as the string "1", while getUserInfo compares an int; a
                    // null status throws and reaches the catch.
                    if(logInData.getStatus().equals("1")) {
                        // The account and password are kept even if getUserInfo fails afterwards.
                        BaseApp.mUserAccount = userName;
                        BaseApp.mUserPassword = password;
                        getUserInfo();
                    }
                    else if(logInStr.contains("ERR9")) {
                        ca.a().a("密码错误");
                    }
                    else if(logInStr.contains("ERR7")) {
                        // For "ERR7" a dialog offers sign-up; confirming closes it and passes the
                        // typed name as "number".
                        final s dialogUtils = new s(mContext);
                        dialogUtils.a(getString(R.string.user_not_exist),
                                new s.b() {
                                    @Override
                                    public void sureClicked() {
                                        dialogUtils.a().cancel();
                                        Intent intent = new Intent(mContext,SignActivity.class);
                                        intent.putExtra("number",userName);
                                        startActivity(intent);
                                    }
                                },
                                new s.a_2() {
                                    @Override
                                    public void cancelClicked() {
                                        dialogUtils.a().cancel();
                                    }
                                });

                    }
                    else {
                        // Any other status takes the same fallback call as a parse exception or a
                        // network failure.
                        ca.a().a(mContext);
                    }

                } catch (Exception e) {
                    ca.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a(mContext);
            }
        });
    }

    public void getUserInfo() {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.f, new d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d response) {
                String userInfoStr = response.a.toString();
                try {
                    UserInfo userInfo = JSONObject.parseObject(userInfoStr,UserInfo.class);
                    // A null parse result or a status other than 1 falls through to the fallback
                    // call.
                    if(userInfo != null && userInfo.getStatus() == 1){
                        ca.a().a("登录成功");
                        BaseApp.mUserInfo = userInfo;
                        BaseApp.setState(true);
                        bn.a(mContext, userInfo);
                        BaseApp.uploadDeviceInfo();
                        // Reports the sign-in to Umeng analytics with the user's id, after the
                        // state has been stored in BaseApp.
                        MobclickAgent.onProfileSignIn(userInfo.getData().getId());

                        finish();
                        // The return skips the fallback call below, so a successful login closes
                        // the screen silently apart from the toast.
                        return;
                    }
                    ca.a().a(mContext);
                }catch (Exception e){
                    e.printStackTrace();
                    ca.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a(mContext);
            }
        });
    }
}
