/*
 * Runs a password-recovery screen where the user enters a phone number or email address, requests
 * a verification code, and then submits the code with a new password typed twice. Sending a code
 * posts to c.X. On success it starts a Timer whose one-second ticks are passed to a main-thread
 * Handler, which shows a countdown and locks the send button until it runs out. While the screen
 * is started, an SMS receiver copies a six-digit code from a matching text into the code field.
 * mIsSendFlag records that a code was sent, and changePass refuses to post to c.Y until it is set.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.af;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.s;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.a.d;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseWithAbActivity implements View.OnClickListener {
    private EditText mPhoneNum;
    EditText mCheckNum;
    TextView mSendNum;
    private EditText mNewPass;
    private EditText mNewPass2;
    
    /**
     * Holds the value that both requests send: the trimmed-free input as typed for an email, or
     * the input prefixed with +86 for a phone number.
     */
    String mNumber;
    // mCountTime为倒计时的时长，mIsSendFlag已发送为true
    Timer  mTimer;
    int  mCountTime = 60;
    
    boolean mIsSendFlag = false;
    /**
     * True while a send request is in flight, so repeated taps do not start a second request;
     * every exit path of sendCheckNum's callbacks clears it.
     */
    boolean mSendingFlag = false;
    
    private SMSReceiver mSMSReceiver;
    /**
     * The system SMS-received broadcast action, used as the filter for the receiver registered in
     * onStart.
     */
    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    
    /**
     * Created without a Looper argument during construction on the main thread, so handleMessage
     * runs on the UI thread and may touch views that the Timer thread must not.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Reads the shared mCountTime field. For example, the first tick takes it from 60 to
            // 59, so the button shows 59 and stays unclickable.
            if (mCountTime > 0) {
                mSendNum.setClickable(false);
                mSendNum.setText(mCountTime +"秒可重发");
            }else {
                mCountTime = 60;
                mSendNum.setClickable(true);
                mSendNum.setText("发送验证码");
                mSendNum.setBackgroundResource(R.color.orange);
                if (mTimer != null)
                    mTimer.cancel();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView(this,"找回密码");
        initView();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the receiver only exists while the screen
        // is visible and each start gets a fresh instance.
        mSMSReceiver = new SMSReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // Highest priority, so this receiver is ordered ahead of other receivers for the same
        // broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSReceiver, intentFilter);
        mSMSReceiver.setOnReceivedMsgListener(new SMSReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // Only texts containing the marker string are used. find() takes the first run of
                // six digits, so in a text containing 1234567 the field gets 123456.
                if (message.contains("青驿网")) {
                    Pattern continuousNumberPattern = Pattern.compile("\\d{6}");
                    Matcher m = continuousNumberPattern.matcher(message);
                    if (m.find()) {
                        mCheckNum.setText(m.group());
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        if (mSMSReceiver != null) {
            unregisterReceiver(mSMSReceiver);
            mSMSReceiver = null;
        }
        super.onStop();
    }

    private void initView() {
        mPhoneNum = (EditText) findViewById(R.id.find_pass_phone_num);
        mCheckNum = (EditText) findViewById(R.id.find_pass_phone_check_num);
        mSendNum = (TextView) findViewById(R.id.find_pass_phone_check);
        mNewPass = (EditText) findViewById(R.id.find_pass_phone_new);
        mNewPass2 = (EditText) findViewById(R.id.find_pass_phone_new_again);
        mSendNum.setOnClickListener(this);
        findViewById(R.id.find_pass_phone_new_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_ab_back:
            this.finish();
            break;
        //获取验证码间隔60秒
        case R.id.find_pass_phone_check:
            mNumber = mPhoneNum.getText().toString();
            if (TextUtils.isEmpty(mNumber)) {
                ca.a().a("请输入手机号或邮箱");
                return;
            }
            // Any input containing @ is treated as an email (type 2). Otherwise it must be exactly
            // 11 characters. For example, 12345678901 becomes +8612345678901 before sending as
            // type 1.
            if (!mNumber.contains("@")) {
                if (mNumber.length() != 11) {
                    ca.a().a("输入手机号码位数错误");
                    return;
                }else {
                    mNumber = "+86"+mNumber;
                    sendCheckNum(1);
                }
            }else{
                sendCheckNum(2);
            }
            break;
        //确认修改密码
        case R.id.find_pass_phone_new_sure:
            changePass();
            break;
        default:
            break;
        }
    }
     
    /**
     * 发送验证码到手机或邮箱
     * type: 1 手机   2邮箱
     */
    private void sendCheckNum(final int type) {
        // The sending notice is shown before the in-flight check, so a repeated tap still shows it
        // but sends nothing.
        ca.a().a(getString(R.string.sending));
        if (mSendingFlag)
            return;
        mSendingFlag = true;
        // Clears any old code so an SMS auto-fill or manual entry applies to the new request.
        mCheckNum.setText("");
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.X, bl.c(mNumber), new d() {

            @Override
            public void onSuccess(com.lidroid.xutils.http.d arg0) {
                String json = arg0.a.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 1) {
                        mTimer = new Timer();
                        // Delay 0 means the first decrement happens immediately, and then once per
                        // second.
                        mTimer.schedule(new MyTimerTask(), 0, 1000);
                        mSendNum.setBackgroundResource(R.color.timeColor);
                        if (type == 1) {
                            ca.a().a("验证码已发送至手机，请查收");
                        }else if (type == 2) {
                            ca.a().a("验证码已发送至邮箱，请查收");
                        }
                        // Unlocks changePass, which rejects submission until at least one send has
                        // succeeded.
                        mIsSendFlag = true;
                    } else {
                        String msg = jsonObject.getString("msg");
                        // ERR7 brings up a dialog. Confirming it returns mNumber, including any
                        // +86 prefix, to the caller under the extra key number with RESULT_OK,
                        // then closes through myFinish so the timer is stopped too.
                        if (msg.equals("ERR7")) {
                            ca.a().b().cancel();
                            final s dialog = new s(mContext);
                            dialog.a(getString(R.string.user_not_exist), new s.b() {
                                
                                @Override
                                public void sureClicked() {
                                    dialog.a().cancel();
                                    Intent data = new Intent();
                                    data.putExtra("number", mNumber);
                                    FindPasswordActivity.this.setResult(RESULT_OK, data);
                                    myFinish();
                                }
                            }, new s.a_2() {
                                
                                @Override
                                public void cancelClicked() {
                                    dialog.a().cancel();
                                }
                            });
                            
                        }
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    ca.a().a(mContext);
                }
                mSendingFlag = false;
            }
            
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                mSendingFlag = false;
                ca.a().a(mContext);
            }
        });
        // A null handler means no request was started and no callback will clear the flag, so it
        // is cleared here.
        if (httpHandler == null) {
            mSendingFlag = false;
        }
    }
    
    /**
     * Runs on the Timer's background thread, so it only updates the counter and posts a message;
     * all view changes happen in the handler.
     */
    class MyTimerTask extends TimerTask{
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
    
    
    //修改密码，根据手机号或邮箱和验证码修改密码
    private void changePass() {
        String newPass = mNewPass.getText().toString().trim();
        String newPass2 = mNewPass2.getText().toString().trim();
        String checkNum = mCheckNum.getText().toString().trim();
        // Checks run in this order: a code was sent, a code is entered, both password fields are
        // non-empty after trimming, and the two match. The first failure shows its message and
        // stops.
        if (!mIsSendFlag) {
            ca.a().a("请先获取验证码");
            return;
        }
        if (TextUtils.isEmpty(checkNum)) {
            ca.a().a("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(newPass) || TextUtils.isEmpty(newPass2)) {
            ca.a().a("密码不能为空");
            return;
        }
        if (!newPass.equals(newPass2)) {
            ca.a().a("两次输入密码不同");
            return;
        }
        // The new password is passed through af.a before being added to the request body along
        // with mNumber and the entered code.
        httpHandler = httpUtils.a(mContext, HttpRequest.HttpMethod.POST, c.Y, bl.d(mNumber, checkNum, af.a(newPass)), new d() {

            @Override
            public void onSuccess(com.lidroid.xutils.http.d arg0) {
                String json = arg0.a.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 1) {
                        ca.a().a("密码修改成功，请重新登录");
                        myFinish();
                    } else if (jsonObject.getString("msg").equals("ERR26")) {
                        ca.a().a("验证码输入错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ca.a().a("修改密码失败");
                }
            }
            
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ca.a().a("修改密码失败");
            }
        });
    }
    
    /**
     * Cancels and drops the countdown timer before finishing, so no further ticks post to the
     * handler after the screen closes.
     */
    final void myFinish() {
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        FindPasswordActivity.this.finish();
    }
}
