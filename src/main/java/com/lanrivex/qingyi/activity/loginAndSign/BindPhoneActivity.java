/*
 * Runs a two-stage flow that binds a phone number to the signed-in account. Tapping send first
 * asks the server for the account's security status. If binding is allowed, it checks that the
 * number is unused and requests an SMS code. Otherwise it opens a dialog where the user must first
 * prove their identity with an emailed code. Confirming submits the number and SMS code, stores
 * the number as the local account, posts "bindPhoneSuccess" on EventBus and navigates according to
 * the "openFrom" extra. Two Timers tick through a weakly held Handler so the 60-second resend
 * countdowns update on the main thread.
 */
package com.lanrivex.qingyi.activity.loginAndSign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.sliding.SetPasswordActivity;
import com.lanrivex.qingyi.bean.other.BindData;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ContactFlags;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, including the action bar back button, which simply finishes the screen.
 */
public class BindPhoneActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Intent extra key whose value decides where the screen goes after a successful bind. A
     * missing or empty value is treated as the post-sign-up path.
     */
    public static final String OPEN_FORM = "openFrom";

    /**
     * openFrom value that hides the cancel button. After binding, the server is asked whether the
     * account already has a password.
     */
    public static final String FIND_FRIEND = "bindPhone";

    /**
     * openFrom value that hides the cancel button and opens SetPasswordActivity after binding.
     */
    public static final String MODIFY_PASSWORD = "modifyPassword";

    /**
     * Not handled specially here. Like any non-empty openFrom value other than the two above, a
     * successful bind just finishes the screen.
     */
    public static final String OAUTH2 = "oauth2";

    private EditText mPhoneNumberEt;

    private EditText mCheckNumberEt;

    private TextView mSendCheckNumTv;
    private Button mSure;
    private Button mCancel;

    /**
     * Trimmed input captured again on every send or confirm tap. The check, send and confirm
     * requests all read this field rather than the EditText.
     */
    private String mPhoneNum;

    private String mOpenWay;

    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private SMSReceiver mSMSReceiver;

    /**
     * Runs the countdown inside the identity dialog by posting message 1. mTimerPhone does the
     * same for the main send button with message 2. A new countdown is started only while the
     * relevant field is null.
     */
    private Timer mTimer;
    private Timer mTimerPhone;
    private TimeHandler handler;

    /**
     * Set while a code request is pending and cleared by its callbacks. It is shared by
     * sendBindPhone and sendSecurity, so a repeat tap on either send button is ignored until the
     * first request answers.
     */
    private boolean mSendingFlag;

    /**
     * Filled by checkAuthority from the server's flag: 0 gives true (bind directly) and 1 gives
     * false (verify identity in the dialog first).
     */
    private boolean mAuthority;

    /**
     * Seconds left in the running countdown; both countdowns share this counter. It drops by one
     * per tick and goes back to 60 when a countdown ends or identity verification succeeds.
     */
    private int mSendAgainTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        // Stays null when the caller passes no extra, which selects the post-sign-up path in the
        // cancel and confirm handlers.
        mOpenWay = getIntent().getStringExtra(OPEN_FORM);

        // Created before any timer exists, because timer tasks post straight to this handler.
        handler = new TimeHandler(this);

        initView(this, "绑定手机号");
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        // Timers are stopped first so no background task posts new ticks. Then ticks already
        // queued on the handler are dropped so handleMsg does not run after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerPhone != null) {
            mTimerPhone.cancel();
        }

        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        mPhoneNumberEt = (EditText) findViewById(R.id.bind_phone_number);
        mCheckNumberEt = (EditText) findViewById(R.id.bind_phone_check_num);
        mSendCheckNumTv = (TextView) findViewById(R.id.bind_phone_send);
        mSure = (Button) findViewById(R.id.bind_phone_sure);
        mCancel = (Button) findViewById(R.id.bind_phone_cancel);
        mSendCheckNumTv.setOnClickListener(this);
        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // The two settings entry points show no cancel button, so the user can only bind or go
        // back.
        if (TextUtils.equals(mOpenWay, FIND_FRIEND) || TextUtils.equals(mOpenWay, MODIFY_PASSWORD)) {
            mCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.bind_phone_send:
                // 发送验证码
                mPhoneNum = mPhoneNumberEt.getText().toString().trim();
                // Only emptiness and a length of exactly 11 characters are checked; the characters
                // themselves are not validated.
                if (TextUtils.isEmpty(mPhoneNum)) {
                    ToastUtil.getInstance().show("请输入手机号");
                } else if (mPhoneNum.length() != 11) {
                    ToastUtil.getInstance().show("输入手机号码位数错误");
                } else {
                    // The callback runs only after the status response has been parsed, so
                    // mAuthority already holds the fresh value when it is read here.
                    checkAuthority(new CheckAuthorityComplete() {
                        @Override
                        public void onComplete() {
                            if (mAuthority) {
                                checkPhone();
                            } else {
                                showDialog();
                            }
                        }
                    });
                }
                break;
            case R.id.bind_phone_cancel:
                // On the sign-up path (empty openFrom), cancel moves on to
                // SignSuccessScenicActivity without finishing this screen. From any other entry
                // point it closes the screen. Contact flags are refreshed in both cases.
                if (TextUtils.isEmpty(mOpenWay)) {
                    startActivity(new Intent(mContext, SignSuccessScenicActivity.class));
                } else {
                    finish();
                }
                ContactFlags.refresh(MainActivity.sContext);
                break;
            case R.id.bind_phone_sure:
                // 确定
                mPhoneNum = mPhoneNumberEt.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNum)) {
                    ToastUtil.getInstance().show("请输入手机号");
                } else if (mPhoneNum.length() != 11) {
                    ToastUtil.getInstance().show("输入手机号码位数错误");
                } else {
                    // The SMS code is only checked for emptiness here; the server validates it in
                    // checkPhoneCheckNum.
                    String phoneNumCode = mCheckNumberEt.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumCode)) {
                        ToastUtil.getInstance().show("请输入验证码。如果未收到，请点击发送验证码。");
                    } else {
                        checkPhoneCheckNum(phoneNumCode);
                    }
                }
                break;
        }
    }

    private void checkAuthority(final CheckAuthorityComplete complete) {
        // The request handle replaces whatever httpCanceler held before, so it always refers to
        // the latest request.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travel-app.example/setting/getSecurityStatus", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Once an expired-login response has been handled, nothing further happens and the
                // completion callback is not called.
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // The data member is read as a string and parsed a second time to get the
                    // integer flag.
                    String data = object.getString("data");
                    JSONObject dataJ = new JSONObject(data);
                    int flag = dataJ.getInt("flag");
                    if (flag == 1) {
                        mAuthority = false;
                    } else if (flag == 0) {
                        mAuthority = true;
                    } else {
                        // For any flag other than 0 or 1, an error toast is shown but mAuthority
                        // keeps its previous value and completion still runs. For example, a flag
                        // of 2 on the first tap leaves mAuthority false, so the identity dialog
                        // opens.
                        ToastUtil.getInstance().showError(mContext);
                    }

                    complete.onComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));
    }

    /**
     * Lets the caller defer its decision until the asynchronous status response has arrived.
     */
    private interface CheckAuthorityComplete {
        void onComplete();
    }


    // 验证手机号
    private void checkPhone() {

        // Status 1 means the number can be used, and only then is an SMS code requested. Any other
        // status shows the server's own message.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/user/checkPhoneUsed",
                HttpParams.buildPhoneParams(mPhoneNum), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 1) {
                        sendBindPhone();
                    } else {
                        ToastUtil.getInstance().showMessage(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));
    }

    private void sendBindPhone() {

        // A second tap while a code request is pending does nothing.
        if (!mSendingFlag) {
            mSendingFlag = true;

            // Clears any old code so it cannot be submitted against the new SMS.
            mCheckNumberEt.setText("");

            httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/setting/sendVerifyCodeMessage",
                    HttpParams.buildPhoneParams(mPhoneNum), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (LoginExpiredChecker.handleLoginExpired(response)) {
                        return;
                    }
                    mCheckNumberEt.setFocusable(true);
                    mCheckNumberEt.setFocusableInTouchMode(true);
                    mCheckNumberEt.requestFocus();

                    // The send button stays disabled and recoloured until the countdown in
                    // handleMsg re-enables it.
                    mSendCheckNumTv.setClickable(false);
                    mSendCheckNumTv.setBackgroundResource(R.color.sendCheckNumBg);

                    // If a countdown is already running, it continues rather than starting a
                    // second timer.
                    if (mTimerPhone == null) {
                        mTimerPhone = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread, so the tick is passed as message 2 to
                                // the handler on the main thread.
                                handler.sendMessage(handler.obtainMessage(2));
                            }
                        };
                        // Zero delay makes the first tick show 60 at once, followed by one tick
                        // per second.
                        mTimerPhone.schedule(task, 0, 1000);
                    }

                    mSendingFlag = false;
                }

                @Override
                public void onFailure() {
                    mSendingFlag = false;
                    ToastUtil.getInstance().showError(mContext);
                }
            }));
            // If no canceller came back from wrap, the flag is cleared so later taps are not
            // blocked forever.
            if (httpCanceler == null) {
                mSendingFlag = false;
            }
        }
    }

    // 确认
    private void checkPhoneCheckNum(String phoneCode) {
        // Posts the stored number together with the code the user typed.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/setting/updatePhone",
                HttpParams.buildPhoneCodeParams(mPhoneNum, phoneCode), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 1) {
                        ToastUtil.getInstance().show("绑定手机成功");
                        // The bound number becomes the account name, both in memory and in
                        // mStateSp under "userEmailOrPhone".
                        BaseApp.mUserAccount = mPhoneNum;
                        BaseApp.mStateSp.edit().putString("userEmailOrPhone", BaseApp.mUserAccount).apply();
                        // Routing after a bind: empty openFrom opens SignSuccessScenicActivity,
                        // modifyPassword opens SetPasswordActivity, bindPhone asks whether a
                        // password exists, and anything else finishes. Only the last route
                        // finishes this screen directly.
                        if (TextUtils.isEmpty(mOpenWay)) {
                            Intent intent = new Intent(mContext, SignSuccessScenicActivity.class);
                            startActivity(intent);
                        } else {
                            if (MODIFY_PASSWORD.equals(mOpenWay)) {
                                Intent intent = new Intent(mContext, SetPasswordActivity.class);
                                startActivity(intent);
                            } else if (FIND_FRIEND.equals(mOpenWay)) {
                                checkIfHavePassword();
                            } else {
                                finish();
                            }
                        }

                        // The event and the contact refresh happen on every successful bind,
                        // whatever the route.
                        EventBus.getDefault().post("bindPhoneSuccess");
                        ContactFlags.refresh(MainActivity.sContext);
                    } else {
                        ToastUtil.getInstance().showErrorMessage(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));
    }

    /**
     * Parses account info with fastjson into BindData. A status of "1" with passwd "0" means no
     * password is set, so SetPasswordActivity opens; any other passwd finishes. The broad catch
     * turns a missing data or basic_info object into an error toast.
     */
    private void checkIfHavePassword() {
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travel-app.example/setting/getAccountInfo",
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            return;
                        }
                        try {

                            BindData bindData = com.alibaba.fastjson.JSONObject.parseObject(response, BindData.class);
                            if ("1".equals(bindData.getStatus())) {
                                if ("0".equals(bindData.getData().getBasic_info().getPasswd())) {
                                    Intent intent = new Intent(mContext, SetPasswordActivity.class);
                                    startActivity(intent);
                                } else {
                                    finish();
                                }
                            } else {
                                ToastUtil.getInstance().showError(mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showError(mContext);
                    }
                }));
    }

    /**
     * These three fields belong to the identity dialog. They are built on its first display and
     * reused afterwards.
     */
    private EditText mCheckNum;

    private AlertDialog mSendSecurityDialog;

    private View mSendSecurityView;

    /**
     * 显示email验证码对话框
     */
    private void showDialog() {
        // The dialog is inflated once. Later calls show the same instance again, keeping its code
        // text and button state.
        if (mSendSecurityDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            mSendSecurityView = getLayoutInflater().inflate(R.layout.check_securuty_dialog, null);
            final RadioButton byEmail = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_email);
            final RadioButton byPhone = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_phone);
            mCheckNum = (EditText) mSendSecurityView.findViewById(R.id.check_security_check_num);
            // The email option is pre-checked and the phone option is hidden, so sends from this
            // dialog go by email.
            byEmail.setText("使用" + BaseApp.mUserAccount + "邮箱");
            byEmail.setChecked(true);
            byPhone.setVisibility(View.GONE);

            mSendSecurityView.findViewById(R.id.check_security_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckNum.setText("");
                    if (byEmail.isChecked()) {
                        sendSecurity(true);
                    } else if (byPhone.isChecked()) {
                        sendSecurity(false);
                    }
                }
            });

            // Confirming the dialog checks only for an empty code; the server verifies it in
            // checkSecurity.
            mSendSecurityView.findViewById(R.id.activity_sign_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String num = mCheckNum.getText().toString().trim();
                    if (TextUtils.isEmpty(num)) {
                        ToastUtil.getInstance().show("请输入验证码");
                    } else {
                        checkSecurity(num);
                    }
                }
            });

            builder.setView(mSendSecurityView);
            // Builder.show both creates and displays the dialog, and the result is kept for reuse.
            mSendSecurityDialog = builder.show();
        } else {
            mSendSecurityDialog.show();
        }
    }

    private void sendSecurity(boolean byEmail) {
        if (!mSendingFlag) {
            mSendingFlag = true;

            mCheckNum.setText("");
            // The flag picks either the email endpoint or the SMS endpoint for the identity code.
            String url = byEmail ? "http://www.travel-app.example/setting/sendSecurityCodeEmail"
                    : "http://www.travel-app.example/setting/sendSecurityCodeMessage";
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (LoginExpiredChecker.handleLoginExpired(response)) {
                        return;
                    }
                    // Disables the dialog's send button until the message-1 countdown re-enables
                    // it.
                    mSendSecurityView.findViewById(R.id.check_security_send).setClickable(false);
                    mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.sendCheckNumBg);

                    if (mTimer == null) {
                        mTimer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // Message 1 routes the tick to the dialog countdown branch of
                                // handleMsg.
                                handler.sendMessage(handler.obtainMessage(1));
                            }
                        };
                        mTimer.schedule(task, 0, 1000);
                    }

                    mSendingFlag = false;
                }

                @Override
                public void onFailure() {
                    mSendingFlag = false;
                    ToastUtil.getInstance().showError(mContext);
                }
            }));
            if (httpCanceler == null) {
                mSendingFlag = false;
            }
        }
    }

    /**
     * On status 1 the dialog is hidden, its countdown is stopped, and its send button is restored.
     * The user then taps send on the main screen again, which now takes the checkPhone path once
     * the status flag allows it.
     */
    private void checkSecurity(String code) {

        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/setting/checkSecurityCode",
                HttpParams.buildCodeParams(code), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 1) {
                        // The dialog is hidden rather than dismissed, so showDialog can display
                        // the same instance again.
                        mSendSecurityDialog.hide();
                        ToastUtil.getInstance().show("身份验证成功。请点击发送验证码，验证手机");

                        if (mTimer != null) {
                            mTimer.cancel();
                        }

                        // Resets the shared counter so the next countdown starts from a full 60
                        // seconds.
                        mSendAgainTime = 60;
                        mSendSecurityView.findViewById(R.id.check_security_send).setClickable(true);
                        ((TextView) mSendSecurityView.findViewById(R.id.check_security_send)).setText("重发验证码");
                        mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.orange);
                    } else {
                        ToastUtil.getInstance().showErrorMessage(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));
    }

    /**
     * Each tick with a non-zero counter shows the seconds left and decrements the counter. At
     * zero, the timer is cancelled and nulled, the button is re-enabled, and the counter is reset.
     * The first tick shows 60 and the 61st tick ends the countdown, about a minute after the send.
     */
    private void handleMsg(int what) {
        switch (what) {
            case 1:
                // security对话框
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
            case 2:
                // bindPhone
                if (mSendAgainTime != 0) {
                    mSendCheckNumTv.setText(mSendAgainTime + "秒后可重发");
                    mSendAgainTime--;
                } else {
                    mTimerPhone.cancel();
                    mTimerPhone = null;
                    mSendCheckNumTv.setClickable(true);
                    mSendAgainTime = 60;
                    mSendCheckNumTv.setText("重发验证码");
                    mSendCheckNumTv.setBackgroundResource(R.color.orange);
                }
                break;
        }
    }

    /**
     * Declared static and holding the activity through a WeakReference, so queued ticks do not
     * keep the activity alive.
     */
    private static class TimeHandler extends Handler {
        WeakReference<BindPhoneActivity> mActivity;

        public TimeHandler(BindPhoneActivity activity) {
            mActivity = new WeakReference<BindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            mActivity.get().handleMsg(msg.what);
        }
    }
}
