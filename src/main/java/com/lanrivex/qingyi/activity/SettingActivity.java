/*
 * Settings screen that fetches per-category push options from the server, shows them as toggle
 * switches, edits them in memory as switches flip, and posts them back on leaving. When
 * BaseApp.state is true, onCreate calls getData; on success setToggle sets the switches and only
 * then setToggleListener attaches listeners that write into the shared mOptionsEntity. Back
 * navigation goes through sendOption, which finishes the activity only after the POST succeeds or
 * fails. onDestroy saves the image, do-not-disturb and push flags to BaseApp.mSp and passes a
 * quiet window to the push SDK. The password entry first checks account binding in
 * checkIfBindPhoneOrEmail.
 */
package com.lanrivex.qingyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.j;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.BindData;
import com.lanrivex.qingyi.bean.PushOptionData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bm;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.t;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zcw.togglebutton.ToggleButton;

public class SettingActivity extends BaseWithAbActivity implements View.OnClickListener{

    /**
     * Only mHaveImage and mNotPush are not stored in mOptionsEntity; they change local flags,
     * which onDestroy saves.
     */
    private ToggleButton mHaveImage;
    private ToggleButton mCommentMe;
    private ToggleButton mCommentOther;
    private ToggleButton mAtMe;
    private ToggleButton mAtOther;
    private ToggleButton mLetterMe;
    private ToggleButton mLetterFans;
    private ToggleButton mLetterOther;

    private ToggleButton mNewFansMe;
    private ToggleButton mNewFansOther;
    private ToggleButton mNotDisturb;
    private ToggleButton mNotPush;

    /**
     * Filled by setToggle with the start and end time from the server's push options.
     */
    private TextView mNotDisturbTime;
    /**
     * Hidden in initView when BaseApp.state is false, so the push switches inside it stay out of
     * sight when no options are fetched.
     */
    private LinearLayout mLoggedLayout;

