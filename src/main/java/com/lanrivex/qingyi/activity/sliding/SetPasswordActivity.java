/*
 * Lets the user set a new password by typing it twice. checkInput applies its rules in order
 * (non-empty, at least six characters, both fields equal) and toasts only the first rule broken.
 * Only when all the rules pass does changePassword post the MD5 of the password. On status 1 it
 * closes itself and asks the activity stack to close BindPhoneActivity; otherwise it shows the
 * server's message.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.loginAndSign.BindPhoneActivity;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseWithAbActivity implements View.OnClickListener {
    private EditText mNewPassword;
    private EditText mNewPasswordAgain;
    private Button mSureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initView(this,"设置密码");
        initView();
    }

    private void initView() {
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mNewPasswordAgain = (EditText) findViewById(R.id.new_password_again);
        mSureButton = (Button) findViewById(R.id.changePass_sure);
        mSureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.changePass_sure:
                checkInput();
                break;
        }
    }
    /**
     * Length counts the raw characters, spaces included, so e.g. "abc12" (5 characters) is
     * rejected.
     */
    private void checkInput(){
        if (TextUtils.isEmpty(mNewPassword.getText())){
            ToastUtil.getInstance().show("密码不能为空");
        }else {
            if (mNewPassword.getText().length()<6){
                ToastUtil.getInstance().show("密码长度最少为6位");
            }else {
                if (!TextUtils.equals(mNewPassword.getText().toString(),mNewPasswordAgain.getText().toString())){
                    ToastUtil.getInstance().show("两次输入的密码不一致，请检查输入");
                }else {
                    changePassword(mNewPassword.getText().toString());
                }
            }
        }
    }

    private void changePassword(String password) {
        // Only the MD5 hash of the password is sent, placed into the form by
        // HttpParams.buildPasswordParams.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.tripshare.example/setting/updatePassword", HttpParams.buildPasswordParams(Md5Utils.md5(password)), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status")==1){
                        ToastUtil.getInstance().show("设置密码成功");
                        finish();
                        // Also asks ActivityStack to finish BindPhoneActivity after this page
                        // closes.
                        ActivityStack.getInstance().finishActivity(BindPhoneActivity.class);
                    }else {
                        // The error text sits in desc inside other, which arrives as a JSON string
                        // and is parsed a second time; a missing field lands in the catch and
                        // shows the default error.
                        ToastUtil.getInstance().show(new JSONObject(jsonObject.getString("other")).getString("desc"),true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showDefaultError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showDefaultError(mContext);
            }
        }));
    }
}
