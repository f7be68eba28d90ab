/*
 * Runs the sign-up screen: the user enters a phone number or email, asks for a verification code,
 * then submits the code and a password. A code request disables the send button and starts a Timer
 * whose task counts mCountTime down on a background thread. Each tick posts to TimeHandler, which
 * redraws the button label on the main thread and re-enables the button at zero. A successful
 * registration stores the account and hashed password in BaseApp, syncs cookies, loads user info
 * and opens SignNextActivity. onClick validates the input and sets mUserCount, which sendCheckNum
 * and sign then read.
 */
package com.lanrivex.qingyi.activity.loginAndSign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.lanrivex.qingyi.action.AccountCallback;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.logAndSign.AgreementActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.quarantine.http.CookieHelper;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseWithAbActivity implements View.OnClickListener {


    /**
     * Created anew after each code-request response. It is cancelled and nulled when the countdown
     * reaches zero or the activity is destroyed.
     */
    private Timer mTimer;
    /**
     * Seconds left before the send button is usable again. MyTimerTask decrements it on the timer
     * thread, and handleMsg resets it to 60 on the main thread.
     */
    private int mCountTime = 60;  // 验证码接口间隔
    private EditText mPassWord;
    private EditText mPhoneNum;
    private EditText mCheckNum;
    private TextView mSendCheckNum;
    private TextView mNoteText;
    private TimeHandler handler;
    private SMSReceiver mSMSReceiver;
    /**
     * Account sent to the server: an email exactly as typed, or a phone number with "+86" in
     * front. Each tap rewrites it.
     */
    private String mUserCount;
    /**
     * True while a code request is outstanding. Further taps in that window only show the sending
     * toast.
     */
    private boolean mSendingFlag = false;


    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Key of the result extra that returns an already-registered account to the caller.
     */
    public static final String ACCOUNT = "userCount";
    /**
     * Key of the incoming extra whose value, if non-empty, pre-fills the phone field.
     */
    public static final String NUMBER = "number";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Created on the main thread so its messages are handled there. It must exist before any
        // timer task posts to it.
        handler = new TimeHandler(this);
        initView(this, "注册");
        initView();
        setClickableNote();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }



    private void initView() {
        mNoteText = (TextView) findViewById(R.id.activity_sign_note);
        mPhoneNum = (EditText) findViewById(R.id.activity_sign_phoneNum);
        mCheckNum = (EditText) findViewById(R.id.activity_sign_code);
        mSendCheckNum = (TextView) findViewById(R.id.activity_sign_send);
        mPassWord = (EditText) findViewById(R.id.activity_sign_password);

        findViewById(R.id.activity_sign_sure).setOnClickListener(this);
        mSendCheckNum.setOnClickListener(this);
        String autoNumber = getIntent().getStringExtra(NUMBER);  // 自动填入手机号
        if(!TextUtils.isEmpty(autoNumber)) {
            mPhoneNum.setText(autoNumber);
        }
    }



    /** 添加文字点击   */
    private void setClickableNote() {
        CharSequence text = getText(R.string.activity_sign_note);
        SpannableString spannableString = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                // Removes the default underline but keeps the click behaviour; the colour comes
                // from the separate ForegroundColorSpan.
                paint.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {  // 打开用户协议
                Intent intent = new Intent(mContext,AgreementActivity.class);
                intent.putExtra(AgreementActivity.OPEN_FOR, "forSign");
                startActivity(intent);
            }
        };
        // The last six characters of the note string become the agreement link, so the string must
        // be at least six characters long or setSpan gets a negative start.
        spannableString.setSpan(clickableSpan,text.length()-6,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.linkBlue));
        spannableString.setSpan(colorSpan, text.length() - 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        mNoteText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mNoteText.setMovementMethod(LinkMovementMethod.getInstance());

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_ab_back :  // 返回
                finish();
                break;


            case R.id.activity_sign_send :    // 发送验证码
                // An input containing "@" counts as an email and is sent unchanged. Any other
                // input must be exactly 11 characters, so "12345678901" becomes "+8612345678901".
                // Other lengths only show a toast.
                mUserCount = mPhoneNum.getText().toString().trim();
                if(TextUtils.isEmpty(mUserCount)) {
                    ToastUtil.getInstance().showToast("请输入手机号或邮箱");
                }else if(!mUserCount.contains("@")) {
                    if(mUserCount.length() != 11)
                        ToastUtil.getInstance().showToast("输入手机号码位数错误");
                    else {
                        mUserCount = "+86"+mUserCount;
                        sendCheckNum();
                    }
                }else {
                    sendCheckNum();
                }
                break;


            case R.id.activity_sign_sure :   // 确定
                // Uses the same checks as the send branch, so sign() only runs for an email or an
                // 11-character phone entry.
                mUserCount = mPhoneNum.getText().toString().trim();
                if(TextUtils.isEmpty(mUserCount)) {
                    ToastUtil.getInstance().showToast("请输入手机号或邮箱");
                }else if(!mUserCount.contains("@")) {
                    if(mUserCount.length() != 11)
                        ToastUtil.getInstance().showToast("输入手机号码位数错误");
                    else {
                        mUserCount = "+86"+mUserCount;
                        sign();
                    }
                }else {
                    sign();
                }
                break;

            default:
                break;
        }


    }


    /** 发送验证码  */
    private void sendCheckNum(){
        // Shown on every tap, even when a request is already in flight and nothing new is sent.
        ToastUtil.getInstance().showToast(getString(R.string.sending));
        if(!mSendingFlag) {
            mSendingFlag = true;
            // Clears any code typed earlier so it is not submitted with the new request.
            mCheckNum.setText("");
            httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel.example/user/phoneRegisterVerifyCode", HttpParams.
                    buildIdSignedParams(mUserCount), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    // The countdown starts for any server reply, before status is checked, so an
                    // "already registered" reply also locks the button for 60 seconds. With delay
                    // 0 and period 1000 the first tick runs at once and the label shows 59.
                    mTimer = new Timer();
                    mTimer.schedule(new MyTimerTask(), 0, 1000);
                    mSendCheckNum.setClickable(false);
                    mSendCheckNum.setBackgroundResource(R.color.sendCheckNumBg);
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("status") != 1) {  // status != 1，为错误，提示信息为后台错误
                            String msg = obj.getString("msg");
                            // Only ERR32 (phone) and ERR3 (email) get a dialog offering to log in
                            // instead; any other error msg shows nothing.
                            if ("ERR32".equals(msg)) {
                                new AttentionDialog(mContext).showWithCallbacks("此手机号已经注册，是否立刻登录？", new AttentionDialog.RightClickListener() {
                                    @Override
                                    public void rightClicked(AlertDialog dialog) {
                                        dialog.cancel();
                                        Intent sendData = new Intent();
                                        // Returns the field text without the "+86" prefix. Result
                                        // code -1 is the value of Activity.RESULT_OK.
                                        sendData.putExtra(ACCOUNT, mPhoneNum.getText().toString().trim());
                                        setResult(-1, sendData);
                                        SignActivity.this.finish();
                                    }
                                }, new AttentionDialog.LeftClickListener() {
                                    @Override
                                    public void leftClicked(AlertDialog dialog) {
                                        dialog.cancel();
                                    }
                                });
                            } else if ("ERR3".equals(msg)) {
                                new AttentionDialog(mContext).showWithCallbacks("此邮箱已经注册，是否立刻登录？", new AttentionDialog.RightClickListener() {
                                    @Override
                                    public void rightClicked(AlertDialog dialog) {
                                        dialog.cancel();
                                        Intent sendData = new Intent();
                                        // For an email, mUserCount is the trimmed input unchanged.
                                        sendData.putExtra(ACCOUNT, mUserCount);
                                        setResult(-1, sendData);
                                        SignActivity.this.finish();
                                    }
                                }, new AttentionDialog.LeftClickListener() {
                                    @Override
                                    public void leftClicked(AlertDialog dialog) {
                                        dialog.cancel();
                                    }
                                });
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // Also reached after a parse failure, because the catch only prints, so a
                    // malformed reply does not leave the flag set.
                    mSendingFlag = false;
                }

                @Override
                public void onFailure() {
                    mSendingFlag = false;
                    ToastUtil.getInstance().showNetworkError(mContext);
                }
            }));
            // A null canceller clears the flag at once so the button can be tapped again;
            // otherwise the response callbacks clear it.
            if(httpCanceler == null) {
                mSendingFlag = false;
            }
        }
    }



     /** 点击确定（注册）   */
    private void sign() {

        String checkNum = mCheckNum.getText().toString().trim();
        String password = mPassWord.getText().toString().trim();
        // Checks run in order: a code is present, a password is present, and the trimmed password
        // has at least six characters. The first failing check shows a toast and stops.
        if(TextUtils.isEmpty(checkNum)){
            ToastUtil.getInstance().showToast("请输入验证码。如果未收到，请点击发送验证码。");
        }else if(TextUtils.isEmpty(password)) {
            ToastUtil.getInstance().showToast("请输入不少于6位的登录密码");
        }
        else if(password.length()<6) {
            ToastUtil.getInstance().showToast("登录密码位数少于6位");
        }
        else {
            // Reads the field again instead of using mUserCount as onClick left it, so "+86" is
            // added once and not twice.
            mUserCount = mPhoneNum.getText().toString().trim();
            if(!mUserCount.contains("@"))
            {
                mUserCount = "+86"+mUserCount;
            }
            httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("https://www.travel.example/user/phoneRegister", HttpParams.
                    buildRegisterParams(mUserCount, checkNum, Md5Utils.md5(password)), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try{
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("status") == 1) {
                            ToastUtil.getInstance().showToast("注册成功");
                            // data is read as text and parsed again to get has_phone. A missing
                            // key throws into the catch, which shows the network-error toast.
                            String data = obj.getString("data");
                            JSONObject json = new JSONObject(data);
                            boolean hasPhone = json.getBoolean("has_phone");

                            BaseApp.mLoginType = "_adhoc";
                            // The stored account is the raw field text without "+86", stored with
                            // the same MD5 hash that the request sent.
                            BaseApp.mUserAccount = mPhoneNum.getText().toString().trim();
                            BaseApp.mUserPassword = Md5Utils.md5(password);
                            // Cookies are synced before getUserInfo starts loadUserInfo.
                            CookieHelper.syncCookies("https://www.travel.example/user/phoneRegister");

                            getUserInfo(hasPhone);   // 注册成功，获取用户信息
                        }else {
                            ToastUtil.getInstance().showServerError(obj);
                        }

                    }catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showNetworkError(SignActivity.this.mContext);
                    }
                }

                @Override
                public void onFailure() {
                    ToastUtil.getInstance().showNetworkError(SignActivity.this.mContext);

                }
            }));
        }
    }



    /** 注册成功后获取用户信息，然后跳转到注册下一级页面  */
    public void getUserInfo(final boolean hasPhone) {
         // Only onSuccess moves on, opening SignNextActivity with openType 3 and the hasPhone
         // flag. The other three outcomes leave the user on this screen with no message.
         UserActions.loadUserInfo(new AccountCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, SignNextActivity.class);
                intent.putExtra("openType", 3);
                intent.putExtra("hasPhone",hasPhone);
                startActivity(intent);
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onWebNotConnect() {
            }

            @Override
            public void onHaveRequest() {
            }
        });
    }



    /** Time显示  */
    private static class TimeHandler extends Handler {
        /**
         * Holds the activity weakly so queued messages do not keep a finished activity reachable.
         */
        WeakReference<SignActivity> mActivity;
        TimeHandler(SignActivity activity) {
            mActivity = new WeakReference<SignActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            SignActivity activity = mActivity.get();
            // Only triggers a redraw; handleMsg builds the label from mCountTime, not from the
            // message contents.
            activity.handleMsg(msg.what);
        }
    }



    /**
     * When the count is above zero it shows the seconds left. At zero it resets the count to 60,
     * restores the button and cancels the timer, which happens on the tick that follows 60
     * decrements.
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


    /** 定时器 */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Stops decrementing at zero. Each tick before that posts one message, so 60 ticks
            // take the count from 60 to 0.
            if (mCountTime > 0) {
                mCountTime--;
                Message message = handler.obtainMessage();
                message.arg1 = mCountTime;
                handler.sendMessage(message);// 将Message对象发送出去
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the timer first so no new tick posts after destroy, then removes the messages
        // already queued.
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
