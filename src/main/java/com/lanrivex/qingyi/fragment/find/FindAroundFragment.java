/*
 * Shows a scrolling feed of posts with a header holding three hot topics, each with a title and a
 * pager of its posts, and a footer that shows loading state. Setup runs once, and only when the
 * fragment is visible. Cached responses are shown first; then a first-page request replaces the
 * feed and also fetches the hot topics. Later pages are appended from the scroll listener, using
 * mStartIdx as the offset; mLoading and mNoMore keep scroll paging from starting a second load.
 * Pull-to-refresh, the retry layout and the "refreshFind" event all reset paging and reload from
 * offset zero, and every request path ends in loadDone, either directly or through loadFail.
 */
package com.lanrivex.qingyi.fragment.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.f.c;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicSquareActivity;
import com.lanrivex.qingyi.bean.find.FindFeedsTopicModel;
import com.lanrivex.qingyi.bean.find.Recommend;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.a.a_2;
import com.lanrivex.qingyi.utils.a.b;
import com.lanrivex.qingyi.utils.c.d;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.m;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 发现-附近页面
 */

public class FindAroundFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Kept from onCreateView because the header, footer and pull header are inflated later in
     * initView and initPtr, not during view creation.
     */
    private LayoutInflater mInflater;
    /**
     * Built in initData over the same list object that mOtherListData holds, so adding to or
     * clearing that list followed by notifyDataSetChanged is all the adapter needs.
     */
    private c mAdapter;
    private View rootView, mListHeader, mListFooter;
    private PtrClassicFrameLayout mPtrLayout;
    private ImageView mPtrImg, mLoadingImg;
    private TextView mPtrText, mLoadingText, mFooterText;
    private ListView mListView;
    private AnimationDrawable mLoadAnim, mPtrAnim;
    private LinearLayout mLoadingLayout;
    private SpinKitView mProgressView;

    private TextView mHttTv1, mHttTv2, mHttTv3;
    private ViewPager mHttViewPager1, mHttViewPager2, mHttViewPager3;
    /**
     * Backing list for the feed rows; its size decides whether failures show the full-screen error
     * layout and gives the next page offset.
     */
    private Recommend mOtherListData;
    /**
     * Holds the hot topics read by the header; indices 0 to 2 map to the three title and pager
     * slots.
     */
    private FindFeedsTopicModel mHotTopicData;

    //第一次启动,避免来回切换时重复加载
    private boolean mIfVisible = false;
    /**
     * Set once firstLoadData has fired its network request, so that request is sent at most once.
     */
    private boolean mFirstLoad = false;
    /**
     * Guards init so views and data are built only once, however many times visibility changes.
     */
    private boolean mHaveInit = false;

    //记录开始加载索引
    private int mStartIdx = 0;
    //正在加载标记
    private boolean mLoading = false;
    //到底了
    private boolean mNoMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_now_topic, container, false);
        mInflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        if (rootView != null && mInflater != null) {
            init();
        }
    }

    public void init() {
        // Runs only while visible and only the first time. Order matters: initView must find views
        // before setView wires them, and getSavePage needs the adapter from initData.
        if (mIfVisible && !mHaveInit) {
            mHaveInit = true;
            initData();
            initView();
            setView();
            getSavePage();
            firstLoadData();
        }
    }

    private void initData() {
        // Starts with an empty list, so getData().addAll never meets a null list later on.
        mOtherListData = new Recommend(new ArrayList<Recommend.DataEntity>());
        mAdapter = new c(mOtherListData.getData(), getActivity());

        mHotTopicData = new FindFeedsTopicModel();
        // Empty topic list so the size checks in onClick work before any topics arrive.
        mHotTopicData.setData(new ArrayList<FindFeedsTopicModel.DataBean>());
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_fnt_ptrLayout);
        mListView = (ListView) rootView.findViewById(R.id.fm_fnt_listView);
        mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
        mLoadingText = (TextView) rootView.findViewById(R.id.loading_text);
        mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_fnt_progress);
        //header
        mListHeader = mInflater.inflate(R.layout.hot_topic_head_layout, null);
        mHttTv1 = (TextView) mListHeader.findViewById(R.id.item_hot_topic_title1);
        mHttTv2 = (TextView) mListHeader.findViewById(R.id.item_hot_topic_title2);
        mHttTv3 = (TextView) mListHeader.findViewById(R.id.item_hot_topic_title3);
        mHttViewPager1 = (ViewPager) mListHeader.findViewById(R.id.item_hot_topic_viewPager1);
        mHttViewPager2 = (ViewPager) mListHeader.findViewById(R.id.item_hot_topic_viewPager2);
        mHttViewPager3 = (ViewPager) mListHeader.findViewById(R.id.item_hot_topic_viewPager3);
        //footer
        mListFooter = mInflater.inflate(R.layout.list_footer_layout, null);
        mFooterText = (TextView) mListFooter.findViewById(R.id.footer_fm_list_text);
    }

    private void setView() {
        // The loading layout starts visible with an animated image; loadDone stops this animation,
        // and the retry click restarts it.
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setOnClickListener(this);
        mLoadingText.setText(R.string.loading);
        mHttTv1.setOnClickListener(this);
        mHttTv2.setOnClickListener(this);
        mHttTv3.setOnClickListener(this);
        // The title listeners set here are replaced when doSetHotTopic gives each title its own
        // listener, so onClick's title cases only run before topics are shown.
        mListHeader.findViewById(R.id.hot_topic_more).setOnClickListener(this);
        //加各种
        mListView.addHeaderView(mListHeader);
        mListView.addFooterView(mListFooter);
        // Header and footer are added before setAdapter, so the header takes list position 0 and
        // every feed row sits one position later than its data index.
        mListView.setAdapter(mAdapter);
        mListView.setDivider(new ColorDrawable(BaseApp.mContext.getResources().getColor(R.color.bgGray)));
        // Row dividers use the bgGray colour, with a height of d.a(getActivity(), 4).
        mListView.setDividerHeight(d.a(getActivity(), 4));
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListFooter.setOnClickListener(this);
        initPtr();
    }

    @SuppressLint("InflateParams")
    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View head = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) head.findViewById(R.id.anim_img);
        mPtrText = (TextView) head.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.disableWhenHorizontalMove(true);
        mPtrLayout.setHeaderView(head);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Because && binds tighter than ||, a pull is allowed when the list has no
                // children, or when position 0 is the first visible item and its top is exactly at
                // 0; a list scrolled even one pixel down scrolls instead of refreshing.
                return mListView.getChildCount() == 0 || mListView.getChildCount() > 0
                        && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //加载逻辑
                mPtrText.setText(R.string.loading);
                // Hides the full-screen loading layout so the pull header alone shows progress;
                // mPtrAnim is created here, which is why loadDone checks it for null.
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
                mPtrAnim.start();
                // Resets the offset to 0 and clears mNoMore before getData(true), so the reply
                // replaces the list instead of appending to it.
                initFlag();
                getData(true);
            }
        });
        mPtrLayout.addPtrUIHandler(new com.lanrivex.qingyi.c.d(mPtrText, mPtrImg));
    }

    /**
     * Called before every full reload; paging offsets then restart from the top.
     */
    private void initFlag() {
        mStartIdx = 0;
        mNoMore = false;
    }

    /**
     * Fills the header and feed from saved responses so content appears before the network
     * replies. Parse errors are printed and ignored, leaving the lists empty.
     */
    private void getSavePage() {
        String dataSave = a_2.b().getFindPageTopic();
        if (!TextUtils.isEmpty(dataSave)) {
            try {
                FindFeedsTopicModel dealHot = JSONObject.parseObject(dataSave, FindFeedsTopicModel.class);
                // Hot-topic status is compared as the integer 1, while the feed status below is
                // compared as the string "1".
                if (dealHot != null && dealHot.getStatus() == 1) {
                    if (dealHot.getData() != null) {
                        b.a(dealHot);
                        mHotTopicData.getData().addAll(dealHot.getData());
                        setHotTopic();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty or missing cached feed leaves the loading layout visible; firstLoadData then
        // fetches with no progress spinner.
        dataSave = a_2.b().getFindPageAround();
        if (!TextUtils.isEmpty(dataSave)) {
            try {
                Recommend dealOtherList = JSONObject.parseObject(dataSave, Recommend.class);
                if (dealOtherList != null) {
                    if ("1".equals(dealOtherList.getStatus())) {
                        if (dealOtherList.getData() != null && dealOtherList.getData().size() != 0) {
                            mOtherListData.getData().addAll(dealOtherList.getData());
                            mAdapter.notifyDataSetChanged();
                            mLoadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both branches request the first page with replacement. When cached rows are already shown,
     * the spinner signals that they are being refreshed, and initFlag resets the paging state.
     */
    private void firstLoadData() {
        if (!mFirstLoad && mIfVisible) {
            mFirstLoad = true;
            if (mOtherListData.getData().size() == 0) {
                getData(true);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
                initFlag();
                getData(true);
            }
        }
    }

    public void getData(final boolean flag) {
        // Set before any branch; loadFail and loadDone clear it again, so a failed request never
        // leaves paging blocked.
        mLoading = true;
        if (!m.a().a(BaseApp.mContext)) {
            loadFail();
        } else {
            mLoadingText.setText(R.string.loading);
            // Only full reloads also refresh the hot topics; appended pages leave the header
            // alone.
            if (flag) {
                getHotTopic();
            }
            // The offset goes into the query and the page size is fixed at 20. For example, with
            // mStartIdx 40 the URL ends in "40&num=20".
            httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.a(
                    HttpUrl.BESTNOTE_AND_ROADMAP + mStartIdx + "&num=20",
                    new com.lanrivex.qingyi.quarantine.http.d() {
                        @Override
                        public void onSuccess(String response) {
                            getDataSuccess(response, flag);
                        }

                        @Override
                        public void onFailure() {
                            loadFail();
                        }
                    }));
        }
    }

    /**
     * A status of "1" is success; a null parse result, any other status, or a thrown exception all
     * go to loadFail.
     */
    private void getDataSuccess(String response, boolean flag) {
        try {
            Recommend data = JSONObject.parseObject(response, Recommend.class);
            if (data != null) {
                if ("1".equals(data.getStatus())) {
                    // Saved before the data is checked, so an empty first page is also cached.
                    savePage(response);
                    if (data.getData().size() != 0) {
                        if (flag) {
                            // A full reload clears old rows and adds the new page. For example, a
                            // refresh with 20 cached rows and 20 new ones leaves 20, not 40.
                            mOtherListData.getData().clear();
                            mOtherListData.getData().addAll(data.getData());
                        } else {
                            mOtherListData.getData().addAll(data.getData());
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Any empty page, the first one included, marks the end, so onScroll stops
                        // requesting more until initFlag clears mNoMore.
                        mFooterText.setText(R.string.no_more);
                        mNoMore = true;
                    }
                    // Tests the whole list, not this page: an empty page after earlier rows still
                    // shows the list.
                    if (mOtherListData.getData().size() == 0) {
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        mLoadingText.setText(R.string.nothing);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    loadDone(true);
                } else {
                    loadFail();
                }
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * Only the first page (offset 0) is cached, and only when it differs from the stored copy;
     * a_2.a is then called with the key "findPageAround".
     */
    private void savePage(String data) {
        if (mStartIdx == 0) {
            if (!TextUtils.equals(a_2.b().getFindPageAround(), data)) {
                a_2.b().setFindPageAround(data);
                a_2.a(new String[]{"findPageAround"});
            }
        }
    }

    private void getHotTopic() {
        // Requests three topics, one for each header slot.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.a(
                HttpUrl.GET_TOPIC_RECOMMEND + "?startidx=3&num=3",
                new com.lanrivex.qingyi.quarantine.http.d() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            FindFeedsTopicModel dealHot = JSONObject.parseObject(response, FindFeedsTopicModel.class);
                            if (dealHot != null && dealHot.getStatus() == 1) {
                                if (dealHot.getData() != null) {
                                    // Caches the raw response for getSavePage, writing only when
                                    // it differs from the stored one, in the same way as savePage.
                                    if (!TextUtils.equals(a_2.b().getFindPageTopic(), response)) {
                                        a_2.b().setFindPageTopic(response);
                                        a_2.a(new String[]{"findPageTopic"});
                                    }
                                    b.a(dealHot);
                                    // Replaces the topics from cache or from an earlier load, so
                                    // the header always reflects the newest reply.
                                    mHotTopicData.getData().clear();
                                    mHotTopicData.getData().addAll(dealHot.getData());
                                    setHotTopic();
                                } else {
                                    loadFail();
                                }
                            } else {
                                loadFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadFail();
                        }
                    }

                    @Override
                    public void onFailure() {
                        loadFail();
                    }
                }));
    }

    /**
     * Fills slots 0, 1 and 2 from the topic list, one call per slot.
     */
    private void setHotTopic() {
        doSetHotTopic(mHttTv1, mHttViewPager1, 0);
        doSetHotTopic(mHttTv2, mHttViewPager2, 1);
        doSetHotTopic(mHttTv3, mHttViewPager3, 2);
    }

    private void doSetHotTopic(TextView textView, ViewPager viewPager, final int position) {
        // Reads item position directly, so the topic list is expected to hold at least position +
        // 1 entries when this runs.
        textView.setText(mHotTopicData.getData().get(position).getName());
        // Replaces the listener set in setView for this title; the topic is read again from
        // mHotTopicData at click time.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                intent.putExtra("topic_id", mHotTopicData.getData().get(position).getTopic_id());
                startActivity(intent);
            }
        });
        viewPager.setPageMargin(d.a(getActivity(), 11));
        // Keeps two pages on each side alive, and a margin from d.a(getActivity(), 11) separates
        // the post cards.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new com.lanrivex.qingyi.a.f.b(getActivity(),
                mHotTopicData.getData().get(position).getPosts(), com.lanrivex.qingyi.a.f.b.b_3));
    }

    /**
     * Stops all loading indicators first. It then shows the error layout only when no rows exist;
     * otherwise the existing rows stay visible. The string passed to k.a().a depends on
     * m.a().a(getActivity()): service_busy when true, link_error when false.
     */
    private void loadFail() {
        loadDone(false);
        if (mOtherListData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        if (m.a().a(getActivity())) {
            k.a().a(BaseApp.mContext.getString(R.string.service_busy));
        } else {
            k.a().a(BaseApp.mContext.getString(R.string.link_error));
        }
    }

    /**
     * Chooses the message with the same m.a().a check as loadFail, and swaps the list for the
     * error layout, whose click runs the retry case in onClick.
     */
    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (m.a().a(getActivity())) {
            mLoadingText.setText(R.string.service_busy);
        } else {
            mLoadingText.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Shared end step for every request: it clears mLoading, closes the pull header, and resets
     * the pull image to its idle frame.
     */
    private void loadDone(boolean flag) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (flag) {
            mPtrText.setText(R.string.refresh_success);
        } else {
            mPtrText.setText(R.string.refresh_fail);
        }
        // mPtrAnim stays null until the first pull refresh, so loads before that skip stopping it.
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_topic_more:
                startActivity(new Intent(getActivity(), TopicSquareActivity.class));
                break;
            case R.id.item_hot_topic_title1: {
                // Guards against taps before topics arrive; for example, with two topics loaded,
                // tapping title 3 does nothing.
                if (mHotTopicData.getData().size() <= 0) break;
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                intent.putExtra("topic_id", mHotTopicData.getData().get(0).getTopic_id());
                startActivity(intent);
            }
            break;
            case R.id.item_hot_topic_title2: {
                if (mHotTopicData.getData().size() <= 1) break;
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                intent.putExtra("topic_id", mHotTopicData.getData().get(1).getTopic_id());
                startActivity(intent);
            }
            break;
            case R.id.item_hot_topic_title3: {
                if (mHotTopicData.getData().size() <= 2) break;
                Intent intent = new Intent(getActivity(), TopicActivity.class);
                intent.putExtra("topic_id", mHotTopicData.getData().get(2).getTopic_id());
                startActivity(intent);
            }
            break;
            case R.id.up_load_layout:
                // The retry tap is ignored while a request is running; otherwise it restarts the
                // loading animation and does a full reload from offset 0.
                if (!mLoading) {
                    initFlag();
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadAnim.start();
                    getData(true);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one for the header at position 0. For example, tapping position 3 opens the
        // post at data index 2, and the header tap is skipped.
        if (position - 1 >= 0) {  //header排除在外
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            intent.putExtra("post_id", mOtherListData.getData().get(position - 1).getPid());
            intent.putExtra("openType", "openTypeFind");
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int offsetItem, int okItem, int lastItem) {
        if (lastItem != 0) {
            // When every item fits on screen there is nothing further to scroll, so the footer
            // text is cleared and no page is requested.
            if (okItem == lastItem) {
                mFooterText.setText("");
            } else {
                if (!mNoMore && !mLoading) {
                    // Fires once the last item is visible. For example, with a header, 20 rows and
                    // a footer, lastItem is 22; offsetItem 15 plus okItem 7 equals 22, so the next
                    // page loads.
                    if (okItem + offsetItem == lastItem) {
                        // The next offset is the number of rows already held, so the second page
                        // starts at 20.
                        mStartIdx = mOtherListData.getData().size();
                        mFooterText.setText(R.string.loading);
                        getData(false);
                    }
                }
            }
        }
    }

    @Override
    public void onEventMainThread(String event) {
        try {
            switch (event) {
                case "refreshFind":
                    //刷新操作
                    if (mIfVisible && !mLoading && isAdded()) {
                        // Jumps to the first item and triggers the pull-to-refresh, whose
                        // onRefreshBegin resets paging and reloads everything.
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case "gotoTop":
                    if (mIfVisible) {
                        mListView.setSelection(0);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