    /**
     * The initial true never takes effect: initData replaces it with the stored "isHaveImage"
     * value, which falls back to false when the key is absent.
     */
    boolean mHaveImageFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView(this, "设置");
        // initData must run before initView, because initView sets the image switch from
        // mHaveImageFlag.
        initData();
        initView();
        // getData runs after initView because its callback uses the view fields found there; when
        // BaseApp.state is false it is skipped and mOptionsEntity stays null.
        if (BaseApp.state)
            getData();
    }

    private void initData() {
        mHaveImageFlag = BaseApp.mSp.getBoolean("isHaveImage",false);
    }

    private void initView() {
        mLoggedLayout = (LinearLayout) findViewById(R.id.setting_loged_layout);
        mHaveImage = (ToggleButton)findViewById(R.id.setting_ifImage);
        mCommentMe = (ToggleButton)findViewById(R.id.push_set_comment_me);
        mCommentOther = (ToggleButton)findViewById(R.id.push_set_comment_other);
        mAtMe = (ToggleButton)findViewById(R.id.push_set_at_me);
        mAtOther = (ToggleButton)findViewById(R.id.push_set_at_other);
        mLetterMe = (ToggleButton)findViewById(R.id.push_set_letter_me);
        mLetterFans = (ToggleButton)findViewById(R.id.push_set_letter_fans);
        mLetterOther = (ToggleButton)findViewById(R.id.push_set_letter_other);
        mNewFansMe = (ToggleButton)findViewById(R.id.push_set_newFans_me);
        mNewFansOther = (ToggleButton)findViewById(R.id.push_set_newFans_other);
        mNotDisturb = (ToggleButton)findViewById(R.id.setting_not_disturb);
        mNotDisturbTime = (TextView)findViewById(R.id.notDisturbTime);
        mNotPush = (ToggleButton)findViewById(R.id.push_set_push);



        if (!BaseApp.state)
            mLoggedLayout.setVisibility(View.GONE);

        if (mHaveImageFlag)
            mHaveImage.setToggleOn();
        else
            mHaveImage.setToggleOff();

        // With no else branch, a false flag leaves the switch in whatever state the layout gave
        // it; a later setToggle call overrides it from the server value either way.
        if (BaseApp.ifNotDisturb)
            mNotDisturb.setToggleOn();

        // The push switch is inverted against its flag: a stored ifNotPush of true shows the
        // switch off, and the listener below writes the inverse back.
        if (BaseApp.ifNotPush)
            mNotPush.setToggleOff();
        else
            mNotPush.setToggleOn();

        // Attached at once, unlike the push switches, because it only touches a local flag that
        // onDestroy saves.
        mHaveImage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mHaveImageFlag = b;
            }
        });

        findViewById(R.id.setting_editPassword).setOnClickListener(this);
        findViewById(R.id.setting_bindAccount).setOnClickListener(this);
        findViewById(R.id.setting_comment).setOnClickListener(this);
        findViewById(R.id.setting_at).setOnClickListener(this);
        findViewById(R.id.setting_inbox).setOnClickListener(this);
        findViewById(R.id.setting_newFans).setOnClickListener(this);
        findViewById(R.id.setting_push_head).setOnClickListener(this);
    }

    /**
     * Null until getData parses a response; setToggle, every push-switch listener and sendOption
     * share it, and sendOption skips the POST while it is null.
     */
    PushOptionData.DataEntity.OptionsEntity mOptionsEntity;

    /**
     * Called only after mOptionsEntity is assigned and setToggle has set every switch, so no
     * listener can see a null entity and the initial state changes happen before any listener
     * exists. Each listener stores 1 for on and 0 for off in its group field, e.g. turning
     * mLetterFans off sets inbox.my_fans to 0.
     */
    final void setToggleListener() {
        mCommentMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getComment().setMy_follow(on? 1 : 0);
            }
        });

        mCommentOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getComment().setOthers(on? 1 : 0);
            }
        });

        mAtMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getAt_me().setMy_follow(on? 1 : 0);
            }
        });

        mAtOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getAt_me().setOthers(on? 1 : 0);
            }
        });

        mLetterMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getInbox().setMy_follow(on? 1 : 0);
            }
        });

        mLetterFans.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getInbox().setMy_fans(on? 1 : 0);
            }
        });

        mLetterOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getInbox().setOthers(on? 1 : 0);
            }
        });

        mNewFansMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getNew_fans().setMy_follow(on? 1 : 0);
            }
        });

        mNewFansOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mOptionsEntity.getNew_fans().setOthers(on? 1 : 0);
            }
        });

        mNotDisturb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Writes the server field push.on and BaseApp.ifNotDisturb; onDestroy reads the
                // latter to pick the quiet window.
                mOptionsEntity.getPush().setOn(on? 1 : 0);
                BaseApp.ifNotDisturb = on;
            }
        });

        mNotPush.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Kept only in BaseApp.ifNotPush, not in mOptionsEntity, so sendOption never sends
                // it to the server.
                BaseApp.ifNotPush = !on;
            }
        });
    }


    private void getData() {
        // The response is parsed twice: the outer PushOptionData carries data.options as a JSON
        // string, and that string is parsed again into OptionsEntity.
        httpHandler = httpUtils.send(mContext, HttpRequest.HttpMethod.GET, c.av, new RequestCallBack() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    PushOptionData object = JSONObject.parseObject(result, PushOptionData.class);
                    final String options = object.getData().getOptions();
                    mOptionsEntity = JSONObject.parseObject(options,
                            PushOptionData.DataEntity.OptionsEntity.class);
                    setToggle(mOptionsEntity);
                    setToggleListener();
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failure leaves mOptionsEntity null, so a later back press finishes
                // without posting.
                cb.a().a(mContext);
            }
        });
    }

    /**
     * A switch turns on only when its field equals exactly 1; any other value, such as 0 or 2,
     * turns it off. Every group getter (comment, at_me, inbox, new_fans, push) must return
     * non-null or the call throws. The parameter shadows the field but is the same object getData
     * just assigned.
     */
    final void setToggle(PushOptionData.DataEntity.OptionsEntity mOptionsEntity) {
        if (mOptionsEntity.getComment().getMy_follow() == 1)
            mCommentMe.setToggleOn();
        else
            mCommentMe.setToggleOff();
        if (mOptionsEntity.getComment().getOthers() == 1)
            mCommentOther.setToggleOn();
        else
            mCommentOther.setToggleOff();
        if (mOptionsEntity.getAt_me().getMy_follow() == 1)
            mAtMe.setToggleOn();
        else
            mAtMe.setToggleOff();
        if (mOptionsEntity.getAt_me().getOthers() == 1)
            mAtOther.setToggleOn();
        else
            mAtOther.setToggleOff();

        if (mOptionsEntity.getInbox().getMy_follow() == 1)
            mLetterMe.setToggleOn();
        else
            mLetterMe.setToggleOff();

        if (mOptionsEntity.getInbox().getMy_fans() == 1)
            mLetterFans.setToggleOn();
        else
            mLetterFans.setToggleOff();

        if (mOptionsEntity.getInbox().getOthers() == 1)
            mLetterOther.setToggleOn();
        else
            mLetterOther.setToggleOff();

        if (mOptionsEntity.getNew_fans().getMy_follow() == 1)
            mNewFansMe.setToggleOn();
        else
            mNewFansMe.setToggleOff();

        if (mOptionsEntity.getNew_fans().getOthers() == 1)
            mNewFansOther.setToggleOn();
        else
            mNewFansOther.setToggleOff();

        // The server's push.on replaces the ifNotDisturb value that was read from storage, so the
        // server value is what onDestroy saves.
        if (mOptionsEntity.getPush().getOn() == 1) {
            BaseApp.ifNotDisturb = true;
            mNotDisturb.setToggleOn();
        }
        else {
            BaseApp.ifNotDisturb = false;
            mNotDisturb.setToggleOff();
        }

        // The times are concatenated unchanged, e.g. start_time "23:00" and end_time "07:00"
        // produce "北京时间 23:00-07:00 不提醒".
        mNotDisturbTime.setText("北京时间 "+mOptionsEntity.getPush().getStart_time() +
                "-"+mOptionsEntity.getPush().getEnd_time() + " 不提醒");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow and onBackPressed share the same logic: when BaseApp.state is true,
            // sendOption decides when to finish, otherwise the activity finishes at once.
            case R.id.common_ab_back:
                if (BaseApp.state)
                    sendOption();
                else
                    finish();
                break;
            case R.id.setting_editPassword:
                checkIfBindPhoneOrEmail();
                break;
            case R.id.setting_bindAccount:
                startActivity(new Intent(SettingActivity.this, BindAccountActivity.class));
                break;
            // Each section header toggles its child rows: when they are GONE they become visible
            // with arrow_down; any other visibility, including INVISIBLE, makes them GONE with
            // arrow_right.
            case R.id.setting_comment:
                if (findViewById(R.id.setting_comment_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_comment_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_comment_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_comment_indicator))
                            .setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_comment_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_comment_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_comment_indicator))
                            .setImageResource(R.mipmap.arrow_right);
                }

                break;
            case R.id.setting_at:
                if (findViewById(R.id.setting_at_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_at_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_at_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_at_indicator))
                            .setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_at_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_at_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_at_indicator))
                            .setImageResource(R.mipmap.arrow_right);
                }
                break;
            // The inbox section has three child rows (me, fans, other); the other sections have
            // two.
            case R.id.setting_inbox:
                if (findViewById(R.id.setting_inbox_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_inbox_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_inbox_fans).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_inbox_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_inbox_indicator))
                            .setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_inbox_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_inbox_fans).setVisibility(View.GONE);
                    findViewById(R.id.setting_inbox_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_inbox_indicator))
                            .setImageResource(R.mipmap.arrow_right);
                }
                break;
            case R.id.setting_newFans:
                if (findViewById(R.id.setting_newFans_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_newFans_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_newFans_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_newFans_indicator))
                            .setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_newFans_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_newFans_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_newFans_indicator))
                            .setImageResource(R.mipmap.arrow_right);
                }
                break;
            // The push header also shows or hides the separator setting_line together with
            // setting_push_layout.
            case R.id.setting_push_head:
                if (findViewById(R.id.setting_push_layout).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_push_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_line).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_push_indicator))
                            .setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_push_layout).setVisibility(View.GONE);
                    findViewById(R.id.setting_line).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_push_indicator))
                            .setImageResource(R.mipmap.arrow_right);
                }
                break;
        }
    }


    /**
     * Fetches binding info from c.ab before allowing a password change. Unlike getData, this
     * request is sent without mContext.
     */
    private void checkIfBindPhoneOrEmail() {
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, c.ab, new RequestCallBack() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    BindData bindData = JSONObject.parseObject(result,
                                    BindData.class);
                    // Status is compared as the string "1"; a null status throws here and is
                    // handled by the catch below.
                    if (bindData.getStatus().equals("1")) {
                        // TextUtils.isEmpty treats null and "" the same, so the dialog appears
                        // only when both email and phone are null or empty.
                        if (TextUtils.isEmpty(bindData.getData().getBasic_info().getEmail())
                                && TextUtils.isEmpty(bindData.getData().getBasic_info().getPhone())) {
                            //编辑框点击了就弹出提示没有绑定邮箱或手机，

                            t mTip = new t(mContext);
                            // The j returned by mTip.a() is held in a final local so both button
                            // callbacks can cancel the same dialog.
                            final j dialog = mTip.a();
                            mTip.a(getString(R.string.not_bind_tips), new t.b() {
                                @Override
                                public void sureClicked() {
                                    dialog.cancel();
                                    // The "openFrom" extra tells BindPhoneActivity that the flow
                                    // began from a password change.
                                    Intent intent = new Intent(mContext,BindPhoneActivity.class);
                                    intent.putExtra("openFrom","modifyPassword");
                                    startActivity(intent);
                                }
                            }, new t.a_2() {
                                @Override
                                public void cancelClicked() {
                                    dialog.cancel();
                                }
                            });
                        } else {
                            //已经绑定就跳转到编辑框
                            Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                            // The passwd value from basic_info is passed through as the
                            // "ifHavePass" extra.
                            intent.putExtra("ifHavePass",bindData.getData().getBasic_info().getPasswd());
                            startActivity(intent);
                        }
                    } else {
                        cb.a().a(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                cb.a().a(mContext);
            }
        });
    }

    /**
     * Posts the edited options and finishes the activity on every outcome: success, bad status,
     * parse error, network failure, missing handler or null entity.
     */
    private void sendOption() {
        if (mOptionsEntity != null) {
            // Serializes the current entity, including every switch edit recorded by the
            // listeners.
            String optionJson = JSONArray.toJSONString(mOptionsEntity);
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, c.aw,
                    bm.i(optionJson), new RequestCallBack() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
                    String result = responseInfo.result.toString();
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        // A status other than 1 still finishes after the cb call, so the edits are
                        // not retried.
                        if (jsonObject.getInt("status") != 1)
                            cb.a().a(mContext);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cb.a().a(mContext);
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    cb.a().a(mContext);
                    finish();
                }
            });
            // If send returned no handler, no callback will run to finish the activity, so the cb
            // call and finish happen here.
            if (httpHandler == null) {
                cb.a().a(mContext);
                finish();
            }
        } else {
            // A null entity means the fetch failed, threw before assignment or never ran, so there
            // is nothing to post.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The image flag is saved whatever BaseApp.state is; the push flags below are saved only
        // when it is true.
        BaseApp.mSp.edit().putBoolean("isHaveImage",mHaveImageFlag).commit();
        if (BaseApp.state) {
            BaseApp.mSp.edit().putBoolean("ifNotDisturb",BaseApp.ifNotDisturb).commit();
            BaseApp.mSp.edit().putBoolean("ifNotPush",BaseApp.ifNotPush).commit();
            // The quiet window is fixed here and does not use the server's start_time or end_time:
            // Xiaomi devices get MiPushClient.a with 5, 30, 23, 30, and other devices get
            // PushManager.setNoDisturbMode with start 23:30 and end 5:30.
            if (BaseApp.ifNotDisturb) {
                if (BaseApp.ifXiaoMi) {
                    MiPushClient.a(BaseApp.mContext,5, 30, 23, 30, null);
                } else {
                    PushManager.setNoDisturbMode(BaseApp.mContext,23, 30, 5, 30);
                }
            } else {
                // When not-disturb is off, MiPushClient.a gets 0, 0, 23, 59 and setNoDisturbMode
                // gets all zeros.
                if (BaseApp.ifXiaoMi) {
                    MiPushClient.a(BaseApp.mContext,0, 0, 23, 59, null);
                } else {
                    PushManager.setNoDisturbMode(BaseApp.mContext,0, 0, 0, 0);
                }
            }
        }
        // A false flag resumes the shared ImageLoader and a true flag pauses it. The singleton
        // outlives this activity, so the effect carries over to every later screen.
        if (!mHaveImageFlag)
            ImageLoader.getInstance().resume();
        else
            ImageLoader.getInstance().pause();
        super.onDestroy();
    }

    /**
     * Routes the system back key through the same logic as the action bar back arrow, so the
     * activity closes only after sendOption completes.
     */
    @Override
    public void onBackPressed() {
        if (BaseApp.state)
            sendOption();
        else
            finish();
    }
}
