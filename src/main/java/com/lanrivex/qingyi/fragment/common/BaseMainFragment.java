/*
 * Builds the shared custom action bar for the main-page fragments and keeps it in step with global
 * app state. initHead inflates the bar layout, installs it on the host activity's toolbar, then
 * fills the avatar, fan badge and message badge from the static login flag, user info and socket
 * counters in BaseApp. Later changes arrive as EventBus strings in onEventMainThread, which
 * re-runs the matching setters. The publish button opens a popup menu that is built once and kept
 * in a static field on MainActivity, so every fragment shares it; each menu entry checks a
 * per-feature permission before opening its editor.
 */
package com.lanrivex.qingyi.fragment.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.mainPage.ChooseEditTypeActivity;
import com.lanrivex.qingyi.activity.editPage.company.CreateCompanyActivity;
import com.lanrivex.qingyi.activity.editPage.question.QuestionNoteActivity;
import com.lanrivex.qingyi.activity.editPage.question.WriteQuestionActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteDraftActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteSummaryActivity;
import com.lanrivex.qingyi.activity.editPage.scenicReview.EditScenicReviewActivity;
import com.lanrivex.qingyi.activity.message.MessageActivity;
import com.lanrivex.qingyi.activity.search.SearchActivity;
import com.lanrivex.qingyi.bean.route.RouteListBean;
import com.lanrivex.qingyi.fragment.main.first.FirstFragment;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 主页面Fragment的公共基类，负责顶部栏的头像、粉丝数、消息数和发布菜单
 */
