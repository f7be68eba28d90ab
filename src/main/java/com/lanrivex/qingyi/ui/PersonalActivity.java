/*
 * Shows one user's profile: a header with avatar, name, follow and fan counts and an introduction,
 * above a tab strip and a pager of three article-list fragments. initData decides whether this is
 * the viewer's own page from the intent extra and the logged-in user. The own page reuses
 * BaseApp.mUserInfo and shows an edit button; another user's page fetches the profile over HTTP
 * and offers follow, remark and private-letter actions. A 100 ms timer, dispatchTouchEvent and the
 * fragments' isTop callback share mLimit, mGoInFlag and mListTop to switch the scroll view's
 * interception on and off around the header height. A "refresh" event, posted when editing returns
 * OK, rebuilds the header.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.support.v7.app.j;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.av;
import com.lanrivex.qingyi.bean.UserInfo;
import com.lanrivex.qingyi.b.d;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.fragment.FirstInnerFragment2;
import com.lanrivex.qingyi.utils.PagerSlidingTabStrip;
import com.lanrivex.qingyi.utils.ah;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.bp;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.r;
import com.lanrivex.qingyi.utils.s;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalActivity extends BaseActivity implements View.OnClickListener, FirstInnerFragment2.OnListViewIsTop {
    /**
     * Each entry becomes the "type" argument of one fragment in initData, and is paired by index
     * with the titles added there, so both lists must keep the same order and length.
     */
    private static int[] type = {0, 3, 2}; // 0('所有文章'), 3(攻略.), 2(游记.)
    /**
     * Set in getLimitHeight only after the header has been laid out. Until then it is 0, so the
     * timer treats any scroll above 0 as past the limit.
     */
    int mLimit;
    public static final String USER_ID = "user_id";
    public static final String OPEN_FOR = "open_for";
    public static final int OPEN_OTHER = 2; // 打开别人的个人信息页
    public static final int OPEN_SELF = 1; // 打开自己的个人信息页
    /**
     * Defaults to OPEN_OTHER when the extra is absent. initData switches it to OPEN_SELF whenever
     * the logged-in id equals mUid, whatever the extra said.
     */
    private int mOpenFor; // 本页面是否是自己打开自己的个人信息页,1是 2不是

    RelativeLayout mRootView; // 获取可见区域信息的根布局
    BaseScrollView mScrollView;
    private ImageView mUserImg, mSendLetter;
    private TextView mUserName, mAttentionNum, mIntroduction;
    TextView mFansNum;
    TextView mRemarkName;
    View mRemark;
    Button mAttentionBtn;
    private Button mEditBtn;
    ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    private List<String> mTitle;
    private List<Fragment> fragments;
    UserInfo mUserInfo;
    private String mUid;
    boolean mSetting = false; // 正在关注或取消关注，防止快速操作
    boolean mGoInFlag = false; // 减速滑动后，是否进入了再次进了滑动状态
    boolean mListTop = true; // 列表（子fragment）是否在顶部
    /**
     * Cancelled in onDestroy. Without that, its thread would keep running the task against this
     * activity's views after the activity is gone.
     */
    private Timer mTimer;
    /**
     * A value of 0 means no earlier move has been recorded in the current gesture. It is reset on
     * ACTION_UP.
     */
    private float mLastScroll = 0; // 最后滑动记录的Y坐标，
    /**
     * Both thresholds are in raw MotionEvent pixels. With minVelocity 0, any nonzero horizontal
     * velocity passes the velocity test in onFling.
     */
    int verticalMinDistance = 100;// 临界距离
    int minVelocity = 0;
    private GestureDetector mGestureDetector;
    int mCurrentPage; // 当前pager页面
    /**
     * Holds the ViewPager scroll state: 0 idle, 1 dragging, 2 settling.
     */
    int mPagerState; // 当前pager状态，手动滑动

    public static final String UNAME = "userName"; // 用户姓名

    /**
     * Matched in onActivityResult to recognise the return from the edit screen.
     */
    public static final int PERSONAL_REQUEST_CODE = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // initData must run first, because initView reads mOpenFor, fragments and mTitle.
        initData();
        initView();
    }

    private void initData() {
        mUid = getIntent().getStringExtra(USER_ID);
        mOpenFor = getIntent().getIntExtra(OPEN_FOR, OPEN_OTHER);
        // The id is compared only when logged in with user info present. If mUid is null, equals
        // returns false and the page stays in other-user mode.
        if (BaseApp.state && BaseApp.mUserInfo != null) {
            if (BaseApp.mUserInfo.getData().getId().equals(mUid)) { // 用户处于登录状态，并且打开的页面是自己的页面
                mOpenFor = OPEN_SELF;
                mUserInfo = BaseApp.mUserInfo;
            }
        }

        fragments = new ArrayList<>();
        // Builds one fragment per type. Every fragment carries the same user id and the same
        // "personal" open type; only the type differs.
        for (int i = 0, len = type.length; i < len; i++) {
            FirstInnerFragment2 fragment = new FirstInnerFragment2();
            Bundle bdl = new Bundle();
            bdl.putInt("type", type[i]); // 紧紧用来加载文章列表
            bdl.putString(USER_ID, mUid);
            bdl.putString("fafm_open_type", "personal");
            fragment.setArguments(bdl);
            fragments.add(fragment);
        }
        // Titles follow the same order as type: all, strategy, travels.
        mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.title_all));
        mTitle.add(getString(R.string.title_strategy)); // 攻略.
        mTitle.add(getString(R.string.title_travels)); // 游记.
    }

    private void initView() {
        mRootView = (RelativeLayout) findViewById(R.id.rootView);
        mScrollView = (BaseScrollView) findViewById(R.id.personal2_ScrollView);
        mViewPager = (ViewPager) findViewById(R.id.personal2_viewPager);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.personal2_tabStrip);
        mScrollView.setOverScrollMode(BaseScrollView.OVER_SCROLL_NEVER);
        // The adapter gets the same fragments and titles lists, so the tab labels line up with the
        // fragments by index.
        av adapter = new av(getSupportFragmentManager(), fragments, mTitle);
        mViewPager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps every fragment retained, so switching tabs
        // does not rebuild the lists.
        mViewPager.setOffscreenPageLimit(3);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.myGreen));
        mUserImg = (ImageView) findViewById(R.id.fm_person_userImg);
        mUserName = (TextView) findViewById(R.id.fm_person_userName);

        mRemarkName = (TextView) findViewById(R.id.fm_person_remark_name);
        mRemark = findViewById(R.id.fm_person_remark);

        mAttentionNum = (TextView) findViewById(R.id.fm_person_attentionNum);
        mFansNum = (TextView) findViewById(R.id.fm_person_fansNum);
        mSendLetter = (ImageView) findViewById(R.id.fm_person_send_letter);
        mIntroduction = (TextView) findViewById(R.id.fm_person_introduction);
        mAttentionBtn = (Button) findViewById(R.id.fm_person_addAttention);
        mEditBtn = (Button) findViewById(R.id.fm_person_edit);
        // 设置返回按钮点击事件
        findViewById(R.id.common_ab_back).setOnClickListener(this);
        mUserImg.setOnClickListener(this);
        mAttentionNum.setOnClickListener(this);
        mFansNum.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        // For other users, the remark, attention and letter click listeners are attached only in
        // this branch. The name from the intent is shown at once while getUserInfo loads the rest.
        if (mOpenFor == OPEN_OTHER) {
            mEditBtn.setVisibility(View.GONE);
            mAttentionBtn.setVisibility(View.VISIBLE);
            mRemark.setOnClickListener(this);
            mRemarkName.setOnClickListener(this);
            mAttentionBtn.setOnClickListener(this);
            mSendLetter.setOnClickListener(this);
            String uname = getIntent().getStringExtra(UNAME);
            // A missing or empty extra shows a blank name rather than the text "null".
            mUserName.setText(TextUtils.isEmpty(uname) ? "" : uname);
            getUserInfo();
        } else if (mOpenFor == OPEN_SELF) {
            // 打开自己的个人页面
            mUserInfo = BaseApp.mUserInfo;
            // Fills the header the same way initUserInfo does, so a change to the header layout
            // has to be made in both places.
            ImageLoader.getInstance().displayImage(mUserInfo.getData().getUsercover(), mUserImg, BaseApp.mUserHeadOptions);
            mRemarkName.setVisibility(View.GONE);
            mRemark.setVisibility(View.GONE);
            mSendLetter.setVisibility(View.GONE);
            mUserName.setText(mUserInfo.getData().getName());
            mAttentionNum.setText("关注(" + mUserInfo.getData().getFollowQty() + ")");
            mFansNum.setText("粉丝(" + mUserInfo.getData().getFans_num() + ")");
            if (TextUtils.isEmpty(mUserInfo.getData().getIntroduction())) {
                mIntroduction.setText(R.string.introduction_nothing);
            } else {
                mIntroduction.setText(Html.fromHtml(mUserInfo.getData().getIntroduction()));
            }
            // Called after the header text is set, so the measured height includes the
            // introduction. For other users it is called from initUserInfo once the fetch returns.
            getLimitHeight();
        }

        mTimer = new Timer();
        // Timer runs this task on its own thread, first at once and then every 100 ms. The pager
        // resize is sent to the Handler, because layout changes must happen on the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int scrollY = mScrollView.getScrollY();
                if (scrollY > mLimit && !mGoInFlag) { // 当滑动超过最大高度，中断后面的滑动。调用处已处理拦截事件
                    // mGoInFlag makes interception switch on only once per crossing above mLimit.
                    // It is cleared below when scrolling returns under mLimit; a scrollY exactly
                    // equal to mLimit leaves it unchanged.
                    mGoInFlag = true;
                    mScrollView.setIfIntercept(true);
                }
                if (scrollY < mLimit) { // 还没滑动临界线
                    mGoInFlag = false;
                }
                try {
                    if (mRootView != null) {
                        Rect r = new Rect();
                        // Reads the window's visible frame. Its top and bottom go to the handler
                        // as arg1 and arg2, where their difference sizes the pager.
                        mRootView.getWindowVisibleDisplayFrame(r);

                        // what = 1 matches the only case the Handler handles.
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = r.top;
                        msg.arg2 = r.bottom;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Refreshed every tick, so the scroll view's top flag follows the real scroll
                // position within 100 ms.
                if (scrollY == 0) { // scroll回到顶部
                    mScrollView.setIsTop(true);
                } else { // 手动滑动中，统一设置
                    mScrollView.setIsTop(false);
                }
            }
        }, 0, 100); // 每隔100毫秒

        initSystemBar();

        // The detector sees every event through dispatchTouchEvent. onFling always returns false,
        // so it never consumes a touch; it can only close the page.
        mGestureDetector = new GestureDetector(new d() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Detects a rightward swipe. Example: from (100, 500) to (300, 540) gives dx 200 >
                // 100 and dy 40 < 100, so it qualifies.
                if ((e2.getX() - e1.getX() > verticalMinDistance)
                        && (Math.abs(velocityX) > minVelocity)
                        && (Math.abs(e2.getY() - e1.getY()) < verticalMinDistance)) {
                    // The swipe is ignored only when both conditions hold. On the first tab, it
                    // always goes on to the movement check.
                    if (mCurrentPage != 0 && mPagerState != 0) { // 不在第一个tab且处于滑动状态
                        return false;
                    }
                    // The page closes only if the scroll view reports that it is not moving, so a
                    // fling during a vertical scroll does not close it.
                    if (!mScrollView.getIsMove()) // 不处于滑动中
                        finish();
                }
                return false;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.e() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A newly selected page is assumed to be at its list top until its fragment
                // reports otherwise through isTop.
                mListTop = true;
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerState = state;
            }
        });
    }

    private void getLimitHeight() {
        // 设置图片自适应高度
        findViewById(R.id.fm_person_header).post(new Runnable() {
            @Override
            public void run() {
                int height = findViewById(R.id.fm_person_header).getMeasuredHeight();
                // mLimit is the scroll position that the timer and dispatchTouchEvent compare
                // against to toggle interception.
                mLimit = height + r.a(mContext, 1); // 头部高度加1dp
                ImageView headerBgView = (ImageView) findViewById(R.id.fm_person_header_bg);
                // Stretches the background image to exactly the header's height. FrameLayout
                // params are used, so the image's parent must be a FrameLayout.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                headerBgView.setLayoutParams(lp);
            }
        });
    }

    // 获取用户信息
    private void getUserInfo() {
        // Appends mUid as the user_id query parameter. The returned handler is kept in
        // httpHandler, and the callback below handles both outcomes.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.f + "?user_id=" + mUid, new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                // The text is parsed as UserInfo. Only status 1 is accepted; any other status, a
                // null result or a parse exception all lead to ca.a().a(mContext).
                String s = responseInfo.a.toString();
                try {
                    UserInfo entity = JSONObject.parseObject(s, UserInfo.class);
                    if (entity != null && entity.getStatus() == 1) {
                        mUserInfo = entity;
                        initUserInfo();

                        // The button's look depends on two flags: following, and whether the user
                        // also follows back, which gives the mutual label.
                        if (mUserInfo.getData().getFollowFlag()) { // 如果已关注
                            mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter_nor);
                            if (mUserInfo.getData().getIf_my_fans()) {
                                mAttentionBtn.setText("互相关注");
                                Drawable drawable = getResources().getDrawable(R.mipmap.ic_each);
                                // setCompoundDrawables draws nothing unless bounds are set. The 15
                                // and 25 pixel left offsets place the two icons differently inside
                                // the button.
                                drawable.setBounds(15, 0, 15 + drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mAttentionBtn.setCompoundDrawables(drawable, null, null, null);
                            } else {
                                mAttentionBtn.setText("已关注");
                                Drawable drawable = getResources().getDrawable(R.mipmap.ic_tick);
                                drawable.setBounds(25, 0, 25 + drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mAttentionBtn.setCompoundDrawables(drawable, null, null, null);
                            }

                            // Remark views appear only when following. With a remark, its text is
                            // shown in brackets; without one, the add-remark entry is shown.
                            if (!TextUtils.isEmpty(mUserInfo.getData().getRemark())) { // 如果有备注名
                                mRemarkName.setVisibility(View.VISIBLE);
                                mRemarkName.setText("(" + mUserInfo.getData().getRemark() + ")");
                                mRemark.setVisibility(View.GONE);
                            } else {
                                mRemarkName.setVisibility(View.GONE);
                                mRemark.setVisibility(View.VISIBLE);
                            }
                        } else { // 没有关注
                            // When not following, both remark views are hidden and the button text
                            // is left unchanged.
                            mRemarkName.setVisibility(View.GONE);
                            mRemark.setVisibility(View.GONE);
                        }
                    } else {
                        ca.a().a(mContext);
                    }
                } catch (Exception e) {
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

    // 初始化用户信息,关注和粉丝数和其他可变部分信息
    final void initUserInfo() {
        // Shared by the profile fetch and refresh, so it requires mUserInfo and its data to be
        // non-null. It ends with getLimitHeight, because new text can change the header height and
        // therefore mLimit.
        ImageLoader.getInstance().displayImage(mUserInfo.getData().getUsercover(), mUserImg, BaseApp.mUserHeadOptions);
        mUserName.setText(mUserInfo.getData().getName());
        mAttentionNum.setText("关注(" + mUserInfo.getData().getFollowQty() + ")");
        mFansNum.setText("粉丝(" + mUserInfo.getData().getFans_num() + ")");
        if (TextUtils.isEmpty(mUserInfo.getData().getIntroduction())) {
            mIntroduction.setText(R.string.introduction_nothing);
        } else {
            mIntroduction.setText(Html.fromHtml(mUserInfo.getData().getIntroduction()));
        }
        getLimitHeight();
    }

    @Override
    public void onClick(View v) {
        // Most cases check mUserInfo for null, because the profile fetch may not have returned
        // when the user taps.
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.fm_person_userImg:
                if (mUserInfo != null) {
                    Intent userImgIntent = new Intent(mContext, UserHeadImageActivity.class);
                    userImgIntent.putExtra("userHeadImageUrl", mUserInfo.getData().getRawImg());
                    startActivity(userImgIntent);
                    overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                }
                break;

            case R.id.fm_person_remark_name:
            case R.id.fm_person_remark: // 添加或设置备注名
                // Remark actions require login. When logged out, ah.a().a(mContext) is called
                // instead.
                if (BaseApp.state) {
                    if (mUserInfo != null) {
                        remarkName();
                    }
                } else {
                    ah.a().a(mContext);
                }
                break;
            case R.id.fm_person_attentionNum: // 关注列表
                if (mUserInfo != null) {
                    Intent myAttentionIntent = new Intent(mContext, MyAttentionActivity.class);
                    // Passes mUid from the intent, not the id in the fetched profile.
                    myAttentionIntent.putExtra("userId", mUid);
                    myAttentionIntent.putExtra("userName", mUserInfo.getData().getName());
                    startActivity(myAttentionIntent);
                }
                break;
            case R.id.fm_person_fansNum: // 粉丝列表
                if (mUserInfo != null) {
                    Intent myAttentionIntent = new Intent(mContext, MyFansActivity.class);
                    myAttentionIntent.putExtra("userId", mUid);
                    myAttentionIntent.putExtra("userName", mUserInfo.getData().getName());
                    startActivity(myAttentionIntent);
                }
                break;
            case R.id.fm_person_send_letter: // 给他发私信
                if (BaseApp.state) {
                    if (mUserInfo != null) {
                        Intent intent = new Intent(mContext, LetterDetailActivity.class);
                        intent.putExtra("name", mUserInfo.getData().getName());
                        intent.putExtra("userId", mUserInfo.getData().getId());
                        intent.putExtra("userImg", mUserInfo.getData().getUsercover());
                        startActivity(intent);
                    }

                } else {
                    ah.a().a(mContext);
                }
                break;
            case R.id.fm_person_edit: // 编辑信息
                // Reads BaseApp.mUserInfo directly. The button is only visible on the own page,
                // and it is started for a result so that returning with OK triggers a refresh.
                Intent intent = new Intent(mContext, SignNextActivity.class);
                intent.putExtra("openType", 4);
                intent.putExtra("userName", BaseApp.mUserInfo.getData().getName());
                intent.putExtra("userLogo", BaseApp.mUserInfo.getData().getUsercover());
                startActivityForResult(intent, PERSONAL_REQUEST_CODE);
                break;
            case R.id.fm_person_addAttention: // 添加或关注
                if (BaseApp.state) {
                    // While mSetting is true from changeAttention, further taps are ignored, so a
                    // second request cannot start.
                    if (!mSetting && mUserInfo != null) {
                        // Unfollowing asks for confirmation first; following is sent at once.
                        if (mUserInfo.getData().getFollowFlag()) {
                            showIfCancelDialog();
                        } else {
                            changeAttention();
                        }
                    }
                } else {
                    ah.a().a(mContext);
                }
                break;
        }

    }

    private void showIfCancelDialog() { // 弹出是否取消关注的提示框
        // Both listener objects receive this activity and the dialog.
        s helper = new s(mContext);
        j dialog = helper.a();
        helper.a("确定取消关注吗？", new PersonalActivityClosure7(this, dialog),
                new PersonalActivityClosure8(this, dialog));
    }

    // 关注或取消关注
    public void changeAttention() {
        // Set before the request is sent, so onClick drops repeated taps while it is in flight.
        mSetting = true;
        // The action word and the "set"/"unset" argument both come from the follow state at tap
        // time. Example: if already following, the values are "取消" and "unset".
        String action = mUserInfo.getData().getFollowFlag() ? "取消" : "添加";
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.z, bl.c(mUserInfo.getData().getFollowFlag() ? "unset" : "set",
                mUserInfo.getData().getId()), new PersonalActivityClosure9(this, action));
    }

    final void getRemarkName() { // 获取备注名
        // Same request as getUserInfo, but on success it replaces mUserInfo and updates only the
        // remark views.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.f + "?user_id=" + mUid, new com.lidroid.xutils.http.a.d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                String s = responseInfo.a.toString();
                try {
                    UserInfo entity = JSONObject.parseObject(s, UserInfo.class);
                    if (entity != null && entity.getStatus() == 1) {
                        mUserInfo = entity;
                        // With no remark, the entry is shown and the remark editor opens
                        // immediately. Otherwise the remark is displayed in brackets.
                        if (TextUtils.isEmpty(mUserInfo.getData().getRemark())) { // 如果没有备注名
                            mRemark.setVisibility(View.VISIBLE);
                            remarkName(); // 立马添加备注
                        } else {
                            mRemarkName.setText("(" + mUserInfo.getData().getRemark() + ")");
                            mRemark.setVisibility(View.GONE);
                        }
                        // Made visible in both branches, even when its text is empty.
                        mRemarkName.setVisibility(View.VISIBLE);
                    } else {
                        ca.a().a(mContext);
                    }
                } catch (Exception e) {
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

    final void remarkName() { // 添加或设置备注名
        // Passes the target id, name and current remark. The callback writes the new remark into
        // the model first, then updates the views from it.
        bp.a(mContext, mUserInfo.getData().getId(), mUserInfo.getData().getName(), mUserInfo.getData()
                .getRemark(), new bp.a_2() {
            @Override
            public void onRemarkSuccess(String newRemark) {
                mUserInfo.getData().setRemark(newRemark);
                // An empty new remark clears the text and shows the add entry again. mRemarkName
                // keeps its visibility, now with empty text.
                if (TextUtils.isEmpty(newRemark)) {
                    mRemarkName.setText("");
                    mRemark.setVisibility(View.VISIBLE);
                } else {
                    mRemarkName.setVisibility(View.VISIBLE);
                    mRemarkName.setText("(" + mUserInfo.getData().getRemark() + ")");
                    mRemark.setVisibility(View.GONE);
                }
            }
        });
    }

    // 接收事件
    @Override
    public void onEventMainThread(String msg) {
        // Only "refresh" is acted on; any other string is ignored. Following the EventBus naming,
        // this method runs on the main thread.
        switch (msg) {
            case "refresh": // 刷新页面
                refresh();
                break;
        }
    }

    // 设置相关
    private void refresh() {
        // The null check skips the refresh if the views have not been set up yet.
        if (mScrollView != null) {
            if (BaseApp.state && BaseApp.mUserInfo != null)
                if (BaseApp.mUserInfo.getData().getId().equals(mUid)) { // 用户处于登录状态，并且打开的页面是自己的页面
                    // Logging in while viewing your own page switches this page to self mode.
                    // Nothing here ever sets mOpenFor back to OPEN_OTHER.
                    mOpenFor = OPEN_SELF;
                    mUserInfo = BaseApp.mUserInfo;
                }

            // Self mode hides every other-user action, shows the edit button and redraws the
            // header from the shared user info.
            if (mOpenFor == OPEN_SELF) { // 显示编辑按钮
                mRemarkName.setVisibility(View.GONE);
                mRemark.setVisibility(View.GONE);
                mSendLetter.setVisibility(View.GONE);
                mAttentionBtn.setVisibility(View.GONE);
                mEditBtn.setVisibility(View.VISIBLE);
                initUserInfo(); // 重新初始化
            } else {
                getUserInfo(); // 重新刷新界面
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for PERSONAL_REQUEST_CODE posts "refresh". It is posted on the default
        // EventBus, so it reaches onEventMainThread and any other subscriber of String events.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PERSONAL_REQUEST_CODE:
                    EventBus.getDefault().post("refresh");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created without a Looper argument during field initialisation, so it handles messages on the
     * main thread that built the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Pager height is the visible height minus r.a(mContext, 40). Example: top 50 and
                // bottom 1920 give 1870, minus that amount.
                case 1:
                    // 按窗口可见区域高度重设ViewPager大小
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            msg.arg2 - msg.arg1 - r.a(mContext, 40));
                    mViewPager.setLayoutParams(lp);
                    break;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The finger is moving up, since raw Y decreases, for example 800 then 780. If the scroll
        // sits exactly at mLimit, interception turns on.
        if (mLastScroll != 0 && mLastScroll - ev.getRawY() > 0 && mScrollView.getScrollY() == mLimit) { // 当减速时处于最大高度，开启拦截
            mScrollView.setIfIntercept(true);
            mGoInFlag = true; // 属于再次进入拦截前
        }
        // The finger is moving down. Interception is released only at mLimit with the current list
        // at its top; otherwise it is left as it was.
        if (mLastScroll != 0 && mLastScroll - ev.getRawY() < 0) { // 正在拉倒滑动
            if (mScrollView.getScrollY() == mLimit && mListTop) { // 处于最大高度且列表在顶部时，关闭拦截
                mScrollView.setIfIntercept(false);
            }
            mScrollView.setOrt(true); // 告诉 无论文章列表是否在顶部，均表示正在向上滑
        } else {
            mScrollView.setOrt(false);
        }
        // ACTION_UP clears the last position, so the first move of the next gesture is not
        // compared with the old one.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mLastScroll = 0;
            mScrollView.setOrt(false);
        } else {
            mLastScroll = ev.getRawY();
        }
        // Every event is fed to the gesture detector. super still dispatches it, so the child
        // views receive it as usual.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void isTop(boolean isTop) { // 子recyclerView是否在顶部
        if (isTop) { // 列表在顶部，关闭拦截
            mScrollView.setIfIntercept(false);
            mGoInFlag = false; // 属于再次进入拦截前
            mListTop = true;
        } else {
            mListTop = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, so the task stops reading this activity's views once
        // the page is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }
}
