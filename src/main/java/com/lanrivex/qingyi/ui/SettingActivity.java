/*
 * Shows the settings screen: a locally stored image preference and, for a logged-in user,
 * push-notification switches loaded from and sent back to the server. On create, the image flag is
 * read from shared preferences and the views are bound. If BaseApp.state is true, getData fetches
 * the options, setToggle shows them on the switches, and setToggleListener then starts writing
 * switch changes into the same mOptionsEntity. Leaving by back calls sendOption, which posts
 * mOptionsEntity and finishes the activity once the request settles. onDestroy saves the image and
 * do-not-disturb flags and applies the push agent's quiet mode, while the edit-password row checks
 * account bindings before opening a screen.
 */
package com.lanrivex.qingyi.ui;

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
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.BindData;
import com.lanrivex.qingyi.bean.PushOptionData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.s;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;

/**
 * 通用设置
 */
public class SettingActivity extends BaseWithAbActivity implements View.OnClickListener{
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
    private TextView mNotDisturbTime;

    /**
     * Server-side push options shared by setToggle, the toggle listeners and sendOption; it stays
     * null until getData parses successfully, and while it is null sendOption just finishes
     * without posting.
     */
    PushOptionData.DataEntity.OptionsEntity mOptionsEntity;
    /**
     * Holds the image switch state; the initial true is overwritten by initData, which falls back
     * to false when the "isHaveImage" key is missing, and the value is written back under that key
     * in onDestroy.
     */
    boolean mHaveImageFlag = true;

