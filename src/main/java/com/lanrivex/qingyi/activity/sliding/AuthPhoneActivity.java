/*
 * Drives phone verification for real-name certification: the user requests an SMS code, types it
 * in, and the code is checked on the server, sometimes together with a new password. A successful
 * send marks the code as delivered and starts a one-second Timer. Each tick is posted through
 * TimeHandler to run a 60-second resend countdown. The send response also decides whether a
 * password must be set. Confirming then either opens the password dialog or calls
 * checkPhoneCheckNum directly. Success shows a dialog that closes this screen and AuthActivity and
 * posts "auth_submit" on EventBus, and leaving early asks for confirmation first.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPhoneActivity extends BaseWithAbActivity implements View.OnClickListener {

    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private Button mSure;
    private EditText mPhoneNumber;
    private TextView mSendCheckNum;
    private EditText mCheckNumber;
    /**
     * Seconds left before another code can be requested; handleMsg counts it down from 60 to 0 and
     * then resets it to 60.
     */
    private int mSendAgainTime = 60;
    /**
     * Created on a successful send only when it is null, so repeated sends never run two
     * countdowns; handleMsg cancels and nulls it when the count reaches zero.
     */
    private Timer mTimerPhone;
    private TimeHandler handler;

    private String mPhoneNum;
    private String mCheckNum;
    private SMSReceiver mSMSReceiver;

    private AlertDialog mPswDialog;

    /**
     * Set while a send request is in flight so repeated taps do not issue duplicate requests. It
     * is cleared at the end of onSuccess unless the login-expired check returned first, in
     * onFailure, and when the wrapped request is null.
     */
    private boolean mSendingFlag;
    /**
     * Becomes true only after the server reports status 1 for a send, and nothing sets it back;
     * until then the confirm button refuses to check a code.
     */
    private boolean mSendToPhoneSuccess;
    /**
     * Taken from data.need_passwd of the send response, where 1 means true; it decides whether
     * confirming first asks for a password.
     */
    private boolean mNeedPsw;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_phone);
        // The handler must exist before any send, because the timer task posts every tick to it.
        handler = new TimeHandler(this);
        initView(this, "验证手机");
        initView();
        // The password dialog is built once here and is only shown or cancelled later, so its
        // fields keep their text between openings.
        initPswDialog();
    }

    private void initView() {
        mPhoneNumber = (EditText) findViewById(R.id.auth_phone_number);
        mCheckNumber = (EditText) findViewById(R.id.auth_phone_check_num);
        mSendCheckNum = (TextView) findViewById(R.id.auth_phone_send);
        mSure = (Button) findViewById(R.id.auth_phone_sure);
        mSendCheckNum.setOnClickListener(this);
        mSure.setOnClickListener(this);
    }

    /**
     * Its confirm button checks the rules in order: non-empty, then both entries equal, then at
     * least six characters after trimming. Only the first failing rule is shown as a toast, so
     * "abc" typed twice passes the first two checks and fails on length. When all pass, it sends
     * the MD5 of the password with the code check and cancels the dialog.
     */
    private void initPswDialog(){
        final View view = getLayoutInflater().inflate(R.layout.auth_set_psw_layout,null);
        final EditText pswEt = (EditText) view.findViewById(R.id.auth_psw_Pass);
        final EditText psw2Et = (EditText) view.findViewById(R.id.auth_psw_again);
        pswEt.addTextChangedListener(new ImageTextWatcher(pswEt,"",0));
        psw2Et.addTextChangedListener(new ImageTextWatcher(pswEt,"",0));
        mPswDialog = new AlertDialog.Builder(mContext).setView(view).create();
        view.findViewById(R.id.auth_psw__sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psw = pswEt.getText().toString().trim();
                String psw2 = psw2Et.getText().toString().trim();
                if (TextUtils.isEmpty(psw)){
                    ToastUtil.getInstance().showToast("请输入密码");

                }else if (!TextUtils.equals(psw,psw2)){
                    ToastUtil.getInstance().showToast("两次输入密码不一致，请检查输入");

                } else if (psw.length()<6){
                    ToastUtil.getInstance().showToast("密码长度最少为6位");

                }else {
                    checkPhoneCheckNum(Md5Utils.md5(psw));
                    mPswDialog.cancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_phone_send://发送验证码
                // Stored in the field because sendPhoneCode reads it when building its request
                // parameters.
                mPhoneNum = mPhoneNumber.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNum)) {
                    ToastUtil.getInstance().showToast("请输入手机号");
                } else {
                    sendPhoneCode();
                }
                break;
            case R.id.auth_phone_sure://完成验证
                mCheckNum = mCheckNumber.getText().toString().trim();
                // Until a send has succeeded, the message depends only on whether a code was
                // typed: an empty field asks the user to send one, a filled one asks them to send
                // again.
                if (!mSendToPhoneSuccess){
                    if (TextUtils.isEmpty(mCheckNum)) {
                        ToastUtil.getInstance().showToast("请先点击发送验证码");
                    }else {
                        ToastUtil.getInstance().showToast("请重新点击发送验证码");
                    }

                }else if (TextUtils.isEmpty(mCheckNum)) {
                    ToastUtil.getInstance().showToast("请输入验证码。如果未收到，请点击发送验证码。");
                }else {
                    // When a password is needed, the code check waits for the dialog's confirm
                    // button; otherwise an empty string is passed where the MD5 would go.
                    if (mNeedPsw){
                        // The guard keeps a repeated tap from showing the same dialog twice.
                        if (!mPswDialog.isShowing()){
                            mPswDialog.show();
                        }
                    }else {
                            checkPhoneCheckNum("");
                    }

                }
                break;
            // The action bar back button takes the same confirm-before-leaving path as the system
            // back key.
            case R.id.common_ab_back:
                close(false);
                break;
        }
    }

    /**
     * Posts the stored phone number to request an SMS code, guarded by mSendingFlag; the code
     * field is emptied before the request goes out.
     */
    private void sendPhoneCode() {
        if (!mSendingFlag) {
            mSendingFlag = true;
            mCheckNumber.setText("");
            httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelapp.example/user/sendNameCertCode", HttpParams.buildPhoneParams(mPhoneNum), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // A login-expired response is handled by the checker and ends here, leaving
                    // the views and mSendingFlag untouched.
                    if (LoginExpiredChecker.handleLoginExpired(response))
                        return;

                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.getInt("status");
                        if (status == 1) {
                            ToastUtil.getInstance().showToast("验证码成功发送到手机");
                            mCheckNumber.setFocusable(true);
                            mCheckNumber.setFocusableInTouchMode(true);
                            mCheckNumber.requestFocus();
                            // The send button stays unclickable until handleMsg's countdown
                            // reaches zero.
                            mSendCheckNum.setClickable(false);
                            mSendCheckNum.setBackgroundResource(R.color.sendCheckNumBg);
                            mSendToPhoneSuccess = true;
                            if (mTimerPhone == null) {
                                mTimerPhone = new Timer();
                                // Ticks start at once and repeat every 1000 ms on the timer's own
                                // thread. They only post a message, and the handler was created in
                                // onCreate, so the views are changed on the main thread.
                                mTimerPhone.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.sendMessage(handler.obtainMessage());
                                    }
                                }, 0, 1000);
                            }

                            // The data field is a JSON string that is parsed a second time. If it
                            // or need_passwd is missing, the JSONException is caught below after
                            // the success toast and countdown have already started, and mNeedPsw
                            // keeps its previous value.
                            String data = object.getString("data");
                            int isShowPsw = new JSONObject(data).getInt("need_passwd");
                            mNeedPsw = isShowPsw == 1;
                        }else {
                            ToastUtil.getInstance().showServerError(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                    mSendingFlag = false;
                }

                @Override
                public void onFailure() {
                    mSendingFlag = false;
                    ToastUtil.getInstance().showNetworkError(mContext);
                }
            }));
            // A null canceller means no request was issued, so the flag is released at once;
            // otherwise the callbacks release it.
            if (httpCanceler == null)
                mSendingFlag = false;
        }
    }

    /**
     * Sends the phone number, the code and an optional password hash for checking. The phone is
     * read from its field again here, while the code is the value saved by the last confirm tap.
     * Status 1 shows the success dialog; any other status shows the server's message.
     */
    private void checkPhoneCheckNum(String md5) {
        mPhoneNum = mPhoneNumber.getText().toString().trim();
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelapp.example/user/checkNameCertCode", HttpParams.buildPhoneCodeOptionalPwdParams(mPhoneNum, mCheckNum,md5), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response))
                    return;

                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    if (status == 1) {
                        showSuccessDialog();
                    } else {
                        ToastUtil.getInstance().showServerMessage(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetworkError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetworkError(mContext);
            }
        }));
    }


    /**
     * Shows a one-button notice whose right callback cancels it and finishes the whole
     * certification flow through close(true); the left callback does nothing.
     */
    private void showSuccessDialog(){
        final AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.configureSingleButton();
        dialog.setButtonTexts("我知道了","");
        dialog.showWithCallbacks("资料提交成功。小途将在1-2个工作日内审核完毕，并私信通知你。", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog alertDialog) {
                alertDialog.cancel();
                close(true);
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog alertDialog) {

            }
        });
    }

    /**
     * With complete true, it finishes AuthActivity from the activity stack, posts the
     * "auth_submit" string on EventBus and finishes this screen. With false, it asks first: the
     * right callback only cancels the dialog, while the left one cancels it and finishes this
     * screen alone.
     */
    private void close(boolean complete) {
        if (complete) {
            ActivityStack.getInstance().finishActivity(AuthActivity.class);
            EventBus.getDefault().post("auth_submit");
            finish();
        } else {
            final AttentionDialog dialog = new AttentionDialog(mContext);
            dialog.setButtonTexts("继续","退出");
            dialog.showWithCallbacks("您尚未验证手机号。如现在退出，将不进行实名认证。确定退出吗？",
                    new AttentionDialog.RightClickListener() {
                @Override
                public void rightClicked(AlertDialog alertDialog) {
                    alertDialog.cancel();
                }
            }, new AttentionDialog.LeftClickListener() {
                @Override
                public void leftClicked(AlertDialog alertDialog) {
                    alertDialog.cancel();
                    finish();
                }
            });
        }
    }


    /**
     * Holds the activity weakly so queued timer messages do not keep a finished activity
     * reachable; each message, whatever its content, triggers one countdown step.
     */
    private static class TimeHandler extends Handler{
        WeakReference<AuthPhoneActivity> mActivity;
        TimeHandler(AuthPhoneActivity active){
            mActivity = new WeakReference<>(active);
        }

        @Override
        public void handleMessage(Message msg) {
            mActivity.get().handleMsg();
        }
    }

    /**
     * One tick. While the count is above 0, the label shows the seconds left and the count drops
     * by one. The tick that finds 0 stops and drops the timer, re-enables the button, resets the
     * count to 60 and shows the resend label. Since the first tick runs at once, labels 60 down to
     * 1 appear over about 59 seconds, and the button returns on the 61st tick, about 60 seconds
     * after sending.
     */
    private void handleMsg() {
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
    }

    @Override
    public void onBackPressed() {
        close(false);
    }

    /**
     * Cancelling the timer stops new ticks, and removing the handler's queued messages drops ticks
     * already posted, so no countdown step runs after destruction.
     */
    @Override
    protected void onDestroy() {
        if (mTimerPhone != null){
            mTimerPhone.cancel();
        }
        super.onDestroy();
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }



}
