/*
 * Changes the account password. Three fields are checked locally, then the MD5 hashes of the old,
 * new and repeated password are posted to the server. The old-password field is hidden when the
 * launching intent passes "0" under IF_HAVE_PASS. On status 1 the new hash is stored in
 * BaseApp.mUserPassword and in shared preferences under "userPassword" before the screen closes.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * Intent extra key; only the value "0" hides the old-password field, and an absent or
     * different value leaves it visible.
     */
    public static final String IF_HAVE_PASS = "ifHavePass";
    private EditText mOldPass;
    private EditText mNewPass;
    private EditText mNewPassAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView(this,"密码修改");
        initView();
    }

    private void initView() {
        mOldPass = (EditText) findViewById(R.id.changePass_oldPass);
        mNewPass = (EditText) findViewById(R.id.changePass_newPass);
        mNewPassAgain = (EditText) findViewById(R.id.changePass_newPass_again);
        findViewById(R.id.changePass_sure).setOnClickListener(this);
        String ifHavePassWord = getIntent().getStringExtra(IF_HAVE_PASS);
        if (!TextUtils.isEmpty(ifHavePassWord) && "0".equals(ifHavePassWord)){//没有原密码时隐藏原密码输入框
            mOldPass.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;

            case R.id.changePass_sure:

                final String oldPass = mOldPass.getText().toString().trim();
                final String newPass = mNewPass.getText().toString().trim();
                final String newPassAgain = mNewPassAgain.getText().toString().trim();

                // Checks run in this order, so a mismatch is reported before empty fields: old and
                // new both empty with the repeat "123456" gives the mismatch toast.
                if (!TextUtils.equals(newPass,newPassAgain)){
                    ToastUtil.getInstance().showToast("两次输入密码不一致，请检查输入");

                }else if (mOldPass.getVisibility()==View.VISIBLE && (TextUtils.isEmpty(oldPass)||TextUtils.isEmpty(newPass)||TextUtils.isEmpty(newPassAgain))){
                    ToastUtil.getInstance().showToast("密码不能为空");

                }else if (newPass.length()<6){
                    ToastUtil.getInstance().showToast("密码长度最少为6位");

                }else {
                    // All three values are hashed as typed, including the old one when its field
                    // is hidden.
                    httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelapp.example/setting/modifyPassword", HttpParams.buildChangePasswordParams(Md5Utils.md5(oldPass),Md5Utils.md5(newPass),Md5Utils.md5(newPassAgain)), new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            if (LoginExpiredChecker.handleLoginExpired(response))
                                return;

                            try {
                                JSONObject object = new JSONObject(response);
                                int status = object.getInt("status");
                                switch (status){
                                    case 1://修改成功
                                        // The stored hash is computed again from the field's text
                                        // when the response arrives, rather than taken from
                                        // newPass.
                                        BaseApp.mUserPassword = Md5Utils.md5(mNewPass.getText().toString().trim());
                                        // apply() writes the preference in the background, while
                                        // the BaseApp field set just above already holds the new
                                        // hash in memory.
                                        BaseApp.mStateSp.edit().putString("userPassword", BaseApp.mUserPassword).apply();
                                        ToastUtil.getInstance().showToast("操作成功，新密码已经生效");
                                        finish();
                                        break;
                                    // Any status other than 1 is shown as a server error, and the
                                    // screen stays open for another try.
                                    default:
                                        ToastUtil.getInstance().showServerError(object);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.getInstance().showNetworkError(mContext);
                            }
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.getInstance().showNetworkError(mContext);
                        }
                    }));
                }
                break;
        }
    }
}
