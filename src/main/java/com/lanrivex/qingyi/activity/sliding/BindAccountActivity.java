/*
 * Shows which sign-in identities (email, phone, QQ, WeChat, Sina Weibo) are linked to the current
 * account, and lets the user link, change or unlink them. getData fetches the account info, fills
 * each row and sets the bound flags. Every row button first runs checkAuthority, which stores the
 * server's security status in mAuthority before the chosen action goes on. When an email or phone
 * is bound but the status denies authority, a second-check dialog sends a code to that address;
 * once checkSecurity accepts it, the action saved in mWhatClicked is replayed. Send-code buttons
 * start Timers that post once a second to TimeHandler, and handleMsg runs the resend countdowns on
 * the main thread.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.other.BindData;
import com.lanrivex.qingyi.broadcast.SMSReceiver;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.app.ThirdPartyLogin;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Listens for clicks on the five row action buttons and on the action-bar back button. It keeps
 * the last account snapshot, the lazily built dialogs, the countdown timers and a set of bound
 * flags that decide what each button does next.
 */
public class BindAccountActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * These values are also matched as the literals 1 to 5 in the replay switch in checkSecurity,
     * so renumbering them means changing that switch too.
     */
    private static final int CLICK_TYPE_EMAIL = 1;
    private static final int CLICK_TYPE_PHONE = 2;
    private static final int CLICK_TYPE_QQ = 3;
    private static final int CLICK_TYPE_WECHAT = 4;
    private static final int CLICK_TYPE_SINA = 5;
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private TextView mModifyEmailTv;
    private TextView mEmailTv;
    private TextView mModifyPhoneTv;
    private TextView mPhoneTv;
    private TextView mModifyQqTv;
    private TextView mQqTv;
    private TextView mModifyWeChatTv;
    private TextView mWeChatTv;
    private TextView mModifySinaTv;
    private TextView mSinaTv;
    /**
     * Holds the last response whose status was "1". It stays null until the first successful
     * getData, and modifyEmail and modifyPhone do nothing while it is null.
     */
    private BindData mBindData;
    /**
     * Each dialog is built the first time it is needed and then shown again on later calls. Its
     * root view is kept so that network callbacks and countdown ticks can reach its send button.
     */
    private AlertDialog mSendSecurityDialog;
    private AlertDialog mBindEmailDialog;
    private AlertDialog mBindPhoneDialog;
    private View mSendSecurityView;
    private View mBindEmailView;
    private View mBindPhoneView;
    /**
     * Code input fields of the second-check, bind-email and bind-phone dialogs, bound when those
     * dialogs are first built.
     */
    private EditText mCheckNumEt;
    private EditText mEmailCheckNumEt;
    private EditText mPhoneCheckNumEt;
    /**
     * One countdown timer per dialog. A non-null value means a countdown is running, and a send
     * while it runs does not start a second one. Each is set to null when its countdown ends or
     * its code is accepted.
     */
    private Timer mTimer;
    private Timer mTimerPhone;
    private Timer mTimerEmail;
    /**
     * Seconds left before resending. All three countdowns share this one counter, and it is set
     * back to 60 when any countdown finishes or any code is accepted.
     */
    private int mSendAgainTime = 60;
    /**
     * Address typed into the bind-email dialog, read again on both the send click and the confirm
     * click before being posted.
     */
    private String mEmailNumber;
    private String mPhoneNumber;
    /**
     * Created in onCreate on the main thread, so the ticks that Timer threads post to it run
     * handleMsg where views may be touched.
     */
    private TimeHandler handler;
    private SMSReceiver mSMSReceiver;
    /**
     * Action waiting for the second check to pass: one of the CLICK_TYPE values, or 0 for none.
     * checkSecurity replays it after a code is accepted.
     */
    private int mWhatClicked = 0;
    /**
     * Last security status from checkAuthority: true when the server's flag is 0, false when it is
     * 1. It keeps its old value when the flag is something else.
     */
    private boolean mAuthority = false;
    /**
     * Bound state per identity. getData only ever sets these to true. The three third-party flags
     * are also set true or false by their bind and unbind callbacks.
     */
    private boolean mEMailFlag = false;
    private boolean mPhoneFlag = false;
    private boolean mQqFlag = false;
    private boolean mSinaFlag = false;
    private boolean mWeChatFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler must exist before any send can start a timer that posts to it. The
        // base-class initView overload receives the screen title, and the local initView then
        // binds the rows. getData is started last so its callback finds the row views already
        // bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        handler = new TimeHandler(this);
        initView(this, "账号绑定");
        initView();
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Looks up the value and action TextView of each row. Only the five action views get this
     * activity as their click listener.
     */
    private void initView() {
        mEmailTv = (TextView) findViewById(R.id.bind_account_email);
        mModifyEmailTv = (TextView) findViewById(R.id.bind_account_modify_email);
        mPhoneTv = (TextView) findViewById(R.id.bind_account_phone);
        mModifyPhoneTv = (TextView) findViewById(R.id.bind_account_modify_phone);
        mQqTv = (TextView) findViewById(R.id.bind_account_qq);
        mModifyQqTv = (TextView) findViewById(R.id.bind_account_modify_qq);
        mWeChatTv = (TextView) findViewById(R.id.bind_account_wechat);
        mModifyWeChatTv = (TextView) findViewById(R.id.bind_account_modify_wechat);
        mSinaTv = (TextView) findViewById(R.id.bind_account_sina);
        mModifySinaTv = (TextView) findViewById(R.id.bind_account_modify_sina);
        mModifyEmailTv.setOnClickListener(this);
        mModifyPhoneTv.setOnClickListener(this);
        mModifyQqTv.setOnClickListener(this);
        mModifyWeChatTv.setOnClickListener(this);
        mModifySinaTv.setOnClickListener(this);
    }

    /**
     * Fetches the account info and redraws every row from it. It runs on create, on a "refresh"
     * event, and after any successful bind or unbind.
     */
    private void getData() {
        String url = "http://www.tripshare.example/setting/getAccountInfo";
        // The returned canceller is stored in the inherited httpCanceler field, and each request
        // in this class overwrites the one before it.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // An expired-login reply is handed to LoginExpiredChecker, and the rows are left
                // as they were.
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                try {
                    // Parsed with fastjson into BindData. A missing data or basic_info object
                    // throws inside the try, so any malformed reply ends in the network-error
                    // toast.
                    BindData bindData = JSONObject.parseObject(result, BindData.class);
                    if ("1".equals(bindData.getStatus())) {
                        mBindData = bindData;
                        // The email row shows as registered only when the value passes
                        // AppUtil.isEmail. For example, an empty or malformed email leaves the row
                        // at "未绑定" and mEMailFlag unchanged.
                        if (AppUtil.isEmail(bindData.getData().getBasic_info().getEmail())) {
                            mEmailTv.setText(bindData.getData().getBasic_info().getEmail());
                            mModifyEmailTv.setText("已注册");
                            mModifyEmailTv.setBackgroundResource(R.drawable.bg_have_attention);
                            mModifyEmailTv.setTextColor(getResources().getColor(R.color.timeColor));
                            mEMailFlag = true;
                        } else {
                            mEmailTv.setText("未绑定");
                            mModifyEmailTv.setText("绑定");
                            mModifyEmailTv.setBackgroundResource(R.drawable.bg_send_letter);
                            mModifyEmailTv.setTextColor(getResources().getColor(R.color.white));
                        }
                        // The phone row uses AppUtil.isValidValue instead of a format check, so
                        // any value that helper accepts counts as bound.
                        if (AppUtil.isValidValue(bindData.getData().getBasic_info().getPhone())) {
                            mPhoneTv.setText(bindData.getData().getBasic_info().getPhone());
                            mModifyPhoneTv.setText("已注册");
                            mModifyPhoneTv.setBackgroundResource(R.drawable.bg_have_attention);
                            mModifyPhoneTv.setTextColor(getResources().getColor(R.color.timeColor));
                            mPhoneFlag = true;
                        } else {
                            mPhoneTv.setText("未绑定");
                            mModifyPhoneTv.setText("绑定");
                            mModifyPhoneTv.setBackgroundResource(R.drawable.bg_send_letter);
                            mModifyPhoneTv.setTextColor(getResources().getColor(R.color.white));
                        }
                        // All three third-party rows are reset to unbound before the loop. An
                        // identity missing from this reply is therefore drawn as unbound, even
                        // though its flag is not cleared here.
                        mQqTv.setText("未绑定");
                        mModifyQqTv.setText("绑定");
                        mModifyQqTv.setBackgroundResource(R.drawable.bg_send_letter);
                        mModifyQqTv.setTextColor(getResources().getColor(R.color.white));
                        mWeChatTv.setText("未绑定");
                        mModifyWeChatTv.setText("绑定");
                        mModifyWeChatTv.setBackgroundResource(R.drawable.bg_send_letter);
                        mModifyWeChatTv.setTextColor(getResources().getColor(R.color.white));
                        mSinaTv.setText("未绑定");
                        mModifySinaTv.setText("绑定");
                        mModifySinaTv.setBackgroundResource(R.drawable.bg_send_letter);
                        mModifySinaTv.setTextColor(getResources().getColor(R.color.white));
                        // A null third_party_info list leaves all three rows unbound. id_type "2"
                        // is drawn as QQ, "3" as WeChat and "1" as Weibo, and any other id_type is
                        // skipped. If one id_type appears twice, the later entry's name is shown.
                        if (bindData.getData().getThird_party_info() != null) {
                            for (int i = 0; i < bindData.getData().getThird_party_info().size(); i++) {
                                if ("2".equals(bindData.getData().getThird_party_info().get(i).getId_type())) {
                                    mQqTv.setText(bindData.getData().getThird_party_info().get(i).getName());
                                    mModifyQqTv.setText("已绑定");
                                    mModifyQqTv.setBackgroundResource(R.drawable.bg_have_attention);
                                    mModifyQqTv.setTextColor(getResources().getColor(R.color.timeColor));
                                    mQqFlag = true;
                                } else if ("3".equals(bindData.getData().getThird_party_info().get(i).getId_type())) {
                                    mWeChatTv.setText(bindData.getData().getThird_party_info().get(i).getName());
                                    mModifyWeChatTv.setText("已绑定");
                                    mModifyWeChatTv.setBackgroundResource(R.drawable.bg_have_attention);
                                    mModifyWeChatTv.setTextColor(getResources().getColor(R.color.timeColor));
                                    mWeChatFlag = true;
                                } else if ("1".equals(bindData.getData().getThird_party_info().get(i).getId_type())) {
                                    mSinaTv.setText(bindData.getData().getThird_party_info().get(i).getName());
                                    mModifySinaTv.setText("已绑定");
                                    mModifySinaTv.setBackgroundResource(R.drawable.bg_have_attention);
                                    mModifySinaTv.setTextColor(getResources().getColor(R.color.timeColor));
                                    mSinaFlag = true;
                                }
                            }
                        }
                    } else {
                        // A status other than "1" keeps the previous mBindData and shows the
                        // generic network error.
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                } catch (Exception e) {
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
     * Only the "refresh" event is handled, and it refetches only while BaseApp.status is true. Any
     * other event type is ignored.
     */
    @Override
    public void onEvent(String type) {
        switch (type) {
            case "refresh":
                if (BaseApp.status) {
                    getData();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The back id is dispatched here as well, which takes effect only where this activity is
        // that view's click listener.
        switch (view.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.bind_account_modify_email:
                modifyEmail(true);
                break;
            case R.id.bind_account_modify_phone:
                modifyPhone(true);
                break;
            case R.id.bind_account_modify_qq:
                modifyQQ();
                break;
            case R.id.bind_account_modify_wechat:
                modifyWeChat();
                break;
            case R.id.bind_account_modify_sina:
                modifySina();
                break;
        }
    }

    /**
     * Only a click passes needDialog as true. The replay from checkSecurity passes false, so a
     * user who has just passed the second check is not asked to confirm twice.
     */
    private void modifyEmail(boolean needDialog) {
        if (mBindData == null) {
            return;
        }
        // The confirmation appears only when an email is already bound. The left-click listener
        // goes on to beforeCheckAuthority, and the right-click listener only closes the dialog.
        // With no bound email the flow goes straight to the authority check.
        if (needDialog && AppUtil.isEmail(mBindData.getData().getBasic_info().getEmail())) {
            AttentionDialog dialog = new AttentionDialog(mContext);
            dialog.setButtonTexts("不修改", "修改");
            dialog.showWithCallbacks("确定修改当前已绑定的邮箱吗？", new AttentionDialog.RightClickListener() {
                @Override
                public void rightClicked(AlertDialog dialog) {
                    dialog.cancel();
                }
            }, new AttentionDialog.LeftClickListener() {
                @Override
                public void leftClicked(AlertDialog dialog) {
                    dialog.cancel();
                    beforeCheckAuthority(CLICK_TYPE_EMAIL);
                }
            });
        } else {
            beforeCheckAuthority(CLICK_TYPE_EMAIL);
        }

    }

    /**
     * Same flow as modifyEmail, but for the phone. The "already bound" test uses
     * AppUtil.isValidValue on the stored phone.
     */
    private void modifyPhone(boolean needDialog) {
        if (mBindData == null) {
            return;
        }
        if (needDialog && AppUtil.isValidValue(mBindData.getData().getBasic_info().getPhone())) {
            AttentionDialog dialog = new AttentionDialog(mContext);
            dialog.setButtonTexts("不修改", "修改");
            dialog.showWithCallbacks("确定修改当前已绑定的手机吗？", new AttentionDialog.RightClickListener() {
                @Override
                public void rightClicked(AlertDialog dialog) {
                    dialog.cancel();
                }
            }, new AttentionDialog.LeftClickListener() {
                @Override
                public void leftClicked(AlertDialog dialog) {
                    dialog.cancel();
                    beforeCheckAuthority(CLICK_TYPE_PHONE);
                }
            });
        } else {
            beforeCheckAuthority(CLICK_TYPE_PHONE);
        }
    }

    /**
     * Decides which dialog to open once checkAuthority has refreshed mAuthority. With neither
     * email nor phone bound there is nothing to verify against, so the bind dialog opens at once.
     * With one of them bound, the bind dialog opens only when mAuthority is true; otherwise the
     * action is saved and the second-check dialog opens. Any value other than CLICK_TYPE_EMAIL
     * opens the phone dialog.
     */
    private void beforeCheckAuthority(final int whatClicked) {
        checkAuthority(new CheckAuthorityComplete() {
            @Override
            public void onComplete() {
                if (mEMailFlag || mPhoneFlag) {
                    if (mAuthority) {//跳转到绑定页面
                        if (whatClicked == CLICK_TYPE_EMAIL) {
                            showBindEmailDialog();
                        } else {
                            showBindPhoneDialog();
                        }
                    } else {//弹出dialog让用户进行二次验证
                        mWhatClicked = whatClicked;
                        showDialog();
                    }
                } else {//跳转到绑定页面
                    if (whatClicked == CLICK_TYPE_EMAIL) {
                        showBindEmailDialog();
                    } else {
                        showBindPhoneDialog();
                    }
                }
            }
        });

    }

    /**
     * Toggles the QQ link behind the same gate as beforeCheckAuthority. While mQqFlag is false it
     * binds, and while it is true it unbinds. Both success callbacks start a refetch and then set
     * the flag right away, before the refetch returns.
     */
    private void modifyQQ() {
        checkAuthority(new CheckAuthorityComplete() {
            @Override
            public void onComplete() {
                if (mEMailFlag || mPhoneFlag) {
                    if (mAuthority) {
                        if (!mQqFlag) {
                            ThirdPartyLogin.bind(BindAccountActivity.this, new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    getData();
                                    mQqFlag = true;
                                }
                            });
                        } else {
                            ThirdPartyLogin.unbind("http://www.tripshare.example/qq/unbind", "QQ", new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    getData();
                                    mQqFlag = false;
                                }
                            });
                        }
                    } else {
                        mWhatClicked = CLICK_TYPE_QQ;
                        showDialog();
                    }
                } else {
                    if (!mQqFlag) {
                        ThirdPartyLogin.bind(BindAccountActivity.this, new BindSuccess() {
                            @Override
                            public void onSuccess() {
                                getData();
                                mQqFlag = true;
                            }
                        });
                    } else {
                        ThirdPartyLogin.unbind("http://www.tripshare.example/qq/unbind", "QQ", new BindSuccess() {
                            @Override
                            public void onSuccess() {
                                getData();
                                mQqFlag = false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same toggle and gate as modifyQQ, applied to mWeChatFlag. Here the bind call also passes
     * false, and the WeChat unbind endpoint is used.
     */
    private void modifyWeChat() {
        checkAuthority(new CheckAuthorityComplete() {
            @Override
            public void onComplete() {
                if (mEMailFlag || mPhoneFlag) {
                    if (mAuthority) {
                        if (!mWeChatFlag) {
                            ThirdPartyLogin.bind(BindAccountActivity.this, new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    getData();
                                    mWeChatFlag = true;
                                }
                            }, false);
                        } else {
                            ThirdPartyLogin.unbind("http://www.tripshare.example/wechat/unbind", "微信", new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    getData();
                                    mWeChatFlag = false;
                                }
                            });
                        }
                    } else {
                        mWhatClicked = CLICK_TYPE_WECHAT;
                        showDialog();
                    }
                } else {
                    if (!mWeChatFlag) {
                        ThirdPartyLogin.bind(BindAccountActivity.this, new BindSuccess() {
                            @Override
                            public void onSuccess() {
                                getData();
                                mWeChatFlag = true;
                            }
                        }, false);
                    } else {
                        ThirdPartyLogin.unbind("http://www.tripshare.example/wechat/unbind", "微信", new BindSuccess() {
                            @Override
                            public void onSuccess() {
                                getData();
                                mWeChatFlag = false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same toggle and gate as modifyQQ, applied to mSinaFlag. Binding goes through
     * ThirdPartyLogin.bindWeibo, and unbinding uses the Weibo unbind endpoint.
     */
    private void modifySina() {
        checkAuthority(new CheckAuthorityComplete() {
            @Override
            public void onComplete() {
                if (mEMailFlag || mPhoneFlag) {
                    if (mAuthority) {
                        if (!mSinaFlag) {
                            ThirdPartyLogin.bindWeibo(BindAccountActivity.this, new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    getData();
                                    mSinaFlag = true;
                                }
                            });
                        } else {
                            ThirdPartyLogin.unbind("http://www.tripshare.example/weibo/unbind", "新浪微博", new BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    getData();
                                    mSinaFlag = false;
                                }
                            });
                        }
                    } else {
                        mWhatClicked = CLICK_TYPE_SINA;
                        showDialog();
                    }
                } else {
                    if (!mSinaFlag) {
                        ThirdPartyLogin.bindWeibo(BindAccountActivity.this, new BindSuccess() {
                            @Override
                            public void onSuccess() {
                                getData();
                                mSinaFlag = true;
                            }
                        });
                    } else {
                        ThirdPartyLogin.unbind("http://www.tripshare.example/weibo/unbind", "新浪微博", new BindSuccess() {
                            @Override
                            public void onSuccess() {
                                getData();
                                mSinaFlag = false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches the security status and then runs the callback. The callback runs only after a
     * parsed reply, including one whose flag is neither 0 nor 1. On request failure, a JSON error
     * or an expired login it never runs, so the pending action is dropped and the user has to tap
     * again.
     */
    private void checkAuthority(final CheckAuthorityComplete complete) {
        String url = "http://www.tripshare.example/setting/getSecurityStatus";
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                try {
                    org.json.JSONObject obj = new org.json.JSONObject(result);
                    // The data field is read as a string and parsed a second time, and flag is
                    // read from that inner object. A reply without data or flag throws
                    // JSONException and lands in the catch below.
                    String json = obj.getString("data");
                    obj = new org.json.JSONObject(json);
                    int flag = obj.getInt("flag");
                    if (flag == 1) {//没权限
                        mAuthority = false;
                    } else if (flag == 0) {//有权限
                        mAuthority = true;
                    } else {
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                    // An unknown flag still reaches the callback after its toast, and the decision
                    // then uses whatever mAuthority already held, false on first use.
                    complete.onComplete();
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
     * Builds the second-check dialog once. The choice of email or phone is fixed by the flags and
     * bound values at that moment, because later calls only show the same dialog again. Phone is
     * pre-selected when it is bound; otherwise email is selected and the phone option is hidden.
     */
    private void showDialog() {
        if (mSendSecurityDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mSendSecurityView = getLayoutInflater().inflate(R.layout.check_securuty_dialog, null);
            final RadioButton byEmail = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_email);
            final RadioButton byPhone = (RadioButton) mSendSecurityView.findViewById(R.id.check_security_use_phone);
            mCheckNumEt = (EditText) mSendSecurityView.findViewById(R.id.check_security_check_num);
            if (mEMailFlag) {
                byEmail.setText("使用" + mBindData.getData().getBasic_info().getEmail() + "邮箱");
            } else {
                byEmail.setVisibility(View.GONE);
            }
            if (mPhoneFlag) {
                byPhone.setText("使用" + mBindData.getData().getBasic_info().getPhone() + "手机");
                byPhone.setChecked(true);
            } else {
                byEmail.setChecked(true);
                byPhone.setVisibility(View.GONE);
            }
            mSendSecurityView.findViewById(R.id.check_security_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The code field is cleared on each send so that an older code is not
                    // submitted against the new one. Nothing is sent when neither option is
                    // checked.
                    mCheckNumEt.setText("");
                    if (byEmail.isChecked()) {
                        sendSecurity(true);
                    } else if (byPhone.isChecked()) {
                        sendSecurity(false);
                    }
                }
            });
            mSendSecurityView.findViewById(R.id.activity_sign_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The typed code is trimmed, and an empty result only shows a hint. Anything
                    // else goes to checkSecurity, which replays the pending action if the server
                    // accepts it.
                    String checkNum = mCheckNumEt.getText().toString().trim();
                    if (TextUtils.isEmpty(checkNum)) {
                        ToastUtil.getInstance().show("请输入验证码。如果未收到，请点击发送验证码。");
                    } else {
                        checkSecurity(checkNum);
                    }
                }
            });
            builder.setView(mSendSecurityView);
            mSendSecurityDialog = builder.show();
        } else {
            mSendSecurityDialog.show();
        }
    }

    /**
     * Builds the bind-email dialog once. Its hint asks for a new email when one is already bound
     * and for an email otherwise, judged only when the dialog is first built.
     */
    private void showBindEmailDialog() {
        if (mBindEmailDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mBindEmailView = getLayoutInflater().inflate(R.layout.bind_email_dialog, null);
            mEmailCheckNumEt = (EditText) mBindEmailView.findViewById(R.id.bind_email_check_num);
            if (!AppUtil.isEmail(mBindData.getData().getBasic_info().getEmail())) {
                ((EditText) mBindEmailView.findViewById(R.id.bind_email_email)).setHint("请输入邮箱");
            } else {
                ((EditText) mBindEmailView.findViewById(R.id.bind_email_email)).setHint("请输入新的邮箱");
            }
            mBindEmailView.findViewById(R.id.bind_email_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The address must pass AppUtil.isEmail before checkEmail asks the server
                    // whether it is free. An invalid entry only shows a prompt.
                    mEmailNumber = ((EditText) mBindEmailView.findViewById(R.id.bind_email_email)).getText().toString().trim();
                    if (AppUtil.isEmail(mEmailNumber)) {
                        checkEmail();
                    } else {
                        ToastUtil.getInstance().show("请输入邮箱");
                    }
                }
            });
            mBindEmailView.findViewById(R.id.bind_email_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String checkNum = mEmailCheckNumEt.getText().toString().trim();
                    if (TextUtils.isEmpty(checkNum)) {
                        ToastUtil.getInstance().show("请输入验证码。如果未收到，请点击发送验证码。");
                    } else {
                        // The field is read again on confirm, so the code is submitted with
                        // whatever address the field holds now, even if it changed after the code
                        // was sent.
                        mEmailNumber = ((EditText) mBindEmailView.findViewById(R.id.bind_email_email)).getText().toString().trim();
                        checkEmailCheckNum(checkNum);
                    }
                }
            });
            builder.setView(mBindEmailView);
            mBindEmailDialog = builder.show();
        } else {
            mBindEmailDialog.show();
        }
    }

    /**
     * Builds the bind-phone dialog once. Its hint depends on whether a phone was bound when the
     * dialog was first built.
     */
    private void showBindPhoneDialog() {
        if (mBindPhoneDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mBindPhoneView = getLayoutInflater().inflate(R.layout.bind_phone_dialog, null);
            mPhoneCheckNumEt = (EditText) mBindPhoneView.findViewById(R.id.bind_phone_check_num);
            if (!AppUtil.isValidValue(mBindData.getData().getBasic_info().getPhone())) {
                ((EditText) mBindPhoneView.findViewById(R.id.bind_phone_phone)).setHint("请输入手机号");
            } else {
                ((EditText) mBindPhoneView.findViewById(R.id.bind_phone_phone)).setHint("请输入新的手机号");
            }
            mBindPhoneView.findViewById(R.id.bind_phone_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the trimmed length is checked: exactly 11 characters. For example,
                    // "12345678901" passes, while a 10-character entry gets the wrong-length
                    // toast. The characters themselves are not checked here.
                    mPhoneNumber = ((EditText) mBindPhoneView.findViewById(R.id.bind_phone_phone)).getText().toString().trim();
                    if (TextUtils.isEmpty(mPhoneNumber)) {
                        ToastUtil.getInstance().show("请输入手机号");
                    } else if (mPhoneNumber.length() != 11) {
                        ToastUtil.getInstance().show("输入手机号码位数错误");
                    } else {
                        checkPhone();
                    }
                }
            });
            mBindPhoneView.findViewById(R.id.bind_phone_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phoneCheckNum = mPhoneCheckNumEt.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneCheckNum)) {
                        ToastUtil.getInstance().show("请输入验证码。如果未收到，请点击发送验证码。");
                    } else {
                        // As in the email dialog, the number is read again on confirm and posted
                        // together with the code.
                        mPhoneNumber = ((EditText) mBindPhoneView.findViewById(R.id.bind_phone_phone)).getText().toString().trim();
                        checkPhoneCheckNum(phoneCheckNum);
                    }
                }
            });
            builder.setView(mBindPhoneView);
            mBindPhoneDialog = builder.show();
        } else {
            mBindPhoneDialog.show();
        }
    }

    /**
     * Submits the second-check code. When the status is 1, it hides the dialog, stops its
     * countdown, makes the send button usable again and replays mWhatClicked. The replay goes back
     * through checkAuthority, so it goes ahead only if the server now reports flag 0; otherwise
     * the second-check dialog appears again. A pending value of 0 replays nothing.
     */
    private void checkSecurity(String checkNum) {
        String url = "https://www.tripshare.example/setting/checkSecurityCode";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildCodeParams(checkNum), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtil.getInstance().show("验证成功");
                        mSendSecurityDialog.hide();
                        if (mTimer != null){
                            mTimer.cancel();
                            mTimer = null;
                        }
                        mSendAgainTime = 60;
                        mSendSecurityView.findViewById(R.id.check_security_send).setClickable(true);
                        ((TextView)mSendSecurityView.findViewById(R.id.check_security_send)).setText("重发验证码");
                        mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.orange);
                        switch (mWhatClicked) {
                            case 1:
                                modifyEmail(false);
                                break;
                            case 2:
                                modifyPhone(false);
                                break;
                            case 3:
                                modifyQQ();
                                break;
                            case 4:
                                modifyWeChat();
                                break;
                            case 5:
                                modifySina();
                                break;
                        }
                    } else {
                        // On any other status the whole response object is passed to ToastUtil,
                        // and the dialog stays open for another try.
                        ToastUtil.getInstance().show(jsonObject);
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
     * Blocks a second code request while one is running. It is shared by sendSecurity,
     * sendBindEmail and sendBindPhone, so a send in one dialog also blocks the others until it
     * settles. It is cleared on success, on failure, or at once when no canceller comes back.
     */
    private boolean mSendingFlag = false;

    /**
     * Requests a second-check code sent to the bound email or phone, depending on useEmail. No
     * address is posted, so the choice of address depends only on which endpoint is called.
     */
    private void sendSecurity(boolean useEmail) {
        if (mSendingFlag) {
            return;
        }
        mSendingFlag = true;
        String url;
        if (useEmail) {
            url = "https://www.tripshare.example/setting/sendSecurityCodeEmail";
        } else {
            url = "https://www.tripshare.example/setting/sendSecurityCodeMessage";
        }
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                // The send button is disabled and greyed until the countdown ends. The timer's
                // first tick comes at once and then every 1000 ms. Ticks run on the Timer's own
                // thread, so they only post message 1 to the main-thread handler.
                mSendSecurityView.findViewById(R.id.check_security_send).setClickable(false);
                mSendSecurityView.findViewById(R.id.check_security_send).setBackgroundResource(R.color.sendCheckNumBg);
                // A timer that is still running is not restarted, so the countdown continues from
                // its current value instead of going back to 60.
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

            @Override
            public void onFailure() {
                mSendingFlag = false;
                ToastUtil.getInstance().showNetworkError(mContext);
            }
        }));
        // When wrap yields null, the flag is cleared here instead of waiting for a callback, so
        // later sends are not blocked.
        if (httpCanceler == null) {
            mSendingFlag = false;
        }
    }

    /**
     * Asks the server whether mEmailNumber is free. Status 1 goes on to send a bind code to it,
     * and any other status reports the address as already used.
     */
    private void checkEmail() {
        String url = "https://www.tripshare.example/user/checkEmailUsed";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildEmailParams(mEmailNumber), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        sendBindEmail();
                    } else {
                        ToastUtil.getInstance().show("此邮箱已经被使用");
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
     * Same check for mPhoneNumber. Status 1 leads to sendBindPhone, and any other status reports
     * the number as taken.
     */
    private void checkPhone() {
        String url = "https://www.tripshare.example/user/checkPhoneUsed";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildPhoneParams(mPhoneNumber), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        sendBindPhone();
                    } else {
                        ToastUtil.getInstance().show("此号码已经被使用");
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
     * Sends a bind code to the new address that checkEmail has just found free. It shares the
     * guard and the countdown pattern of sendSecurity, but posts tick message 2 and uses
     * mTimerEmail.
     */
    private void sendBindEmail() {
        if (mSendingFlag) {
            return;
        }
        mSendingFlag = true;
        String url = "https://www.tripshare.example/setting/sendVerifyCodeEmail";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildEmailParams(mEmailNumber), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                mBindEmailView.findViewById(R.id.bind_email_send).setClickable(false);
                mBindEmailView.findViewById(R.id.bind_email_send).setBackgroundResource(R.color.sendCheckNumBg);
                if (mTimerEmail == null) {
                    mTimerEmail = new Timer();
                    mTimerEmail.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendMessage(handler.obtainMessage(2));
                        }
                    }, 0, 1000);
                }
                mSendingFlag = false;
            }

            @Override
            public void onFailure() {
                mSendingFlag = false;
                ToastUtil.getInstance().showNetworkError(mContext);
            }
        }));
        if (httpCanceler == null) {
            mSendingFlag = false;
        }
    }

    /**
     * Phone version of sendBindEmail. It posts mPhoneNumber, ticks with message 3 and uses
     * mTimerPhone.
     */
    private void sendBindPhone() {
        if (mSendingFlag) {
            return;
        }
        mSendingFlag = true;
        String url = "https://www.tripshare.example/setting/sendVerifyCodeMessage";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildPhoneParams(mPhoneNumber), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                mBindPhoneView.findViewById(R.id.bind_phone_send).setClickable(false);
                mBindPhoneView.findViewById(R.id.bind_phone_send).setBackgroundResource(R.color.sendCheckNumBg);
                if (mTimerPhone == null) {
                    mTimerPhone = new Timer();
                    mTimerPhone.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendMessage(handler.obtainMessage(3));
                        }
                    }, 0, 1000);
                }
                mSendingFlag = false;
            }

            @Override
            public void onFailure() {
                mSendingFlag = false;
                ToastUtil.getInstance().showNetworkError(mContext);
            }
        }));
        if (httpCanceler == null) {
            mSendingFlag = false;
        }
    }

    /**
     * Submits the new email with its code. When the status is 1, it hides the dialog, stops the
     * email countdown, resets the shared counter and send button, and refetches the rows. The
     * password test reads the snapshot from before that refetch, so an account whose passwd is "0"
     * is also sent to SetPasswordActivity.
     */
    private void checkEmailCheckNum(String num) {
        String url = "https://www.tripshare.example/setting/updateEmail";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildEmailCodeParams(mEmailNumber, num), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtil.getInstance().show("绑定邮箱成功");
                        mBindEmailDialog.hide();
                        if (mTimerEmail != null){
                            mTimerEmail.cancel();
                            mTimerEmail = null;
                        }
                        mSendAgainTime = 60;
                        mBindEmailView.findViewById(R.id.bind_email_send).setClickable(true);
                        mBindEmailView.findViewById(R.id.bind_email_send).setBackgroundResource(R.color.orange);
                        ((TextView)mBindEmailView.findViewById(R.id.bind_email_send)).setText("重发验证码");
                        // Only basic_info is null-checked here. The refetch below runs whether or
                        // not the password screen is opened.
                        if (mBindData.getData().getBasic_info() != null){
                            if ("0".equals(mBindData.getData().getBasic_info().getPasswd())){
                                Intent intent = new Intent(mContext, SetPasswordActivity.class);
                                startActivity(intent);
                            }
                        }
                        getData();
                    } else {
                        ToastUtil.getInstance().show(jsonObject);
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
     * Phone version of checkEmailCheckNum. The same success steps apply to the phone dialog and
     * mTimerPhone, including the password check and the refetch.
     */
    private void checkPhoneCheckNum(String num) {
        String url = "https://www.tripshare.example/setting/updatePhone";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildPhoneCodeParams(mPhoneNumber, num), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtil.getInstance().show("绑定手机成功");
                        mBindPhoneDialog.hide();
                        if (mTimerPhone != null){
                            mTimerPhone.cancel();
                            mTimerPhone = null;
                        }
                        mSendAgainTime = 60;
                        mBindPhoneView.findViewById(R.id.bind_phone_send).setClickable(true);
                        mBindPhoneView.findViewById(R.id.bind_phone_send).setBackgroundResource(R.color.orange);
                        ((TextView)mBindPhoneView.findViewById(R.id.bind_phone_send)).setText("重发验证码");
                        if (mBindData.getData().getBasic_info() != null){
                            if ("0".equals(mBindData.getData().getBasic_info().getPasswd())){
                                Intent intent = new Intent(mContext, SetPasswordActivity.class);
                                startActivity(intent);
                            }
                        }

                        getData();
                    } else {
                        ToastUtil.getInstance().show(jsonObject);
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
     * Forwards each tick's what value to handleMsg. It holds the activity through a WeakReference
     * so that queued ticks do not keep a finished activity in memory.
     */
    private static class TimeHandler extends Handler {
        WeakReference<BindAccountActivity> mActivity;

        TimeHandler(BindAccountActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindAccountActivity curActivity = mActivity.get();
            curActivity.handleMsg(msg.what);
        }
    }

    //1:二次验证 2:绑定邮箱 3:绑定手机 的倒计时
    private void handleMsg(int msg) {
        // Each tick shows the remaining seconds and then decrements. The tick that finds 0 stops
        // that timer, re-enables the button and sets the counter back to 60. Example: from 60, the
        // immediate first tick shows "60秒后可重发" and leaves 59, and the 61st tick ends the
        // countdown. A tick for a dialog not yet built is ignored.
        if (mSendSecurityDialog != null) {
            if (msg == 1) {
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
        // This countdown decrements the same mSendAgainTime as the others, so ticks from any two
        // running countdowns both lower one shared value.
        if (mBindEmailDialog != null) {
            if (msg == 2) {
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
            if (msg == 3) {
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

    /**
     * The timers are cancelled first so that no new ticks are queued. Then the handler's queue is
     * emptied, so no tick already posted reaches handleMsg after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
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
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Callback handed to ThirdPartyLogin for bind and unbind. Each implementation in this class
     * refetches the account info and then sets the matching bound flag.
     */
    public interface BindSuccess {
        void onSuccess();
    }

    /**
     * Run by checkAuthority after it has updated mAuthority from a parsed reply, so the
     * implementations can read that field right away.
     */
    private interface CheckAuthorityComplete {
        void onComplete();
    }

}
