/*
 * Shows the user's wallet balance and withdrawable amount, both received from the server in
 * hundredths of a yuan and displayed in yuan, together with the real-name certification state, and
 * runs a chain of checks before sending a withdrawal request. onCreate starts two independent
 * requests: the wallet request fills mWithDraw and mBindWxPayStatus, builds the custom-amount
 * dialog and sets getWalletSuccess, and the certification request fills authStatus. A withdraw tap
 * runs through WeChat binding, certification, a minimum amount, a once-per-24-hours check and then
 * a full or custom-amount request. On success the request time is stored in BaseApp.mStateSp so
 * the next attempt can be refused.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.logAndSign.AgreementActivity;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.app.ThirdPartyLogin;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 钱包
 */

public class WalletActivity extends BaseGestureAbActivity implements View.OnClickListener {

    /**
     * Preference key in BaseApp.mStateSp holding the millisecond timestamp of the last successful
     * withdrawal request; checkTodayApplySuccess reads it and applyMoney writes it.
     */
    private static final String LAST_WITHDRAW_REQ_TIME = "last_withdraw_req_time";
    /**
     * These four values are compared directly with the server's name_cert_status field, so they
     * must keep matching the server's numbering.
     */
    public static final int AUTH_NOT = 0;
    public static final int AUTH_DOING = 1;
    public static final int AUTH_SUCCESS = 2;
    public static final int AUTH_FAIL = 3;

    private TextView mBalanceTv, mActualMoneyTv, mExtractTv, mAuthTv;
    private int mBindWxPayStatus;//绑定状态
    /**
     * Stored in hundredths of a yuan, the raw wxpay_withdraw value; it is divided by 100.0 only
     * for display and comparisons in yuan, and sent unchanged by the full-amount withdrawal.
     */
    private int mWithDraw;//可提现金额