public class BaseMainFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Event string posted on EventBus when the bar is double-tapped; subscribers elsewhere decide
     * how to scroll.
     */
    public static final String GO_TO_TOP = "gotoTop";
    protected CircleImageView mAbLogo;
    protected TextView mAbFansNum;
    protected TextView mMsgNumTv;
    protected View mAbLayout;       //该页面的ActionBar布局
    /**
     * Time of the last unpaired tap on the bar root, in milliseconds; 0 means there is no pending
     * first tap.
     */
    private long mTabLastClickTime = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces queued child-fragment transactions to run now, so child fragments exist before
        // subclasses use them.
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Order matters: initToolBar must run first because setActionBar installs mAbLayout as the
     * custom view, and the three setters write into views that initToolBar looks up.
     */
    protected void initHead(View view){
        initToolBar();
        setActionBar(view);
        setUserLogo();
        setFansNum();
        setMsgNum();
    }

    private void initToolBar() {
        // Inflated without a parent, because setActionBar later hands the whole layout to the
        // ActionBar as its custom view.
        mAbLayout = LayoutInflater.from(getActivity()).inflate(R.layout.main_actionbar_layout,null);
        mAbLogo = (CircleImageView) mAbLayout.findViewById(R.id.main_ab_userLogo);
        mAbFansNum = (TextView) mAbLayout.findViewById(R.id.main_ab_fans_num);
        mMsgNumTv =(TextView) mAbLayout.findViewById(R.id.main_ab_msg_num);

        mAbLayout.findViewById(R.id.main_ab_search_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_msg_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_action_layout).setOnClickListener(this);
        // The root listener drives the double-tap check in onClick; the other three open search,
        // messages and the publish menu.
        mAbLayout.findViewById(R.id.main_ab_rootView).setOnClickListener(this);
    }

    /** 将自定义的Toolbar设置为ActionBar */
    private void setActionBar(View view) {
        // The toolbar comes from the fragment's own layout, so each main fragment makes its own
        // toolbar the activity's support ActionBar.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // getSupportActionBar may return null, so the custom view is only set when a bar exists.
        if(actionBar!=null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbLayout);
        }
    }

    protected void setFansNum() {
        // Nothing changes when the socket message is missing or the fan count is 0, so an earlier
        // badge stays as it was; "clearFansNum" and refresh are what hide it.
        if(BaseApp.mSocketMsg!=null && BaseApp.mSocketMsg.getFans_num()!=0){
            mAbFansNum.setVisibility(View.VISIBLE);
            // Counts above 100 collapse to "...": 101 shows "...", while 100 shows "100".
            if(BaseApp.mSocketMsg.getFans_num()>100){
                mAbFansNum.setText("...");
            }else{
                mAbFansNum.setText(BaseApp.mSocketMsg.getFans_num() + "");
            }
        }
    }

    protected void setMsgNum(){
        // Sums eight socket counters into one badge, for example 2 comments plus 3 likes gives 5;
        // this reads BaseApp.mSocketMsg with no null check, unlike setFansNum.
        int msgCount = BaseApp.mSocketMsg.getAtMe_cmt_num()+BaseApp.mSocketMsg.getComment_num()
                +BaseApp.mSocketMsg.getAtMe_num()+BaseApp.mSocketMsg.getInbox_num()
                +BaseApp.mSocketMsg.getProduct_cmt_num()+BaseApp.mSocketMsg.getInvite_num()
                +BaseApp.mSocketMsg.getAnswer_num()+BaseApp.mSocketMsg.getPraise_num();
        if(msgCount==0){
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the bar does
            // not shift when messages arrive.
            mMsgNumTv.setVisibility(View.INVISIBLE);
        }else{
            mMsgNumTv.setVisibility(View.VISIBLE);
            //设置数字显示
            AppUtil.setBadgeCount(mMsgNumTv, msgCount);
        }
    }

    protected void setUserLogo(){
        // Runs only when logged in with user info loaded. The bitmap cached on MainActivity wins;
        // otherwise ImageLoader shows the image URL now and MainActivity.getUserImage is asked to
        // fetch it, and that fetch is later answered by the "headImageHasLoad" event.
        if(BaseApp.status && BaseApp.mUserInfo!=null){
            if(MainActivity.headImage!=null){
                mAbLogo.setImageBitmap(MainActivity.headImage);
            }else{
                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo, BaseApp.mUserHeadOptions);
                MainActivity.getUserImage();
            }
        }
    }

    @Override
    public void onEventMainThread(String msg) {
        try{
        // Events are plain strings. "refresh", "refreshUserInfo" and "webRecover" take the same
        // path, and so do "noMessage" and "readMessage"; any other string is ignored.
        switch (msg){
            case "refresh":
            case "refreshUserInfo":
                refresh();
                break;
            case "haveMessage":
                setFansNum();
                setMsgNum();
                break;
            case "clearFansNum":
                mAbFansNum.setVisibility(View.GONE);
                break;
            case "headImageHasLoad":
                // Sets whatever MainActivity.headImage holds when the event arrives.
                mAbLogo.setImageBitmap(MainActivity.headImage);
                break;
            case "noMessage":
            case "readMessage":
                setMsgNum();
                break;
            case "webRecover":
                refresh();
                break;
            }
        } catch (Exception e) {
            // Any exception from a handler is printed and swallowed here, so it never reaches the
            // EventBus poster.
            e.printStackTrace();
        }
    }


    /**
     * When logged in, only the avatar is reloaded, the same way setUserLogo does it, and the
     * badges are left alone. When logged out, the bar goes back to the default avatar with both
     * badges hidden.
     */
    private void refresh(){
        if (BaseApp.status) {
            if (BaseApp.mUserInfo != null) {
                if(MainActivity.headImage!=null){
                    mAbLogo.setImageBitmap(MainActivity.headImage);
                }else{
                    ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo, BaseApp.mUserHeadOptions);
                    MainActivity.getUserImage();
                }
            }
        } else {
            mAbLogo.setImageResource(R.mipmap.default_leftbar_188);
            mAbFansNum.setVisibility(View.GONE);
            mMsgNumTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 在view下方弹出发布菜单，无相应权限时提示并同步用户信息
     */
    public static void showActionMenu(final View view, final Activity activity){

        // Returns early when there is no anchor or no activity.
        if (activity==null || view==null){
            return;
        }
        // The popup is built only on the first call and is then reused. Its listeners capture the
        // activity passed on that first call, and later calls only show the same window again.
        if(MainActivity.mAbActionMenuPw==null) {
            MainActivity.mAbActionMenuPw = new PopupWindow(activity);

            View menuView = LayoutInflater.from(activity).inflate(R.layout.main_action_menu_layout, null);
            menuView.findViewById(R.id.main_action_menu_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each entry dismisses the menu first, then checks its own permission flag
                    // from the cached user info. When the flag is off it shows a suspension toast
                    // and calls syncUserInfo(false) to refresh the cached permissions.
                    MainActivity.mAbActionMenuPw.dismiss();
                    if(BaseApp.mUserInfo.getData().isPost_auth()) {
                        activity.startActivity(new Intent(activity, ChooseEditTypeActivity.class));
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }else{
                        ToastUtil.getInstance().showToast("您的该项权限已被暂时停止，请等待解禁。");
                        UserInfoSync.syncUserInfo(false);
                    }
                }
            });
            menuView.findViewById(R.id.main_action_menu_company).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mAbActionMenuPw.dismiss();
                    if(BaseApp.mUserInfo.getData().isCompany_auth()){
                        activity.startActivity(new Intent(activity, CreateCompanyActivity.class));
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }else{
                        ToastUtil.getInstance().showToast("您的该项权限已被暂时停止，请等待解禁。");
                        UserInfoSync.syncUserInfo(false);
                    }
                }
            });
            menuView.findViewById(R.id.main_action_menu_question).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mAbActionMenuPw.dismiss();
                    if(BaseApp.mUserInfo.getData().isQuestion_auth()) {
                        // The "noQuestionNote" preference defaults to false, so the note screen
                        // comes before the question editor until that flag is set to true.
                        if (BaseApp.mStateSp.getBoolean("noQuestionNote", false)) {
                            activity.startActivity(new Intent(activity, WriteQuestionActivity.class));
                        } else {
                            activity.startActivity(new Intent(activity, QuestionNoteActivity.class));
                        }
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }else{
                        ToastUtil.getInstance().showToast("您的该项权限已被暂时停止，请等待解禁。");
                        UserInfoSync.syncUserInfo(false);
                    }
                }
            });
            menuView.findViewById(R.id.main_action_menu_route).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mAbActionMenuPw.dismiss();
                    if(BaseApp.mUserInfo.getData().isRoute_auth()) {
                        // Route creation cannot open at once; openEditRoute first asks the server
                        // whether drafts exist.
                        openEditRoute(activity);
                    }else{
                        ToastUtil.getInstance().showToast("您的该项权限已被暂时停止，请等待解禁。");
                        UserInfoSync.syncUserInfo(false);
                    }
                }
            });
            menuView.findViewById(R.id.main_action_menu_scenic_review).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mAbActionMenuPw.dismiss();
                    if(BaseApp.mUserInfo.getData().isScenic_review_auth()) {
                        activity.startActivity(new Intent(activity, EditScenicReviewActivity.class));
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }else{
                        ToastUtil.getInstance().showToast("您的该项权限已被暂时停止，请等待解禁。");
                        UserInfoSync.syncUserInfo(false);
                    }
                }
            });

            MainActivity.mAbActionMenuPw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            MainActivity.mAbActionMenuPw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background combined with outside-touchable and focusable lets a tap outside the
            // popup, or the back key, dismiss it.
            MainActivity.mAbActionMenuPw.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
            MainActivity.mAbActionMenuPw.setContentView(menuView);
            MainActivity.mAbActionMenuPw.setOutsideTouchable(true);
            MainActivity.mAbActionMenuPw.setFocusable(true);
        }
        // A negative y offset of 5 dp, turned into pixels for the anchor's screen density, pulls
        // the menu up so it overlaps the bottom of the anchor.
        MainActivity.mAbActionMenuPw.showAsDropDown(view, 0, DensityUtils.dp2px(view.getContext(), -5.0F));
    }

    /** 有路线草稿时打开草稿列表，否则新建路线 */
    private static void openEditRoute(final Activity activity) {
        // Requests the first page of the current user's routes, up to ten, using a status filter
        // of 1.
        String url = "http://www.tripsite.example/route/get_list?user_id=" + BaseApp.mUserInfo.getData().getId()
                +"&status=1&offset=0&num=10";
        RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    // A login-expired reply is handled by the checker and stops here, so neither
                    // editor is opened.
                    if (LoginExpiredChecker.handleLoginExpired(response)) return;
                    RouteListBean route = JSONObject.parseObject(response,RouteListBean.class);
                    // Any route in the reply means there are drafts, so the draft list opens and
                    // receives the raw JSON through the "inputData" extra; an empty or missing
                    // list, or a status other than 1, opens a new route summary instead.
                    if((route.getStatus() == 1) && (route.getData() !=null) && (route.getData()!=null)
                            && (route.getData().size()!=0)){
                        Intent intent = new Intent(activity, EditRouteDraftActivity.class);
                        intent.putExtra("inputData",response);
                        activity.startActivity(intent);
                    }else{
                        activity.startActivity(new Intent(activity, EditRouteSummaryActivity.class));
                    }
                    activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }catch(Exception e){
                    e.printStackTrace();
                    // Parse or navigation errors are reported with the same request-error toast as
                    // a network failure.
                    ToastUtil.getInstance().showRequestError(activity);
                }
            }
            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(activity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Publishing and messages need a login and show the login prompt otherwise; search works
        // without one.
        switch (v.getId()){
            case R.id.main_ab_action_layout:
                if (BaseApp.status) {
                    // Uses the shared static menu, anchored to the tapped publish button.
                    FirstFragment.showActionMenu(v, getActivity());
                } else {
                    LoginPrompt.getInstance().show(getActivity());
                }
                break;
            case R.id.main_ab_msg_layout:
                if (BaseApp.status) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                } else {
                    LoginPrompt.getInstance().show(getActivity());
                }
                break;
            case R.id.main_ab_search_layout:
                startActivity(new Intent(getActivity(),SearchActivity.class));
                break;
            case R.id.main_ab_rootView:
                //双击顶部栏回到顶部
                if((System.currentTimeMillis() - mTabLastClickTime) <500) {
                    mTabLastClickTime = 0;
                    EventBus.getDefault().post(GO_TO_TOP);
                } else {
                    mTabLastClickTime = System.currentTimeMillis();
                }
                break;

        }
    }
}
