/*
 * Runs the account login screen. initView wires the buttons and both fields to onClick, clickSure
 * validates the input and MD5-hashes the password, and login posts both values to the server. A
 * status of "1" stores the account, hashed password and login type in BaseApp, syncs cookies, and
 * then getUserInfo loads the profile, closing the screen only when that succeeds. The sign-up and
 * find-password screens are opened for results (request codes 113 and 114), which onActivityResult
 * turns into a prefilled account or a jump to SignActivity.
 */
package com.lanrivex.qingyi.activity.loginAndSign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.AccountCallback;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.sliding.FindPasswordActivity;
import com.lanrivex.qingyi.bean.login.LogInData;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.quarantine.http.CookieHelper;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ThirdPartyLogin2;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;

public class LoginActivity extends BaseWithAbActivity implements View.OnClickListener{

	private EditText mNameEt;
	private EditText mPasswordEt;
	//第三方登录的按钮群
	private LinearLayout mOauth2Layout;
	//清除姓名的按钮
	private ImageView mClearIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// initView(this, title) sets up the base class's title bar, and the no-argument overload
		// below binds this screen's own views.
		initView(this,"登录");

		initView();
	}
	private void initView() {
		mNameEt = (EditText)findViewById(R.id.activity_login_name);
		mPasswordEt = (EditText)findViewById(R.id.activity_login_password);

		mOauth2Layout = (LinearLayout)findViewById(R.id.activity_sign_oauth2_layout);
		mClearIv = (ImageView)findViewById(R.id.activity_login_name_clear);
		mClearIv.setOnClickListener(this);
		findViewById(R.id.activity_login_sure).setOnClickListener(this);
		findViewById(R.id.activity_login_sign).setOnClickListener(this);
		findViewById(R.id.activity_login_miss).setOnClickListener(this);
		findViewById(R.id.activity_login_oauth2).setOnClickListener(this);
		findViewById(R.id.activity_sign_qq).setOnClickListener(this);
		findViewById(R.id.activity_sign_weixin).setOnClickListener(this);
		findViewById(R.id.activity_sign_weibo).setOnClickListener(this);

		findViewById(R.id.rootView).setOnClickListener(this);
		// When BaseApp already holds an account, it is prefilled and focus moves straight to the
		// password field.
		if(!TextUtils.isEmpty(BaseApp.mUserAccount)){
			mNameEt.setText(BaseApp.mUserAccount);
			mPasswordEt.setFocusable(true);
			mPasswordEt.setFocusableInTouchMode(true);
			mPasswordEt.requestFocus();
		}

		mNameEt.setOnClickListener(this);
		mPasswordEt.setOnClickListener(this);

		// Any focus change on either field collapses the third-party login row, and the clear icon
		// shows only while the name field has text.
		mNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mOauth2Layout.setVisibility(View.GONE);
				if(mNameEt.getText().length() != 0){
					mClearIv.setVisibility(View.VISIBLE);
				}else {
					mClearIv.setVisibility(View.GONE);
				}
			}
		});
		mNameEt.addTextChangedListener(new AfterTextWatcher(mNameEt, new AfterTextWatcher.AfterChangeListener() {
			@Override
			public void afterChanged(String changedString) {
				if(changedString.length() != 0){
					mClearIv.setVisibility(View.VISIBLE);
				}else {
					mClearIv.setVisibility(View.GONE);
				}
			}
		}));
		mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mOauth2Layout.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
			// Nearly every action hides the third-party row; only its own toggle button can show
			// it.
			switch (v.getId()){
				case R.id.common_ab_back:
					finish();
					break;
				case R.id.activity_login_name_clear:
					// Emptying the field also fires the text watcher, which hides this clear icon
					// again.
					mNameEt.setText("");
					break;
				case R.id.activity_login_sure:
					mOauth2Layout.setVisibility(View.GONE);
					clickSure();
					break;
				case R.id.activity_login_sign:
					mOauth2Layout.setVisibility(View.GONE);
					startActivityForResult(new Intent(this,SignActivity.class),113);
					break;
				case R.id.activity_login_miss:
					mOauth2Layout.setVisibility(View.GONE);
					startActivityForResult(new Intent(this,FindPasswordActivity.class),114);
					break;
				case R.id.activity_login_oauth2:
					if(mOauth2Layout.getVisibility() == View.VISIBLE){
						mOauth2Layout.setVisibility(View.GONE);
					}else{
						mOauth2Layout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.activity_sign_qq:
					ThirdPartyLogin2.loginWithQq(this);
					break;
				case R.id.activity_sign_weixin:
					ThirdPartyLogin2.loginWithWeChat(this);
					break;
				case R.id.activity_sign_weibo:
					ThirdPartyLogin2.loginWithSina(this);
					break;
				case R.id.activity_login_name:
				case R.id.activity_login_password:
					mOauth2Layout.setVisibility(View.GONE);
					break;
				case R.id.rootView:
					mOauth2Layout.setVisibility(View.GONE);
					break;
			}
	}
	/**
	 * Both fields are trimmed, and an empty one shows a toast and stops before any request. The
	 * password is MD5-hashed here, so the value passed to login, and later stored in BaseApp, is
	 * the hash.
	 */
	public void clickSure(){
		String name = mNameEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			ToastUtil.getInstance().showToast("请输入手机号或邮箱");
			return;
		}
		if(TextUtils.isEmpty(password)){
			ToastUtil.getInstance().showToast("密码不能为空");
			return;
		}
		password = Md5Utils.md5(password);
		login(name,password);
	}

	/**
	 * 处理注册页面和找回密码页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			try{
				// Code 114 comes back from FindPasswordActivity, and the returned number is passed
				// on to SignActivity. Its first three characters are dropped unless it contains
				// "@", so a nine-character number becomes six characters. Missing data or a number
				// that is too short throws, and the exception is only printed.
				if(requestCode == 114){
					Intent intent = new Intent(mContext,SignActivity.class);
					String number = data.getStringExtra("number");
					if(!TextUtils.isEmpty(number) && !number.contains("@")){
						number = number.substring(3);
					}
					intent.putExtra("number", number);
					startActivity(intent);
				}else if(requestCode == 113){
					// Code 113 comes back from SignActivity with the new account, which is filled
					// in before focus moves to the password.
					String userCount = data.getStringExtra("userCount");
					mNameEt.setText(userCount);
					mPasswordEt.setFocusable(true);
					mPasswordEt.setFocusableInTouchMode(true);
					mPasswordEt.requestFocus();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * pass is expected to be hashed already, as clickSure does.
	 */
	public void login(final String userName, final String pass){
		String url = "http://www.travelnotes.example/user/login";
		RequestHelper.postWithParams(url,HttpParams.buildLoginParams(userName,pass),new ResponseCallback(){

			@Override
			public void onSuccess(String response) {
				try{
					LogInData logInData= JSONObject.parseObject(response, LogInData.class);
					// Success is the string "1" in status. The account and login type are stored
					// globally before the cookie sync and the profile load that complete the
					// login.
					if("1".equals(logInData.getStatus())){
						//使用本应用的账号登录
						BaseApp.mLoginType = "_adhoc";
						BaseApp.mUserAccount = userName;
						BaseApp.mUserPassword = pass;
						CookieHelper.syncCookies("http://www.travelnotes.example/user/login");
						getUserInfo();
					}else{
						// On failure, the "other" field is itself a JSON string that is parsed a
						// second time to read error_code.
						org.json.JSONObject jsonObject = new org.json.JSONObject(response);
						String errorString = jsonObject.getString("other");
						int errorCode = new org.json.JSONObject(errorString).getInt("error_code");
						// Error code 80 means the account exists without a password, per the
						// dialog text. The right button opens FindPasswordActivity with the
						// account in "set_password", and the left button just closes the dialog.
						if(errorCode == 80){
							//账号已注册或绑定，但没有设置密码
							AttentionDialog dialog = new AttentionDialog(mContext);
							dialog.showWithCallbacks("此账号曾经注册或绑定过，只是没有设置密码。现在去设置？", new AttentionDialog.RightClickListener() {
								@Override
								public void rightClicked(AlertDialog dialog) {
									dialog.cancel();
									Intent intent = new Intent(mContext,FindPasswordActivity.class);
									intent.putExtra("set_password",userName);
									startActivity(intent);
								}
							}, new AttentionDialog.LeftClickListener() {
								@Override
								public void leftClicked(AlertDialog dialog) {
									dialog.cancel();
								}
							});
						}else {
							ToastUtil.getInstance().showResponseError(jsonObject);
						}
					}
				}catch(Exception e){
					// Any parse error, including a missing "other" or error_code, ends in the
					// generic failure toast.
					ToastUtil.getInstance().showFailureToast(mContext);
				}

			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().showFailureToast(mContext);
			}
		});
	}
	/**
	 * The screen closes only when the profile load succeeds. onHaveRequest and onFailure show the
	 * failure toast, and onWebNotConnect does nothing, which leaves the screen open.
	 */
	public void getUserInfo(){
		UserActions.loadUserInfo(new AccountCallback() {
			@Override
			public void onSuccess() {
				ToastUtil.getInstance().showToast(getString(R.string.log_success));
				LoginActivity.this.finish();
			}

			@Override
			public void onHaveRequest() {
				ToastUtil.getInstance().showFailureToast(mContext);
			}

			@Override
			public void onWebNotConnect() {}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().showFailureToast(mContext);
			}
		});
	}

}
