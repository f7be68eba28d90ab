/*
 * Shows a user profile screen: a header with the signed-in user's avatar, name, follow and fan
 * counts and introduction, above a tab strip and a five-page ViewPager of content lists.
 * onCreateView builds the pages and titles, wires views and clicks, fills the header by login
 * state, then gives MainActivity a scroll listener. As the shown page's list scrolls, the header
 * moves up, capped at mMinHeaderTranslation so the tab strip stays on screen. On page changes,
 * each incoming page gets the header's visible height through adjustScroll so its list lines up.
 * EventBus strings refresh the header after login or count changes, and the fragment posts
 * "pagerLeft" or "pagerOther" by whether page 0 is shown.
 */
package com.lanrivex.qingyi.fragment.presonal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.m.n;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.a.PersonalPagerAdapter;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.logAndSign.LoginActivity;
import com.lanrivex.qingyi.activity.logAndSign.SignActivity;
import com.lanrivex.qingyi.activity.logAndSign.SignNextActivity;
import com.lanrivex.qingyi.activity.sliding.MyAttentionActivity;
import com.lanrivex.qingyi.activity.sliding.MyFansActivity;
import com.lanrivex.qingyi.bean.NewUserInfo;
import com.lanrivex.qingyi.c.ScrollTabListener;
import com.lanrivex.qingyi.c.PageChangeListener;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.fragment.common.CommonPageFragment;
import com.lanrivex.qingyi.fragment.common.QuestionPageFragment;
import com.lanrivex.qingyi.fragment.common.ScrollHeadFragment;
import com.lanrivex.qingyi.fragment.common.TFCompanyPageFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

