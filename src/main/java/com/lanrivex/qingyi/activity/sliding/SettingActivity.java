/*
 * Shows a settings screen with local preferences and, when BaseApp.status is true, server-held
 * notification options. onCreate reads the stored image flag, binds views, sets the local toggles
 * and then fetches the options; the response is parsed into mOptionsEntity, which first drives
 * setToggle and only then gets toggle listeners that edit it in place. Leaving through the
 * common_ab_back click or the back key while BaseApp.status is true posts the edited
 * mOptionsEntity as JSON and finishes once the request settles; otherwise the screen just
 * finishes. onDestroy persists the flags to BaseApp.mStateSp, sets a quiet-hours window through
 * MiPushClient or PushManager, and sets the ImageLoader network download policy.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.loginAndSign.BindPhoneActivity;
import com.lanrivex.qingyi.bean.other.BindData;
import com.lanrivex.qingyi.bean.other.PushOptionData;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zcw.togglebutton.ToggleButton;

/**
 * Settings screen that is also its own click listener for every expandable header and navigation
 * row, so onClick dispatches on view id. Push option edits are kept only in memory in
 * mOptionsEntity until sendOption posts them on exit.
 */
public class SettingActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Container for the account and push sections; it is hidden in initView when BaseApp.status is
     * false, and getData is then never called.
     */
    private LinearLayout mLoggedLayout;
    /**
     * Each push toggle other than mNotPush maps to one 0/1 field of a sub-entity of
     * mOptionsEntity, for example mLetterFans to inbox.my_fans. mNotDisturb and mNotPush also
     * drive the BaseApp statics.
     */
    private ToggleButton mHaveImage, mPraiseMe, mPraiseOther, mCommentMe,
        mCommentOther, mAtMe, mAtOther, mLetterMe, mLetterFans,
        mLetterOther, mNewFansMe, mNewFansOther, mNotDisturb, mNotPush;
    /**
     * Shows the quiet-hours range from the server's push entity; it keeps its layout text when the
     * response has no push entity.
     */
    private TextView mNotDisturbTime;
    /**
     * The initializer value is always overwritten by initData before any view reads it, so the
     * effective default when nothing is stored is false.
     */
    private boolean mHaveImageFlag = true;
    /**
     * Null until a getData response parses. sendOption treats null as "nothing to save" and just
     * finishes, so a failed load never posts defaults.
     */
    private PushOptionData.DataEntity.OptionsEntity mOptionsEntity;

    /**
     * Order matters: initData must run before initView, because initView reads mHaveImageFlag to
     * set mHaveImage. getData runs last because its callback writes to toggles that initView
     * binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView(this, "设置");
        initData();
        initView();
        if (BaseApp.status) {
            getData();
        }
    }

    /* 初始化数据 */
    private void initData() {
        // Reads the persisted image flag; onDestroy writes the same "isHaveImage" key back, so the
        // value survives between visits.
        mHaveImageFlag = BaseApp.mStateSp.getBoolean("isHaveImage", false);
    }

    /* 初始化视图 */
    private void initView() {
        // The lookups below must finish before getData's callback runs, since setToggle and
        // setToggleListener dereference these fields without null checks.
        mLoggedLayout = (LinearLayout) findViewById(R.id.setting_loged_layout);
        mHaveImage = (ToggleButton) findViewById(R.id.setting_ifImage);
        mPraiseMe = (ToggleButton) findViewById(R.id.push_set_praise_me);
        mPraiseOther = (ToggleButton) findViewById(R.id.push_set_praise_other);
        mCommentMe = (ToggleButton) findViewById(R.id.push_set_comment_me);
        mCommentOther = (ToggleButton) findViewById(R.id.push_set_comment_other);
        mAtMe = (ToggleButton) findViewById(R.id.push_set_at_me);
        mAtOther = (ToggleButton) findViewById(R.id.push_set_at_other);
        mLetterMe = (ToggleButton) findViewById(R.id.push_set_letter_me);
        mLetterFans = (ToggleButton) findViewById(R.id.push_set_letter_fans);
        mLetterOther = (ToggleButton) findViewById(R.id.push_set_letter_other);
        mNewFansMe = (ToggleButton) findViewById(R.id.push_set_newFans_me);
        mNewFansOther = (ToggleButton) findViewById(R.id.push_set_newFans_other);
        mNotDisturb = (ToggleButton) findViewById(R.id.setting_not_disturb);
        mNotDisturbTime = (TextView) findViewById(R.id.notDisturbTime);
        mNotPush = (ToggleButton) findViewById(R.id.push_set_push);
        // When BaseApp.status is false, the push section stays hidden, and setToggleListener never
        // runs, so the push toggles (including mNotPush) have no listeners.
        if (!BaseApp.status) {
            mLoggedLayout.setVisibility(View.GONE);
        }
        if (mHaveImageFlag) {
            mHaveImage.setToggleOn();
        } else {
            mHaveImage.setToggleOff();
        }
        // Only turns the switch on. When BaseApp.ifNotDisturb is false, it keeps whatever state
        // the layout gives it until setToggle overwrites it from server data.
        if (BaseApp.ifNotDisturb) {
            mNotDisturb.setToggleOn();
        }
        // mNotPush is shown inverted against BaseApp.ifNotPush: ifNotPush true shows the toggle
        // off, and its listener stores !on, keeping the two in step.
        if (BaseApp.ifNotPush) {
            mNotPush.setToggleOff();
        } else {
            mNotPush.setToggleOn();
        }
        // This listener is attached immediately, unlike the push toggles, because the image flag
        // does not depend on server data. It only updates the field; persistence waits for
        // onDestroy.
        mHaveImage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                mHaveImageFlag = on;
            }
        });
        // Each row registered here is handled in onClick. common_ab_back is not registered here,
        // yet onClick handles it too, so its listener must be set elsewhere.
        findViewById(R.id.setting_editPassword).setOnClickListener(this);
        findViewById(R.id.setting_bindAccount).setOnClickListener(this);
        findViewById(R.id.setting_defriends).setOnClickListener(this);
        findViewById(R.id.setting_praise).setOnClickListener(this);
        findViewById(R.id.setting_comment).setOnClickListener(this);
        findViewById(R.id.setting_at).setOnClickListener(this);
        findViewById(R.id.setting_inbox).setOnClickListener(this);
        findViewById(R.id.setting_newFans).setOnClickListener(this);
        findViewById(R.id.setting_push_head).setOnClickListener(this);
    }

    /**
     * 设置所有开关的点击事件
     */
    private void setToggleListener() {
        // Installed only from getData after mOptionsEntity is assigned, so each listener can
        // dereference mOptionsEntity directly. The per-entity null checks create a sub-entity
        // seeded with 1 (on) for every field before the toggled field is overwritten. For example,
        // with no praise_me on the server, turning mPraiseMe off yields praise_me (my_follow 0,
        // others 1).
        mPraiseMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getPraise_me() == null) {
                    mOptionsEntity.setPraise_me(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
                }
                mOptionsEntity.getPraise_me().setMy_follow(on ? 1 : 0);
            }
        });
        // Shares praise_me with mPraiseMe. Whichever listener fires first creates the entity, and
        // the other then edits the same object.
        mPraiseOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getPraise_me() == null) {
                    mOptionsEntity.setPraise_me(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
                }
                mOptionsEntity.getPraise_me().setOthers(on ? 1 : 0);
            }
        });
        // comment.my_follow and comment.others follow the same create-then-set pattern as
        // praise_me; a missing entity is created with both fields set to 1.
        mCommentMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getComment() == null) {
                    mOptionsEntity.setComment(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
                }
                mOptionsEntity.getComment().setMy_follow(on ? 1 : 0);
            }
        });
        mCommentOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getComment() == null) {
                    mOptionsEntity.setComment(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
                }
                mOptionsEntity.getComment().setOthers(on ? 1 : 0);
            }
        });
        // at_me uses the same two-field shape as praise_me and comment, with CommentEntity(1, 1)
        // as the default.
        mAtMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getAt_me() == null) {
                    mOptionsEntity.setAt_me(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
                }
                mOptionsEntity.getAt_me().setMy_follow(on ? 1 : 0);
            }
        });
        mAtOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getAt_me() == null) {
                    mOptionsEntity.setAt_me(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
                }
                mOptionsEntity.getAt_me().setOthers(on ? 1 : 0);
            }
        });
        // The inbox entity has three fields (my_follow, my_fans, others), hence InboxEntity(1, 1,
        // 1). It is shared by the three letter toggles.
        mLetterMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getInbox() == null) {
                    mOptionsEntity.setInbox(new PushOptionData.DataEntity.OptionsEntity.InboxEntity(1, 1, 1));
                }
                mOptionsEntity.getInbox().setMy_follow(on ? 1 : 0);
            }
        });
        mLetterFans.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getInbox() == null) {
                    mOptionsEntity.setInbox(new PushOptionData.DataEntity.OptionsEntity.InboxEntity(1, 1, 1));
                }
                mOptionsEntity.getInbox().setMy_fans(on ? 1 : 0);
            }
        });
        mLetterOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getInbox() == null) {
                    mOptionsEntity.setInbox(new PushOptionData.DataEntity.OptionsEntity.InboxEntity(1, 1, 1));
                }
                mOptionsEntity.getInbox().setOthers(on ? 1 : 0);
            }
        });
        // The new_fans entity reuses the two-field CommentEntity shape with the same all-on
        // default.
        mNewFansMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getNew_fans() == null) {
                    mOptionsEntity.setNew_fans(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
                }
                mOptionsEntity.getNew_fans().setMy_follow(on ? 1 : 0);
            }
        });
        mNewFansOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getNew_fans() == null) {
                    mOptionsEntity.setNew_fans(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
                }
                mOptionsEntity.getNew_fans().setOthers(on ? 1 : 0);
            }
        });
        // Writes both push.on and BaseApp.ifNotDisturb, so the server option and the local
        // quiet-hours flag applied in onDestroy change together. The default PushEntity(1) sets
        // only on, so the start and end times stay at whatever the entity leaves them.
        mNotDisturb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (mOptionsEntity.getPush() == null) {
                    mOptionsEntity.setPush(new PushOptionData.DataEntity.OptionsEntity.PushEntity(1));
                }
                mOptionsEntity.getPush().setOn(on ? 1 : 0);
                BaseApp.ifNotDisturb = on;
            }
        });
        // Touches only BaseApp.ifNotPush and never mOptionsEntity, so this choice is stored
        // locally in onDestroy and is not part of the posted options.
        mNotPush.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                BaseApp.ifNotPush =  !on;
            }
        });
    }

    /**
     * 获取通知选项的相关数据
     */
    private void getData() {
        // The returned canceller is kept in httpCanceler, which sendOption and
        // checkIfBindPhoneOrEmail also overwrite, so only the latest request stays referenced.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.app.example/setting/getPushOption", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Checked before parsing; when LoginExpiredChecker handles the response, nothing
                // is parsed and the toggles keep their earlier state.
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    // The options arrive as a JSON string nested inside the outer JSON, so two
                    // parses are needed: first the envelope, then getOptions() into OptionsEntity.
                    PushOptionData pushOptionData = JSONObject.parseObject(response, PushOptionData.class);
                    String optionString = pushOptionData.getData().getOptions();
                    mOptionsEntity = JSONObject.parseObject(optionString, PushOptionData.DataEntity.OptionsEntity.class);
                    // setToggle runs before setToggleListener, so setting the initial states
                    // cannot fire edit listeners. If the inner parse gives null, setToggle throws,
                    // the catch shows the error, and mOptionsEntity stays null, so the screen
                    // exits without posting.
                    setToggle(mOptionsEntity);
                    setToggleListener();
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
     * 根据数据设置开关初始状态
     * @param options 数据
     */
    private void setToggle(PushOptionData.DataEntity.OptionsEntity options) {
        // Reads missing values as on: a toggle is off only when its sub-entity exists and the
        // field is exactly 0. For example, inbox {my_follow:0} with my_fans absent shows mLetterMe
        // off and mLetterFans on, assuming the absent int field reads back as 0 only when the
        // server sends 0.
        if (options.getPraise_me() == null || options.getPraise_me().getMy_follow() != 0) {
            mPraiseMe.setToggleOn();
        } else {
            mPraiseMe.setToggleOff();
        }
        if (options.getPraise_me() == null || options.getPraise_me().getOthers() != 0) {
            mPraiseOther.setToggleOn();
        } else {
            mPraiseOther.setToggleOff();
        }
        if (options.getComment() == null || options.getComment().getMy_follow() != 0) {
            mCommentMe.setToggleOn();
        } else {
            mCommentMe.setToggleOff();
        }
        if (options.getComment() == null || options.getComment().getOthers() != 0) {
            mCommentOther.setToggleOn();
        } else {
            mCommentOther.setToggleOff();
        }
        if (options.getAt_me() == null || options.getAt_me().getMy_follow() != 0) {
            mAtMe.setToggleOn();
        } else {
            mAtMe.setToggleOff();
        }
        if (options.getAt_me() == null || options.getAt_me().getOthers() != 0) {
            mAtOther.setToggleOn();
        } else {
            mAtOther.setToggleOff();
        }
        if (options.getInbox() == null || options.getInbox().getMy_follow() != 0) {
            mLetterMe.setToggleOn();
        } else {
            mLetterMe.setToggleOff();
        }
        if (options.getInbox() == null || options.getInbox().getMy_fans() != 0) {
            mLetterFans.setToggleOn();
        } else {
            mLetterFans.setToggleOff();
        }
        if (options.getInbox() == null || options.getInbox().getOthers() != 0) {
            mLetterOther.setToggleOn();
        } else {
            mLetterOther.setToggleOff();
        }
        if (options.getNew_fans() == null || options.getNew_fans().getMy_follow() != 0) {
            mNewFansMe.setToggleOn();
        } else {
            mNewFansMe.setToggleOff();
        }
        if (options.getNew_fans() == null || options.getNew_fans().getOthers() != 0) {
            mNewFansOther.setToggleOn();
        } else {
            mNewFansOther.setToggleOff();
        }
        // Unlike the other toggles, this branch also overwrites BaseApp.ifNotDisturb with the
        // server value, replacing the locally stored flag that initView used.
        if (options.getPush() == null || options.getPush().getOn() != 0) {
            BaseApp.ifNotDisturb = true;
            mNotDisturb.setToggleOn();
        } else {
            BaseApp.ifNotDisturb = false;
            mNotDisturb.setToggleOff();
        }
        // Built only when a push entity exists; the text joins start_time and end_time with a
        // hyphen, exactly as the server sends them.
        if (options.getPush() != null) {
            mNotDisturbTime.setText("北京时间 "+options.getPush().getStart_time()+"-"+options.getPush().getEnd_time()+" 不提醒");
        }
    }

    /* 统一的点击事件 */
    @Override
    public void onClick(View v) {
        // Routes exits to sendOption only when BaseApp.status is true. Each header case toggles
        // its child rows between GONE and VISIBLE and swaps its arrow icon, using the first
        // child's visibility as the current state.
        switch (v.getId()) {
            case R.id.common_ab_back:
                if (BaseApp.status) {
                    sendOption();
                } else {
                    finish();
                }
                break;
            // Changing the password first needs account info, so this fetches it instead of
            // opening a screen directly.
            case R.id.setting_editPassword:
                checkIfBindPhoneOrEmail();
                break;
            case R.id.setting_bindAccount:
                startActivity(new Intent(this, BindAccountActivity.class));
                break;
            case R.id.setting_defriends:
                startActivity(new Intent(this, DefriendsListActivity.class));
                break;
            // Also toggles setting_line, the divider that accompanies the push section, so the two
            // always share the same visibility.
            case R.id.setting_push_head:
                if (findViewById(R.id.setting_push_layout).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_push_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_line).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.setting_push_indicator)).setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_push_layout).setVisibility(View.GONE);
                    findViewById(R.id.setting_line).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_push_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            // The praise, comment, at and newFans headers each expand exactly two rows. inbox
            // expands three, matching the three inbox toggles.
            case R.id.setting_praise:
                if (findViewById(R.id.setting_praise_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_praise_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_praise_me_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_praise_indicator)).setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_praise_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_praise_me_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_praise_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            case R.id.setting_comment:
                if (findViewById(R.id.setting_comment_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_comment_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_comment_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_comment_indicator)).setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_comment_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_comment_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_comment_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            case R.id.setting_at:
                if (findViewById(R.id.setting_at_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_at_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_at_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_at_indicator)).setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_at_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_at_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_at_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            case R.id.setting_inbox:
                if (findViewById(R.id.setting_inbox_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_inbox_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_inbox_fans).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_inbox_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_inbox_indicator)).setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_inbox_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_inbox_fans).setVisibility(View.GONE);
                    findViewById(R.id.setting_inbox_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_inbox_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            case R.id.setting_newFans:
                if (findViewById(R.id.setting_newFans_me).getVisibility() == View.GONE) {
                    findViewById(R.id.setting_newFans_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_newFans_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_newFans_indicator)).setImageResource(R.mipmap.arrow_down);
                } else {
                    findViewById(R.id.setting_newFans_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_newFans_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_newFans_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            default:break;
        }
    }

    /**
     * A "refresh" message reloads the options and reruns setToggle and setToggleListener; it is
     * ignored when BaseApp.status is false. Other messages do nothing.
     */
    @Override
    public void onEvent(String message) {
        // Switching on a String uses equals semantics, so a null message would throw a
        // NullPointerException here.
        switch (message) {
            case "refresh":
                if (BaseApp.status) {
                    getData();
                }
                break;
        }
    }

    /**
     * 根据返回的状态和用户绑定的手机号/邮箱的情况，选择跳转的页面
     */
    private void checkIfBindPhoneOrEmail() {
        // Sends the user to ChangePasswordActivity when a phone or email is bound. Otherwise it
        // offers to bind a phone through a dialog. A status other than "1" is shown as a network
        // error.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.app.example/setting/getAccountInfo", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    BindData data = JSONObject.parseObject(response, BindData.class);
                    // Comparing with "1".equals is null-tolerant, so a missing status falls to the
                    // error toast instead of throwing.
                    if ("1".equals(data.getStatus())) {
                        // A phone counts when AppUtil.isValidValue accepts it; an email counts
                        // only when it passes AppUtil.isEmail. Either one is enough to allow
                        // changing the password.
                        if (AppUtil.isValidValue(data.getData().getBasic_info().getPhone())
                                || AppUtil.isEmail(data.getData().getBasic_info().getEmail())) {
                            Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                            // Passes the account's passwd value on as the "ifHavePass" extra, so
                            // ChangePasswordActivity receives whatever value the server returned.
                            intent.putExtra("ifHavePass", data.getData().getBasic_info().getPasswd());
                            startActivity(intent);
                        } else {
                            // The right button opens BindPhoneActivity and the left one only
                            // dismisses. Both call cancel first, so the dialog never stays open
                            // behind the next screen.
                            new AttentionDialog(mContext).showWithCallbacks(getString(R.string.not_bind_tips),
                                    new AttentionDialog.RightClickListener() {
                                        @Override
                                        public void rightClicked(AlertDialog alertDialog) {
                                            alertDialog.cancel();
                                            Intent intent = new Intent(mContext, BindPhoneActivity.class);
                                            // The "openFrom" extra tells BindPhoneActivity it was
                                            // launched from the password flow.
                                            intent.putExtra("openFrom", "modifyPassword");
                                            startActivity(intent);
                                        }
                                    }, new AttentionDialog.LeftClickListener() {
                                        @Override
                                        public void leftClicked(AlertDialog alertDialog) {
                                            alertDialog.cancel();
                                        }
                                    });
                        }

                    } else {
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
     * 发送修改后的选项，点击left按钮和返回键时调用
     */
    private void sendOption() {
        // Every path ends in finish: after the response, after a failure, after an exception, when
        // no request object is created, or at once when there are no options. The screen therefore
        // closes only after the post settles.
        if (mOptionsEntity != null) {
            // Only praise_me is filled in before sending; the other sub-entities go out as they
            // stand, so a missing one is left out of the JSON.
            if (mOptionsEntity.getPraise_me() == null) {
                mOptionsEntity.setPraise_me(new PushOptionData.DataEntity.OptionsEntity.CommentEntity(1, 1));
            }
            // The whole OptionsEntity is serialised with fastjson's toJSONString and wrapped by
            // HttpParams.buildOptionParams into the POST body.
            httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.app.example/setting/setPushOption",
                HttpParams.buildOptionParams(JSONArray.toJSONString(mOptionsEntity)), new ResponseCallback() {

                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            return;
                        }
                        try {
                            // Uses org.json here instead of fastjson; getInt throws when "status"
                            // is missing, and the catch below turns that into a toast and finish.
                            org.json.JSONObject object = new org.json.JSONObject(response);
                            int status = object.getInt("status");
                            // A non-1 status only shows a toast; the screen still finishes, so the
                            // edits are lost rather than retried.
                            if (status != 1) {
                                ToastUtil.getInstance().showNetworkError(mContext);
                            }
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(mContext);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(mContext);
                        finish();
                    }
                }));
            // When RequestCanceller.wrap returns null, no callback will finish the activity, so
            // this branch closes it here.
            if (httpCanceler == null) {
                ToastUtil.getInstance().showNetworkError(mContext);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Saved on every exit whether or not the user is logged in, so the image preference also
        // survives for users who are not logged in.
        BaseApp.mStateSp.edit().putBoolean("isHaveImage", mHaveImageFlag).apply();
        // The push flags and quiet hours are saved and applied only when BaseApp.status is true,
        // matching the only case in which the push toggles can change.
        if (BaseApp.status) {
            BaseApp.mStateSp.edit().putBoolean("ifNotDisturb", BaseApp.ifNotDisturb).apply();
            BaseApp.mStateSp.edit().putBoolean("ifNotPush", BaseApp.ifNotPush).apply();
            // 设置免打扰时段
            if (BaseApp.ifNotDisturb) {
                // The two branches express one window from opposite sides: MiPushClient gets the
                // accepted hours 05:30–23:30, and PushManager gets the quiet span 23:30–05:30,
                // each argument pair read as hour then minute.
                if (BaseApp.xiaoMiSystem) {
                    MiPushClient.setAcceptTime(BaseApp.mContext, 5, 30, 23, 30, null);
                } else {
                    PushManager.setNoDisturbMode(BaseApp.mContext, 23, 30, 5, 30);
                }
            } else {
                // With quiet hours off, MiPushClient accepts 00:00–23:59, and PushManager gets a
                // zero-length window of 0:00–0:00.
                if (BaseApp.xiaoMiSystem) {
                    MiPushClient.setAcceptTime(BaseApp.mContext, 0, 0, 23, 59, null);
                } else {
                    PushManager.setNoDisturbMode(BaseApp.mContext, 0, 0, 0, 0);
                }
            }
        }
        // Passes mHaveImageFlag straight to denyNetworkDownloads, so true means ImageLoader stops
        // network downloads and false allows them.
        if (mHaveImageFlag) {
            ImageLoader.getInstance().denyNetworkDownloads(true);
        } else {
            ImageLoader.getInstance().denyNetworkDownloads(false);
        }
        // Called last so the base class tears down only after the preferences and push settings
        // are written.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same branching as the common_ab_back case. super.onBackPressed is never called, so
        // closing always goes through sendOption or finish.
        if (BaseApp.status) {
            sendOption();
        } else {
            finish();
        }
    }
}
