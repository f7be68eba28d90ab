/*
 * Runs a scenic-spot detail screen: a header with cover, name, follower count and follow button,
 * up to two recommended routes and two recommended reviews, and a six-page tab pager below. Pages
 * report their list scroll through onListViewScroll, which slides the header up by that amount and
 * fades in the title bar, clamped so the title bar and tab strip stay on screen. The detail
 * request runs first; only on its success are the two recommendation requests sent, and whichever
 * finishes last reveals the pager and tabs through loadDone. Header taps are not handled by click
 * listeners: header views record a press, and dispatchTouchEvent acts on those records at
 * ACTION_UP, then clears them all.
 */
package com.lanrivex.qingyi.activity.detailPage.scenic;

import android.content.Intent;
import android.os.Bundle;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.adapter.base.CachedFragmentPagerAdapter;
import com.lanrivex.qingyi.adapter.review.ScenicReviewListAdapter;
import com.lanrivex.qingyi.adapter.route.RouteRecommendAdapter;
import com.lanrivex.qingyi.activity.common.BaseGestureActivity;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.bean.route.RouteListBean;
import com.lanrivex.qingyi.bean.scenic.ScenicInfoNew;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewListDate;
import com.lanrivex.qingyi.fragment.common.CommonPageFragment;
import com.lanrivex.qingyi.fragment.common.CompanyPageFragment;
import com.lanrivex.qingyi.fragment.common.QuestionPageFragment;
import com.lanrivex.qingyi.fragment.common.RoutePageFragment;
import com.lanrivex.qingyi.fragment.common.ScenicReviewPageFragment;
import com.lanrivex.qingyi.fragment.common.ScrollHeadFragment;
import com.lanrivex.qingyi.listener.FlingGestureListener;
import com.lanrivex.qingyi.listener.LinkTouchListener2;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;
import com.lanrivex.qingyi.widget.scenicHeadView.RecordImageView;
import com.lanrivex.qingyi.widget.scenicHeadView.RecordLinearLayout;
import com.lanrivex.qingyi.widget.scenicHeadView.RecordTextView;
import com.lanrivex.qingyi.widget.scenicHeadView.SlideViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ScenicActivity extends BaseGestureActivity implements View.OnClickListener, ListViewScrollCallback, CommonPageFragment.ChangeToDynamic {
    /**
     * Intent extra keys: SCENIC_ID is the only identifier used for every request and page,
     * SELECT_PAGE is read in changeToDynamic, and NAME is reused as the name extra for the map
     * screen.
     */
    public static final String SCENIC_ID = "scenic_id";
    public static final String SELECT_PAGE = "selectPage";
    public static final String NAME = "scenicName";
    /**
     * 头部
     */
    private RecordLinearLayout mHeader;

    private BaseScrollView mScrollView;

    private TextView mScenicNameTv;

    private TextView mScenicNameTitleTv;

    private RecordImageView mScenicIv;

    private TextView mAttentionNumTv;

    private RecordTextView mAttentionBtn;

    private RecordLinearLayout mUserLayout;

    private RecordTextView mRecRouteMore;

    private RecordTextView mRecSrMore;

    private PagerSlidingTabStrip mTabView;
    private SlideViewPager mViewPager;
    private CachedFragmentPagerAdapter mAdapter;
    private View mScenicBtnLayout;
    private RecordLinearLayout mPeripheryLayout;
    private RecordLinearLayout mMapLayout;

    /**
     * Parallel lists, one title per page. The order is load-bearing because dispatchTouchEvent
     * jumps to indexes 2 and 3 and changeToDynamic to index 1.
     */
    private List<ScrollHeadFragment> fragments;
    private List<String> mTitle;


    /**
     * Measured header height; 0 until the posted measurement in setHeaderHeight runs. It is pushed
     * to every page as its list header height and added in getScrollY once the first row has
     * scrolled past.
     */
    private int mHeaderHeight;
    /**
     * 最小偏移量,header高度减去tablayout与actionbar的高度
     */
    private int mMinHeaderTrans;

    /**
     * 标题栏
     */
    private LinearLayout mTitleLayout;

    /**
     * Set in onPageSelected and read by the fling handler, which only lets a swipe close the
     * screen from page 0 or when the press began on the header.
     */
    private int mCurrentPage;
    /**
     * Time of the first title-bar tap, in milliseconds; 0 means no first tap is pending.
     */
    private long mTabLastClickTime = 0;
    /**
     * True while the current gesture began on the header. It is refreshed on every DOWN and MOVE
     * in dispatchTouchEvent.
     */
    private boolean mHeaderTouch = false;

    private String mScenicId;
    private ScenicInfoNew mScenicInfo;

    private View mRecRoutetitle;
    private BaseGridView mRecRouteGv;
    /**
     * Recommended routes kept after trimming to at most two. Grid child i is looked up as data
     * item i on tap, and a non-null value here or in mRecSrData hides mHeadGap.
     */
    private RouteListBean mRecRouteData;
    /**
     * Each flag is set once its recommendation request ends in any way. The second request to
     * finish sees the other flag already set and calls loadDone.
     */
    private boolean mHaveGetRecRoute;
    private View mRecSrTitle;
    private BaseListView mRecSrLv;
    private ScenicReviewListDate mRecSrData;
    private boolean mHaveGetRecSr;
    private View mHeadGap;

    private View mRecRouteLayout;
    /**
     * initData must run before initView because the pager adapter is built from the fragment and
     * title lists. The network load comes last, once every view it writes to has been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic);
        initData();
        initView();
        getScenicData();
    }

    private void initData() {
        mScenicId = getIntent().getStringExtra(SCENIC_ID);
        fragments = new ArrayList<>();
        // The integer arguments are passed through unchanged. The CommonPageFragment at index 0 is
        // built with first argument 3 and the one at index 1 with 1, which are the type values
        // changeToDynamic tells apart.
        fragments.add(CommonPageFragment.getInstances(3,0,mScenicId,1));
        fragments.add(CommonPageFragment.getInstances(1,1,mScenicId,1));
        fragments.add(ScenicReviewPageFragment.getInstances(2,mScenicId,2));
        fragments.add(RoutePageFragment.getInstances(3,mScenicId,2,""));
        fragments.add(CompanyPageFragment.getInstances(4,1,mScenicId));
        fragments.add(QuestionPageFragment.getInstances(5,1,mScenicId));

        mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.title_strategy));
        mTitle.add(getString(R.string.title_dynamic));
        mTitle.add(getString(R.string.title_scenic_review));
        mTitle.add(getString(R.string.title_route));
        mTitle.add(getString(R.string.title_company));
        mTitle.add(getString(R.string.title_question));
    }

    private void initView(){
        mScrollView = (BaseScrollView) this.findViewById(R.id.scenic_scrollView);
        mHeader = (RecordLinearLayout) this.findViewById(R.id.scenic_header_layout);
        mScenicNameTv = (TextView) this.findViewById(R.id.scenic_scenic_name);
        mScenicNameTitleTv = (TextView) this.findViewById(R.id.scenic_title_name);
        mScenicIv = (RecordImageView) this.findViewById(R.id.scenic_head_img);
        mAttentionNumTv = (TextView) this.findViewById(R.id.scenic_attentionNum);
        mAttentionBtn = (RecordTextView) this.findViewById(R.id.scenic_addAttention);
        mRecRouteMore = (RecordTextView) this.findViewById(R.id.scenic_rec_route_more);
        mRecSrMore = (RecordTextView) this.findViewById(R.id.scenic_rec_scenic_review_more);
        mHeadGap = this.findViewById(R.id.scenic_head_gap);
        mScenicBtnLayout = this.findViewById(R.id.scenic_btn_layout);

        mPeripheryLayout = (RecordLinearLayout) this.findViewById(R.id.scenic_periphery_btn);
        mMapLayout = (RecordLinearLayout) this.findViewById(R.id.scenic_map_btn);
        mUserLayout = (RecordLinearLayout) this.findViewById(R.id.scenic_fimiliar_users_btn);
        mTabView = (PagerSlidingTabStrip) this.findViewById(R.id.scenic_tabStrip);
        mTitleLayout = (LinearLayout) this.findViewById(R.id.scenic_title_layout);
        mViewPager = (SlideViewPager) this.findViewById(R.id.scenic_viewPager);
        mRecRoutetitle = this.findViewById(R.id.scenic_rec_route_title);
        mRecRouteGv = (BaseGridView) this.findViewById(R.id.scenic_rec_route_gv);
        mRecRouteLayout = this.findViewById(R.id.scenic_rec_route_layout);
        mRecSrTitle = this.findViewById(R.id.scenic_rec_scenic_review_title);
        mRecSrLv = (BaseListView) this.findViewById(R.id.scenic_rec_scenic_review);

        mScrollView.setIfDispatch(true);
        mAdapter = new CachedFragmentPagerAdapter(getSupportFragmentManager(), this.fragments,mTitle);
        // Keeping every page alive lets the adapter's fragment cache hold a callback for each one.
        // onPageSelected waits for exactly that before it adjusts pages.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(mAdapter);
        mTabView.setViewPager(mViewPager);
        mTabView.setIndicatorColor(getResources().getColor(R.color.myGreen));

        mTitleLayout.setOnClickListener(this);
        this.findViewById(R.id.scenic_ab_back).setOnClickListener(this);
        // A rightward fling closes the screen when it moves further than verticalMinDistance
        // horizontally, faster than minVelocity, and drifts less than verticalMinDistance
        // vertically. It always returns false, so the event still reaches other handlers.
        mGestureDetector = new GestureDetector(mContext, new FlingGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2 != null) {
                    if ((e2.getX() - e1.getX()) > verticalMinDistance && Math.abs(velocityX) > minVelocity
                            && (Math.abs(e2.getY() - e1.getY())) < verticalMinDistance) {
                        // On pages other than the first, a swipe on the list area is left to the
                        // pager. Only a swipe that started on the header closes the screen from
                        // there.
                        if (!mHeaderTouch && mCurrentPage != 0) {
                            return false;
                        }
                        finish();
                    }
                }
                return false;
            }
        });

        //使viewpager的OnPageChangeListener配合Listview适配
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int offset) {
                // A positive pixel offset means a drag is in progress. Position i is the left-hand
                // page of the pair, so the incoming page is i when dragging back below the current
                // item, and i + 1 otherwise.
                int currentItem = mViewPager.getCurrentItem();
                if (offset > 0) {
                    SparseArrayCompat<ListViewScrollCallback> cache = mAdapter.getFragmentCache();
                    ListViewScrollCallback callback;
                    if (i < currentItem) {
                        //向右
                        callback = cache.get(i);
                    } else {
                        //向左

                        callback =    cache.get(i + 1);
                    }
                    // The first argument is how much of the header still shows. For example, with
                    // a 900 px header translated by -300, 600 is passed, so the incoming page can
                    // line its list up with the header before it appears.
                    callback.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());
                }
            }

            @Override
            public void onPageSelected(int i) {
                mCurrentPage = i;
                SparseArrayCompat<ListViewScrollCallback> cache = mAdapter.getFragmentCache();
                // Selection can fire before every page has registered in the cache; adjusting is
                // skipped until the cache holds one callback per fragment.
                if (cache == null || cache.size() != fragments.size()) {//判断cache 是否加载完成
                    return;
                }
                //被选中时，调整
                ListViewScrollCallback callback = cache.get(i);
                callback.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        setHeaderHeight();

    }

    /**
     * Posted to the header so it runs after layout, when the measured height is known. It runs
     * again after both recommendation requests succeed, because their sections change the header's
     * height.
     */
    private void setHeaderHeight() {
        //设置HeaderView的高度
        mHeader.post(new Runnable() {
            @Override
            public void run() {
                int titleBar = DensityUtils.dp2px(mContext, 47);
                int tabBar = DensityUtils.dp2px(mContext, 41);

                mHeaderHeight = mHeader.getMeasuredHeight();//header高度
                // For example, at a density of 3, the title bar is 141 px and the tab bar is 123
                // px. A 900 px header then gets a maximum slide of 636 px, leaving both bars
                // visible.
                mMinHeaderTrans = mHeaderHeight - tabBar - titleBar; //平移到顶部
                // A zero height means layout has not happened yet, so pages keep their previous
                // header height.
                if (mHeaderHeight == 0) {
                    return;
                }
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.get(i).setListHeaderHeight(mHeaderHeight);
                }
            }
        });
    }

    /**
     * Loads the scenic detail. A success fills the header and sends the two recommendation
     * requests, which later reveal the page. A bad status, a parse exception or a failure reveals
     * the page at once with a load-failed toast.
     */
    private void getScenicData(){
       httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.scenic-travel.example/scenic/appGetDetailScenic/?sid="+mScenicId+"&readyToShowAbroad=1", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    ScenicInfoNew sin = JSONObject.parseObject(response, ScenicInfoNew.class);
                    // The status must be 1 and the nested scenic object must be present; anything
                    // else counts as a failed load.
                    if(sin.getStatus() == 1 && sin.getData() != null && sin.getData().getScenic() != null){
                        mScenicInfo = sin;
                        ImageLoader.getInstance().displayImage(mScenicInfo.getData().getScenic().getScenecover(),mScenicIv,BaseApp.mGrayOptions);
                        mScenicNameTv.setText(mScenicInfo.getData().getScenic().getName());
                        mScenicNameTitleTv.setText(mScenicInfo.getData().getScenic().getName());
                        setFansNum();
                        // loadDone is not called on this path; the recommendation callbacks call
                        // it once both have finished.
                        getRecomendRoute();
                        getRecomendScenicReview();
                    }else{
                        ToastUtil.getInstance().showLoadFailed(mContext);
                        loadDone();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.getInstance().showLoadFailed(mContext);
                    loadDone();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showLoadFailed(mContext);
                loadDone();
            }
        }));
        // When wrap yields null, no callback is waited for and the page is revealed immediately.
        if(httpCanceler == null){
            loadDone();
        }
    }

    /**
     * 成功或失败后调用
     */
    private void loadDone(){
        mScenicBtnLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mTabView.setVisibility(View.VISIBLE);
        // The spacer is shown only when neither recommendation list was kept, so that the header
        // is not left with no content below its buttons.
        if(mRecRouteData != null || mRecSrData != null){
            mHeadGap.setVisibility(View.GONE);
        }else{
            mHeadGap.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches recommended routes. The grid and its title are shown only for status 1 with a
     * non-empty list. A parse exception shows a toast but still counts as finished.
     */
    private void getRecomendRoute() {
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.scenic-travel.example/scenic/get_rec_route?scenic_id=" + mScenicId, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    RouteListBean bean = JSONObject.parseObject(response, RouteListBean.class);
                    if (bean != null && bean.getStatus() == 1 && bean.getData() != null && bean.getData().size() != 0) {
                        mRecRoutetitle.setVisibility(View.VISIBLE);
                        mRecRouteLayout.setVisibility(View.VISIBLE);
                        // Removes index 2 until two remain. For example, five routes lose items 2,
                        // 3 and 4, keeping the first two.
                        while (bean.getData().size() > 2){
                            bean.getData().remove(2);
                        }
                        mRecRouteData = bean;
                        mRecRouteGv.setAdapter(new RouteRecommendAdapter(bean.getData(),mContext));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.getInstance().showLoadFailed(mContext);
                }
                // Whichever of the two recommendation requests finishes second reveals the page.
                // When it finishes through onSuccess, it also re-measures the header.
                mHaveGetRecRoute = true;
                if (mHaveGetRecSr) {
                    loadDone();
                    setHeaderHeight();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showLoadFailed(mContext);
                mHaveGetRecRoute = true;
                if (mHaveGetRecSr) {
                    loadDone();
                }
            }
        }));
        // Without a callback to wait for, the request is marked finished right away so loadDone is
        // not held back.
        if(httpCanceler == null){
            mHaveGetRecRoute = true;
            if (mHaveGetRecSr) {
                loadDone();
            }
        }

    }

    /**
     * Mirrors getRecomendRoute for reviews. It keeps at most two reviews, sets its own flag and
     * defers loadDone to whichever request ends second.
     */
    private void getRecomendScenicReview() {
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.scenic-travel.example/scenic_review/get_rec_scenic_review_list?scenic_id=" + mScenicId, new ResponseCallback() {
            @Override
            public void onSuccess(String responseNow) {
                try{
                    ScenicReviewListDate date = JSONObject.parseObject(responseNow, ScenicReviewListDate.class);
                    if (date != null && date.getStatus() == 1 && date.getData() != null && date.getData().getReview_list() != null && date.getData().getReview_list().size() != 0) {
                        mRecSrTitle.setVisibility(View.VISIBLE);
                        mRecSrLv.setVisibility(View.VISIBLE);
                        while (date.getData().getReview_list().size() > 2){
                            date.getData().getReview_list().remove(2);
                        }
                        mRecSrData = date;
                        mRecSrLv.setAdapter(new ScenicReviewListAdapter(date.getData().getReview_list(), mContext, 2, true));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.getInstance().showLoadFailed(mContext);
                }
                mHaveGetRecSr = true;
                if (mHaveGetRecRoute) {
                    loadDone();
                    setHeaderHeight();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showLoadFailed(mContext);
                mHaveGetRecSr = true;
                if (mHaveGetRecRoute) {
                    loadDone();
                }
            }
        }));
        if(httpCanceler == null){
            mHaveGetRecSr = true;
            if (mHaveGetRecRoute) {
                loadDone();
            }
        }
    }

    /**
     * The follower count is parsed from the string field and shown with a suffix. The button text,
     * background and text colour then follow the current follow state.
     */
    private void setFansNum(){
        int count = AppUtil.parseInt(mScenicInfo.getData().getScenic().getFans_num());
        AppUtil.setCountTextWithAffixes(mAttentionNumTv,count,"","人关注");
        if(mScenicInfo.getData().getScenic().getIf_fans()) {
            mAttentionBtn.setText(R.string.have_attention);
            mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter_nor);
            mAttentionBtn.setTextColor(getResources().getColor(R.color.mainLine));
        } else {
            mAttentionBtn.setText(R.string.add_attention);
            mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter);
            mAttentionBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scenic_ab_back:
                finish();
                break;
            case R.id.scenic_title_layout:
                // Two taps on the title bar less than 500 ms apart scroll every page to the top.
                // For example, taps at t=1000 and t=1300 differ by 300, so they scroll. Resetting
                // to 0 makes a third tap start a new pair instead of counting again.
                if (System.currentTimeMillis() - mTabLastClickTime < 500) {
                    mTabLastClickTime = 0;
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).scrollToTop();
                    }
                } else {
                    mTabLastClickTime = System.currentTimeMillis();
                }
                break;
        }
    }

    /**
     * Passes the current follow state to UserActions. When the callback reports that the change
     * was applied, the local state is flipped and the count moves by one, e.g. "12" becomes "11"
     * on unfollow. The follow-users dialog appears only after a new follow, and setFansNum then
     * redraws the header.
     */
    private void addAttention(){
        UserActions.followWithPrompt(mScenicId, mScenicInfo.getData().getScenic().getIf_fans(),false, mContext, new UserActions.ResultCallback() {
            @Override
            public void onRequest(boolean ifAdd) {
                if(ifAdd){
                    if(mScenicInfo.getData().getScenic().getIf_fans()){
                        mScenicInfo.getData().getScenic().setIf_fans(false);
                        mScenicInfo.getData().getScenic().setFans_num(String.valueOf(AppUtil.parseInt(mScenicInfo.getData().getScenic().getFans_num())-1));
                    }else{
                        mScenicInfo.getData().getScenic().setIf_fans(true);
                        mScenicInfo.getData().getScenic().setFans_num(String.valueOf(AppUtil.parseInt(mScenicInfo.getData().getScenic().getFans_num())+1));
                        showNoteAttentionUserDialog();
                    }
                    setFansNum();
                }
            }
        });
    }

    /**
     * The right button closes the dialog and opens the familiar-users list for this scenic spot.
     * The left button only closes it.
     */
    private void showNoteAttentionUserDialog(){
        AttentionDialog confirmDialog = new AttentionDialog(mContext);
        confirmDialog.setButtonTexts("我去看看",getString(R.string.not_interest));
        confirmDialog.showWithTitle("关注成功",
                "我们为你筛选出了熟悉" + mScenicInfo.getData().getScenic().getName() + "的旅友，你也可以关注他们。", new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                        Intent intent = new Intent(mContext, ScenicFamiliarUsersActivity.class);
                        intent.putExtra(SCENIC_ID, mScenicId);
                        startActivity(intent);
                    }
                },
                new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                    }
                });
    }

    @Override
    public void onListViewScroll(  AbsListView absListView, int i, int i1, int i2, int fragmentId) {
        // Every page reports its scroll, but only the page currently shown may move the shared
        // header.
        if (mViewPager.getCurrentItem() != fragmentId) {
            //判断当前页面，不是当前页面就不处理。
            return;
        }

        // The list offset is clamped and negated. For example, with mMinHeaderTrans of 636, a
        // scroll of 200 gives -200, and a scroll of 1000 gives -636.
        float trans = -Math.min(getScrollY(absListView), mMinHeaderTrans);
        mHeader.setTranslationY(trans);

        // The outer scroll view is pinned at the top, so the header slides only through its
        // translation.
        if (mScrollView.getScrollY() != 0) {
            mScrollView.scrollTo(0, 0);
        }

        // The fraction of the maximum slide used, e.g. 200 / 636 ≈ 0.31. The title bar becomes
        // fully opaque once the header reaches its clamp.
        float alpha = (-trans) / (float) mMinHeaderTrans; // 0~1
        mTitleLayout.setAlpha(alpha);
    }

    /**
     * Estimates the list offset by assuming every row is as tall as the first visible child. It
     * adds the header height once position 0 has scrolled out of view, and returns 0 for a list
     * with no children.
     */
    private int getScrollY(AbsListView absListView) {
        View child = absListView.getChildAt(0);
        if (child == null) {
            return 0;
        }
        int firstPos = absListView.getFirstVisiblePosition();
        int top = child.getTop();
        int headerHeight = 0;
        if (firstPos >= 1) {
            headerHeight = mHeaderHeight;
        }
        // For example, at first position 0 with top -150, the offset is 150. At first position 3,
        // with 200 px rows, top -50 and a 900 px header, it is 50 + 600 + 900 = 1550.
        return -top + firstPos * child.getHeight() + headerHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 头部各控件记录按下坐标，抬起时在此分发点击，抬起或取消后清零
        try{
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Non-zero press coordinates on the header mean the gesture began there. Pager
                    // swiping is then disabled so that dragging the header does not change pages.
                    if(mHeader.downX != 0 && mHeader.downY != 0){
                        mHeaderTouch = true;
                        mViewPager.setEnableScroll(false);
                    }else{
                        mHeaderTouch = false;
                        mViewPager.setEnableScroll(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Each check needs recorded coordinates on that view and a gesture not flagged
                    // by mMoveState. Following also needs BaseApp.status and loaded detail;
                    // without that status, a login prompt is shown instead.
                    if(mAttentionBtn.downX != 0 && mAttentionBtn.downY != 0 && !mMoveState) {
                        if(BaseApp.status){
                            if(mScenicInfo != null){
                                addAttention();
                            }
                        }else{
                            LoginPrompt.getInstance().show(mContext);
                        }
                    }else if(mScenicIv.downX != 0 && mScenicIv.downY != 0 && !mMoveState) {
                        if(mScenicInfo != null && mScenicInfo.getData() != null && mScenicInfo.getData().getScenic() != null){
                            ImageViewerActivity.openViewImage(this, mScenicInfo.getData().getScenic().getScenecover(), null);
                        }
                    }
                    // Only RecordLinearLayout children are checked. The child index is used
                    // directly as the index into the trimmed route list.
                    for(int i=0; i<mRecRouteGv.getChildCount(); i++){
                        if(mRecRouteGv.getChildAt(i) instanceof RecordLinearLayout){
                            RecordLinearLayout child = (RecordLinearLayout) mRecRouteGv.getChildAt(i);
                            if(child.downX != 0 && child.downY != 0 && !mMoveState && mRecRouteData != null){
                                Intent intent = new Intent(mContext, RouteDetailActivity.class);
                                intent.putExtra("routeId",mRecRouteData.getData().get(i).getRoute_id());
                                startActivity(intent);
                            }
                        }
                    }
                    // "More" under routes switches to page 3, and "more" under reviews to page 2,
                    // without animation. Every page is then scrolled to position 1 with an 88 dp
                    // offset.
                    if(mRecRouteMore.downX != 0 && mRecRouteMore.downY != 0 && !mMoveState){
                        if(fragments.size() > 3){
                            mViewPager.setCurrentItem(3, false);
                        }
                        for (int i = 0; i < fragments.size(); i++) {
                            fragments.get(i).scrollToPosition(1,DensityUtils.dp2px(mContext,88));
                        }
                    }
                    if(mRecSrMore.downX != 0 && mRecSrMore.downY != 0 && !mMoveState){
                        if(fragments.size() > 2){
                            mViewPager.setCurrentItem(2, false);
                        }
                        for (int i = 0; i < fragments.size(); i++) {
                            fragments.get(i).scrollToPosition(1,DensityUtils.dp2px(mContext,88));
                        }
                    }
                    for(int i=0; i< mRecSrLv.getChildCount(); i++){
                        if(mRecSrLv.getChildAt(i) instanceof RecordLinearLayout){
                            RecordLinearLayout child = (RecordLinearLayout) mRecSrLv.getChildAt(i);
                            if(child.downX != 0 && child.downY != 0 && !mMoveState && mRecSrData != null){
                                RecordTextView tv = (RecordTextView) child.findViewById(R.id.item_scenic_review_from);
                                // When the press landed on the item's source text, a copy of the
                                // event as ACTION_UP is given to LinkTouchListener2. A link hit
                                // opens that review's post; a press anywhere else on the item
                                // opens the review itself.
                                if(tv != null && tv.downX != 0 && tv.downY != 0){
                                    final int fi = i;
                                    // fi is a final copy of the loop index so the listener can
                                    // pick the matching review.
                                    LinkTouchListener2.handleTouch(tv, MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_UP, ev.getX(), ev.getY(), ev.getMetaState()), new LinkTouchListener2.LinkClickListener() {
                                        @Override
                                        public void open(String url, int start, int end) {
                                            Intent postIntent = new Intent(mContext, PostDetailActivity.class);
                                            postIntent.putExtra("post_id", mRecSrData.getData().getReview_list().get(fi).getPostinfo().getPid());
                                            startActivity(postIntent);
                                        }
                                    });
                                }else{
                                    Intent intent = new Intent(mContext, ScenicReviewActivity.class);
                                    intent.putExtra("scenicReviewId", mRecSrData.getData().getReview_list().get(i).getScenic_review_id());
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    // The nearby-spots screen needs only the id. The map needs loaded detail, and
                    // sends the name, the centre coordinates, the two bounding-box corners and the
                    // domestic/abroad value.
                    if(mPeripheryLayout.downX != 0 && mPeripheryLayout.downY != 0 && !mMoveState && !TextUtils.isEmpty(mScenicId)) {
                        Intent peripheryIntent = new Intent(mContext, ScenicNearScenicActivity.class);
                        peripheryIntent.putExtra("scenic_id",mScenicId);
                        startActivity(peripheryIntent);
                    }

                    if(mMapLayout.downX != 0 && mMapLayout.downY != 0 && !mMoveState && mScenicInfo != null && mScenicInfo.getData() != null && mScenicInfo.getData().getScenic() != null) {
                        Intent mapIntent = new Intent();
                        mapIntent.putExtra(NAME,mScenicInfo.getData().getScenic().getName());
                        mapIntent.putExtra("latitude",mScenicInfo.getData().getScenic().getLatitude());
                        mapIntent.putExtra("longitude",mScenicInfo.getData().getScenic().getLongitude());
                        mapIntent.putExtra("ne_lat",mScenicInfo.getData().getScenic().getNe_lat());
                        mapIntent.putExtra("ne_long",mScenicInfo.getData().getScenic().getNe_long());
                        mapIntent.putExtra("sw_lat",mScenicInfo.getData().getScenic().getSw_lat());
                        mapIntent.putExtra("sw_long",mScenicInfo.getData().getScenic().getSw_long());
                        mapIntent.putExtra("homeabroad", mScenicInfo.getData().getScenic().getHomeabroad());
                        mapIntent.setClass(mContext, ScenicMapActivity.class);
                        startActivity(mapIntent);
                    }

                    if(mUserLayout.downX != 0 && mUserLayout.downY != 0 && !mMoveState) {
                        Intent intent = new Intent(mContext, ScenicFamiliarUsersActivity.class);
                        intent.putExtra(SCENIC_ID, mScenicId);
                        startActivity(intent);
                    }

                    // A press recorded on tab view i selects page i without animation, but only if
                    // a fragment exists at that index.
                    for(int i=0; i<mTabView.getTabsContainer().getChildCount(); i++){
                        if(mTabView.getTabsContainer().getChildAt(i) instanceof RecordTextView){
                            RecordTextView textView = (RecordTextView) mTabView.getTabsContainer().getChildAt(i);
                            if(textView.downX != 0 && textView.downY != 0 && !mMoveState && fragments.size() > i){
                                mViewPager.setCurrentItem(i, false);
                            }
                        }
                    }
                // ACTION_UP has no break and falls through to here. Every recorded press is
                // therefore cleared after it is handled, exactly as on cancel, so it cannot fire
                // again on a later gesture.
                case MotionEvent.ACTION_CANCEL:
                    mAttentionBtn.downX = mAttentionBtn.downY = 0;
                    mScenicIv.downX = mScenicIv.downY = 0;

                    for(int i = 0; i < mRecRouteGv.getChildCount(); i++){
                        if(mRecRouteGv.getChildAt(i) instanceof RecordLinearLayout){
                            RecordLinearLayout child = (RecordLinearLayout) mRecRouteGv.getChildAt(i);
                            child.downX = child.downY = 0;
                        }
                    }
                    mRecRouteMore.downX = mRecRouteMore.downY = 0;
                    mRecSrMore.downX = mRecSrMore.downY = 0;
                    for(int i=0; i< mRecSrLv.getChildCount(); i++){
                        if(mRecSrLv.getChildAt(i) instanceof RecordLinearLayout){
                            RecordLinearLayout child = (RecordLinearLayout) mRecSrLv.getChildAt(i);
                            child.downX = child.downY = 0;
                            RecordTextView tv = (RecordTextView) child.findViewById(R.id.item_scenic_review_from);
                            if(tv != null){
                                tv.downX = tv.downY = 0;
                                // A copy of the event as ACTION_CANCEL is also given to
                                // LinkTouchListener2 so that its touch state on the source text is
                                // reset.
                                LinkTouchListener2.handleTouch(tv, MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), ev.getMetaState()), null);
                            }
                        }
                    }

                    mPeripheryLayout.downX = mPeripheryLayout.downY = 0;
                    mMapLayout.downX = mMapLayout.downY = 0;
                    mUserLayout.downX = mUserLayout.downY = 0;
                    for(int i=0; i<mTabView.getTabsContainer().getChildCount(); i++){
                        if(mTabView.getTabsContainer().getChildAt(i) instanceof RecordTextView){
                            RecordTextView textView = (RecordTextView) mTabView.getTabsContainer().getChildAt(i);
                            textView.downX = textView.downY= 0;
                        }
                    }

                    // The header record is cleared last. The DOWN/MOVE branch reads it to decide
                    // whether the pager may scroll.
                    mHeader.downX = mHeader.downY = 0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Exceptions from the bookkeeping above are caught, so the event is always passed on to
        // normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Required by ListViewScrollCallback; the activity does nothing here, and only the pages in
     * the adapter's cache are adjusted.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {

    }

    @Override
    public void changeToDynamic(int type, boolean haveDynamic) {
        // Type 1 records the result for the dynamic page and type 3 for the strategy page. Each
        // call stores whether that page has content.
        if(type == 1) {
            dynamicGetSuccess = true;
            dynamicHave = haveDynamic;
        } else if(type == 3) {
            hotGetSuccess = true;
            hotHave = haveDynamic;
        }

        int selectPage = getIntent().getIntExtra(SELECT_PAGE,0);
        // With no page requested, the screen waits until both pages have reported. It moves to
        // page 1 only when the strategy page is empty and the dynamic page has content.
        if(selectPage == 0) {
            if (dynamicGetSuccess && hotGetSuccess) {
                if (!hotHave && dynamicHave) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(1, false);
                    }
                }
            }
        } else {
            // An explicit page request is applied on every call, no matter which type reported.
            mViewPager.setCurrentItem(selectPage,false);
        }
    }

    /**
     * Results reported through changeToDynamic. Each "success" flag means that page has reported,
     * and the matching "have" flag holds its answer.
     */
    private boolean dynamicGetSuccess;
    private boolean hotGetSuccess;
    private boolean dynamicHave;
    private boolean hotHave;

}