    /**
     * Stays AUTH_NOT until getAuthStatus succeeds, so a withdraw tap before then is treated as
     * uncertified.
     */
    private int authStatus = AUTH_NOT;//认证状态
    private TextView mNoteTv1, mNoteTv2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Two fixed decimals, so a value of 1234 hundredths shows as 12.34 and 200 as 2.00.
        df = new DecimalFormat("0.00");
        initView(this, "行者钱包");
        initView();
        // Listeners are attached before the requests start, but the withdraw button does nothing
        // until getWalletSuccess becomes true.
        setView();
        getWalletDetail();
        getAuthStatus();//获取认证状态
    }

    private void initView() {
        mBalanceTv = (TextView) findViewById(R.id.wallet_balance);
        mActualMoneyTv = (TextView) findViewById(R.id.wallet_balance_actual_balance);
        mAuthTv = (TextView) findViewById(R.id.wallet_attestation);
        mExtractTv = (TextView) findViewById(R.id.wallet_extract);
        mNoteTv1 = (TextView) findViewById(R.id.wallet_pay_note);
        mNoteTv2 = (TextView) findViewById(R.id.wallet_question_note);

    }

    private void setView() {
        mAuthTv.setOnClickListener(this);
        mExtractTv.setOnClickListener(this);
        setClickableNote();
    }

    /**
     * 可点击注释
     */
    private void setClickableNote() {
        // Both notes use the same pattern: the whole string becomes one clickable, link-coloured
        // span with no underline, and the OPEN_FOR extra tells AgreementActivity which text to
        // show.
        CharSequence temp = getString(R.string.reward_agreement);
        SpannableString clickString = new SpannableString(temp);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Taps made while mMoveState is set are ignored, as in onClick.
                if (!mMoveState) {
                    Intent in = new Intent(mContext, AgreementActivity.class);
                    in.putExtra(AgreementActivity.OPEN_FOR, "forPay");
                    startActivity(in);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        clickString.setSpan(span, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.linkBlue));
        clickString.setSpan(colorSpan, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNoteTv1.setText(clickString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, so
        // the note would not open anything.
        mNoteTv1.setMovementMethod(LinkMovementMethod.getInstance());
        temp = getString(R.string.question_agreement);
        clickString = new SpannableString(temp);
        span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!mMoveState) {
                    Intent in = new Intent(mContext, AgreementActivity.class);
                    in.putExtra(AgreementActivity.OPEN_FOR, "forQuestion");
                    startActivity(in);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        clickString.setSpan(span, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.linkBlue));
        clickString.setSpan(colorSpan, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNoteTv2.setText(clickString);
        mNoteTv2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private DecimalFormat df;

    private void getWalletDetail() {
        String api = "https://www.travel-app.example/trade/getWalletDetail";
        // The wallet request and the certification request both assign httpCanceler, so only the
        // most recent wrapper is kept in that field.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(api, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // handleLoginExpired returning true ends processing here, so no field or view is
                // updated for that response.
                if (LoginExpiredChecker.handleLoginExpired(response)) return;
                try {
                    String data = new JSONObject(response).getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    // The balance arrives as an integer in hundredths of a yuan; for example, 1234
                    // becomes 12.34 and is shown as 12.34元.
                    double balance = jsonObject.getInt("wxpay_balance") / 100.0;
                    mWithDraw = jsonObject.getInt("wxpay_withdraw");//提现部分
                    mBalanceTv.setText(df.format(balance) + "元");
                    double withDraw = mWithDraw / 100.0;
                    mActualMoneyTv.setText(df.format(withDraw) + "元");
                    mBindWxPayStatus = jsonObject.getInt("is_bind_wxpay");
                    // The custom-amount dialog is built only after mWithDraw is known, because its
                    // hint shows the upper bound; each successful refresh builds it again with the
                    // new amount.
                    initMoneyDialog();
                    // This flag is set last, so a parse failure on any earlier field leaves the
                    // withdraw button inactive.
                    getWalletSuccess = true;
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

    private boolean getWalletSuccess = false;

    private void getAuthStatus() {
        String api = "https://www.travel-app.example/user/getUserCert";
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(api, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) return;
                try {
                    String data = new JSONObject(response).getString("data");
                    // The certification object is read from the cert field nested inside data; any
                    // missing level throws and shows the error toast.
                    String cert = new JSONObject(data).getString("cert");
                    JSONObject jsonObject = new JSONObject(cert);
                    authStatus = jsonObject.getInt("name_cert_status");
                    // A value outside the four known states changes neither the button nor its
                    // text.
                    if (authStatus == AUTH_NOT) {
                        //未认证
                        mAuthTv.setEnabled(true);
                    } else if (authStatus == AUTH_DOING) {
                        //认证中
                        mAuthTv.setEnabled(false);
                        mAuthTv.setText("认证审核中");
                    } else if (authStatus == AUTH_SUCCESS) {
                        //认证成功
                        mAuthTv.setEnabled(false);
                        mAuthTv.setText("已实名认证");
                    } else if (authStatus == AUTH_FAIL) {
                        //认证失败
                        mAuthTv.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.wallet_attestation:
                if (!mMoveState) {
                    startActivity(new Intent(mContext, AuthActivity.class));
                }
                break;
            case R.id.wallet_extract://提现
                // getWalletSuccess guarantees that mChooseMoneyDialog and mWithDraw were set
                // before any step of the withdrawal chain uses them.
                if (!mMoveState && getWalletSuccess) {
                    // A value of 1 means WeChat is already bound, so checks go straight to
                    // certification; 0 offers binding first; any other value does nothing.
                    if (mBindWxPayStatus == 1) {
                        checkAuthStatus(false);
                    } else if (mBindWxPayStatus == 0) {
                        showBindWeChatDialog();
                    }
                }
                break;
        }
    }

    @Override
    public void onEvent(String event) {
        switch (event) {
            case "auth_submit":
                //用户提交认证
                getAuthStatus();
                break;
            case "refresh":
                // A refresh reloads both the wallet and the certification only while
                // BaseApp.status is true; an auth_submit event reloads only the certification.
                if (BaseApp.status) {
                    getWalletDetail();
                    getAuthStatus();
                }
                break;
        }
    }

    private void showBindWeChatDialog() {
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonText("关联", "取消");
        dialog.showDialog("行者目前只支持提现至微信钱包。请关联你的微信钱包。",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog d) {
                        d.cancel();
                        if (BaseApp.mWeChatPay.isWXAppInstalled()) {
                            // After a successful bind the local flag is set to 1 without
                            // refetching the wallet, and the chain continues with justBind true so
                            // the next dialog starts by confirming the binding.
                            ThirdPartyLogin.bindWeChat(WalletActivity.this, new BindAccountActivity.BindSuccess() {
                                @Override
                                public void onSuccess() {
                                    mBindWxPayStatus = 1;
                                    checkAuthStatus(true);
                                }
                            }, true);//绑定微信
                        } else {
                            ToastUtil.getInstance().show("你还没有安装微信，不能完成绑定！", true);
                        }
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog d) {
                        d.cancel();
                    }
                });
    }

    //根据认证结果判断可不可以提现
    private void checkAuthStatus(boolean justBind) {
        // Every message built below gets the binding-success prefix when justBind is true, so a
        // fresh bind and the next instruction appear in one dialog.
        String attention;
        switch (authStatus) {
            case AUTH_NOT:
                //未认证
                attention = (justBind ? "成功关联微信钱包。" : "") + "您尚未实名认证，现在去实名认证吗？";
                showAuthDialog(attention);
                break;
            case AUTH_DOING:
                //认证中
                showAuthDoingDialog(justBind);
                break;
            case AUTH_SUCCESS:
                //认证成功
                checkWithDrawMoney(justBind);
                break;
            case AUTH_FAIL:
                //认证失败
                attention = (justBind ? "成功关联微信钱包。" : "") + "您之前实名认证失败，现在去重新实名认证吗？";
                showAuthDialog(attention);
                break;
        }
    }

    private void showAuthDialog(String string) {
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonText("现在认证", "取消");
        dialog.showDialog(string, new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog d) {
                d.cancel();
                Intent in = new Intent(mContext, AuthActivity.class);
                startActivity(in);
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog d) {
                d.cancel();
            }
        });
    }

    private void showAuthDoingDialog(boolean justBind) {
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setSingleButton();
        dialog.setButtonText("我知道了", "");
        dialog.showDialog((justBind ? "成功关联微信钱包。" : "") +
                        "您的实名认证资料正在审核，行者将在1-2个工作日内审核完毕，并私信通知你。" +
                        "审核完毕就可以提现了。",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog d) {
                        d.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog d) {
                        d.cancel();
                    }
                });
    }

    private void checkWithDrawMoney(boolean justBind) {
        // Both sides are in hundredths of a yuan; with the limit of 200, a withdrawable 150 (1.50
        // yuan) is refused and 200 goes on to the daily check.
        if (mWithDraw < mWithDrawLimit) {
            AttentionDialog dialog = new AttentionDialog(mContext);
            dialog.setSingleButton();
            dialog.setButtonText("我知道了", "");
            dialog.showDialog((justBind ? "成功关联微信钱包。" : "") +
                            "当日可提现金额低于2元，暂时不能提现。",
                    new AttentionDialog.RightClickListener() {
                        @Override
                        public void rightClicked(AlertDialog d) {
                            d.cancel();
                        }
                    }, new AttentionDialog.LeftClickListener() {
                        @Override
                        public void leftClicked(AlertDialog d) {
                            d.cancel();
                        }
                    });
        } else {
            checkTodayApplySuccess(justBind);
        }
    }

    //判断今的天请求是否成功
    private void checkTodayApplySuccess(boolean justBind) {
        // The default of 0 means a user who has never withdrawn always passes the time check.
        long lastApplyTime = BaseApp.mStateSp.getLong(LAST_WITHDRAW_REQ_TIME, 0L);
        // Checks a rolling window of 86,400,000 ms, not a calendar day; because of abs, a stored
        // time later than the current clock also blocks until it is more than 24 hours away.
        if (Math.abs(lastApplyTime - System.currentTimeMillis()) > 24 * 60 * 60 * 1000) {
            ifApplyAll(justBind);
        } else {
            AttentionDialog dialog = new AttentionDialog(mContext);
            dialog.setSingleButton();
            dialog.setButtonText("我知道了", "");
            dialog.showDialog((justBind ? "成功关联微信钱包。" : "") +
                            "你今日已经提现过一次了，请明日再试。",
                    new AttentionDialog.RightClickListener() {
                        @Override
                        public void rightClicked(AlertDialog d) {
                            d.cancel();
                        }
                    }, new AttentionDialog.LeftClickListener() {
                        @Override
                        public void leftClicked(AlertDialog d) {
                            d.cancel();
                        }
                    });
        }
    }

    //先判断全部还是自定义提现
    private void ifApplyAll(boolean justBind) {
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonText("全部提取", "自选金额");
        dialog.showDialog((justBind ? "成功关联微信钱包。" : "") +
                        "是否全部提取？",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog d) {
                        d.cancel();
                        // Withdraws the whole of mWithDraw, sent in hundredths of a yuan as the
                        // server returned it.
                        applyMoney(String.valueOf(mWithDraw));
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog d) {
                        d.cancel();
                        // The dialog is built once per wallet load and reused, so this guard
                        // avoids calling show() on it again while it is already visible.
                        if (!mChooseMoneyDialog.isShowing()) {
                            mChooseMoneyDialog.show();
                            Window window = mChooseMoneyDialog.getWindow();
                            if (window != null) {
                                WindowManager.LayoutParams lp = window.getAttributes();
                                // The width is changed after show() to 70% of BaseApp.screenWidth;
                                // for example, 1080 becomes 756.
                                lp.width = (int) (BaseApp.screenWidth * 0.7);
                                window.setAttributes(lp);
                            }
                        }
                    }
                });
    }

    /**
     * Minimum withdrawal in hundredths of a yuan (2 yuan); the check in checkWithDrawMoney and the
     * dialog hint and input check all use it.
     */
    private int mWithDrawLimit = 200;
    private AlertDialog mChooseMoneyDialog;
    private EditText mDialogEt;

    private void initMoneyDialog() {
        View view = getLayoutInflater().inflate(R.layout.wechat_pay_choose_money_dialog, null);
        mChooseMoneyDialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog)
                .setView(view).setCancelable(false).create();
        TextView titleTv = (TextView) view.findViewById(R.id.choose_money_title);
        titleTv.setText("输入提现金额");
        mDialogEt = (EditText) view.findViewById(R.id.choose_money_input);
        // With mWithDraw at 1550 the hint reads the range 2.00 - 15.50元.
        mDialogEt.setHint("可提现" + df.format(mWithDrawLimit / 100.0)
                + " - " + df.format(mWithDraw / 100.0) + "元");
        final TextView sureTv = (TextView) view.findViewById(R.id.choose_money_sure);
        mDialogEt.addTextChangedListener(new AfterTextWatcher(mDialogEt,
                new AfterTextWatcher.AfterChangeListener() {
                    @Override
                    public void afterChanged(String string) {
                        // Empty input greys out the confirm button and disables it.
                        if (TextUtils.isEmpty(string)) {
                            sureTv.setTextColor(getResources().
                                    getColor(R.color.timeColor));
                            sureTv.setClickable(false);
                        } else {
                            try {
                                // Input Double.valueOf cannot parse, such as ".", throws here and
                                // is caught, leaving the button as it was after the previous
                                // change.
                                double moneyNeeded = Double.valueOf(string);
                                // Both bounds are inclusive and in yuan: 200 / 100 is exactly 2,
                                // and the upper bound is mWithDraw / 100.0, so with mWithDraw 1550
                                // any input from 2 to 15.5 enables the button.
                                if (moneyNeeded >= mWithDrawLimit / 100 &&
                                        moneyNeeded <= mWithDraw / 100.0) {
                                    sureTv.setTextColor(getResources().
                                            getColor(R.color.myGreen));
                                    sureTv.setClickable(true);
                                } else {
                                    sureTv.setTextColor(getResources().
                                            getColor(R.color.timeColor));
                                    sureTv.setClickable(false);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));
        view.findViewById(R.id.choose_money_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mChooseMoneyDialog.cancel();
                    }
                });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the yuan input into hundredths of a yuan: extra decimals are cut off, not
                // rounded, so 3.456 becomes 3.45, and Math.rint then absorbs floating-point error,
                // so 3.45 * 100 gives 345.
                String inputStr = mDialogEt.getText().toString().trim();
                //最多保留两位小数，再换算成分
                if (inputStr.contains(".") &&
                        inputStr.substring(inputStr.indexOf(".") + 1,
                                inputStr.length()).length() > 2) {
                    // indexOf(".") + 3 keeps the point and two digits, which exist because more
                    // than two follow the point.
                    inputStr = inputStr.substring(0, (inputStr.indexOf(".") + 3));
                }
                String temp = String.valueOf((int) Math.rint((Double.valueOf(inputStr) * 100)));
                applyMoney(temp);
                // The field is cleared before cancel so the reused dialog opens empty next time,
                // and the text watcher then disables the button again.
                mDialogEt.setText("");
                mChooseMoneyDialog.cancel();
            }
        });
        // The button starts disabled, since the input is empty until the user types.
        sureTv.setClickable(false);
    }

    //申请提现
    private void applyMoney(String money) {
        String api = "https://www.travel-app.example/trade/withdraw";
        // money is in hundredths of a yuan as a decimal string; the second parameter is always
        // "1".
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(api,
                HttpParams.buildWithdrawParams(money, String.valueOf(1)),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status 1 counts as success; other replies show the server's
                            // message and leave the stored time unchanged, so the user can retry
                            // the same day.
                            if (jsonObject.getInt("status") == 1) {
                                // Recording the time here makes checkTodayApplySuccess refuse
                                // further requests for the next 24 hours.
                                BaseApp.mStateSp.edit()
                                        .putLong(LAST_WITHDRAW_REQ_TIME, System.currentTimeMillis())
                                        .apply();//更新时间
                                showApplySuccessDialog();
                            } else {
                                // showMessage receives the whole reply object, so it is what reads
                                // any message text from it.
                                ToastUtil.getInstance().showMessage(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A network failure neither records the time nor shows the success dialog,
                        // so the withdrawal can be tried again at once.
                        ToastUtil.getInstance().showError(mContext);
                    }
                }));
    }

    private void showApplySuccessDialog() {
        // A single-button confirmation; it does not reload the wallet, so the amounts shown stay
        // as they were until a refresh event.
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setSingleButton();
        dialog.setButtonText("我知道了", "");
        dialog.showDialog("行者将在1-2个工作日内，将金额提现至你的微信钱包。",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog d) {
                        d.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog d) {
                        d.cancel();
                    }
                });
    }
}