//个人
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    public static final String USER_ID = "user_id";

    /**
     * Posted on EventBus when either open-menu button is clicked.
     */
    public static final String OPEN_SM = "open_sliding_menu";
    public static final String OPEN_FOR = "open_for";
    private List<ScrollHeadFragment> mFragments;
    private ImageView mUserImg;
    private TextView mUserNameTv, mAttenNumTv, mFansNumTv;
    private TextView mIntroTv;
    private NewUserInfo mUserInfo;
    private List<String> mTitle;
    private View rootView;
    private LinearLayout mNotLogLayout;
    private RelativeLayout mLogeedLayout;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;

    private PersonalPagerAdapter mAdapter;

    /**
     * Passed as the first argument of CommonPageFragment.getInstances for the three common pages,
     * in page order.
     */
    private static int[] type = {0, 2, 3};       //type 0|2|3

    private View mHeader;

    /**
     * Measured height of the header view, set in getLimitHeight; zero until measured. getScrollY
     * uses it, and each page gets it as its list header height.
     */
    private int mHeaderHeight;
    /**
     * Header height minus tab strip height, the farthest the header may move up. It stays zero
     * when getLimitHeight never ran, e.g. when logged out, so the header does not move.
     */
    private int mMinHeaderTranslation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person, container, false);

        // Order matters: initView builds the adapter from the lists made in initData, and setData
        // fills views found in initView.
        initData();
        initView();
        setData();
        setListener();
        return rootView;
    }


    private void initData() {
        mFragments = new ArrayList<>();

        // The user id is passed only when logged in, otherwise an empty string. mFragments and
        // mTitle must keep the same order, since the adapter pairs them by index.
        mFragments.add(CommonPageFragment.getInstances(type[0], 0, BaseApp.status ? BaseApp.mUserInfo.getData().getId() : "", "personal_fm"));
        mFragments.add(CommonPageFragment.getInstances(type[1], 1, BaseApp.status ? BaseApp.mUserInfo.getData().getId() : "", "personal_fm"));
        mFragments.add(QuestionPageFragment.getInstances(2, 3, ""));
        mFragments.add(CommonPageFragment.getInstances(type[2], 3, BaseApp.status ? BaseApp.mUserInfo.getData().getId() : "", "personal_fm"));
        mFragments.add(TFCompanyPageFragment.getInstances(4, 4, ""));

        mTitle = new ArrayList<>();
        mTitle.add(BaseApp.mContext.getString(R.string.title_dynamic));
        mTitle.add(BaseApp.mContext.getString(R.string.title_travels));
        mTitle.add(BaseApp.mContext.getString(R.string.title_question));
        mTitle.add(BaseApp.mContext.getString(R.string.title_strategy));
        mTitle.add(BaseApp.mContext.getString(R.string.title_company));
    }


    private void initView() {
        mHeader = rootView.findViewById(R.id.header);
        //header未登录的View
        mNotLogLayout = (LinearLayout) rootView.findViewById(R.id.fm_person_notIn);
        //header登录的View
        mLogeedLayout = (RelativeLayout) rootView.findViewById(R.id.fm_person_logged);

        mViewPager = (ViewPager) rootView.findViewById(R.id.fm_person_viewPager);
        mTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.fm_person_tabStrip);

        mAdapter = new PersonalPagerAdapter(getChildFragmentManager(), mFragments, mTitle);
        mViewPager.setAdapter(mAdapter);
        // Keeps all five pages alive, so the adapter's holder collection can reach one entry per
        // page, which onPageSelected checks for.
        mViewPager.setOffscreenPageLimit(mFragments.size());

        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(BaseApp.mContext.getResources().getColor(R.color.myGreen));

        mUserImg = (ImageView) rootView.findViewById(R.id.fm_person_userImg);
        mUserNameTv = (TextView) rootView.findViewById(R.id.fm_person_userName);
        mAttenNumTv = (TextView) rootView.findViewById(R.id.fm_person_attentionNum);
        mFansNumTv = (TextView) rootView.findViewById(R.id.fm_person_fansNum);

        mIntroTv = (TextView) rootView.findViewById(R.id.fm_person_introduction);

        //打开SliddingMenu
        rootView.findViewById(R.id.fm_person_openSm).setOnClickListener(this);
        rootView.findViewById(R.id.fm_person_open_Sm).setOnClickListener(this);
        //登录
        rootView.findViewById(R.id.fm_person_logIn).setOnClickListener(this);
        //注册
        rootView.findViewById(R.id.fm_person_sign).setOnClickListener(this);
        //头像
        mUserImg.setOnClickListener(this);
        mAttenNumTv.setOnClickListener(this);
        mFansNumTv.setOnClickListener(this);
        //编辑资料
        rootView.findViewById(R.id.fm_person_edit).setOnClickListener(this);

        // Keeps the header and the page lists aligned when pages change or are swiped.
        mViewPager.a(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                n<ScrollTabListener> mScrollTabHolders = mAdapter.a();
                // Skips alignment until there is one holder per page, so no holder is looked up
                // before all pages are registered.
                if (mScrollTabHolders == null || mScrollTabHolders.b() != mFragments.size()) {
                    return;
                }
                ScrollTabListener currentHolder = mScrollTabHolders.f(position);
                // Visible header height is height plus translationY, which is zero or negative: a
                // 600 px header moved by -400 passes 200.
                currentHolder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());
                if (position == 0) {
                    EventBus.getDefault().post("pagerLeft");
                } else {
                    EventBus.getDefault().post("pagerOther");
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int currentItem = mViewPager.getCurrentItem();

                // The offset is above zero only while a swipe is between two pages.
                if (positionOffsetPixels > 0) {         //当滚动发生时监听当前viewpager显示fragment
                    n<ScrollTabListener> mScrollTabHolders = mAdapter.a();

                        ScrollTabListener currentListener;

                    // position is the left page of the pair on screen. With current item 2, a
                    // swipe toward page 1 gives position 1, which is less than 2, so page 1 is
                    // aligned; a swipe toward page 3 gives position 2, so page 3 (position + 1) is
                    // aligned.
                    if (position < currentItem) {
                        currentListener = mScrollTabHolders.f(position);
                    }else{
                        currentListener = mScrollTabHolders.f(position + 1);
                    }
                    currentListener.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());

                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager starts on page 0, so the first-page message is posted once at creation.
        EventBus.getDefault().post("pagerLeft");

    }

    private void setData() {
        // The logged-out layout is shown, and no heights are measured, when no user is logged in.
        if (BaseApp.status) {
            setUserInfo();
            getLimitHeight();
        } else {
            mNotLogLayout.setVisibility(View.VISIBLE);
            mLogeedLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Only onListViewScroll does work; the adjustScroll body is empty.
     */
    private void setListener() {
        ((MainActivity)getActivity()).setmScrollTabListener(new ScrollTabListener() {
            @Override
            public void adjustScroll(int scrollHeight, int headerHeight) {

            }

            @Override
            public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerCurItem) {

                // Only the list of the page now shown moves the header, so scroll events from
                // offscreen pages are ignored.
                if (mViewPager.getCurrentItem() == pagerCurItem){
                    // With a 600 px header and a 100 px strip the cap is 500: list scroll 200
                    // gives -200, and 900 gives -500, leaving the strip's 100 px in view.
                    float currentHeaderTransition = -Math.min(getScrollY(view), mMinHeaderTranslation);
                    mHeader.setTranslationY(currentHeaderTransition);
                }

            }
        });

    }

    private void getLimitHeight() {
        // Posted so it runs after layout, when measured heights are set.
        rootView.findViewById(R.id.fm_person_header).post(new Runnable() {
            @Override
            public void run() {
                int stripHeight = mTabStrip.getMeasuredHeight();
                int headHeight = rootView.findViewById(R.id.fm_person_header).getMeasuredHeight();
                mHeaderHeight = rootView.findViewById(R.id.header).getMeasuredHeight();
                mMinHeaderTranslation = mHeaderHeight - stripHeight;

                ImageView imageBg = (ImageView) rootView.findViewById(R.id.fm_person_header_bg);
                // Sizes the background image to the height of the header part.
                FrameLayout.LayoutParams bgLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headHeight);
                imageBg.setLayoutParams(bgLp);


                // Page list headers are updated only with a measured, nonzero height.
                if (mHeaderHeight != 0) {
                    for (int i = 0; i < mFragments.size(); i++) {
                        mFragments.get(i).setListHeaderHeight(mHeaderHeight);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fm_person_openSm:   //打开SliddingMenu
                EventBus.getDefault().post(OPEN_SM);
                break;
            case R.id.fm_person_open_Sm:
                EventBus.getDefault().post(OPEN_SM);
                break;
            case R.id.fm_person_logIn:      //登录Intent
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.fm_person_sign:       //注册Intent
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;

            // The follow and fan lists open only after setUserInfo or refreshFansAndAttentionNum
            // has set mUserInfo.
            case R.id.fm_person_attentionNum:
                if (mUserInfo != null)
                    startActivity(new Intent(getActivity(), MyAttentionActivity.class));
                break;
            case R.id.fm_person_fansNum:
                if (mUserInfo != null)
                    startActivity(new Intent(getActivity(), MyFansActivity.class));
                break;
            //查看大图
            case R.id.fm_person_userImg:
                // The raw avatar image goes as a one-element list under the "coverStd" extra.
                ArrayList<String> coverStd = new ArrayList<String>() {{
                    add(mUserInfo.getData().getRawImg());
                }};
                Intent i = new Intent(getActivity(), ImageViewerActivity.class);
                i.putStringArrayListExtra("coverStd", coverStd);
                startActivity(i);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            //编辑资料
            case R.id.fm_person_edit:
                // Passes openType 4 with the current user name and cover to SignNextActivity.
                Intent intentInfo = new Intent(getActivity(), SignNextActivity.class);
                intentInfo.putExtra("openType", 4);
                intentInfo.putExtra("userName", BaseApp.mUserInfo.getData().getName());
                intentInfo.putExtra("userLogo", BaseApp.mUserInfo.getData().getUsercover());
                startActivity(intentInfo);

                break;
        }
    }


    /**
     * "refresh" and "refreshUserInfo" both run refresh; "refreshAFNum" updates only the counts.
     */
    @Override
    public void onEvent(String message) {
        switch (message) {
            case "refresh":
                refresh();
                break;
            case "personalTab":
                // rootView is null when the event arrives before onCreateView.
                if (BaseApp.status && rootView != null) {
                    setUserInfo();
                    // Heights are measured again 500 ms later, since new name and introduction
                    // text can change the header's height.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLimitHeight();
                        }
                    }, 500);
                }
                // Announces the current page again each time this tab is shown.
                if (mViewPager != null) {
                    if (mViewPager.getCurrentItem() == 0)
                        EventBus.getDefault().post("pagerLeft");
                    else
                        EventBus.getDefault().post("pagerOther");
                }
                break;
            case "refreshUserInfo":
                refresh();
                break;
            //刷新User关注与粉丝的数目
            case "refreshAFNum":
                refreshFansAndAttentionNum();
                break;
        }


    }


    //刷新关注与粉丝的数目
    private void refreshFansAndAttentionNum() {
        // Counts show as text like "关注(12)", read from BaseApp.mUserInfo only when logged in.
        if (BaseApp.status) {
            mUserInfo = BaseApp.mUserInfo;
            mAttenNumTv.setText("关注(" + mUserInfo.getData().getFollowQty() + ")");
            mFansNumTv.setText("粉丝(" + mUserInfo.getData().getFans_num() + ")");
        }

    }

    //刷新界面
    private void refresh() {
        // Returns when the views are not yet found, e.g. before onCreateView.
        if (mNotLogLayout == null || mLogeedLayout == null) {
            return;
        }
        if (BaseApp.status) {
            mNotLogLayout.setVisibility(View.GONE);
            mLogeedLayout.setVisibility(View.VISIBLE);
            setUserInfo();
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLimitHeight();
                }
            }, 500);
        } else {
            mNotLogLayout.setVisibility(View.VISIBLE);
            mLogeedLayout.setVisibility(View.GONE);
        }
    }

    private void setUserInfo() {
        // Copies the global user info, which also enables the follow and fan clicks.
        mUserInfo = BaseApp.mUserInfo;
        ImageLoader.getInstance().displayImage(mUserInfo.getData().getUsercover(), mUserImg,
                BaseApp.mUserHeadOptions);
        //设置用户名
        mUserNameTv.setText(mUserInfo.getData().getName());
        mAttenNumTv.setText("关注(" + mUserInfo.getData().getFollowQty() + ")");
        mFansNumTv.setText("粉丝(" + mUserInfo.getData().getFans_num() + ")");
        // An empty or null introduction shows the placeholder string; otherwise it is rendered as
        // HTML.
        if (TextUtils.isEmpty(mUserInfo.getData().getIntroduction())) {
            mIntroTv.setText(R.string.introduction_nothing);
        } else {
            mIntroTv.setText(Html.fromHtml(mUserInfo.getData().getIntroduction()));
        }

    }

    /**
     * Estimates how far a list has scrolled from its first visible child, treating every row as
     * that child's height.
     */
    private int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        // An empty list counts as not scrolled.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        // Once the first visible position is 1 or more, the list header row of mHeaderHeight has
        // scrolled off and is added. Example: position 2, child height 100, top -30, header 600
        // gives 30 + 200 + 600 = 830.
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }


}
