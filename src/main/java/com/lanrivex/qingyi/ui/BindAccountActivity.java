/*
 * Shows the account's email, phone and QQ/WeChat/Sina links, and lets the user change each of them
 * after a security check. getData loads the binding state into the flag fields and labels. Each
 * modify tap goes through checkAuthority, which either runs the action at once or opens a
 * code-verification dialog; when that check passes, checkSecurity replays the tap through
 * mWhatClicked. Email and phone changes each use their own dialog: check the new value, send a
 * code, confirm the code, then reload with getData. Each successful send starts a Timer that posts
 * to handler once a second to drive the resend countdown, and the SMS receiver registered in
 * onStart writes the string it reports into whichever code fields exist.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.j;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.BindData;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class BindAccountActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * Each dialog and its inflated view are built once, on first use, and reused after that. Until
     * a dialog exists, handler ignores that dialog's countdown messages.
     */
    j mBindEmailDialog;
    View mBindEmailView;
    j mBindPhoneDialog;
    View mBindPhoneView;
    BindData mBindData;
    j mSendSecurityDialog;
    View mSendSecurityView;
    /**
     * Broadcast action for incoming SMS, used as the filter in onStart.
     */
    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Code input in the security dialog. It stays null until showDialog first runs, which is why
     * the SMS listener checks it before writing.
     */
    EditText mCheckNum;
    EditText mEmailCheckNum;
    /**
     * Code inputs in the email and phone dialogs. They are null until their dialogs are first
     * built, and the SMS listener writes to whichever ones exist.
     */
    EditText mPhoneCheckNum;
    TextView mSina;
    TextView mWeChat;
    TextView mQq;
    TextView mPhone;
    TextView mEmail;
    TextView mModifyEmail;
    TextView mModifyPhone;
    TextView mModifyQq;
    TextView mModifyWeChat;
    TextView mModifySina;
    /**
     * Copied from BaseApp in onStart. It is used for deleteOauth and for the SSO lookup in
     * onActivityResult, so it is null before the first onStart.
     */
    UMSocialService mController;
    private SMSReceiver mSMSReceiver;

    /**
     * One timer per dialog, each posting its own message code to handler: 1 for the security
     * dialog, 2 for email, 3 for phone.
     */
    Timer mTimer;
    Timer mTimerEmail;
    Timer mTimerPhone;
    /**
     * Seconds left on the resend countdown. All three countdowns share this one counter. A
     * successful send resets it to 60, and so does the end of a countdown.
     */
    int mSendAgainTime = 60;
    /**
     * Which modify action checkSecurity replays: 1 email, 2 phone, 3 QQ, 4 WeChat, 5 Sina. It is
     * written only inside the checkAuthority success callbacks in onClick, so it still holds the
     * last action that passed, or 0, for which the replay switch does nothing.
     */
    int mWhatClicked = 0;
    boolean mAuthority = false;
    /**
     * Gates for the confirm buttons. A confirm refuses to run until its matching send has
     * succeeded.
     */
    boolean mSendSuccess = false;
    boolean mSendToEmailSuccess = false;
    boolean mSendToPhoneSuccess = false;
    /**
     * Binding state. getData sets all five flags; the delete and add callbacks in onClick also
     * change the three third-party flags. Each third-party flag decides whether a tap deletes the
     * authorization or adds one.
     */
    boolean mEMailFlag = false;
    boolean mPhoneFlag = false;
    boolean mQqFlag = false;
    boolean mSinaFlag = false;
    boolean mWeChatFlag = false;
    /**
     * Address or number read when send is tapped. It is kept so the later confirm step verifies
     * the code against the same value.
     */
    String mEmailNumber;
    String mPhoneNumber;
    /**
     * Guard shared by sendSecurity, sendBindEmail and sendBindPhone, so only one send request runs
     * at a time across all three.
     */
    boolean mSendingFlag = false;

    /**
     * Created as a field with no looper argument, so it is bound to the thread that builds the
     * activity. Timer threads post here instead of touching views themselves. Each message code
     * acts only when its dialog exists.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mSendSecurityDialog != null) {
                if (msg.what == 1) {
                    // Example: after a send sets 60, the first tick (at 0 ms) shows 60 and leaves
                    // 59. The tick at 59 s shows 1 and leaves 0. The tick at 60 s takes the else
                    // branch below.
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
            }
            if (mBindEmailDialog != null) {
                if (msg.what == 2) {
                    if (mSendAgainTime != 0) {
                        ((TextView) mBindEmailView.findViewById(R.id.bind_email_send)).setText(mSendAgainTime + "秒后可重发");
                        mSendAgainTime--;
                    } else {
                        mTimerEmail.cancel();
                        mTimerEmail = null;
                        mBindEmailView.findViewById(R.id.bind_email_send).setClickable(true);
                        mSendAgainTime = 60;
                        ((TextView) mBindEmailView.findViewById(R.id.bind_email_send)).setText("重发验证码");
                        mBindEmailView.findViewById(R.id.bind_email_send).setBackgroundResource(R.color.orange);
                    }
                }
            }

            if (mBindPhoneDialog != null) {
                if (msg.what == 3) {
                    if (mSendAgainTime != 0) {
                        ((TextView) mBindPhoneView.findViewById(R.id.bind_phone_send)).setText(mSendAgainTime + "秒后可重发");
                        mSendAgainTime--;
                    } else {
                        mTimerPhone.cancel();
                        mTimerPhone = null;
                        mBindPhoneView.findViewById(R.id.bind_phone_send).setClickable(true);
                        mSendAgainTime = 60;
                        ((TextView) mBindPhoneView.findViewById(R.id.bind_phone_send)).setText("重发验证码");
                        mBindPhoneView.findViewById(R.id.bind_phone_send).setBackgroundResource(R.color.orange);
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before either initView, because both look up views in it. getData
        // comes last because its callback writes to the views found here.
        setContentView(R.layout.activity_bind_account);
        // Inherited two-argument overload, called with the screen title. It is separate from the
        // private initView below.
        initView(this, "账号绑定");
        initView();
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times in the activity's life. Unregistering the previous receiver
        // keeps only one registered, and onDestroy unregisters the last one.
        if (mSMSReceiver != null) {
            unregisterReceiver(mSMSReceiver);
        }
        mSMSReceiver = new SMSReceiver();
        mController = BaseApp.mController;
        // 添加短信广播监听器
        IntentFilter intFilter = new IntentFilter(ACTION);
        // Highest possible priority, so this receiver is placed first among receivers of the
        // ordered SMS broadcast.
        intFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSReceiver, intFilter);
        mSMSReceiver.setOnReceivedMsgListener(new SMSReceiver.
                OnReceivedMsgListener() {
            public void onReceived(String message) {
                // 自动填写短信中截取的验证码
                if (message.length() == 6) {
                    if (mCheckNum != null)
                        mCheckNum.setText(message);
                    return;
                } else {
                    if (mEmailCheckNum != null)
                        mEmailCheckNum.setText(message);
                    if (mPhoneCheckNum != null)
                        mPhoneCheckNum.setText(message);
                }
            }
        });
    }

    /**
     * Only the five modify views get this activity as their click listener; the labels beside them
     * only display state.
     */
    private void initView() {
        mEmail = (TextView) findViewById(R.id.bind_account_email);
        mModifyEmail = (TextView) findViewById(R.id.bind_account_modify_email);
        mPhone = (TextView) findViewById(R.id.bind_account_phone);
        mModifyPhone = (TextView) findViewById(R.id.bind_account_modify_phone);
        mQq = (TextView) findViewById(R.id.bind_account_qq);
        mModifyQq = (TextView) findViewById(R.id.bind_account_modify_qq);
        mWeChat = (TextView) findViewById(R.id.bind_account_wechat);
        mModifyWeChat = (TextView) findViewById(R.id.bind_account_modify_wechat);
        mSina = (TextView) findViewById(R.id.bind_account_sina);
        mModifySina = (TextView) findViewById(R.id.bind_account_modify_sina);
        mModifyEmail.setOnClickListener(this);
        mModifyPhone.setOnClickListener(this);
        mModifyQq.setOnClickListener(this);
        mModifyWeChat.setOnClickListener(this);
        mModifySina.setOnClickListener(this);
    }

    /**
     * GET to c.ab. On success, it parses the reply into mBindData, sets the email and phone flags
     * and labels, then walks the third-party entries. A parse failure or a failed request both end
     * in the same ca call. It is called again after an email or phone change is confirmed.
     */
    final void getData() {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.ab,
                new com.lidroid.xutils.http.a.d() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                        try {
                            Gson gson = new Gson();
                            mBindData = gson.fromJson(responseInfo.a.toString(), BindData.class);
                            // An email counts as unbound when it is null, empty or the literal
                            // text "null". The label is only overwritten when an email is bound,
                            // so an unbound email keeps the layout's text.
                            if (mBindData.getData().getBasic_info().getEmail() == null || mBindData.getData().getBasic_info().getEmail().equals("") || mBindData.getData().getBasic_info().getEmail().equals("null")) {
                                mEMailFlag = false;
                            } else {
                                mEMailFlag = true;
                                mEmail.setText(mBindData.getData().getBasic_info().getEmail());
                            }
                            if (mBindData.getData().getBasic_info().getPhone() == null || mBindData.getData().getBasic_info().getPhone().equals("") || mBindData.getData().getBasic_info().getPhone().equals("null")) {
                                mPhoneFlag = false;
                            } else {
                                mPhoneFlag = true;
                                mPhone.setText(mBindData.getData().getBasic_info().getPhone());
                            }
                            // allow_bind_third is tested inside the loop, once per entry. If the
                            // list is null or empty, the three third-party buttons stay visible
                            // whatever that value is. This loop only ever sets third-party flags
                            // to true, never back to false.
                            if (mBindData.getData().getUc_info() != null) {
                                for (int i = 0; i < mBindData.getData().getUc_info().size(); i++) {
                                    if (mBindData.getData().getAllow_bind_third() == 1) {
                                        if (mBindData.getData().getUc_info().get(i).getThird_type().equals("qq")) {
                                            mQqFlag = true;
                                            mQq.setText(mBindData.getData().getUc_info().get(i).getNickname());
                                        }
                                        if (mBindData.getData().getUc_info().get(i).getThird_type().equals("sina")) {
                                            mSinaFlag = true;
                                            mSina.setText(mBindData.getData().getUc_info().get(i).getNickname());
                                        }
                                        if (mBindData.getData().getUc_info().get(i).getThird_type().equals("wechat")) {
                                            mWeChatFlag = true;
                                            mWeChat.setText(mBindData.getData().getUc_info().get(i).getNickname());
                                        }

                                    } else {
                                        mModifyQq.setVisibility(View.GONE);
                                        mModifyWeChat.setVisibility(View.GONE);
                                        mModifySina.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception lands here, including a NullPointerException when data
                            // or basic_info is missing from the reply.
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
    public void onClick(View v) {
        // Every modify action first passes through checkAuthority. Its callback runs only when the
        // server allows the change; otherwise the security dialog is shown instead.
        switch (v.getId()) {
            case R.id.bind_account_modify_email:
                checkAuthority(new CheckAuthorityComplete() {
                    @Override
                    public void onComplete() {
                        mWhatClicked = 1;
                        showBindEmailDialog();
                    }
                });
                break;
            case R.id.bind_account_modify_phone:
                checkAuthority(new CheckAuthorityComplete() {
                    @Override
                    public void onComplete() {
                        mWhatClicked = 2;
                        showBindPhoneDialog();
                    }
                });
                break;
            case R.id.bind_account_modify_qq:
                checkAuthority(new CheckAuthorityComplete() {
                    @Override
                    public void onComplete() {
                        mWhatClicked = 3;
                        // If QQ is already linked, the tap removes the authorization; otherwise it
                        // starts adding one.
                        if (mQqFlag) {
                            mController.deleteOauth(mActivity, SHARE_MEDIA.QQ, new SocializeClientListener() {
                                @Override
                                public void onStart() {
                                    ca.a().a("正在删除该第三方账号授权");
                                }

                                @Override
                                public void onComplete(int i, SocializeEntity socializeEntity) {
                                    // The listener reports 200 on a successful delete. Only then
                                    // are the label and flag reset, so the next tap adds instead
                                    // of deletes.
                                    if (i == 200) {
                                        ca.a().a("删除成功");
                                        mQq.setText("点此添加QQ授权");
                                        mQqFlag = false;
                                    } else {
                                        ca.a().a("删除失败");
                                    }
                                }
                            });
                        } else {
                            // QQAddAuthorize is inherited. Its BindSuccess callback here only sets
                            // the flag; the label is not changed by this code.
                            QQAddAuthorize(BindAccountActivity.this, new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    mQqFlag = true;
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.bind_account_modify_wechat:
                checkAuthority(new CheckAuthorityComplete() {
                    @Override
                    public void onComplete() {
                        mWhatClicked = 4;
                        // Same delete-or-add toggle as QQ, using SHARE_MEDIA.WEIXIN and the WeChat
                        // flag and label.
                        if (mWeChatFlag) {
                            mController.deleteOauth(mActivity, SHARE_MEDIA.WEIXIN, new SocializeClientListener() {
                                @Override
                                public void onStart() {
                                    ca.a().a("正在删除该第三方账号授权"
                                    );
                                }

                                @Override
                                public void onComplete(int i, SocializeEntity socializeEntity) {
                                    if (i == 200) {
                                        ca.a().a("删除成功");
                                        mWeChat.setText("点此添加微信授权");
                                        mWeChatFlag = false;
                                    } else {
                                        ca.a().a("删除失败");
                                    }
                                }
                            });
                        } else {
                            WeChatAddAuthorize(BindAccountActivity.this, new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    mWeChatFlag = true;
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.bind_account_modify_sina:
                checkAuthority(new CheckAuthorityComplete() {
                    @Override
                    public void onComplete() {
                        mWhatClicked = 5;
                        // Same toggle again, for SHARE_MEDIA.SINA.
                        if (mSinaFlag) {
                            mController.deleteOauth(mActivity, SHARE_MEDIA.SINA, new SocializeClientListener() {
                                @Override
                                public void onStart() {
                                    ca.a().a("正在删除该第三方账号授权"
                                    );
                                }

                                @Override
                                public void onComplete(int i, SocializeEntity socializeEntity) {
                                    if (i == 200) {
                                        ca.a().a("删除成功");
                                        mSina.setText("点此添加新浪微博授权");
                                        mSinaFlag = false;
                                    } else {
                                        ca.a().a("删除失败");
                                    }
                                }
                            });
                        } else {
                            SinaAddAuthorize(BindAccountActivity.this, new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    mSinaFlag = true;
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    /**
     * GET to c.ac. The reply's status must be 1, and its message field is read as a boolean. True
     * runs onComplete; false opens the security dialog. Any other status does nothing at all. A
     * message that is not a boolean throws JSONException and goes to the catch.
     */
    private void checkAuthority(final CheckAuthorityComplete onComplete) {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.ac,
                new com.lidroid.xutils.http.a.d() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.a.toString());
                            if (jsonObject.getInt("status") == 1) {
                                mAuthority = jsonObject.getBoolean("message");
                                if (mAuthority) {
                                    onComplete.onComplete();
                                } else {
                                    showDialog();
                                }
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
     * Deferred action that checkAuthority runs only after the server allows the change.
     */
    interface CheckAuthorityComplete {
        void onComplete();
    }

    /**
     * The first call inflates and builds the security dialog; later calls only show it again. It
     * reads mBindData, which is safe only because the email and phone flags are true only after
     * getData has parsed a reply.
     */
    final void showDialog() {
        if (mSendSecurityDialog == null) {
            j.a_2 builder = new j.a_2(mContext);
            mSendSecurityView = getLayoutInflater().inflate(R.layout.check_securuty_dialog, null);
            final RadioButton emailButton = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_email);
            final RadioButton phoneButton = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_phone);
            mCheckNum = (EditText) mSendSecurityView.findViewById(R.id.check_security_check_num);
            if (mEMailFlag) {
                emailButton.setText("使用" + mBindData.getData().getBasic_info().getEmail() + "邮箱");
            } else {
                emailButton.setVisibility(View.GONE);
            }
            // The phone option is preferred when a phone is bound. Example: if neither is bound,
            // both radio buttons are hidden but email is still checked, so send calls
            // sendSecurity(true).
            if (mPhoneFlag) {
                phoneButton.setText("使用" + mBindData.getData().getBasic_info().getPhone() + "手机");
                phoneButton.setChecked(true);
            } else {
                emailButton.setChecked(true);
                phoneButton.setVisibility(View.GONE);
            }
            mSendSecurityView.findViewById(R.id.check_security_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old code is cleared before a new one is requested, so a stale code is
                    // not submitted with the new one.
                    mCheckNum.setText("");
                    if (emailButton.isChecked()) {
                        sendSecurity(true);
                        //email
                    } else if (phoneButton.isChecked()) {
                        // phone
                        sendSecurity(false);
                    }
                }
            });
            mSendSecurityView.findViewById(R.id.activity_sign_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm refuses until a send has succeeded, and also refuses an input that
                    // is blank after trimming.
                    if (!mSendSuccess) {
                        ca.a().a("请先发送验证码");
                    } else {
                        String check = mCheckNum.getText().toString().trim();
                        if (TextUtils.isEmpty(check)) {
                            ca.a().a("请输入验证码");
                        } else {
                            checkSecurity(check);
                        }
                    }
                }
            });
            builder.b(mSendSecurityView);
            mSendSecurityDialog = builder.c();
        } else {
            mSendSecurityDialog.show();
        }
    }

    /**
     * Same build-once pattern as showDialog, for changing the email. The hint is chosen only when
     * the dialog is first built, using TextUtils.isEmpty. Unlike getData's flag, that test treats
     * the text "null" as an existing address.
     */
    final void showBindEmailDialog() {
        if (mBindEmailDialog == null) {
            j.a_2 builder = new j.a_2(mContext);
            mBindEmailView = getLayoutInflater().inflate(R.layout.bind_email_dialog, null);
            mEmailCheckNum = (EditText) mBindEmailView.findViewById(R.id.bind_email_check_num);
            if (TextUtils.isEmpty(mBindData.getData().getBasic_info().getEmail())) {
                ((EditText) mBindEmailView.findViewById(R.id.bind_email_email)).setHint("请输入邮箱");
            } else {
                ((EditText) mBindEmailView.findViewById(R.id.bind_email_email)).setHint("请输入新的邮箱");
            }
            mBindEmailView.findViewById(R.id.bind_email_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is stored at send time; confirm later passes this stored value,
                    // not what is in the box then.
                    mEmailNumber = ((EditText) mBindEmailView.findViewById(R.id.bind_email_email)).getText().toString();
                    if (TextUtils.isEmpty(mEmailNumber)) {
                        ca.a().a("请输入邮箱");
                    } else {
                        checkEmail(mEmailNumber);
                    }
                }
            });
            mBindEmailView.findViewById(R.id.bind_email_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm step needs a successful sendBindEmail since the last failed
                    // check; checkEmail and sendBindEmail clear this flag when they fail.
                    if (!mSendToEmailSuccess) {
                        ca.a().a("请先点击发送验证码");
                    } else {
                        String check = mEmailCheckNum.getText().toString().trim();
                        if (TextUtils.isEmpty(check)) {
                            ca.a().a("请输入验证码");
                        } else {
                            checkEmailCheckNum(mEmailNumber, check);
                        }
                    }
                }
            });
            builder.b(mBindEmailView);
            mBindEmailDialog = builder.c();
        } else {
            mBindEmailDialog.show();
        }
    }

    /**
     * Phone counterpart of showBindEmailDialog, with its own view, timer and code field.
     */
    final void showBindPhoneDialog() {
        if (mBindPhoneDialog == null) {
            j.a_2 builder = new j.a_2(mContext);
            mBindPhoneView = getLayoutInflater().inflate(R.layout.bind_phone_dialog, null);
            mPhoneCheckNum = (EditText) mBindPhoneView.findViewById(R.id.bind_phone_check_num);
            if (TextUtils.isEmpty(mBindData.getData().getBasic_info().getPhone())) {
                ((EditText) mBindPhoneView.findViewById(R.id.bind_phone_phone)).setHint("请输入手机号");
            } else {
                ((EditText) mBindPhoneView.findViewById(R.id.bind_phone_phone)).setHint("请输入新的手机号");
            }
            mBindPhoneView.findViewById(R.id.bind_phone_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with email, the number is stored so checkPhoneCheckNum verifies against
                    // the value used for the send.
                    mPhoneNumber = ((EditText) mBindPhoneView.findViewById(R.id.bind_phone_phone)).getText().toString();
                    if (TextUtils.isEmpty(mPhoneNumber)) {
                        ca.a().a("请输入手机");
                    } else {
                        checkPhone(mPhoneNumber);
                    }
                }
            });
            mBindPhoneView.findViewById(R.id.bind_phone_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSendToPhoneSuccess) {
                        ca.a().a("请先点击发送验证码");
                    } else {
                        String check = mPhoneCheckNum.getText().toString().trim();
                        if (TextUtils.isEmpty(check)) {
                            ca.a().a("请输入验证码");
                        } else {
                            checkPhoneCheckNum(mPhoneNumber, check);
                        }
                    }
                }
            });
            builder.b(mBindPhoneView);
            mBindPhoneDialog = builder.c();
        } else {
            mBindPhoneDialog.show();
        }
    }

    /**
     * POST to c.af with the code, passed through bl.e. If status is 1, it hides the dialog, stops
     * the countdown, resets the send button, then replays the remembered tap. Any other status
     * only reports an error and keeps the dialog open.
     */
    final void checkSecurity(String checkNum) {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.af, bl.e(checkNum), new com.lidroid.xutils.http.a.d() {
            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                String json = responseInfo.a.toString();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 1) {
                        // hide rather than dismiss, so showDialog can show this same instance
                        // again on a later denied check.
                        mSendSecurityDialog.hide();
                        ca.a().a("验证成功");
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        mSendAgainTime = 60;
                        mSendSecurityView.findViewById(R.id.check_security_send).setClickable(true);
                        ((TextView) mSendSecurityView.findViewById(R.id.check_security_send)).setText("重发验证码");
                        mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.orange);
                        // callOnClick goes through onClick and so through checkAuthority again.
                        // The action is not run directly from here.
                        switch (mWhatClicked) {
                            case 1:
                                mModifyEmail.callOnClick();
                                break;
                            case 2:
                                mModifyPhone.callOnClick();
                                break;
                            case 3:
                                mModifyQq.callOnClick();
                                break;
                            case 4:
                                mModifyWeChat.callOnClick();
                                break;
                            case 5:
                                mModifySina.callOnClick();
                                break;
                        }
                    } else {
                        ca.a().a("验证码错误");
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
     * isEmail chooses c.ad or c.ae. The sending message is shown before the guard check, so a tap
     * that is blocked still shows it.
     */
    final void sendSecurity(boolean isEmail) {
        ca.a().a(getString(R.string.sending));
        if (mSendingFlag) {
            return;
        }
        mSendingFlag = true;
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, isEmail ? c.ad : c.ae, new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                mSendingFlag = false;
                String json = responseInfo.a.toString();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    // Status 1 marks the send as done and starts the countdown. The button is also
                    // made unclickable, so no second timer is started while one is running.
                    if (jsonObject.getInt("status") == 1) {
                        mSendSuccess = true;
                        mSendAgainTime = 60;
                        ((TextView) mSendSecurityView.findViewById(R.id.check_security_send)).setText(mSendAgainTime + "秒后可重发");
                        mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.gray);
                        mSendSecurityView.findViewById(R.id.check_security_send).setClickable(false);
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendMessage(handler.obtainMessage(1));
                            }
                        }, 0, 1000);
                    } else {
                        ca.a().a(getString(R.string.send_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ca.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mSendingFlag = false;
                ca.a().a(mContext);
            }
        });
        // If httpUtils.a returns no handle, the guard is released here, so later sends are not
        // blocked.
        if (httpHandler == null) {
            mSendingFlag = false;
        }

    }

    /**
     * POST to c.ag. Status 1 moves on to sendBindEmail. Any other status clears
     * mSendToEmailSuccess, so confirm refuses, and shows a fixed "already in use" message.
     */
    final void checkEmail(String email) {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.ag, bl.f(email), new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.a.toString());
                    if (jsonObject.getInt("status") == 1) {
                        sendBindEmail();
                    } else {
                        mSendToEmailSuccess = false;
                        ca.a().a("邮箱已经被使用");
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
     * Phone counterpart of checkEmail. On refusal it shows the server's own message rather than a
     * fixed one.
     */
    final void checkPhone(String phone) {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.aj, bl.g(phone), new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.a.toString());
                    if (jsonObject.getInt("status") == 1) {
                        sendBindPhone();
                    } else {
                        mSendToPhoneSuccess = false;

                        ca.a().a(jsonObject.getString("message"));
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
     * Sends the code for the new email to c.ah, using the address stored in mEmailNumber. It
     * follows the same guard and countdown pattern as sendSecurity, but uses mTimerEmail and
     * message code 2.
     */
    final void sendBindEmail() {
        ca.a().a(getString(R.string.sending));
        if (mSendingFlag) {
            return;
        }
        mSendingFlag = true;
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.ah, bl.f(mEmailNumber), new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                mSendingFlag = false;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.a.toString());
                    if (jsonObject.getInt("status") == 1) {
                        mSendToEmailSuccess = true;
                        mSendAgainTime = 60;
                        ((TextView) mBindEmailView.findViewById(R.id.bind_email_send)).setText(mSendAgainTime + "秒后可重发");
                        mBindEmailView.findViewById(R.id.bind_email_send).setBackgroundResource(R.color.gray);
                        mBindEmailView.findViewById(R.id.bind_email_send).setClickable(false);
                        mTimerEmail = new Timer();
                        mTimerEmail.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendMessage(handler.obtainMessage(2));
                            }
                        }, 0, 1000);
                    } else {
                        // On refusal the confirm gate is closed again, even if an earlier send had
                        // opened it.
                        mSendToEmailSuccess = false;
                        ca.a().a(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ca.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mSendingFlag = false;
                ca.a().a(mContext);
            }
        });

        if (httpHandler == null) {
            mSendingFlag = false;
        }
    }

    /**
     * Phone counterpart of sendBindEmail: POST to c.ak, with mTimerPhone and message code 3.
     */
    final void sendBindPhone() {
        ca.a().a(getString(R.string.sending));
        if (mSendingFlag) {
            return;
        }
        mSendingFlag = true;
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.ak, bl.g(mPhoneNumber), new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                mSendingFlag = false;
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.a.toString());
                    if (jsonObject.getInt("status") == 1) {
                        mSendToPhoneSuccess = true;
                        mSendAgainTime = 60;
                        ((TextView) mBindPhoneView.findViewById(R.id.bind_phone_send)).setText(mSendAgainTime + "秒后可重发");
                        mBindPhoneView.findViewById(R.id.bind_phone_send).setBackgroundResource(R.color.gray);
                        mBindPhoneView.findViewById(R.id.bind_phone_send).setClickable(false);
                        mTimerPhone = new Timer();
                        mTimerPhone.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendMessage(handler.obtainMessage(3));
                            }
                        }, 0, 1000);
                    } else {
                        mSendToPhoneSuccess = false;
                        ca.a().a(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ca.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mSendingFlag = false;
                ca.a().a(mContext);
            }
        });

        if (httpHandler == null) {
            mSendingFlag = false;
        }
    }

    /**
     * POST to c.ai with the stored address and the typed code. On status 1 it stops the email
     * countdown, hides the dialog and calls getData, so the labels and flags show the new binding.
     */
    final void checkEmailCheckNum(String email, String code) {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.ai, bl.f(email, code), new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.a.toString());
                    if (jsonObject.getInt("status") == 1) {
                        ca.a().a("验证成功");
                        if (mTimerEmail != null) {
                            mTimerEmail.cancel();
                        }
                        mBindEmailDialog.hide();
                        getData();
                    } else {
                        ca.a().a("验证失败");
                    }
                } catch (JSONException e) {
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
     * Phone counterpart of checkEmailCheckNum: POST to c.al, stops mTimerPhone, hides the phone
     * dialog and reloads with getData.
     */
    final void checkPhoneCheckNum(String phone, String code) {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.al, bl.g(phone, code), new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.a.toString());
                    if (jsonObject.getInt("status") == 1) {
                        ca.a().a("验证成功");
                        if (mTimerPhone != null) {
                            mTimerPhone.cancel();
                        }
                        mBindPhoneDialog.hide();
                        getData();
                    } else {
                        ca.a().a("验证失败");
                    }
                } catch (JSONException e) {
                    ca.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a(mContext);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the SSO handler registered for this request code, so a
        // third-party authorization started from this screen can complete. A request code with no
        // handler is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the last receiver registered in onStart and cancels any running timer, so no
        // more ticks are posted to handler after destruction.
        unregisterReceiver(mSMSReceiver);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerPhone != null) {
            mTimerPhone.cancel();
        }
        if (mTimerEmail != null) {
            mTimerEmail.cancel();
        }
        super.onDestroy();
    }

    /**
     * Callback passed to the inherited QQAddAuthorize, WeChatAddAuthorize and SinaAddAuthorize.
     * Here it only marks the matching platform as linked.
     */
    public interface BindSuccess {
        void onSuccess();
    }
}
