/*
 * Drives a screen for resetting or setting an account password: the user enters an 11-digit phone
 * number or an email, requests a verification code, then submits that code with the new password
 * typed twice. onClick validates the identifier, prefixing phone numbers with +86, and passes it
 * to sendCheckNum or changePass. Both post to the server and act on the status field of the JSON
 * reply. A successful code request starts a Timer whose background task decrements mCountTime each
 * second and messages TimeHandler, which runs handleMsg on the UI thread to update the send button
 * and finally re-enable it. onDestroy stops the timer and drops pending messages.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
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

public class FindPasswordActivity extends BaseWithAbActivity implements View.OnClickListener{

    /**
     * Intent extra key. A non-empty phone number under this key switches the screen into
     * set-password mode with that number filled in and locked.
     */
    public static final String SET_PSW = "set_password";


    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private SMSReceiver mSMSReceiver;
    private EditText mPhoneNum;
    private EditText mCheckNum;

    private String mNumber;
    private TextView mSendNum;
    private EditText mNewPass;
    private EditText mNewPass2;

    private Timer mTimer;
    /**
     * Seconds left before another code can be requested. The timer thread decrements it, and
     * handleMsg on the UI thread resets it to 60 once it reaches zero.
     */
    private int mCountTime=60;
    /**
     * True while a code request is in flight, so repeated taps on the send button don't issue
     * duplicate requests.
     */
    private boolean mSendingFlag = false;

    /**
     * Created in onCreate on the UI thread, so its messages are handled on that thread.
     */
    private TimeHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        handler = new TimeHandler(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void initView() {
        mPhoneNum = (EditText) findViewById(R.id.find_pass_phone_num);
        mCheckNum = (EditText) findViewById(R.id.find_pass_phone_check_num);
        mSendNum = (TextView) findViewById(R.id.find_pass_phone_check);
        mNewPass = (EditText) findViewById(R.id.find_pass_phone_new);
        mNewPass2 = (EditText) findViewById(R.id.find_pass_phone_new_again);
        mSendNum.setOnClickListener(this);

        findViewById(R.id.find_pass_phone_new_sure).setOnClickListener(this);

        // With no extra, the two-argument initView gets the find-password heading and the phone
        // field stays editable.
        String phone = getIntent().getStringExtra(SET_PSW);
        if (!TextUtils.isEmpty(phone)) {
            initView(this, "设置密码");
            mPhoneNum.setText(phone);
            mPhoneNum.setTextColor(getResources().getColor(R.color.commentColor));
            mPhoneNum.setEnabled(false);
        }else {
            initView(this,"找回密码");
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;

            case R.id.find_pass_phone_check:

                // The number is re-read from the field on every click, so +86 is never stacked.
                // For example, 13800000000 (11 chars) becomes +8613800000000, while input
                // containing @ is sent unchanged as an email.
                mNumber = mPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(mNumber)) {
                    ToastUtil.getInstance().show("请输入手机号或邮箱");
                } else if (!mNumber.contains("@")) {
                    if(mNumber.length() != 11){
                        ToastUtil.getInstance().show("输入手机号码位数错误");
                    }else {
                        mNumber = "+86" + mNumber;
                        sendCheckNum();
                    }
                }else {
                    sendCheckNum();
                }


                break;
            case R.id.find_pass_phone_new_sure:
                // Uses the same identifier rules as the send path, so the number submitted with
                // the code matches the one the code was requested for.
                mNumber = mPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(mNumber)) {
                    ToastUtil.getInstance().show("请输入手机号或邮箱");
                } else if (!mNumber.contains("@")) {
                    if(mNumber.length() != 11){
                        ToastUtil.getInstance().show("输入手机号码位数错误");
                    }else {
                        mNumber = "+86" + mNumber;
                        changePass();
                    }
                }else {
                    changePass();
                }


                break;
        }
    }

    private void sendCheckNum() {

        // The toast appears even when the early return below skips the request.
        ToastUtil.getInstance().show(getString(R.string.sending));

        if(mSendingFlag)
            return;

        mSendingFlag = true;
        // Clears any earlier code so a stale one isn't submitted with the new request.
        mCheckNum.setText("");
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelapp.example/user/sendResetPasswdCode", HttpParams.buildPhoneSignedParams(mNumber), new ResponseCallback() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject obj = new JSONObject(str);
                    // A status of 1 means the code was sent. Any other status shows either the
                    // account-missing dialog (msg ERR7) or the server's error message.
                    if(obj.getInt("status") != 1){
                        if("ERR7".equals(obj.getString("msg"))){
                            ToastUtil.getInstance().getToast().cancel();
                            // The right button hands the number back to the caller with result -1
                            // (RESULT_OK) and closes this screen. The left button only dismisses
                            // the dialog.
                            new AttentionDialog(mContext).show(getString(R.string.user_not_exist), new AttentionDialog.RightClickListener() {
                                @Override
                                public void rightClicked(AlertDialog dialog) {
                                    dialog.cancel();
                                    Intent intent = new Intent();
                                    intent.putExtra("number",mNumber);
                                    setResult(-1,intent);
                                    finish();
                                }
                            }, new AttentionDialog.LeftClickListener() {
                                @Override
                                public void leftClicked(AlertDialog dialog) {
                                    dialog.cancel();
                                }
                            });
                        } else {
                            ToastUtil.getInstance().showErrorMsg(obj);
                        }
                    } else {
                        mTimer = new Timer();
                        // Delay 0 and period 1000 ms mean the first tick runs at once, taking the
                        // count from 60 to 59.
                        mTimer.schedule(new MyTimerTask(), 0, 1000);

                        mSendNum.setClickable(false);
                        mSendNum.setBackgroundResource(R.color.sendCheckNumBg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after either reply branch and after a JSON parse error, so the button
                // can request again.
                mSendingFlag = false;
            }

            @Override
            public void onFailure() {
                mSendingFlag = false;
                ToastUtil.getInstance().showNetworkError(mContext);
            }
        }));

        // A null canceller clears the flag here, so sending isn't blocked for good.
        if(httpCanceler == null){
            mSendingFlag = false;
        }
    }

    private void changePass() {
        String newPass = mNewPass.getText().toString().trim();
        String newPass2 = mNewPass2.getText().toString().trim();
        String checkNum = mCheckNum.getText().toString().trim();
        // The checks run in order: code, then empty passwords, then a match, then length. Trimming
        // happens first, so " 12345 " counts as 5 characters and is rejected.
        if(TextUtils.isEmpty(checkNum)){
            ToastUtil.getInstance().show("请输入验证码" + "。" +"如果未收到，请点击发送验证码。");
        }else if(TextUtils.isEmpty(newPass) || TextUtils.isEmpty(newPass2)){
            ToastUtil.getInstance().show("密码不能为空");
        }else if(!TextUtils.equals(newPass,newPass2)){
            ToastUtil.getInstance().show("两次输入密码不同");
        }else if(newPass.length() < 6){
            ToastUtil.getInstance().show("密码长度最少为6位");
        }else {
            // Only the MD5 digest of the new password goes into the request parameters.
            httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("https://www.travelapp.example/user/updatePasswdByPhone",
                    HttpParams.buildPhoneCodePasswordParams(mNumber,checkNum,Md5Utils.md5(newPass)), new ResponseCallback() {
                @Override
                public void onSuccess(String str) {
                    try {
                        JSONObject obj = new JSONObject(str);
                        if(obj.getInt("status") == 1){
                            ToastUtil.getInstance().show("密码修改成功，请重新登录");
                            finish();
                        }else {
                            ToastUtil.getInstance().showErrorMsg(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().show("修改密码失败");
                    }
                }

                @Override
                public void onFailure() {
                    ToastUtil.getInstance().show("修改密码失败");
                }
            }));

        }
    }

    private void handleMsg() {
        // While time remains, the button shows the seconds left and stays disabled. At zero it
        // resets the count, restores its label and colour, and cancels the timer.
        if(mCountTime > 0){
            mSendNum.setClickable(false);
            mSendNum.setText(mCountTime + "秒可重发");
        }else {
            mCountTime = 60;
            mSendNum.setClickable(true);
            mSendNum.setText("发送验证码");
            mSendNum.setBackgroundResource(R.color.orange);
            if(mTimer != null)
                mTimer.cancel();
        }
    }


    // Counts down the resend delay once per second and posts each tick to the UI thread.
    private class MyTimerTask extends TimerTask{

        @Override
        public void run() {

            // The guard stops at zero. Starting from 60, the 60th tick (about 59 s after the
            // first) brings the count to 0, and handleMsg then resets it.
            if(mCountTime > 0){
                mCountTime--;

                Message msg = handler.obtainMessage();

                msg.arg1 = mCountTime;

                handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The timer is cancelled first so no further ticks are queued while the activity is torn
        // down.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
        // Removes ticks already queued, so handleMsg doesn't run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Static, and holding only a WeakReference, so queued messages don't keep the activity alive.
     */
    private static class TimeHandler extends Handler {
        WeakReference<FindPasswordActivity> mActivity;

        TimeHandler(FindPasswordActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {

            // Runs on the UI thread, which is where handleMsg may safely change the button views.
            mActivity.get().handleMsg();

        }
    }
}
