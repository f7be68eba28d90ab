/*
 * Binds a phone number to the signed-in account in two server-checked stages, then moves the user
 * on according to the openFrom extra. Tapping send first asks the server whether an identity check
 * is needed. If it is, a cached dialog sends and verifies an email code; if not, the number is
 * checked for prior use and a bind code is sent. Tapping sure submits the number with the code,
 * saves it as the account and picks the next screen. Both send paths share mSendingFlag against
 * repeated taps and mSendAgainTime for the one-tick-per-second resend countdowns, which Timer
 * threads drive by posting messages to TimeHandler on the main thread.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.content.Intent;
import android.content.IntentFilter;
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
import com.lanrivex.qingyi.bean.BindData;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;
import com.lanrivex.qingyi.quarantine.http.HttpClient;
import com.lanrivex.qingyi.quarantine.http.RequestParams;
import com.lanrivex.qingyi.quarantine.http.request.RequestFactory;
import com.lanrivex.qingyi.utils.MainPageUtils;
import com.lanrivex.qingyi.utils.StringUtils;
import com.lanrivex.qingyi.utils.ToastHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码-绑定手机
 */
public class BindPhoneActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * 改动到的页面，绑定手机后需要跳转的
     */
    public static final String OPEN_FORM = "openFrom";
    /**
     * Expected values of the OPEN_FORM extra. FIND_FRIEND and MODIFY_PASSWORD hide the cancel
     * button, and after binding each value picks a different next screen in checkPhoneCheckNum;
     * OAUTH2 or any unlisted value simply finishes.
     */
    public static final String FIND_FRIEND = "bindPhone";
    public static final String MODIFY_PASSWORD = "modifyPassword";
    public static final String OAUTH2 = "oauth2";

    /**
     * Intent action that the SMS receiver is registered for in onStart.
     */
    private final static String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * 短信验证码的广播接收
     */
    private SMSReceiver mSMSReceiver;

    /**
     * Identity-check dialog, built once by showDialog and reused on later calls; handleMsg only
     * updates its countdown while it exists.
     */
    private AlertDialog mSendSecurityDialog;
    private View mSendSecurityView;
    /**
     * Null when the extra is absent, which routes to SignSuccessScenicActivity after binding or
     * cancel.
     */
    private String mOpenWay;//打开的方式，决定了点击确定后进行的操作。
    /**
     * mCheckNum belongs to the identity-check dialog view and stays null until showDialog first
     * runs.
     */
    private EditText mCheckNumberEt, mPhoneNumberEt, mCheckNum;
    private TextView mSendCheckNumTv;
    private Button mSure, mCancel;

    private String mPhoneNum;//手机号

    /**
     * Shared by both countdowns: message 1 (email dialog) and message 2 (phone) each decrement it,
     * and each reset puts it back to 60.
     */
    private int mSendAgainTime = 60;//用于重发验证码倒计时
    private Timer mTimer;//用于验证邮箱Timer
    private TimeHandler handler;
    private Timer mTimerPhone;//验证手机

    /**
     * Set when a send request starts and cleared on success, on failure or when no canceler comes
     * back; sendBindPhone and sendSecurity share it, so one send in flight blocks the other.
     */
    private boolean mSendingFlag;//防止用户重复点击发送验证码。
    /**
     * Result of the last checkAuthority call: true when the server reports flag 0 and false for
     * flag 1; any other flag leaves it unchanged.
     */
    private boolean mAuthority;//修改手机前需要确认身份


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        mOpenWay = getIntent().getStringExtra(OPEN_FORM);
        // Created here on the main thread, so Timer threads can post to it and handleMsg runs
        // where views may be touched.
        handler = new TimeHandler(this);
        // The two-argument initView comes from the base class and sets up the action bar with this
        // title; the no-argument one below wires this screen's own views.
        initView(this, "绑定手机号");
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers only once per instance, so a repeated onStart does not register twice;
        // onDestroy unregisters it.
        if (mSMSReceiver == null) {
            mSMSReceiver = new SMSReceiver();
            IntentFilter filter = new IntentFilter(ACTION);
            // Highest priority, so this receiver is offered the broadcast before lower-priority
            // ones.
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mSMSReceiver, filter);
        }

        // The listener is reattached on every start and writes the text the receiver passes on
        // straight into the code field.
        mSMSReceiver.setOnReceivedMsgListener(new SMSReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                mCheckNumberEt.setText(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver set up in onStart and cancels both timers, so no further ticks
        // are posted.
        unregisterReceiver(mSMSReceiver);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerPhone != null) {
            mTimerPhone.cancel();
        }
        super.onDestroy();
        // Drops any tick messages still queued, so handleMsg does not run after destruction.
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

        /*绑定手机后要迫使用户输入手机号才能继续使用*/
        if (TextUtils.equals(mOpenWay, FIND_FRIEND)
                || TextUtils.equals(mOpenWay, MODIFY_PASSWORD)) {
            // Any other value, including null, keeps cancel visible.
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
                // Validation checks only that the trimmed text is non-empty and exactly 11
                // characters long; for example, a 10-character entry stops at the length toast.
                mPhoneNum = mPhoneNumberEt.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNum)) {
                    ToastHelper.getInstance().showToast("请输入手机号");
                    return;
                } else if (mPhoneNum.length() != 11) {
                    ToastHelper.getInstance().showToast("输入手机号码位数错误");
                    return;
                }
                // The callback runs only after checkAuthority has parsed a non-empty response, so
                // mAuthority is fresh. True (flag 0) goes straight to checking the number, and
                // false (flag 1) opens the identity dialog first.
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

                break;
            case R.id.bind_phone_sure:
                // Re-reads the field instead of reusing mPhoneNum from the send step, so the code
                // is submitted with whatever number is in the field now.
                mPhoneNum = mPhoneNumberEt.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNum)) {
                    ToastHelper.getInstance().showToast("请输入手机号");
                    return;
                } else if (mPhoneNum.length() != 11) {
                    ToastHelper.getInstance().showToast("输入手机号码位数错误");
                    return;
                }
                String string = mCheckNumberEt.getText().toString().trim();
                if (TextUtils.isEmpty(string)) {
                    ToastHelper.getInstance().showToast("请输入验证码。如果未收到，请点击发送验证码。");
                } else {
                    checkPhoneCheckNum(string);
                }
                break;
            case R.id.bind_phone_cancel:
                // Without an openFrom extra, cancel still moves on to the success screen; with
                // one, it just closes this screen.
                if (TextUtils.isEmpty(mOpenWay)) {
                    startActivity(new Intent(mContext, SignSuccessScenicActivity.class));
                } else {
                    finish();
                }
                // Refreshes the main page in both cases through the static context held by
                // MainActivity.
                MainPageUtils.updateMainPage(MainActivity.sContext);
                break;
        }
    }

    /**
     * 检查密保
     */
    private void checkAuthority(final CheckAuthorityComplete complete) {
        // The response is parsed at two levels: the outer object's data field is itself a JSON
        // string that holds flag.
        httpCanceler = HttpClient.request(RequestFactory.get(HttpUrl.GET_SECURITY_STATUS, new HttpCallback() {
            @Override
            public void onSuccess(String content) {
                // An empty body produces no toast and no completion, so the tap has no visible
                // effect.
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        String dataStr = json.getString("data");
                        json = new JSONObject(dataStr);
                        int flag = json.getInt("flag");
                        if (flag == 1) {
                            mAuthority = false;
                        } else if (flag == 0) {
                            mAuthority = true;
                        } else {
                            // For an unknown flag the error toast shows, but complete still runs
                            // with the previous mAuthority, which is false unless an earlier check
                            // set it true.
                            ToastHelper.getInstance().showNetworkError(mContext);
                        }
                        complete.onComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().showNetworkError(mContext);
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().showNetworkError(mContext);
            }
        }));
    }

    /**
     * 检查手机号是否占用
     */
    private void checkPhone() {
        // Posts the number to the in-use check. Only status 1 goes on to send the bind code; any
        // other status shows the server's message.
        httpCanceler = HttpClient.request(
                RequestFactory.post(HttpUrl.CHECK_PHONE_USED,
                        RequestParams.forPhone(mPhoneNum),
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String content) {
                                try {
                                    JSONObject json = new JSONObject(content);
                                    int status = json.getInt("status");
                                    if (status == 1) {//成功
                                        sendBindPhone();
                                    } else {
                                        ToastHelper.getInstance().showResult(json);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastHelper.getInstance().showNetworkError(mContext);
                                }
                            }

                            @Override
                            public void onFailure() {
                                ToastHelper.getInstance().showNetworkError(mContext);
                            }
                        }));
    }

    /**
     * 绑定手机号
     */
    private void sendBindPhone() {
        // Guards against double taps: the flag is set before the request, and the code field is
        // cleared so a stale code is not submitted.
        if (!mSendingFlag) {
            mSendingFlag = true;
            mCheckNumberEt.setText("");
        } else {
            return;
        }
        httpCanceler = HttpClient.request(
                RequestFactory.post(HttpUrl.SEND_PHONE_BIND_NUM,
                        RequestParams.forPhone(mPhoneNum),
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String content) {
                                if (!StringUtils.isEmpty(content)) {
                                    // After a non-empty reply, the code field gets focus and the
                                    // send button is disabled and greyed until the countdown ends.
                                    mCheckNumberEt.setFocusable(true);
                                    mCheckNumberEt.setFocusableInTouchMode(true);
                                    mCheckNumberEt.requestFocus();
                                    mSendCheckNumTv.setClickable(false);
                                    mSendCheckNumTv.setBackgroundResource(R.color.sendCheckNumBg);
                                    // Only one phone timer runs at a time. It fires immediately
                                    // and then every 1000 ms, and each tick posts message 2.
                                    if (mTimerPhone == null) {
                                        mTimerPhone = new Timer();
                                        mTimerPhone.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.sendMessage(handler.obtainMessage(2));
                                            }
                                        }, 0, 1000);
                                    }
                                    mSendingFlag = false;
                                }
                            }

                            @Override
                            public void onFailure() {
                                mSendingFlag = false;
                                ToastHelper.getInstance().showNetworkError(mContext);
                            }
                        }));
        // When HttpClient.request returns no canceler, the flag is released at once so the user
        // can try again.
        if (httpCanceler == null) {
            mSendingFlag = false;
        }
    }

    /**
     * 提交验证码，绑定手机
     */
    private void checkPhoneCheckNum(String checkNum) {
        // Submits the number and code together. On status 1 the number becomes the in-memory
        // account and is persisted under userEmailOrPhone before navigation.
        httpCanceler = HttpClient.request(RequestFactory.post(HttpUrl.UODATE_PHONE,
                RequestParams.forPhoneAndCode(mPhoneNum, checkNum),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        if (!StringUtils.isEmpty(content)) {
                            try {
                                JSONObject json = new JSONObject(content);
                                int status = json.getInt("status");
                                if (status == 1) {//成功
                                    ToastHelper.getInstance().showToast("绑定手机成功");
                                    BaseApp.mUserAccount = mPhoneNum;
                                    BaseApp.mStateSp
                                            .edit()
                                            .putString("userEmailOrPhone", BaseApp.mUserAccount)
                                            .apply();
                                    // Routing by openFrom: none goes to SignSuccessScenicActivity,
                                    // MODIFY_PASSWORD to SetPasswordActivity, FIND_FRIEND waits
                                    // for checkIfHavePassword, and anything else finishes. The
                                    // first two start a screen without finishing this one.
                                    if (TextUtils.isEmpty(mOpenWay)) {
                                        Intent intent = new Intent(mContext,
                                                SignSuccessScenicActivity.class);
                                        startActivity(intent);
                                    } else if (MODIFY_PASSWORD.equals(mOpenWay)) {
                                        Intent intent = new Intent(mContext,
                                                SetPasswordActivity.class);
                                        startActivity(intent);
                                    } else if (FIND_FRIEND.equals(mOpenWay)) {
                                        checkIfHavePassword();

                                    } else {
                                        finish();
                                    }
                                    // Posted whichever route was taken; subscribers match on this
                                    // exact string.
                                    EventBus.getDefault().post("bindPhoneSuccess");
                                    MainPageUtils.updateMainPage(MainActivity.sContext);
                                } else {
                                    ToastHelper.getInstance().showErrorResult(json);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastHelper.getInstance().showNetworkError(mContext);

                            }
                        }


                    }

                    @Override
                    public void onFailure() {
                        ToastHelper.getInstance().showNetworkError(mContext);

                    }
                })
        );
    }

    /**
     * Fetches account info and parses it with fastjson into BindData. With status "1", a passwd of
     * "0" opens SetPasswordActivity and any other value finishes. Any exception, including a
     * missing nested object, is caught and shown as a network error.
     */
    private void checkIfHavePassword() {
        httpCanceler = HttpClient.request(RequestFactory.get(HttpUrl.GET_ACCOUNT_INFO, new HttpCallback() {
            @Override
            public void onSuccess(String content) {

                if (!StringUtils.isEmpty(content)) {
                    try {
                        BindData bindData = com.alibaba.fastjson.JSONObject.parseObject(content, BindData.class);
                        if ("1".equals(bindData.getStatus())) {
                            //0:无密码
                            if ("0".equals(bindData.getData().getBasic_info().getPasswd())) {
                                Intent intent = new Intent(mContext,
                                        SetPasswordActivity.class);
                                startActivity(intent);
                            } else {
                                finish();
                            }

                        } else {
                            ToastHelper.getInstance().showNetworkError(mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().showNetworkError(mContext);
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().showNetworkError(mContext);
            }
        }));
    }

    private void showDialog() {
        // The dialog and its view are built once; later calls only show the cached dialog, which
        // keeps mCheckNum and the button state from before.
        if (mSendSecurityDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mSendSecurityView = getLayoutInflater().inflate(R.layout.check_securuty_dialog, null);
            final RadioButton byEmail = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_email);
            final RadioButton byPhone = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_phone);
            mCheckNum = (EditText) mSendSecurityView.findViewById(R.id.check_security_check_num);
            // Email is pre-selected and the phone option is hidden, so the send button here always
            // takes the email path.
            byEmail.setText("使用" + BaseApp.mUserAccount + "邮箱");
            byEmail.setChecked(true);
            byPhone.setVisibility(View.GONE);
            mSendSecurityView.findViewById(R.id.check_security_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckNum.setText("");//清空上一次验证码输入
                    if (byEmail.isChecked()) {
                        sendSecurity(true);
                    } else if (byPhone.isChecked()) {
                        //TODO  暂时只发邮箱验证码
                        sendSecurity(false);
                    }
                }
            });
            // Confirming needs a non-empty code, which checkSecurity then verifies on the server.
            mSendSecurityView.findViewById(R.id.activity_sign_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String checkNum = mCheckNum.getText().toString().trim();
                    if (TextUtils.isEmpty(checkNum)) {
                        ToastHelper.getInstance().showToast("请输入验证码");
                    } else {
                        checkSecurity(checkNum);
                    }
                }
            });
            builder.setView(mSendSecurityView);
            // builder.show() both creates and displays the dialog, and the instance is kept for
            // reuse.
            mSendSecurityDialog = builder.show();
        } else {
            mSendSecurityDialog.show();
        }
    }

    //发送密保验证码
    private void sendSecurity(boolean byEmail) {
        if (!mSendingFlag) {
            mSendingFlag = true;
            mCheckNum.setText("");
        } else {
            return;
        }
        // Picks the email or phone endpoint; both are GET requests built with no extra parameters
        // here.
        String url = byEmail ? HttpUrl.SEND_SECURITY_EMAIL : HttpUrl.SEND_SECURITY_PHONE;
        httpCanceler = HttpClient.request(RequestFactory.get(url,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        if (!StringUtils.isEmpty(content)) {
                            // Disables and greys the dialog's send button, then starts the email
                            // countdown timer, which posts message 1 every second, unless one is
                            // already running.
                            mSendSecurityView.findViewById(R.id.check_security_send).setClickable(false);
                            mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.sendCheckNumBg);
                            if (mTimer == null) {
                                mTimer = new Timer();
                                mTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.sendMessage(handler.obtainMessage(1));
                                    }
                                }, 0, 1000);
                            }
                            mSendingFlag = false;
                        }
                    }

                    @Override
                    public void onFailure() {
                        mSendingFlag = false;
                        ToastHelper.getInstance().showNetworkError(mContext);
                    }
                }));
        if (httpCanceler == null) {
            mSendingFlag = false;
        }
    }

    /*
     * 验证验证码
     */
    private void checkSecurity(String secret) {
        // On status 1 the dialog hides, the email countdown stops, mSendAgainTime returns to 60
        // and the dialog's button is re-enabled for a later resend. The user then taps send again
        // on the main screen, which re-runs checkAuthority.
        httpCanceler = HttpClient.request(
                RequestFactory.post(HttpUrl.CHECK_SECURITY,
                        RequestParams.forSecurityCode(secret),
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String content) {
                                if (!StringUtils.isEmpty(content)) {
                                    try {
                                        JSONObject json = new JSONObject(content);
                                        int status = json.getInt("status");
                                        if (status == 1) {//成功
                                            mSendSecurityDialog.hide();
                                            ToastHelper.getInstance().showToast("身份验证成功。请点击发送验证码，验证手机");
                                            if (mTimer != null) {
                                                mTimer.cancel();
                                            }
                                            mSendAgainTime = 60;
                                            mSendSecurityView.findViewById(R.id.check_security_send).setClickable(true);
                                            ((TextView) mSendSecurityView.findViewById(R.id.check_security_send)).setText("重发验证码");
                                            mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.orange);
                                        } else {
                                            ToastHelper.getInstance().showErrorResult(json);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastHelper.getInstance().showNetworkError(mContext);
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                ToastHelper.getInstance().showNetworkError(mContext);
                            }
                        }));
    }

    /**
     * 处理handler传递的时间消息
     */
    private void handleMsg(int msg) {
        // Runs on the main thread for each timer tick. Trace from 60: ticks 1 to 60 show 60 down
        // to 1 seconds, then tick 61 sees 0, stops the timer, re-enables the button with the
        // resend label and resets the counter to 60.
        switch (msg) {
            case 1:
                // Email ticks update the dialog only once it has been built.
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
                if (mSendAgainTime != 0) {
                    mSendCheckNumTv.setText(mSendAgainTime + "秒后可重发");
                    mSendAgainTime--;
                } else {
                    mTimerPhone.cancel();
                    // Clearing the field lets the next successful send start a fresh timer.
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
     * Holds the activity weakly, so queued messages do not keep a destroyed activity in memory;
     * message what 1 and 2 select the email and phone countdowns.
     */
    private static class TimeHandler extends Handler {
        WeakReference<BindPhoneActivity> mActivity;

        public TimeHandler(BindPhoneActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            mActivity.get().handleMsg(msg.what);
        }
    }

    /**
     * Continuation for checkAuthority, run after mAuthority has been updated.
     */
    private interface CheckAuthorityComplete {
        void onComplete();
    }
}
