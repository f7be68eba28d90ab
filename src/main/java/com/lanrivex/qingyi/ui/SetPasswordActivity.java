/*
 * Sets a new password. The two input fields are checked locally, and then the password is sent by
 * POST to c.v with a body built from bl.j(af.a(pass)). The server's JSON reply decides between
 * finishing the flow and showing its error text.
 */
package com.lanrivex.qingyi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.af;
import com.lanrivex.qingyi.utils.ag;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseWithAbActivity implements View.OnClickListener {

	private EditText mNewPassword;// 新密码
	private EditText mNewPasswordAgain;// 再次输入新密码
	private Button mSureButton;// 确认

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		initView(this, "设置密码");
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
		switch (v.getId()) {
			case R.id.changePass_sure:
				// Checks run in order: non-empty, at least six characters, then both fields equal.
				// The request is sent only when all pass; "abc12", for example, stops at the
				// length check.
				if (!TextUtils.isEmpty(mNewPassword.getText())) {
					if (mNewPassword.getText().length() < 6) {
						ca.a().a("密码长度最少为6位");
					} else {
						if (mNewPassword.getText().toString().equals(mNewPasswordAgain.getText().toString())) {
							changePassword(mNewPassword.getText().toString());
						} else {
							ca.a().a("两次输入的密码不一致，请检查输入");
						}
					}
				} else {
					ca.a().a("密码不能为空");
				}
				break;
			case R.id.common_ab_back:
				finish();
				break;
		}
	}

	private void changePassword(String pass) {
		// The handle of the request is kept in httpHandler.
		httpHandler = httpUtils.a(mContext, HttpRequest.HttpMethod.POST, c.v, bl.j(af.a(pass)), new d()
		{
			@Override
			public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
				String json = responseInfo.a.toString();
				try {
					JSONObject jsonObject = new JSONObject(json);
					// Status 1 means success: this screen finishes and ag.b().b is called with
					// BindPhoneActivity.class. Any other status reads the message from "desc"
					// inside the JSON string stored under "other".
					if (jsonObject.getInt("status") == 1) {
						ca.a().a("设置密码成功");
						finish();
						ag.b().b(BindPhoneActivity.class);
					} else {
						String other = jsonObject.getString("other");
						JSONObject jsonObjects = new JSONObject(other);
						String desc = jsonObjects.getString("desc");
						ca.a().a(desc, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A malformed reply gets the same ca.a().a(mContext) call as a network
					// failure.
					ca.a().a(mContext);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ca.a().a(mContext);
			}
		});
	}
}
