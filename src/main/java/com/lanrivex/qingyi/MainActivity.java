/*
 * Hosts the app's main screen: four tab fragments shown through a pager controller, plus a left
 * sliding menu whose layout is swapped between a logged-in and a logged-out view according to
 * BaseApp.state. Most cross-screen updates arrive as plain strings over EventBus and are
 * dispatched in onEventMainThread, which refreshes follow and fan counts, message badges, menu
 * touch mode and login state. Push entry data left in BaseApp (postId, or msgType with params1) is
 * handled in both onCreate and onResume, with postId taking priority. onCreate builds views before
 * fragments, because the pager controller needs tabGroup and initSlidingMenu needs the inflated
 * menu views. It also starts a repeating timer and a connectivity receiver, both of which
 * onDestroy releases.
 */
package com.lanrivex.qingyi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrivex.qingyi.activity.BaseActivity;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.company.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.ScenicActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.activity.logAndSign.LogInActivity;
import com.lanrivex.qingyi.activity.sliding.AboutActivity;
import com.lanrivex.qingyi.activity.sliding.MyAttentionActivity;
import com.lanrivex.qingyi.activity.sliding.MyFansActivity;
import com.lanrivex.qingyi.activity.sliding.MyScenicActivity;
import com.lanrivex.qingyi.activity.sliding.MyStoryActivity;
import com.lanrivex.qingyi.activity.sliding.SettingActivity;
import com.lanrivex.qingyi.activity.sliding.WalletActivity;
import com.lanrivex.qingyi.broadcast.WebStatusChangeReceiver;
import com.lanrivex.qingyi.callback.ScrollCallback;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.fragment.FindFragment;
import com.lanrivex.qingyi.fragment.FirstFragment;
import com.lanrivex.qingyi.fragment.MessageFragment;
import com.lanrivex.qingyi.fragment.PersonalFragment;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lanrivex.qingyi.utils.LoginChecker;
import com.lanrivex.qingyi.utils.MainPagerController;
import com.lanrivex.qingyi.utils.ShareUtils;
import com.lanrivex.qingyi.utils.SystemBarTintManager;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.utils.UpdateChecker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainActivity extends BaseActivity implements View.OnClickListener,ScrollCallback {
    /**
     * Static reference assigned to this activity in onCreate, so it holds whichever instance was
     * created last.
     */
    public static Context appContext;

    /**
     * Event names shared with other screens; several other events in this class are posted and
     * matched as inline string literals instead.
     */
    public static final String EVENT_REFRESH_FIRST_PAGE = "refreshFirstPage";
    public static final String EVENT_REFRESH_FIND = "refreshFind";
    public static final String EVENT_REFRESH_PERSON = "refreshPerson";
    public static final String EVENT_WEB_RECOVER = "webRecover";
    public static final String EVENT_CLEAR_FANS_NUM = "clearFansNum";
    public static final String EVENT_REFRESH_ATTENTION_NUM = "refreshAttentionNum";
    public static final String EVENT_REFRESH_FANS_NUM = "refreshFansNum";
    public static final String EVENT_FIRST_PAGE = "firstPage";
    public static final String EVENT_OTHER_PAGE = "otherPage";
    public static final String EVENT_FIRST_TAB = "firstTab";
    public static final String EVENT_PERSONAL_TAB = "personalTab";



    /**
     * Shared across instances; recycled and nulled on logout, on a logged-out refresh and in
     * onDestroy, so loadUserAvatar will load it again afterwards.
     */
    public static Bitmap avatarBitmap;//用户头像
    /**
     * Set to true before a load starts, so repeated loadUserAvatar calls don't start a second
     * download while one is running.
     */
    static boolean avatarLoading;//用户头像是否正在加载
    SlidingMenu slidingMenu;
    private View loggedInMenuView, loggedOutMenuView;// 登录和未登录的侧滑菜单子布局
    private RadioGroup tabGroup;
    private MainPagerController pagerController;
    private UMSocialService shareService;// 分享管理控制器
    // UI
    private CircleImageView userAvatarView;
    private TextView userNameView, followNumView, fansNumView, addFansNumView, firstPageMsgView, messageNumView;
    private LinearLayout messageLayout;// 消息按钮,已登录后显示
    private Timer pollTimer;// 定时任务器
    private WebStatusChangeReceiver networkReceiver;// 网络状态改变的广播接收器
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;// 上次按下返回键时间戳（毫秒）
    /**
     * Set by "haveMessage" and cleared by "noMessage" and logout; while true, checkUnreadMessages
     * posts nothing.
     */
    private boolean hasSocketMessage = false;//是否有通知消息
    /**
     * Running total of new posts across "haveNewPost" events, reset to 0 by "refreshedPostList".
     */
    private int newPostCount = 0;// 新通知中文章条数
    /**
     * Starts at 0, while onClick uses 1 to 4, so the first tap on any tab only records it and a
     * second tap on the same tab posts that tab's refresh event.
     */
    private int currentTab = 0;//当前选中的主Fragment
    private List<Fragment> fragments;

    /**
     * One-shot flag read in onResume and reset there after use.
     */
    public static boolean openCompanySquareOnResume=false;


    @Override
    protected void onResume() {
        // The postId check comes first, so when both postId and msgType are set only the post is
        // loaded; handlePushMessage clears msgType, so the onResume that follows onCreate doesn't
        // open the same push page again.
        if (!TextUtils.isEmpty(BaseApp.postId)){
            loadPushPost();
         }else if (!TextUtils.isEmpty(BaseApp.msgType)){
                handlePushMessage();
        }
        if (openCompanySquareOnResume){
            // Closes the menu without animation, then posts the event that onEventMainThread turns
            // into a tab switch.
            slidingMenu.showContent(false);
            EventBus.getDefault().post("openCompanySquare");
            openCompanySquareOnResume=false;
        }
        super.onResume();
    }


    /**
     * Receiver for the forwarded scroll calls; while it is null, adjustScroll and onListViewScroll
     * do nothing.
     */
    private ScrollCallback scrollCallback;

    /**
     * 设置列表滚动回调函数
     */
    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set right after the layout is inflated; the calls that follow run in a fixed order:
        // views and menu, fragments and timer, unread check, receiver, update check.
        appContext = this;
        // 初始化控件和侧滑菜单
        initViews();
        // 加载页面
        initFragments();
        // 检查未阅读的消息
        checkUnreadMessages();
        //注册监听网络连接情况广播
        registerConnectivityReceiver();
        // 检查升级
        UpdateChecker.checkUpdate(mContext, false, new UpdateCheckCallback(this));

        if (!TextUtils.isEmpty(BaseApp.postId)){
            loadPushPost();
        }else if (!TextUtils.isEmpty(BaseApp.msgType)){
            handlePushMessage();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tabGroup=(RadioGroup)findViewById(R.id.main_rg);
        // Listeners go on each radio button rather than on the group, so tapping an already
        // checked tab still reaches onClick, which is what the refresh-on-repeat logic in onClick
        // needs.
        tabGroup.check(R.id.main_rb_first);
        findViewById(R.id.main_rb_first).setOnClickListener(this);
        findViewById(R.id.main_rb_find).setOnClickListener(this);
        findViewById(R.id.main_rb_msg).setOnClickListener(this);
        findViewById(R.id.main_rb_person).setOnClickListener(this);

        // Inflated with no parent and kept for the activity's life; refreshLoginState swaps
        // between this view and loggedOutMenuView with setMenu.
        loggedInMenuView = getLayoutInflater().inflate(R.layout.main_sm_islog_layout, null);
        userAvatarView = (CircleImageView) loggedInMenuView.findViewById(R.id.logged_sm_userImg);
        userNameView = (TextView) loggedInMenuView.findViewById(R.id.logged_sm_userName);
        addFansNumView = (TextView) loggedInMenuView.findViewById(R.id.logged_sm_add_fansNum);
        followNumView = (TextView) loggedInMenuView.findViewById(R.id.logged_sm_myAttention_num);
        fansNumView = (TextView) loggedInMenuView.findViewById(R.id.logged_sm_myFans_num);
        // Looked up in the activity layout itself, unlike the counters above, which live in the
        // logged-in menu view.
        messageLayout = (LinearLayout) findViewById(R.id.mess_layout);
        firstPageMsgView = (TextView) findViewById(R.id.first_page_message_num);
        messageNumView = (TextView) findViewById(R.id.message_num);
        //未登录侧滑视图
        loggedOutMenuView = getLayoutInflater().inflate(R.layout.main_sm_notlog_layout, null);
        // 设置侧滑菜单
        initSlidingMenu();

        // Only this block checks mUserInfo for null; initSlidingMenu has already called
        // updateFollowCounts when state is true, which reads mUserInfo without a check.
        if (BaseApp.mUserInfo != null) {
            ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), userAvatarView);
            userNameView.setText(BaseApp.mUserInfo.getData().getName());
        }
        initSystemBar();
    }

    @Override
    public void initSystemBar() {
        //通知栏沉浸式管理
        tintManager = new SystemBarTintManager(this);
        if(Build.VERSION.SDK_INT>=19 && findViewById(R.id.rootView)!=null){
        }
    }

    /**
     * 初始化各个Fragment
     */
    private void initFragments() {
        // 分享管理器
        shareService = BaseApp.mController;
        // Fragment order is first, find, message, personal, matching the order of the tab radio
        // buttons registered in initViews.
        fragments = new ArrayList<Fragment>();
        fragments.add(new FirstFragment());
        fragments.add(new FindFragment());
        fragments.add(new MessageFragment());
        fragments.add(new PersonalFragment());
        pagerController = new MainPagerController(getSupportFragmentManager(), fragments, R.id.main_fm_container,
                tabGroup);
        pagerController.setOnTabChangeListener(new PagerChangeListener(this));
        // When logged out, the radio button at child index 1 of tabGroup is checked instead of the
        // default set in initViews.
        if (!BaseApp.state){
            ((RadioButton) tabGroup.getChildAt(1)).setChecked(true);
        }
        // 定时器并调度
        pollTimer = new Timer();
        // The first run comes after 5 ms and later runs come every 10 000 ms on the timer's own
        // thread, until onDestroy cancels the timer.
        pollTimer.schedule(new PollTimerTask(this), 5, 10 * 1000);
    }

    // 初始化侧滑菜单
    private void initSlidingMenu() {
        // 配置SlidingMenu
        slidingMenu = new SlidingMenu(this);
        // Full-screen touch is the starting mode; EVENT_FIRST_PAGE and EVENT_OTHER_PAGE later
        // switch between full-screen and margin-only dragging.
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindWidthRes(R.dimen.slidingMenu_width);

        // The menu layout follows the login state here at creation; refreshLoginState makes the
        // same choice again when the state changes.
        if (BaseApp.state) {
            slidingMenu.setMenu(loggedInMenuView);
            // 更新关注和粉丝数量
            updateFollowCounts();
        } else {
            slidingMenu.setMenu(loggedOutMenuView);
        }
        // 设置拖动方式
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // 设置打开后的监听器
        slidingMenu.setOnOpenedListener(new MenuOpenListener(this));
    }

    // 更新关注者、粉丝数量等用户信息
    final void updateFollowCounts() {
        // Counts above 999 are shown in thousands with integer division, for example 1500 gives
        // "(1K)" and 1999 also gives "(1K)"; 999 and below show the raw value, such as "(999)".
        int n=Integer.valueOf(BaseApp.mUserInfo.getData().getFollowQty());
        if (n>999){
            followNumView.setText("(" + n/1000 +"K)");
        }else{
            followNumView.setText("(" + BaseApp.mUserInfo.getData().getFollowQty() + ")");
        }
        // The fan count uses the same thousands rule as the follow count above.
        int m=Integer.valueOf(BaseApp.mUserInfo.getData().getFans_num());
        if (m>999){
            fansNumView.setText("(" + m/1000 +"K)");
        }else{
            fansNumView.setText("(" + BaseApp.mUserInfo.getData().getFans_num() + ")");
        }
    }

    // 获取关注、被关注等用户信息
    final void fetchUserInfo() {
        // Skipped when logged out; the response is handed to FollowInfoCallback with this
        // activity.
        if (BaseApp.state) {
            httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.USER_INFO_URL, new FollowInfoCallback(this));
        }
    }

    /**
     * 检查未阅读的消息
     */
    private void checkUnreadMessages() {
        // Posts "haveMessage" at most until hasSocketMessage is set, and only if one of these five
        // counters is non-zero; fans count here, while product comments count only in
        // updateMessageBadge.
        if (BaseApp.mSocketMsg != null && !hasSocketMessage) {
            if (BaseApp.mSocketMsg.getAtMe_num() != 0 || BaseApp.mSocketMsg.getFans_num() != 0 || BaseApp.mSocketMsg.getComment_num() != 0
                    || BaseApp.mSocketMsg.getAtMe_cmt_num() != 0||BaseApp.mSocketMsg.getInbox_num()!=0) {
                EventBus.getDefault().post("haveMessage");
            }
        }
    }

    // 注册查询网络状态的监听器
    private void registerConnectivityReceiver() {
        networkReceiver = new WebStatusChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The same action as ConnectivityManager.CONNECTIVITY_ACTION; the receiver is registered
        // at runtime and must be unregistered in onDestroy.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }
    /**
     * 处理侧滑菜单按钮的点击
     *
     * @param v 被点击的控件
     */
    public void slidingMenu_onClick(View v) {

        switch (v.getId()) {
            case R.id.main_ab_openmenu://打开侧滑
                slidingMenu.showMenu(true);
                break;

            case R.id.logged_sm_header://我的个人页
                // The menu close is queued 500 ms ahead, so the personal page starts while the
                // menu is still open.
                closeMenuDelayed();
                Intent intent = new Intent(this, PersonalActivity.class);
                // Reads mUserInfo without a null check, so this entry requires a logged-in user
                // with loaded info.
                intent.putExtra("user_id", BaseApp.mUserInfo.getData().getId());
                intent.putExtra("open_for", 1);
                startActivity(intent);
               break;

            case R.id.logged_sm_myScenic:
                startActivity(new Intent(this, MyScenicActivity.class));
                break;

            case R.id.logged_sm_myStore://我的故事
                startActivity(new Intent(this, MyStoryActivity.class));
                break;

            case R.id.logged_sm_myAttention://我的关注
                startActivity(new Intent(this, MyAttentionActivity.class));
                break;

            case R.id.logged_sm_myFans://我的粉丝
                startActivity(new Intent(this, MyFansActivity.class));
                break;

            case R.id.logged_sm_myWallet://我的钱包
                startActivity(new Intent(mContext, WalletActivity.class));
                break;

            case R.id.slidingmenu_set:// 软件设置
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.slidingmenu_about://关于
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.slidingmenu_free:// 退出账号
                // The same dialog instance goes to both the confirm and the cancel callback,
                // together with this activity.
                final DialogUtils dialogUtils = new DialogUtils(mContext);
                dialogUtils.showConfirmDialog("确定退出当前账号吗？", new LogoutConfirmCallback(this, dialogUtils), new LogoutCancelCallback(
                        this, dialogUtils));
                break;


            case R.id.unLog_sm_login:
                closeMenuDelayed();
                startActivity(new Intent(this, LogInActivity.class));
                break;


            case R.id.unLog_sm_wechat:
                // If the WeChat app is missing, only a toast is shown and the menu stays open.
                if(!BaseApp.mWeiChatPay.isWXAppInstalled()){
                    ToastUtils.getInstance().show("你还没有安装微信！", true);
                }else {
                    closeMenuDelayed();
                    ShareUtils.loginWithWeChat(shareService, this);
                }
                break;


            case R.id.unLog_sm_sina://微博登录
                closeMenuDelayed();
                ShareUtils.loginWithSina(shareService, this);
                break;


            case R.id.unLog_sm_qq://qq登录
                closeMenuDelayed();
                ShareUtils.loginWithQQ(shareService, this);
                break;


            default:
                break;
        }
    }

    // 用户选择退出帐号后
    final void logout() {
        // The request is sent and the local reset below runs at once without waiting for the
        // reply; the handle is kept in httpHandler and the login state is cleared last.
        httpHandler=httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.LOGOUT_URL+"?os=android", new LogoutHttpCallback(this));
        // 隐藏消息按钮和新增粉丝提示
        messageLayout.setVisibility(View.GONE);
        addFansNumView.setVisibility(View.INVISIBLE);
        hasSocketMessage = false;

        EventBus.getDefault().post("noMessage");
        ToastUtils.getInstance().show("退出成功");
        startActivity(new Intent(this, LogInActivity.class));
        MobclickAgent.onProfileSignOff();// 友盟用户统计
        closeMenuDelayed();// 退出登录后自动关闭侧滑栏
        // Nulling after recycle lets loadUserAvatar fetch the avatar again for the next user.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        BaseApp.setState(false);
    }

    // 关闭侧滑栏
    private Handler mainHandler = new MenuCloseHandler(this);
    private void closeMenuDelayed() {
        // Sends an empty message 500 ms later; the menu is closed by the handler when it receives
        // it, not here.
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(), 500);
    }

    @Override
    public void onEventMainThread(String event) {
        switch (event) {
            // "refresh", "refreshUserInfo" and EVENT_WEB_RECOVER all call refreshLoginState, which
            // reapplies the whole login-dependent UI.
            case "refresh":// 更新用户信息
                // 如果用户修改了头像，重新加载网络图片和用户姓名
                refreshLoginState();
                break;

            case "refreshUserInfo":
                refreshLoginState();
                break;

            case "open_sliding_menu":// 打开侧滑菜单
                slidingMenu.showMenu(true);
                break;

            case "haveMessage":// 有通知，显示通知按钮
                // Setting the flag first stops checkUnreadMessages from posting "haveMessage"
                // again until "noMessage" or logout clears it.
                hasSocketMessage = true;
                // 更新关注和粉丝数量，显示新增粉丝（如果有）的数量
                updateFollowCounts();
                if (BaseApp.mSocketMsg != null && BaseApp.mSocketMsg.getFans_num() != 0) {//有新增用户
                    addFansNumView.setVisibility(View.VISIBLE);
                    // Above 100 the badge shows "..."; exactly 100 still shows "100".
                    if (BaseApp.mSocketMsg.getFans_num() > 100) {
                        addFansNumView.setText("...");
                    } else {
                        addFansNumView.setText("" + BaseApp.mSocketMsg.getFans_num());
                    }
                }
                if (BaseApp.mSocketMsg != null) {
                    updateMessageBadge();
                }
                break;

            case "noMessage":// 停止显示通知按钮
                if (BaseApp.mSocketMsg != null) {
                    updateMessageBadge();
                }
                hasSocketMessage = false;
                break;

            case "readMessage":// 阅读某一条通知
                updateMessageBadge();
                break;

            case "haveNewPost"://有新故事
                // Counts add up across events; for example 60 then 50 gives 110 and shows "...",
                // 99 shows "99", and a total of 0 leaves the view unchanged.
                newPostCount += BaseApp.mSocketMsg.getPost_num();//新增故事数量
                if (newPostCount > 99) {
                    firstPageMsgView.setText("...");
                    firstPageMsgView.setVisibility(View.VISIBLE);
                } else if (newPostCount != 0) {
                    firstPageMsgView.setText("" + newPostCount);
                    firstPageMsgView.setVisibility(View.VISIBLE);
                }
                break;

            case "refreshedPostList"://故事数量刷新完毕
                newPostCount = 0;
                firstPageMsgView.setVisibility(View.GONE);
                break;

            case EVENT_WEB_RECOVER:// 网络恢复
                refreshLoginState();
                break;

            case EVENT_CLEAR_FANS_NUM:
                // Zeroes the fan counter on the shared socket message itself, so later badge
                // checks see no new fans.
                BaseApp.mSocketMsg.setFans_num(0);
                addFansNumView.setVisibility(View.INVISIBLE);
                break;

            case EVENT_REFRESH_ATTENTION_NUM://刷新关注人数
                fetchUserInfo();
                break;

            case EVENT_FIRST_PAGE://首页页面可侧滑
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                break;

            case EVENT_OTHER_PAGE:
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                break;

            case "openPushPage":
                handlePushMessage();
                break;

            case "openCompanySquare":
                // Sets currentTab to 2 directly, because setChecked does not fire onClick; the
                // next tap on the find tab then posts EVENT_REFRESH_FIND.
                currentTab=2;
                ((RadioButton)tabGroup.getChildAt(1)).setChecked(true);
                break;
        }
    }

    /**
     * 更新消息按钮上的通知数量
     */
    private void updateMessageBadge() {
        // Sums five counters without a cap, unlike the other badges; for example 2+1+0+3+0 shows
        // "6", and a sum of 0 hides the badge.
        int total_num = BaseApp.mSocketMsg.getAtMe_cmt_num() + BaseApp.mSocketMsg.getComment_num() + BaseApp.mSocketMsg.getAtMe_num()+BaseApp.mSocketMsg.getInbox_num()+BaseApp.mSocketMsg.getProduct_cmt_num();
        if (total_num == 0) {
            messageNumView.setVisibility(View.GONE);
        } else {
            messageNumView.setVisibility(View.VISIBLE);
            messageNumView.setText(""+total_num);
        }
    }

    // 刷新登陆效果
    private void refreshLoginState() {
        // Reapplies the logged-in menu, counts and avatar, then runs the user info check and
        // re-checks unread messages.
        if (BaseApp.state) {//已登陆
            messageLayout.setVisibility(View.VISIBLE);
            slidingMenu.setMenu(loggedInMenuView);
            // 更新关注和粉丝数量
            updateFollowCounts();
            // 首页个人页显示头像等
            if (BaseApp.mUserInfo != null) {
                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(),
                        userAvatarView, BaseApp.mUserHeadOptions);
                userNameView.setText(BaseApp.mUserInfo.getData().getName());
            }
            // 检查用户信息
            LoginChecker.getInstance().checkUserInfo();
            // 显示通知消息
            checkUnreadMessages();
        } else {//未登陆
            messageLayout.setVisibility(View.GONE);
            // Swaps in the logged-out menu and frees the cached avatar so it is not shown to the
            // next user.
            slidingMenu.setMenu(loggedOutMenuView);
            if (avatarBitmap != null) {
                avatarBitmap.recycle();
                avatarBitmap = null;
            }
        }
    }

    /**
     * 处理控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_rb_first://首页
                // A repeat tap on the current tab asks that tab to refresh; the first tap only
                // records it.
                if (currentTab==1){
                    EventBus.getDefault().post(EVENT_REFRESH_FIRST_PAGE);
                }
                currentTab=1;
                break;

            case R.id.main_rb_find://发现
                if (currentTab==2){
                    EventBus.getDefault().post(EVENT_REFRESH_FIND);
                }
                currentTab=2;
                break;

            case R.id.main_rb_msg://消息
                // The message tab posts "freshMessage" on every tap, whether or not it is already
                // current.
                currentTab=3;
                EventBus.getDefault().post("freshMessage");
                break;

            case R.id.main_rb_person://个人页面
                // A repeat tap on the personal tab posts a full refresh; switching to it from
                // another tab only refreshes the fan count.
                if (currentTab==4){
                    EventBus.getDefault().post(EVENT_REFRESH_PERSON);
                }else{
                    EventBus.getDefault().post(EVENT_REFRESH_FANS_NUM);
                }
                currentTab=4;
                break;


            default:
                break;
        }
    }

    /**
     * 分享、登录时授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler is looked up by request code; a non-null handler receives the result of
        // a social login or share authorization.
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 连续按两次退出程序
     */
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits; for example presses at t and t+1500 exit, while
        // t+2500 shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastUtils.getInstance().show("再次点击将退出云途");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // 取消监听网络状态
        unregisterReceiver(networkReceiver);

        if (pollTimer != null) {
            // Cancelling stops all future runs; nulling lets the null check skip it if onDestroy
            // runs again.
            pollTimer.cancel();
            pollTimer = null;
        }
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroy();
    }

    private void loadPushPost() {
        // The post id is appended straight to the detail URL, and the reply goes to
        // PushPostCallback.
        BaseApp.httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.POST_DETAIL_URL+BaseApp.postId, new PushPostCallback(this));
    }
    private void handlePushMessage(){
     // Each detail type opens its activity with params1 as the id, under an extra key that differs
     // per target; "broadcast_company_square" only posts an event, and unknown types fall back to
     // a plain update check.
     switch (BaseApp.msgType){
         case "broadcast_post":
             Intent intent1=new Intent(mContext, PostDetailActivity.class);
             intent1.putExtra("post_id", BaseApp.params1);
             startActivity(intent1);
             break;
         case "broadcast_scenic":
             Intent intent2=new Intent(mContext, ScenicActivity.class);
             intent2.putExtra("scenic_id", BaseApp.params1);
             startActivity(intent2);
             break;
         case  "broadcast_user":
             Intent intent3=new Intent(mContext, PersonalActivity.class);
             intent3.putExtra("user_id", BaseApp.params1);
             startActivity(intent3);
             break;
         case "broadcast_update":// 检查升级
             // Passes true here, where onCreate passes false, and uses a different callback.
             UpdateChecker.checkUpdate(mContext, true, new UpdateCallback(this));
             break;
         case "broadcast_topic":
             Intent intent4=new Intent(mContext, TopicActivity.class);
             intent4.putExtra("topic_id", BaseApp.params1);
             startActivity(intent4);
         break;
         case "broadcast_company":
             Intent intent5=new Intent(mContext, CompanyDetailActivity.class);
             intent5.putExtra("companyId", BaseApp.params1);
             startActivity(intent5);
             break;
         case "broadcast_company_square":
             EventBus.getDefault().post("openCompanySquare");
             break;
         default:
             UpdateChecker.checkUpdate(mContext);
             break;
     }
        // Clearing both fields makes the push one-shot, so later onResume calls skip it.
        BaseApp.msgType=null;
        BaseApp.params1=null;
    }

    public static void loadUserAvatar(){
        // Returns early when an avatar is cached or a load is running; the load reads mUserInfo
        // without a null check, so a user must be logged in.
        if (avatarBitmap==null&&!avatarLoading) {
            avatarLoading=true;
            ImageLoader.getInstance().loadImage(BaseApp.mUserInfo.getData().getImgSrc(), new AvatarLoadCallback());
        }
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // Forwards to the registered callback, so the scroll reaches whichever object last called
        // setScrollCallback.
        if (scrollCallback!=null){
            scrollCallback.adjustScroll(scrollHeight, headerHeight);
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollState) {
        if (scrollCallback!=null){
            scrollCallback.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, scrollState);
        }
    }

}
