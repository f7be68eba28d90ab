/*
 * Screen where the user changes their password. On confirm, the three text fields are checked
 * locally, each is run through af.a, the results are combined by bl.a, and the combined value is
 * posted to c.u, with ChangePasswordActivity$1 handling the reply. An ifHavePass extra of "0"
 * hides the old-password field, and that also turns off the empty-field check.
 */
package com.lanrivex.qingyi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.af;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.http.client.HttpRequest;

public class ChangePasswordActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * Package-visible because ChangePasswordActivity$1 reads it again to store the new password
     * after a successful reply.
     */
    EditText mNewPass;
    private EditText mOldPass;
    private EditText mNewPassAgain;
    public static final String IF_HAVE_PASS = "ifHavePass";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView(this, "密码修改");

        initView();
    }



    private void initView() {
        mOldPass = (EditText) findViewById(R.id.changePass_oldPass);
        mNewPass = (EditText) findViewById(R.id.changePass_newPass);
        mNewPassAgain = (EditText) findViewById(R.id.changePass_newPass_again);
        findViewById(R.id.changePass_sure).setOnClickListener(this);
        String flag = getIntent().getStringExtra(IF_HAVE_PASS);
        

        // The isEmpty test runs first, so a missing extra leaves all three fields shown.
        if(!TextUtils.isEmpty(flag)&&flag.equals("0")){
            mOldPass.setVisibility(View.GONE);
            
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changePass_sure:
                String oldPass = mOldPass.getText().toString().trim();
                String newPass = mNewPass.getText().toString().trim();
                String newPassAgain = mNewPassAgain.getText().toString().trim();
                if(!newPass.equals(newPassAgain)){
                    ca.a().a("两次输入密码不一致，请检查输入");
                    break;
                }

                // Only applies while the old field is shown; when it is hidden, two empty new
                // fields match and are then rejected by the length check below.
                if(mOldPass.getVisibility()==View.VISIBLE && ("".equals(oldPass) || "".equals(newPass) || "".equals(newPassAgain))){
                    ca.a().a("密码不能为空");
                    break;
                }

                
                // Length is counted after trim, so "  12345 " counts as 5 and is rejected.
                if(newPass.length()<6){
                    ca.a().a("密码长度最少为6位");
                    break;
                }
                
                String inputOld = af.a(oldPass);
                String inputNew = af.a(newPass);
                String inputAgain = af.a(newPassAgain);
                String info = bl.a(inputOld,inputNew,inputAgain);
                // The returned handler is stored in httpHandler, which is inherited rather than
                // declared here.
                httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.u,info,new ChangePasswordActivity$1(this));
                break;
            case R.id.common_ab_back:
                finish();
                break;
        }
    }
}
