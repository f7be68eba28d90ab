/*
 * Registers a new account by phone number or email. The user enters an account, requests a
 * verification code, then submits the code with a password. sendCheckNum posts the code request,
 * and a successful reply starts a one-second Timer whose MyTimerTask decrements mCountTime and
 * posts to TimeHandler, so handleMsg updates the countdown on the main thread. An SMSReceiver
 * registered in onStart copies each received message into the code field. sign posts the
 * registration with an encrypted password; on success it stores the credentials in BaseApp, clears
 * the cached response and loads user info before opening SignNextActivity.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.AgreementActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.user.UserInfoCallback;
import com.lanrivex.qingyi.user.UserInfoLoader;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;
import com.lanrivex.qingyi.quarantine.http.HttpCacheUtils;
import com.lanrivex.qingyi.quarantine.http.RequestParams;
import com.lanrivex.qingyi.quarantine.http.HttpClient;
import com.lanrivex.qingyi.quarantine.http.request.RequestFactory;
import com.lanrivex.qingyi.utils.ConfirmDialog;
import com.lanrivex.qingyi.utils.PasswordEncryptor;
import com.lanrivex.qingyi.utils.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class SignActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Verification code input; cleared before each code request and filled by the SMS receiver's
     * listener.
     */
    private EditText mCheckNum;
    private EditText mPhoneNum;
    private EditText mPassWord;
    private TextView mSendCheckNum;
    private TextView mNoteText;


    /**
     * Receives countdown messages from the Timer thread; created in onCreate before any timer can
     * start.
     */
    private TimeHandler handler;
    /**
     * Seconds left before the send button is re-enabled; the timer task decrements it and
     * handleMsg resets it to 60 once it reaches 0.
     */
    private int mCountTime = 60;
    /**
     * Created anew on each successful code request; cancelled and set to null when the countdown
     * ends or in onDestroy.
     */
    private Timer mTimer;
    /**
     * Blocks a second code request while one is in flight; it is set false again on success, on
     * failure, or when execute returns null.
     */
    private boolean mSendingFlag = false;

    private SMSReceiver mSMSReceiver;
    /**
     * System broadcast action for incoming SMS, used to build the receiver's filter.
     */
    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Intent extra key whose value, if non-empty, prefills the account field.
     */
    public static final String NUMBER = "number";
    /**
     * Result extra key carrying the account back to the caller when the user chooses to log in
     * with an already registered account.
     */
    public static final String ACCOUNT = "userCount";

    /**
     * Account string sent to the server, rewritten on each click; an 11-character phone entry such
     * as 13800000000 becomes +8613800000000, while an entry containing '@' is kept unchanged.
     */
    private String mUserCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        handler = new TimeHandler(this);
        // The two-argument initView is inherited from the base class and is called here with the
        // screen title, before the local initView binds the form views.
        initView(this, "注册");
        initView();
        setClickableNote();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // 避免重复注册时旧的接收器泄漏
        if (mSMSReceiver != null) {
            unregisterReceiver(mSMSReceiver);
        }
        mSMSReceiver = new SMSReceiver();
        IntentFilter filter = new IntentFilter(SignActivity.ACTION);
        // Maximum priority lets this receiver be ordered ahead of lower-priority receivers for the
        // same broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSReceiver, filter);
        // The listener is attached after registration and writes the whole received message text
        // into the code field.
        mSMSReceiver.setOnReceivedMsgListener(new SMSReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                mCheckNum.setText(message);
            }
        });
    }

    private void initView(){
        mNoteText = (TextView)findViewById(R.id.activity_sign_note);
        mPhoneNum = (EditText) findViewById(R.id.activity_sign_phoneNum);
        mCheckNum = (EditText) findViewById(R.id.activity_sign_code);
        mSendCheckNum = (TextView) findViewById(R.id.activity_sign_send);
        mPassWord = (EditText) findViewById(R.id.activity_sign_password);
        findViewById(R.id.activity_sign_sure).setOnClickListener(this);
        mSendCheckNum.setOnClickListener(this);
        String number = getIntent().getStringExtra(NUMBER);
        if(!TextUtils.isEmpty(number)){
            mPhoneNum.setText(number);
        }
    }

    /**
     * Turns the last six characters of the note string into a link without underline, colored
     * linkBlue, that opens AgreementActivity; the string must be at least six characters long for
     * the span offsets to be valid, e.g. a 20-character note gets spans over 14 to 20.
     */
    private void setClickableNote() {
        CharSequence s1 = getText(R.string.activity_sign_note);
        SpannableString ss1 = new SpannableString(s1);
        ClickableSpan cs1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra(AgreementActivity.OPEN_FOR, "forSign");
                startActivity(intent);
            }
        };
        ss1.setSpan(cs1, s1.length() - 6, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.linkBlue)), s1.length() - 6, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNoteText.setText(ss1);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mNoteText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // The send and confirm buttons validate the account the same way: empty input shows a
        // toast, input without '@' must be exactly 11 characters and gets the +86 prefix, and any
        // input with '@' is treated as an email.
        switch (v.getId()){
            case R.id.activity_sign_send:
                mUserCount = mPhoneNum.getText().toString().trim();
                if(TextUtils.isEmpty(mUserCount)){
                    ToastHelper.getInstance().show("请输入手机号或邮箱");
                }else{
                    if(!mUserCount.contains("@")){
                        if(mUserCount.length() == 11){
                            mUserCount = "+86" + mUserCount;
                            sendCheckNum();
                        }else{
                            ToastHelper.getInstance().show("输入手机号码位数错误");
                        }
                    }else{
                        sendCheckNum();
                    }
                }
                break;

            case R.id.activity_sign_sure:
                mUserCount = mPhoneNum.getText().toString().trim();
                if(TextUtils.isEmpty(mUserCount)){
                    ToastHelper.getInstance().show("请输入手机号或邮箱");
                }else{
                    if(!mUserCount.contains("@")){
                        if(mUserCount.length() == 11){
                            mUserCount = "+86" + mUserCount;
                            // sign re-reads the account field and applies its own prefix, so the
                            // value built just above is replaced there.
                            sign();
                        }else{
                            ToastHelper.getInstance().show("输入手机号码位数错误");
                        }
                    }else{
                        sign();
                    }
                }


                break;

            case R.id.common_ab_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * The sending toast appears on every click, but only one request runs at a time because of
     * mSendingFlag.
     */
    private void sendCheckNum(){
        ToastHelper.getInstance().show(getString(R.string.sending));
        if (!mSendingFlag) {
            mSendingFlag = true;
            mCheckNum.setText("");
            httpCanceler = HttpClient.execute(RequestFactory.post(HttpUrl.SEND_PHONE_KEY,
                    RequestParams.sendCode(mUserCount), new HttpCallback() {

                        @Override
                        public void onSuccess(String json) {
                            // The countdown starts and the button is disabled on any HTTP success,
                            // before the status field is checked.
                            mTimer = new Timer();
                            mTimer.schedule(new MyTimerTask(), 0, 1000);
                            mSendCheckNum.setClickable(false);
                            mSendCheckNum.setBackgroundResource(R.color.sendCheckNumBg);

                            try {
                                JSONObject object = new JSONObject(json);
                                int status = object.getInt("status");
                                // A status other than 1 offers login only for msg ERR32 (phone
                                // taken) and ERR3 (email taken); other messages lead to no further
                                // action here.
                                if (status != 1) {
                                    String msg = object.getString("msg");
                                    if ("ERR32".equals(msg)) {//注册时，手机号已经注册过了
                                        new ConfirmDialog(mContext).show("此手机号已经注册，是否立刻登录？", new ConfirmDialog.SureClickListener() {
                                            @Override
                                            public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                                                //已经注册，登录
                                                dialog.cancel();
                                                Intent intent = new Intent();
                                                // The phone case returns the raw field text without
                                                // the +86 prefix, while the email case below returns
                                                // mUserCount.
                                                intent.putExtra(ACCOUNT, mPhoneNum.getText().toString().trim());
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }, new ConfirmDialog.CancelClickListener() {
                                            @Override
                                            public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                                                dialog.cancel();
                                            }
                                        });
                                    } else if ("ERR3".equals(msg)) {//注册时，邮箱已经注册过了
                                        new ConfirmDialog(mContext).show("此邮箱已经注册，是否立刻登录？", new ConfirmDialog.SureClickListener() {
                                                    @Override
                                                    public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                                                        //已经注册，登录
                                                        dialog.cancel();
                                                        Intent intent = new Intent();
                                                        intent.putExtra(ACCOUNT, mUserCount);
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                    }
                                                }, new ConfirmDialog.CancelClickListener() {
                                                    @Override
                                                    public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                                                        dialog.cancel();
                                                    }
                                                });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after parsing even when the JSON is malformed, so a new
                            // request can be made.
                            mSendingFlag = false;

                        }

                        @Override
                        public void onFailure() {
                            mSendingFlag = false;
                            ToastHelper.getInstance().showError(mContext);
                        }
                    }));
            // A null canceler from execute resets the flag so the button can be used again.
            if (httpCanceler == null) {
                mSendingFlag = false;
            }
        }
    }

    /**
     * Checks run in order: empty code, empty password, then a password shorter than six
     * characters; e.g. "12345" reaches the third check and shows the length toast.
     */
    private void sign() {
        String checkNum = mCheckNum.getText().toString().trim();
        String password = mPassWord.getText().toString().trim();

        if (TextUtils.isEmpty(checkNum)) {
            ToastHelper.getInstance().show("请输入验证码。如果未收到，请点击发送验证码。");
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.getInstance().show("请输入不少于6位的登录密码");
        }else if(password.length() < 6){
            ToastHelper.getInstance().show("登录密码位数少于6位");
        } else {
            // Here every entry without '@' gets the +86 prefix, whatever its length.
            mUserCount = mPhoneNum.getText().toString().trim();
            if(!mUserCount.contains("@")){
                mUserCount = "+86" + mUserCount;
            }
           httpCanceler = HttpClient.execute(RequestFactory.post(HttpUrl.REGISTE,
                    RequestParams.register(mUserCount,
                            checkNum, PasswordEncryptor.encrypt(password)),
                    new HttpCallback() {

                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject object= new JSONObject(json);
                                if(object.getInt("status") == 1){
                                    ToastHelper.getInstance().show("注册成功") ;
                                    String data = object.getString("data");
                                    JSONObject dataJson = new JSONObject(data);
                                    // has_phone is read from the nested data object and passed
                                    // through to SignNextActivity.
                                    boolean hasPhone = dataJson.getBoolean("has_phone");

                                    // Login globals are set before getUserInfo, so later requests
                                    // can use the new account.
                                    BaseApp.mLoginType = "_adhoc";
                                    BaseApp.mUserAccount = mPhoneNum.getText().toString().trim();
                                    BaseApp.mUserPassword = PasswordEncryptor.encrypt(password);

                                    // Clears any cached response for the registration URL.
                                    HttpCacheUtils.clear(HttpUrl.REGISTE);
                                    getUserInfo(hasPhone);
                                }else{
                                    ToastHelper.getInstance().showServerMessage(object);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastHelper.getInstance().showError(mContext);
                            }
                        }


                        @Override
                        public void onFailure() {
                            ToastHelper.getInstance().showError(SignActivity.this.mContext);
                        }

                    }));
        }
    }

    /**
     * Only a successful load opens SignNextActivity with openType 3 and the hasPhone flag; the
     * other three callbacks do nothing, so the user stays on this screen.
     */
    public void getUserInfo(final boolean hasPhone) {
        UserInfoLoader.load(new UserInfoCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, SignNextActivity.class);
                intent.putExtra("openType", 3);
                intent.putExtra("hasPhone", hasPhone);
                startActivity(intent);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onHaveRequest() {

            }

            @Override
            public void onWebNotConnect() {

            }
        });
    }

    /**
     * Runs on the Timer's background thread, so it posts a message instead of touching views; once
     * mCountTime reaches 0 it sends nothing more.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mCountTime > 0) {
                mCountTime--;
                Message msg = handler.obtainMessage();
                msg.arg1 = mCountTime;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Static with a WeakReference, so queued messages do not hold a strong reference to the
     * activity.
     */
    private static class TimeHandler extends Handler {

        WeakReference<SignActivity> mActivity;

        TimeHandler(SignActivity activity) {
            mActivity = new WeakReference<SignActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            mActivity.get().handleMsg(msg.what);
        }
    }

    /**
     * The text shown comes from the mCountTime field when the message is handled; after sixty
     * ticks the count is 0, so this branch restores the button and text, resets the count to 60
     * and stops the timer.
     */
    private void handleMsg(int what) {

        if (mCountTime > 0) {
            mSendCheckNum.setText(mCountTime + "秒可重发");
        } else {
            mCountTime = 60;
            mSendCheckNum.setClickable(true);
            mSendCheckNum.setText("发送验证码");
            mSendCheckNum.setBackgroundResource(R.color.orange);
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

    }

    /**
     * Unregisters the receiver, stops the timer and drops queued messages, so nothing reaches
     * handleMsg after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mSMSReceiver != null) {
            unregisterReceiver(mSMSReceiver);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
