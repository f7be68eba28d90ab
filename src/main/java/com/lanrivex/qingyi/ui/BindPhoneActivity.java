/*
 * Binds a phone number to the signed-in account through a chain of HTTP requests, each started
 * from the success callback of the one before. Tapping send first asks the server whether an email
 * security check is needed. If it is, a dialog sends an email code and checks it. If not, the
 * number is checked for prior use and an SMS code is requested, which an SMS receiver can fill in
 * by itself. Confirming checks that code, saves the account, and routes onward according to the
 * "openFrom" extra. Two Timers feed a shared Handler to run the 60-second resend countdowns.
 */
package com.lanrivex.qingyi.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.j;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrivex.qingyi.MainActivity;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.x;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseWithAbActivity implements View.OnClickListener {
	/**
	 * Action of the system broadcast for incoming SMS; onStart registers the receiver for it.
	 */
	public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Intent extra key that onCreate reads into mOpenWay; its value picks the cancel visibility
	 * and where a successful bind leads.
	 */
	public static final String OPEN_FORM = "openFrom";
	public static final String FIND_FRIEND = "bindPhone";

	public static final String OAUTH2 = "oauth2";
	public static final String MODIFY_PASSWORD = "modifyPassword";

	private Button mSure, mCancel;
	private SMSReceiver mSMSReceiver;
	private EditText mPhoneNumber;
	EditText mCheckNumber;
	TextView mSendCheckNum;
	String mPhoneNum;
	/**
	 * Set only when the SMS code request succeeds; the sure button refuses to verify until then.
	 */
	boolean mSendToPhoneSuccess;
	boolean mAuthority;
	String mOpenWay;//打开此activity的方式，bindPhone，modifyPassword
	/**
	 * Guards both sendBindPhone and sendSecurity so a second tap while a send request is in flight
	 * starts no new request; every callback clears it.
	 */
	boolean mSendingFlag;

	@Override
	protected void onStart() {
		super.onStart();
		mSMSReceiver = new SMSReceiver();
		IntentFilter intentFilter = new IntentFilter(
				ACTION);
		// The highest priority lets this receiver see the SMS broadcast before lower-priority
		// receivers.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSReceiver, intentFilter);
		mSMSReceiver.setOnReceivedMsgListener(new SMSReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				// Only messages containing the site name are read; the first run of six digits is
				// taken, so "验证码123456" fills in 123456, and an eight-digit run gives its first
				// six digits.
				if (message.contains("青驿网")) {
					Pattern p = Pattern.compile("\\d{6}");
					Matcher m = p.matcher(message);
					if (m.find()) {//如果有匹配
						mCheckNumber.setText(m.group());
					}
				}
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		// Null when the extra is absent; TextUtils.isEmpty treats that like an empty string in the
		// checks below.
		mOpenWay = this.getIntent().getStringExtra(OPEN_FORM);
		initView(this, "绑定手机号");
		initView();
	}

	private void initView() {
		mPhoneNumber = (EditText) findViewById(R.id.bind_phone_number);
		mCheckNumber = (EditText) findViewById(R.id.bind_phone_check_num);
		mSendCheckNum = (TextView) findViewById(R.id.bind_phone_send);
		mSure = (Button) findViewById(R.id.bind_phone_sure);
		mCancel = (Button) findViewById(R.id.bind_phone_cancel);
		mSendCheckNum.setOnClickListener(this);
		mSure.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		// Cancel stays visible only when mOpenWay is empty or some other value such as OAUTH2.
		if (TextUtils.equals(mOpenWay, FIND_FRIEND)
				|| TextUtils.equals(mOpenWay, MODIFY_PASSWORD)) {//此为强制需要绑定手机号，故而不可取消
			mCancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bind_phone_send:
				// The number is captured here and reused by the later send and verify steps, so
				// edits made to the field after this tap are not used.
				mPhoneNum = mPhoneNumber.getText().toString();
				if (TextUtils.isEmpty(mPhoneNum)) {
					ca.a().a("请输入手机");
				} else {
					// The authority check runs first on every send tap; its callback reads
					// mAuthority, which checkAuthority sets just before calling it.
					checkAuthority(new CheckAuthorityComplete() {
						@Override
						public void onComplete() {
							if (mAuthority) {
								checkPhone(mPhoneNum);
							} else {//showDialog
								showDialog();
							}
						}
					});
				}
				break;
			case R.id.bind_phone_sure:
				// Verification is blocked until sendBindPhone has reported a successfully sent SMS
				// code.
				if (!mSendToPhoneSuccess) {
					ca.a().a("请先点击发送验证码");
				} else {
					String num = mCheckNumber.getText().toString().trim();
					if (TextUtils.isEmpty(num)) {
						ca.a().a("请输入验证码");
					} else {
						checkPhoneCheckNum(mPhoneNum, num);
					}
				}
				break;
			case R.id.bind_phone_cancel:
				// After registration, with no open mode given, cancel moves on to
				// SignSuccessActivity instead of just closing.
				if (TextUtils.isEmpty(mOpenWay)) startActivity(new Intent(mContext, SignSuccessActivity.class));
				else finish();
				x.a(MainActivity.m);
				break;
			case R.id.common_ab_back:
				finish();
				break;

		}
	}

	//检查验证码已发送邮箱是否已验证
	private void checkAuthority(final CheckAuthorityComplete complete) {
		httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.ac,
				new d() {
					@Override
					public void onSuccess(
							com.lidroid.xutils.http.d responseInfo) {
						String data = responseInfo.a
								.toString();
						// The "data" field holds a JSON string, not an object, so it is parsed a
						// second time to reach "flag".
						int flag = 0;
						try {
							flag = new JSONObject(
										   new JSONObject(data).getString(
												   "data"))
										   .getInt("flag");

							if (flag == 1) {//需要验证
								mAuthority = false;
							} else if (flag == 0) {//不需要验证
								mAuthority = true;
							} else ca.a().a(mContext);
							complete.onComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							ca.a().a(mContext);
						}
					}

					@Override
					public void onFailure(HttpException error,
										  String msg) {
						ca.a().a(mContext);
					}
				});
	}

	/**
	 * Callback run by checkAuthority once mAuthority has been set from the server response.
	 */
	interface CheckAuthorityComplete {
		void onComplete();
	}

	//检查此手机是否已被绑定
	final void checkPhone(final String phone) {
		// Status 1 means the number is free, and only then does the SMS code request go out; any
		// other status reports the number as taken.
		httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.aj,
				bl.g(phone),
				new d() {

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.d responseInfo) {
						String data = responseInfo.a.toString();
						try {
							int status = new JSONObject(data)
									.getInt("status");
							if (status == 1) {//此手机可以用
								sendBindPhone();
							} else ca.a().a("此号码已经被使用");
						} catch (JSONException e) {
							e.printStackTrace();
							ca.a().a(mContext);
						}
					}

					@Override
					public void onFailure(HttpException error,
										  String msg) {
						ca.a().a(mContext);
					}
				});
	}

	//绑定手机发送验证码
	final void sendBindPhone() {
		// The sending notice is shown even when the guard below drops the tap.
		ca.a().a(getString(R.string.sending));
		if (!mSendingFlag) {
			mSendingFlag = true;
			mCheckNumber.setText("");
			httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.ak,
					bl.g(mPhoneNum),
					new d() {
						@Override
						public void onSuccess(com.lidroid.xutils.http.d responseInfo) {

							String json = responseInfo.a.toString();
							try {
								JSONObject js = new JSONObject(json);
								if (js.getInt("status") == 1) {
									ca.a().a("验证码成功发送到手机");
									mSendCheckNum.setClickable(false); //验证码已经成功新发送 60后在重新发送
									mSendCheckNum.setBackgroundResource((R.color.timeColor));
									mSendToPhoneSuccess = true;
									// The timer is created only if none is running. It fires at
									// once and then every 1000 ms, posting message 2 so the
									// countdown text is changed on the Handler's thread and not on
									// the Timer thread.
									if (mTimerPhone == null) {
										mTimerPhone = new Timer();
										mTimerPhone.schedule(new TimerTask() {
											@Override
											public void run() {
												handler.sendMessage(handler.obtainMessage(2));
											}
										}, 0, 1000);
									}
								} else {
									ca.a().a(js);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ca.a().a(mContext);
							}
							// Cleared after both the success and the parse-error paths, so a
							// malformed reply does not block later sends.
							mSendingFlag = false;
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mSendingFlag = false;
							ca.a().a(mContext);
						}
					});
			// If httpUtils.a returned null, the flag is cleared at once so later taps are not
			// blocked.
			if (httpHandler == null) mSendingFlag = false;
		}
	}

	//检测手机验证码是否正确
	private void checkPhoneCheckNum(final String phone, String checkCode) {
		httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.al,
				bl.g(phone, checkCode),
				new d() {

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.d responseInfo) {
						String data = responseInfo.a.toString();
						try {
							JSONObject js = new JSONObject(
									data);

							int status = js.getInt("status");
							if (status == 1) {//绑定成功
								ca.a().a("绑定手机成功");
								// The new account is saved in memory and under "userEmailOrPhone";
								// commit writes synchronously before the navigation below.
								BaseApp.mUserAccount = phone;
								BaseApp.mSp.edit().putString("userEmailOrPhone", BaseApp.mUserAccount).commit();
								// Routing: an empty mode goes to SignSuccessActivity,
								// MODIFY_PASSWORD to SetPasswordActivity, FIND_FRIEND to the
								// password check, and any other mode, such as OAUTH2, just
								// finishes.
								if (TextUtils.isEmpty(mOpenWay)) {//注册之后绑定手机，
									Intent intent = new Intent(mContext, SignSuccessActivity.class);
									startActivity(intent);
								} else {
									if (mOpenWay.equals(MODIFY_PASSWORD)) {//忘记密码，跳转到修改密码
										Intent intent = new Intent(mContext, SetPasswordActivity.class);
										startActivity(intent);
									} else if (mOpenWay.equals(FIND_FRIEND)) {//登陆状态，未绑定手机情况下
										checkIfHavePassword();
									} else finish();
								}
								// Posted for every successful bind, whichever route was taken, so
								// EventBus subscribers for the "bindPhoneSuccess" string are told.
								EventBus.getDefault().post("bindPhoneSuccess");
								x.a(MainActivity.m);
							} else {
								// On failure the reason sits in "other", itself a JSON string, so
								// it is parsed again to read "desc"; an empty desc falls back to
								// the generic report.
								String other = js.getString("other");
								JSONObject object = new JSONObject(other);
								String desc = object.getString("desc");
								if (!TextUtils.isEmpty(desc))
									ca.a().a(desc);
								else
									ca.a().a(mContext);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ca.a().a(mContext);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ca.a().a(mContext);
					}
				});
	}

	//请求是否已经设置了密码
	final void checkIfHavePassword() {
		httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.ab,
				new d() {
					@Override
					public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
						String json = responseInfo.a.toString();
						try {
							JSONObject js = (new JSONObject(json));
							// Status 1 means a password already exists and the screen closes;
							// otherwise the user is sent to set one.
							if (js.getInt("status") == 1) {//已设置密码
								finish();
							} else {//未设置密码，跳转到设置密码
								Intent intent = new Intent(mContext, SetPasswordActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ca.a().a(mContext);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ca.a().a(mContext);
					}
				});
	}

	/**
	 * Countdown timer for the main screen's SMS resend; it is nulled when its countdown ends.
	 */
	Timer mTimerPhone;
	j mSendSecurityDialog;
	View mSendSecurityView;
	boolean mSendSuccess;//验证码是否成功发送到邮箱，才可进行下一步，验证

	//当未验证邮箱，弹出的dialog
	final void showDialog() {
		// The dialog and its views are built only on the first call; later calls reuse it and call
		// show on it.
		if (mSendSecurityDialog == null) {
			j.a_2 builder = new j.a_2(mContext);
			mSendSecurityView = getLayoutInflater().inflate(R.layout.check_securuty_dialog, null);
			final RadioButton sendToEmail = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_email);
			final RadioButton sendToPhone = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_phone);
			mCheckNum = (EditText) mSendSecurityView.findViewById(R.id.check_security_check_num);
			// Only the email option is offered: it is pre-checked with the current account in its
			// label, and the phone option is hidden.
			sendToEmail.setText("使用" + BaseApp.mUserAccount + "邮箱");
			sendToEmail.setChecked(true);
			sendToPhone.setVisibility(View.GONE);
			mSendSecurityView.findViewById(R.id.check_security_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((!sendToEmail.isChecked()) && (!sendToPhone.isChecked())) {
						ca.a().a("请选择验证方式");
					} else {
						sendSecurity(sendToEmail.isChecked());//发送验证码到邮箱或手机
					}
				}
			});
			mSendSecurityView.findViewById(R.id.activity_sign_sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog's confirm is blocked until sendSecurity has reported a sent email
					// code.
					if (!mSendSuccess) {
						ca.a().a("请先发送验证码");
					} else {
						String checkNum = mCheckNum.getText().toString().trim();
						if (TextUtils.isEmpty(checkNum)) {
							ca.a().a("请输入验证码");
						} else checkSecurity(checkNum);
					}
				}
			});
			builder.b(mSendSecurityView);
			mSendSecurityDialog = builder.c();
		} else {
			mSendSecurityDialog.show();
		}
	}

	Timer mTimer;
	/**
	 * Seconds left before a resend; message 1 and message 2 both count down and reset this same
	 * field.
	 */
	int mSendAgainTime = 60;
	EditText mCheckNum;
	/**
	 * Created as a field with no Looper argument, so it runs on the thread that builds the
	 * activity, normally the main thread, where view updates are allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Dialog countdown: starting from 60, each tick shows the count and decrements,
				// and the tick that finds 0 stops the timer and re-enables the button, so 61 ticks
				// span about 60 seconds.
				case 1:
					if (mSendSecurityDialog != null) {
						if (mSendAgainTime != 0) {
							((TextView) mSendSecurityView.findViewById(R.id.check_security_send)).setText(mSendAgainTime + "秒后可重发");
							mSendAgainTime--;
						} else {
							mTimer.cancel();
							mTimer = null;
							mSendSecurityView.findViewById(R.id.check_security_send).setClickable(true);
							mSendAgainTime = 60;
							((TextView) mSendSecurityView.findViewById(R.id.check_security_send)).setText("重发验证码");
							mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.orange);
						}
					}
					break;
				// Same countdown for the main screen's send button, driven by mTimerPhone.
				case 2:
					if (mSendAgainTime != 0) {
						mSendCheckNum.setText(mSendAgainTime + "秒后可重发");
						mSendAgainTime--;
					} else {
						mTimerPhone.cancel();
						mTimerPhone = null;
						mSendCheckNum.setClickable(true);
						mSendAgainTime = 60;
						mSendCheckNum.setText("重发验证码");
						mSendCheckNum.setBackgroundResource(R.color.orange);
					}
					break;
			}
		}

	};

	//发送验证码
	final void sendSecurity(final boolean isEmail) {
		ca.a().a(getString(R.string.sending));
		if (!mSendingFlag) {
			mSendingFlag = true;
			mCheckNum.setText("");
			// The isEmail flag picks which of the two GET endpoints is called; the code sent in
			// reply is then typed into mCheckNum.
			httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET,
					isEmail ? c.ad : c.ae,
					new d() {
						@Override
						public void onSuccess(com.lidroid.xutils.http.d responseInfo) {

							String json = responseInfo.a.toString();
							try {
								JSONObject js = new JSONObject(json);
								if (js.getInt("status") == 1) {
									if (isEmail) {
										ca.a().a("验证码成功发送到邮箱");
									} else
										ca.a().a("验证码成功发送到手机");
									mSendSecurityView.findViewById(R.id.check_security_send).setClickable(false); //验证码已经成功新发送 60后在重新发送
									mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.timeColor);
									mSendSuccess = true;
									// Like the SMS timer but posting message 1, which updates the
									// button inside the dialog.
									if (mTimer == null) {
										mTimer = new Timer();
										mTimer.schedule(new TimerTask() {
											@Override
											public void run() {
												handler.sendMessage(handler.obtainMessage(1));
											}
										}, 0, 1000);
									}
								} else {
									ca.a().a(mContext);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ca.a().a(mContext);
							}
							mSendingFlag = false;
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mSendingFlag = false;
							ca.a().a(mContext);
						}
					});
			if (httpHandler == null) mSendingFlag = false;
		}
	}

	//请求验证dialog的验证码是否正确
	final void checkSecurity(String checkNum) {
		// On status 1 the dialog is hidden and its send button is reset for later use; the user
		// then taps send again, which repeats the authority check.
		httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.af,
				bl.e(checkNum),
				new d() {
					@Override
					@TargetApi(15)
					public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
						String json = responseInfo.a.toString();
						try {
							JSONObject js = (new JSONObject(json));
							if (js.getInt("status") == 1) {//验证成功
								mSendSecurityDialog.hide();
								ca.a().a("身份验证成功。请点击发送验证码，验证手机");
								if (mTimer != null) {
									mTimer.cancel();
								}
								// The counter is reset here so a countdown stopped halfway does
								// not carry over its remaining seconds.
								mSendAgainTime = 60;
								mSendSecurityView.findViewById(R.id.check_security_send).setClickable(true);
								((TextView) mSendSecurityView.findViewById(R.id.check_security_send)).setText("重发验证码");
								mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.orange);
							} else ca.a().a("验证码错误");
						} catch (JSONException e) {
							e.printStackTrace();
							ca.a().a(mContext);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ca.a().a(mContext);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Timers are cancelled so no further Handler messages touch this activity's views after it
		// is destroyed.
		unregisterReceiver(mSMSReceiver);
		if (mTimer != null) mTimer.cancel();
		if (mTimerPhone != null) mTimerPhone.cancel();
		super.onDestroy();
	}

}