    /**
     * Container for the push-option rows; it is hidden when BaseApp.state is false, so logged-out
     * users see only the local settings.
     */
    private LinearLayout mLoggedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView(this, "设置");
        // initData must run before initView, because initView reads mHaveImageFlag to set the
        // image switch's starting position.
        initData();
        initView();
        // Only logged-in users fetch options; otherwise mOptionsEntity stays null and the push
        // listeners are never installed.
        if(BaseApp.state){
            getData();
        }

    }

    private void initData() {
        mHaveImageFlag = BaseApp.mSp.getBoolean("isHaveImage",false);
    }

    private void initView() {
        mLoggedLayout = (LinearLayout)findViewById(R.id.setting_loged_layout);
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
        mNotDisturbTime = (TextView) findViewById(R.id.notDisturbTime);
        if(!BaseApp.state){
            mLoggedLayout.setVisibility(View.GONE);
        }
        if(mHaveImageFlag){
            mHaveImage.setToggleOn();
        }else{
            mHaveImage.setToggleOff();
        }
        // The do-not-disturb switch first shows the cached BaseApp.ifNotDisturb; setToggle
        // overwrites both the flag and the switch once server data arrives.
        if(BaseApp.ifNotDisturb){
            mNotDisturb.setToggleOn();
        }else{
            mNotDisturb.setToggleOff();
        }
        // The image switch only changes the field; the preference is persisted later in onDestroy,
        // not on each toggle.
        mHaveImage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mHaveImageFlag = b;
            }
        });
        // The four section header rows expand or collapse their child rows in onClick.
        findViewById(R.id.setting_editPassword).setOnClickListener(this);
        findViewById(R.id.setting_bindAccount).setOnClickListener(this);
        findViewById(R.id.setting_comment).setOnClickListener(this);
        findViewById(R.id.setting_at).setOnClickListener(this);
        findViewById(R.id.setting_inbox).setOnClickListener(this);
        findViewById(R.id.setting_newFans).setOnClickListener(this);
    }

    /**
     * 设置监听实现与修改上传数据
     */
    final void setToggleListener(){
        // Each listener writes 1 for on and 0 for off into the matching field of mOptionsEntity,
        // the same encoding setToggle reads. They are installed only after mOptionsEntity is
        // assigned, because every listener dereferences it, so switches moved before the fetch
        // completes are not recorded.
        mCommentMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getComment().setMy_follow(b?1:0);
            }
        });
        mCommentOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getComment().setOthers(b?1:0);
            }
        });
        mAtMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getAt_me().setMy_follow(b?1:0);
            }
        });
        mAtOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getAt_me().setOthers(b ? 1 : 0);
            }
        });
        mLetterMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getInbox().setMy_follow(b ? 1 : 0);
            }
        });
        mLetterFans.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getInbox().setMy_fans(b?1:0);
            }
        });
        mLetterOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getInbox().setOthers(b?1:0);
            }
        });
        mNewFansMe.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getNew_fans().setMy_follow(b?1:0);
            }
        });
        mNewFansOther.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                mOptionsEntity.getNew_fans().setOthers(b?1:0);
            }
        });
        mNotDisturb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                // Besides the upload field, the global flag is updated at once, so onDestroy
                // persists the latest choice even if the later post fails.
                mOptionsEntity.getPush().setOn(b?1:0);
                BaseApp.ifNotDisturb = b;
            }
        });
    }

    /**
     * 获取消息设置
     */
    private void getData(){
        // The request runs asynchronously, and the switches keep their layout defaults until
        // onSuccess runs.
        httpHandler = httpUtils.a(mContext, HttpRequest.HttpMethod.GET, c.av, new d<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                String responseString = responseInfo.a.toString();
                //获取的内容太多，一个bean不全，分开四个写不完，只好在此解析两次
                try{
                    // The options field of the response is itself JSON text, so it is parsed a
                    // second time into OptionsEntity.
                    String optionData =  JSONObject.parseObject(responseString,PushOptionData.class).getData().getOptions();
                    mOptionsEntity = JSONObject.parseObject(optionData,PushOptionData.DataEntity.OptionsEntity.class);
                    // mOptionsEntity is already assigned at this point, so if setToggle throws,
                    // the listeners stay uninstalled but sendOption will still post the unchanged
                    // values.
                    setToggle(mOptionsEntity);
                    setToggleListener();

                }catch (Exception e){
                    // Any parse or binding failure lands here, including a response without data
                    // or a null section inside the options.
                    e.printStackTrace();
                    ca.a().a(mContext);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
            ca.a().a(mContext);
            }
        });
    }

    /**
     * 设置各个button的状态
     * @param optionsEntity 服务器返回的各个button状态
     */
    final void setToggle(PushOptionData.DataEntity.OptionsEntity optionsEntity){

        // An option counts as on only when it is exactly 1; 0 or any other value turns the switch
        // off. For example, a comment.my_follow of 2 leaves mCommentMe off, and a later toggle
        // writes back 0 or 1.
        if(optionsEntity.getComment().getMy_follow() ==1){
            mCommentMe.setToggleOn();
        }else{
            mCommentMe.setToggleOff();
        }

        if(optionsEntity.getComment().getOthers() == 1){
            mCommentOther.setToggleOn();
        }else{
            mCommentOther.setToggleOff();
        }
        if(optionsEntity.getAt_me().getMy_follow() == 1){
            mAtMe.setToggleOn();
        }else{
            mAtMe.setToggleOff();
        }
        if(optionsEntity.getAt_me().getOthers() == 1){
            mAtOther.setToggleOn();
        }else{
            mAtOther.setToggleOff();
        }
        if(optionsEntity.getInbox().getMy_follow() == 1){
            mLetterMe.setToggleOn();
        }else{
            mLetterMe.setToggleOff();
        }
        if(optionsEntity.getInbox().getMy_fans() == 1){
            mLetterFans.setToggleOn();
        }else{
            mLetterFans.setToggleOff();
        }
        if(optionsEntity.getInbox().getOthers() == 1){
            mLetterOther.setToggleOn();
        }else{
            mLetterOther.setToggleOff();
        }
        if(optionsEntity.getNew_fans().getMy_follow() ==1){
            mNewFansMe.setToggleOn();
        }else{
            mNewFansMe.setToggleOff();
        }
        if(optionsEntity.getNew_fans().getOthers() == 1){
            mNewFansOther.setToggleOn();
        }else{
            mNewFansOther.setToggleOff();
        }
        // The server's push.on value overrides the locally cached do-not-disturb flag, which
        // onDestroy then persists.
        if(optionsEntity.getPush().getOn() == 1){
            BaseApp.ifNotDisturb = true;
            mNotDisturb.setToggleOn();
        }else{
            BaseApp.ifNotDisturb = false;
            mNotDisturb.setToggleOff();
        }
        // Plain string concatenation: start_time "22" and end_time "6" give "北京时间 22-6 不提醒", and a
        // null time is rendered as the text "null".
        mNotDisturbTime.setText("北京时间 "+optionsEntity.getPush().getStart_time()+"-"+optionsEntity.getPush().getEnd_time()+" 不提醒");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Same branching as onBackPressed: logged-in users post first, and the activity closes
            // after the request settles.
            case R.id.common_ab_back:
                if(BaseApp.state){
                    sendOption();
                }else{
                    finish();
                }
                break;
            case R.id.setting_editPassword:
               checkIfBindPhoneOrEmail();
                break;
            case R.id.setting_bindAccount:
                startActivity(new Intent(this,BindAccountActivity.class));
                break;
            case R.id.setting_comment:
                // Each header checks the visibility of its first child row and flips all its rows
                // together, swapping the indicator between arrow_down when expanded and
                // arrow_right when collapsed, so the rows of a section must start with the same
                // visibility.
                if(findViewById(R.id.setting_comment_me).getVisibility() == View.GONE){
                    findViewById(R.id.setting_comment_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_comment_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_comment_indicator)).setImageResource(R.mipmap.arrow_down);
                }else{
                    findViewById(R.id.setting_comment_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_comment_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_comment_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            case R.id.setting_at:
                if(findViewById(R.id.setting_at_me).getVisibility() == View.GONE){
                    findViewById(R.id.setting_at_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_at_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_at_indicator)).setImageResource(R.mipmap.arrow_down);
                }else{
                    findViewById(R.id.setting_at_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_at_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_at_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            case R.id.setting_inbox:
                if(findViewById(R.id.setting_inbox_me).getVisibility() == View.GONE){
                    findViewById(R.id.setting_inbox_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_inbox_fans).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_inbox_other).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_inbox_indicator)).setImageResource(R.mipmap.arrow_down);
                }else{
                    findViewById(R.id.setting_inbox_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_inbox_fans).setVisibility(View.GONE);
                    findViewById(R.id.setting_inbox_other).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_inbox_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
            case R.id.setting_newFans:
                if(findViewById(R.id.setting_newFans_me).getVisibility() == View.GONE){
                    findViewById(R.id.setting_newFans_me).setVisibility(View.VISIBLE);
                    findViewById(R.id.setting_newFans_other).setVisibility(View.VISIBLE);
                    // The newFans section also shows or hides setting_line together with its rows.
                    findViewById(R.id.setting_line).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.setting_newFans_indicator)).setImageResource(R.mipmap.arrow_down);
                }else{
                    findViewById(R.id.setting_newFans_me).setVisibility(View.GONE);
                    findViewById(R.id.setting_newFans_other).setVisibility(View.GONE);
                    findViewById(R.id.setting_line).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.setting_newFans_indicator)).setImageResource(R.mipmap.arrow_right);
                }
                break;
        }
    }

    /**
     * 检查是否绑定邮箱或手机，然后检查是否有密码
     */
    private void checkIfBindPhoneOrEmail(){
        //获取绑定信息
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.ab,new d<String>(){
            @Override
            public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                String responseString = responseInfo.a.toString();
                try{
                    // Status is compared as the string "1"; a missing status or data section
                    // throws inside the try and ends in the same ca call as a non-1 status.
                    BindData b =  JSONObject.parseObject(responseString,BindData.class);
                    if(b.getStatus().equals("1")){
                        // A password change requires an email or a phone; when both are empty the
                        // user is offered binding instead, and BindPhoneActivity receives openFrom
                        // "modifyPassword".
                        if(TextUtils.isEmpty(b.getData().getBasic_info().getEmail())
                                &&TextUtils.isEmpty(b.getData().getBasic_info().getPhone())){
                            s dialogHelper = new s(mContext);
                            // The object returned by dialogHelper.a() is cancelled in both
                            // callbacks before anything else runs.
                            final j dialog = dialogHelper.a();
                            dialogHelper.a(getString(R.string.not_bind_tips), new s.b() {
                                @Override
                                public void sureClicked() {
                                    dialog.cancel();
                                    Intent intent = new Intent(mContext, BindPhoneActivity.class);
                                    intent.putExtra("openFrom", "modifyPassword");
                                    startActivity(intent);
                                }
                            }, new s.a_2() {
                                @Override
                                public void cancelClicked() {
                                    dialog.cancel();
                                }
                            });
                        }else {
                            Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                            // The passwd value is forwarded unchanged under "ifHavePass" for
                            // ChangePasswordActivity to interpret.
                            intent.putExtra("ifHavePass", b.getData().getBasic_info().getPasswd());
                            startActivity(intent);
                        }

                    }else{
                        ca.a().a(mContext);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    ca.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            ca.a().a(mContext);
            }
        });



    }

    /**
     * 发送设置修改
     */
    private void sendOption(){
        // Null when logged out or when getData has not yet succeeded; nothing is posted and the
        // screen just closes.
        if(mOptionsEntity==null){
            finish();
            return;
        }
        // fastjson's static toJSONString serializes any object, here the options entity as JSON
        // object text, which is passed through bl.i before posting.
        String data = JSONArray.toJSONString(mOptionsEntity);
       httpHandler =  httpUtils.a(HttpRequest.HttpMethod.POST, c.aw, bl.i(data),new d<String>(){
            @Override
            public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                 String responseString = responseInfo.a.toString();
                try{
                   org.json.JSONObject j = new org.json.JSONObject(responseString);
                   // The if has no braces, so only the ca call depends on the status; finish runs
                   // for every response that parses.
                   if(j.getInt("status")!=1)
                    ca.a().a(mContext);
                   finish();
                }catch (Exception e){
                    // Every outcome finishes the activity: a parsed response, a parse error here,
                    // or an HTTP failure below.
                    e.printStackTrace();
                    ca.a().a(mContext);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            ca.a().a(mContext);
                finish();
            }
        });
        // A null handler means no request was started and no callback will finish the activity, so
        // it is closed here; when the handler is non-null, the activity stays open until a
        // callback fires.
        if(httpHandler==null){
            ca.a().a(mContext);
            finish();
        }

    }
    @Override
    protected void onDestroy() {
        // The image flag is saved for every user, because it is local and not part of
        // mOptionsEntity.
        BaseApp.mSp.edit().putBoolean("isHaveImage",mHaveImageFlag).commit();
        if(BaseApp.state){
            // Push-related state is saved and applied only for logged-in users; the push agent
            // gets the fixed four-argument window when the flag is on and all zeros when it is
            // off.
            BaseApp.mSp.edit().putBoolean("ifNotDisturb",BaseApp.ifNotDisturb).commit();
            if(BaseApp.ifNotDisturb){
                BaseApp.mPushAgent.setNoDisturbMode(23,30,5,30);
            }else{
                BaseApp.mPushAgent.setNoDisturbMode(0,0,0,0);
            }
        }
        // The loader follows the same flag value just saved, so its state matches what initData
        // will read on the next visit.
        if(mHaveImageFlag){
            ImageLoader.getInstance().pause();
        }else{
            ImageLoader.getInstance().resume();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Logged-out users have nothing to upload, so back simply closes; otherwise sendOption
        // decides when to finish.
        if (!BaseApp.state) {
            finish();
        } else {
            sendOption();
        }
    }
}
