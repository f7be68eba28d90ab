/*
 * Login screen that validates the typed account and password, encrypts the password, and posts
 * both to the login endpoint. On status "1" it stores the account in BaseApp, clears the cached
 * login entry and loads the user profile, closing only when that load succeeds. A failure with
 * error_code 80 offers to open FindPasswordActivity to set a password, and other failures show the
 * server error. The forgot-password and sign-up screens are started for results 114 and 113, which
 * either open registration with the returned number or prefill the account and focus the password
 * field. A collapsible panel of third-party login buttons is hidden whenever an input or the
 * background is touched.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.sliding.FindPasswordActivity;
import com.lanrivex.qingyi.userinfo.UserInfoCallback;
import com.lanrivex.qingyi.userinfo.UserInfoLoader;
import com.lanrivex.qingyi.bean.login.LogInData;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.listener.EditTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpCacheUtils;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;
import com.lanrivex.qingyi.quarantine.http.RequestParams;
import com.lanrivex.qingyi.quarantine.http.request.RequestFactory;
import com.lanrivex.qingyi.utils.ConfirmDialog;
import com.lanrivex.qingyi.utils.PasswordEncryptor;
import com.lanrivex.qingyi.utils.ThirdPartyLoginUtils;
import com.lanrivex.qingyi.utils.ToastHelper;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseWithAbActivity implements View.OnClickListener{
    // 输入框
    private EditText mNameEt;
    private EditText mPasswordEt;

    // 第三方登录按钮布局
    private LinearLayout mOauth2Layout;

    /**
     * Clear icon inside the account field, visible only while the field has text (kept in step by
     * the focus listener and the text watcher below).
     */
    private ImageView mClearIv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView(this,"登录");

        initView();
    }

    private void initView() {
        mNameEt= (EditText) findViewById(R.id.activity_login_name);
        mPasswordEt= (EditText) findViewById(R.id.activity_login_password);
        mOauth2Layout= (LinearLayout) findViewById(R.id.activity_sign_oauth2_layout);
        mClearIv= (ImageView) findViewById(R.id.activity_login_name_clear);
        mClearIv.setOnClickListener(this);

        findViewById(R.id.activity_login_sure).setOnClickListener(this);
        findViewById(R.id.activity_login_sign).setOnClickListener(this);
        findViewById(R.id.activity_login_miss).setOnClickListener(this);
        findViewById(R.id.activity_login_oauth2).setOnClickListener(this);
        findViewById(R.id.activity_sign_qq).setOnClickListener(this);
        findViewById(R.id.activity_sign_weixin).setOnClickListener(this);
        findViewById(R.id.activity_sign_weibo).setOnClickListener(this);

        // Tapping the background closes the third-party panel through the rootView case in
        // onClick.
        findViewById(R.id.rootView).setOnClickListener(this);

        // 读取本地的登录名信息
        if (!TextUtils.isEmpty(BaseApp.mUserAccount)) {
            // Prefills the last account kept in BaseApp and moves focus to the password, so the
            // user only has to type that.
            mNameEt.setText(BaseApp.mUserAccount);
            // Focusable and focusable-in-touch-mode are set before requestFocus, because a view
            // that cannot take focus in touch mode ignores the request.
            mPasswordEt.setFocusable(true);
            mPasswordEt.setFocusableInTouchMode(true);
            mPasswordEt.requestFocus();
        }

        // 点击输入框时隐藏第三方登录布局
        mNameEt.setOnClickListener(this);
        mPasswordEt.setOnClickListener(this);

        // 输入的时候会出现清除图标；
        mNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, hides the third-party panel.
                mOauth2Layout.setVisibility(View.GONE);

                // The clear icon follows the text length at focus time, so a prefilled account
                // shows it as soon as the field is focused.
                if (mNameEt.getText().length() != 0)
                    mClearIv.setVisibility(View.VISIBLE);
                else
                    mClearIv.setVisibility(View.GONE);
            }
        });
        // Keeps the clear icon in step while typing: deleting the last character gives length 0
        // and hides it.
        mNameEt.addTextChangedListener(new EditTextWatcher(mNameEt, new EditTextWatcher.AfterChangedListener() {
            @Override
            public void afterChanged(String s) {
                if (s.length() != 0)
                    mClearIv.setVisibility(View.VISIBLE);
                else
                    mClearIv.setVisibility(View.GONE);
            }
        }));
        mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mOauth2Layout.setVisibility(View.GONE);
            }
        });
    }

    /***************************************************************************************************
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_ab_back: finish(); break;  // 返回

            case R.id.activity_login_miss:      // 忘记密码，跳转至忘记密码Activity
                mOauth2Layout.setVisibility(View.GONE);
                // 114 is matched in onActivityResult to start registration with the number the
                // forgot-password screen returns.
                startActivityForResult(new Intent(this, FindPasswordActivity.class), 114);
                break;
            // Touching either input or the background closes the panel; the focus listeners only
            // fire on focus changes, while these also catch repeat taps.
            case R.id.activity_login_name:
            case R.id.activity_login_password:
            case R.id.rootView:
                mOauth2Layout.setVisibility(View.GONE);
                break;
            case R.id.activity_login_name_clear:
                // Clearing fires the text watcher, which hides the clear icon because the length
                // is now zero.
                mNameEt.setText("");
                break;
            case R.id.activity_login_oauth2:
                // The third-party button toggles the panel between shown and hidden.
                if (mOauth2Layout.getVisibility() == View.VISIBLE)
                    mOauth2Layout.setVisibility(View.GONE);
                else
                    mOauth2Layout.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_login_sign:
                mOauth2Layout.setVisibility(View.GONE);
                // 113 is matched in onActivityResult to prefill the account the sign-up screen
                // returns.
                startActivityForResult(new Intent(this, SignActivity.class), 113);
                break;
            case R.id.activity_login_sure: // 进行提交
                mOauth2Layout.setVisibility(View.GONE);
                clickSure();
                break;
            // Each third-party login is handed to ThirdPartyLoginUtils with this activity.
            case R.id.activity_sign_qq: ThirdPartyLoginUtils.loginQq(this); break;
            case R.id.activity_sign_weixin: ThirdPartyLoginUtils.loginWeixin(this); break;
            case R.id.activity_sign_weibo: ThirdPartyLoginUtils.loginWeibo(this); break;
        }
    }

    /***************************************************************************************************
     * 校验登录信息
     */
    public void clickSure(){
        // Both values are trimmed, so input made only of spaces counts as empty and surrounding
        // spaces never reach the server.
        String name=mNameEt.getText().toString().trim();
        String password=mPasswordEt.getText().toString().trim();

        // The account is checked before the password, so when both are empty only the account
        // message shows.
        if (TextUtils.isEmpty(name)){
            ToastHelper.getInstance().showMessage("请输入手机号或邮箱");
        }else if (TextUtils.isEmpty(password)){
            ToastHelper.getInstance().showMessage("密码不能为空");
        }else {
            // Only the encrypted form goes to login, which sends it and, on success, keeps that
            // same form in BaseApp.mUserPassword.
            login(name,PasswordEncryptor.encrypt(password));    // 加密密码，提交登陆信息
        }
    }

    /***************************************************************************************************
     * 页面跳转回调处理
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as the user backing out, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 114) {
                // 忘记密码页面跳转回来后，拿到手机号，进行注册跳转
                Intent i = new Intent(mContext, SignActivity.class);
                // Drops the first three characters of the returned number before forwarding it to
                // SignActivity, so the returned value must be at least three characters long.
                String userNumber = data.getStringExtra("number").substring(3);
                i.putExtra("number", userNumber);
                startActivity(i);
            } else if (requestCode == 113) {    // 快速注册后回调，填写用户名，焦点移至密码框
                // Prefills the newly registered account and focuses the password so the user can
                // log in at once.
                mNameEt.setText(data.getStringExtra("userCount"));
                mPasswordEt.setFocusable(true);
                mPasswordEt.setFocusableInTouchMode(true);
                mPasswordEt.requestFocus();
            }
        }
    }

    /*登录请求*/
    public void login(final String userName,final String pass){
        // The body is built from the account and the already-encrypted password.
        RequestFactory.post(HttpUrl.LOGIN_PATH, RequestParams.create(userName, pass), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    LogInData logInData= JSONObject.parseObject(response,LogInData.class);
                    // Only status "1" counts as success; any other status goes to the error
                    // branch.
                    if("1".equals(logInData.getStatus())){
                        // Records the login type as "_adhoc" together with the credentials that
                        // succeeded.
                        BaseApp.mLoginType = "_adhoc";

                        BaseApp.mUserAccount=userName;
                        BaseApp.mUserPassword=pass;

                        HttpCacheUtils.clearCache(HttpUrl.LOGIN_PATH);
                        // The activity stays open here; getUserInfo finishes it only if the
                        // profile loads.
                        getUserInfo(); // 获取用户详细信息
                    }else{
                        // The response is parsed again with org.json to read "other", which is
                        // itself a JSON string that holds error_code.
                        org.json.JSONObject jsonObject=new org.json.JSONObject(response);
                        //当登录失败（可能是因为账号注册过但未设置密码）
                        String other=jsonObject.getString("other");
                        int error_code=new org.json.JSONObject(other).getInt("error_code");
                        // For code 80 the dialog can send the user to FindPasswordActivity with
                        // the account under "set_password"; any other code shows the server's
                        // message.
                        if(error_code==80){
                            ConfirmDialog confirmDialog=new ConfirmDialog(mContext);
                            confirmDialog.show("此账号曾经注册或绑定过，只是没有设置密码。现在去设置？",
                                    new ConfirmDialog.SureClickListener() {
                                        @Override
                                        public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                                            dialog.cancel();
                                            Intent intent=new Intent(mContext, FindPasswordActivity.class);
                                            intent.putExtra("set_password",userName);
                                            startActivity(intent);
                                        }
                                    }, new ConfirmDialog.CancelClickListener() {
                                        @Override
                                        public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                                            dialog.cancel();
                                        }
                                    });
                        }else
                            ToastHelper.getInstance().showErrorResponse(jsonObject);
                    }
                }catch (Exception e){
                    // Any parse failure, including a missing "other" or error_code, is shown as a
                    // network error.
                    ToastHelper.getInstance().showNetworkError(mContext);
                }
            }
            @Override
            public void onFailure() {
                ToastHelper.getInstance().showNetworkError(mContext);
            }
        });
    }

    //登录成功后请求用户的详细信息
    public void getUserInfo(){
        // Called only after a successful login, once the credentials are already stored in
        // BaseApp.
        UserInfoLoader.load(new UserInfoCallback() {
            @Override
            public void onSuccess() {
                // The screen closes only on this path.
                ToastHelper.getInstance().showMessage(getString(R.string.log_success));
                finish();
            }
            // No message here, so the screen simply stays open.
            @Override
            public void onWebNotConnect() {
            }
            @Override
            public void onHaveRequest() {
                // Both this case and onFailure show a network error and leave the screen open, so
                // the user can try again.
                ToastHelper.getInstance().showNetworkError(mContext);
            }
            @Override
            public void onFailure() {
                ToastHelper.getInstance().showNetworkError(mContext);
            }
        });
    }
}
