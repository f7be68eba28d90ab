/*
 * Shows a paged list of entries inside a pull-to-refresh layout, first from JSON cached through
 * a_2 and then from the server. Each load is a chain: getFeedsData requests a feeds batch bounded
 * by the persisted latest and earliest timestamps, its success handler keeps that batch in
 * mFeedsTemp and then calls getOldData, whose page is merged after the feeds and shown. Further
 * pages come from getOldData alone when the list is scrolled to its end. On the first server reply
 * after cached entries were shown, a changed first entry raises a "new items" banner instead of
 * replacing the list. Every chain ends in loadDone or loadFail, which clear mLoading.
 */
package com.lanrivex.qingyi.fragment.company;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.y;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.c.c;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.a.a_2;
import com.lanrivex.qingyi.utils.b.h;
import com.lanrivex.qingyi.utils.c.d;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.m;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * Listens for clicks on the banner and the loading layout, and for list scrolling to trigger the
 * next page.
 */
public class CompanySquareFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    public static final String OPEN_COMPANY_SQUARE = "openCompanySquare";
    /**
     * Preference keys under which the two timestamps are stored in BaseApp.mStateSp, both here in
     * onDestroy and on every CreateItemView.onGet call.
     */
    private final String SAVE_COMPANY_FEEDS_LATEST_TIME = "companyFeedsLatestTime";
    private final String SAVE_COMPANY_FEEDS_EARLIEST_TIME = "companyFeedsEarliestTime";
    /**
     * In seconds, as getOldData compares them with currentTimeMillis()/1000; 0 means no entry has
     * been reported yet. Both are sent as query parameters on every feeds request.
     */
    private long feedsLatestTime;
    private long feedsEarliestTime;
    /**
     * Reset value of mStartIdx; getOldData and getDataSuccess treat mStartIdx equal to it (or 0)
     * as the first page after a feeds request.
     */
    private final int FEEDS_COUNT = 8;
    /**
     * Non-empty only when cached feeds JSON existed at startup; with mFirstGet it decides whether
     * the first feeds reply overwrites that cache.
     */
    private String mSaveFeedsStr = "";
    private View mRootView;
    /**
     * Set by a feeds reply so the next page reply puts the feeds first and replaces the list
     * instead of appending.
     */
    private boolean mLastIsFeeds;
    private ListView mListView;
    private c mAdapter;
    private View mFooterLayout;
    private TextView mFooterTv;
    private PtrClassicFrameLayout mPtrLayout;
    private View mPtrContentLayout, mLoadingLayout;
    private TextView mPtrTv;
    private ImageView mPtrIv;
    private TextView mLoadingTv;
    private ImageView mLoadingImg;
    private AnimationDrawable mLoadAnim, mPtrAnim;
    /**
     * mFeedsTemp holds the last feeds batch, mHistoryTemp the last page, mListData the list the
     * adapter was built on, so it must be mutated in place, never reassigned.
     */
    private CompanySquareData mFeedsTemp,mHistoryTemp,mListData;
    /**
     * Paging offset and page size; each non-empty page advances mStartIdx by 20, e.g. 8, 28, 48.
     */
    private int mStartIdx = FEEDS_COUNT, mOnceNum = 20;
    private boolean mLoading = false;
    private LayoutInflater mInflater;
    /**
     * mFirstLoad makes firstLoadData run once; mFirstGet stays true until the first chain ends, so
     * that chain may keep cached entries on screen; mCompareOld is cleared once the first
     * comparison is used.
     */
    private boolean mNoMore = false, mIfVisible = false, mFirstLoad = true, mCompareOld = true, mFirstGet = true;
    private Animation mActionAniIn, mActionAniOut;
    private TextView mRefreshTv;

    public CompanySquareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_company_square, container, false);
        this.mInflater = inflater;
        return mRootView;
    }
    @Override
    public void onViewCreated(View view, @y Bundle savedInstanceState) {
        // Order matters: setView builds mAdapter and mLoadAnim, which getSaveData and any load
        // (through loadDone) use.
        initData();
        initView();
        setView();
        getSaveData();
        firstLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whichever of view creation and visibility happens last starts the first load; the
        // mRootView check keeps this from running before onViewCreated.
        mIfVisible = isVisibleToUser;
        if (mRootView != null && mInflater != null)
            firstLoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also saved on every onGet call; this keeps the final values when the fragment is
        // destroyed.
        BaseApp.mStateSp.edit().putLong(SAVE_COMPANY_FEEDS_LATEST_TIME, feedsLatestTime).apply();
        BaseApp.mStateSp.edit().putLong(SAVE_COMPANY_FEEDS_EARLIEST_TIME, feedsEarliestTime).apply();
    }

    private void initData() {
        feedsLatestTime = BaseApp.mStateSp.getLong(SAVE_COMPANY_FEEDS_LATEST_TIME, 0);
        feedsEarliestTime = BaseApp.mStateSp.getLong(SAVE_COMPANY_FEEDS_EARLIEST_TIME,0);
        mListData = new CompanySquareData();
        mListData.setData(new ArrayList<CompanyDetailData.DataEntity>());
        mFeedsTemp =new CompanySquareData();
        mFeedsTemp.setData(new ArrayList<CompanyDetailData.DataEntity>());
        mHistoryTemp =new CompanySquareData();
        mHistoryTemp.setData(new ArrayList<CompanyDetailData.DataEntity>());
        // Slides the pull-to-refresh layout in from above when the banner appears; mActionAniOut
        // slides it from below when the banner hides. Neither keeps its end state.
        mActionAniIn = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -d.a(getActivity(), 50f), Animation.ABSOLUTE, 0);
        mActionAniIn.setFillAfter(false);
        mActionAniIn.setDuration(500);
        mActionAniIn.setRepeatCount(0);
        mActionAniOut = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, d.a(getActivity(), 50f), Animation.ABSOLUTE, 0);
        mActionAniOut.setFillAfter(false);
        mActionAniOut.setDuration(500);
        mActionAniOut.setRepeatCount(0);
    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.company_square_listView);
        mPtrLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.company_square_ptrLayout);
        mPtrContentLayout = mRootView.findViewById(R.id.company_square_ptrContent);
        mLoadingLayout = mRootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) mRootView.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) mRootView.findViewById(R.id.loading_text);
        mRefreshTv = (TextView) mRootView.findViewById(R.id.company_square_newItem);
        // Inflated with no parent, then added as the list footer in setView; it shows loading or
        // "no more" text.
        mFooterLayout = mInflater.inflate(R.layout.base_footer_load_layout, null);
        mFooterTv = (TextView) mFooterLayout.findViewById(R.id.base_footer_load_text);
        initPtr();
    }

    private void setView() {
        startAnim();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrContentLayout.setVisibility(View.GONE);
        mLoadingLayout.setOnClickListener(this);
        mRefreshTv.setOnClickListener(this);
        mAdapter = new c(mListData.getData(), getActivity());
        mAdapter.a(new CreateItemView());
        mAdapter.a(new com.lanrivex.qingyi.a.f.d.a_2() {
            @Override
            public void onClicked() {
                mListView.setSelection(0);
                mPtrLayout.autoRefresh();
            }
        });
        mListView.addFooterView(mFooterLayout);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    /**
     * Pulling stays disabled until loadDone first runs, so no refresh can overlap the first chain.
     */
    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View head = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrIv = (ImageView) head.findViewById(R.id.anim_img);
        mPtrTv = (TextView) head.findViewById(R.id.up_load_text);
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(head);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list is empty or scrolled exactly to
                // the top, i.e. first row visible with its top at 0.
                return mListView.getChildCount() == 0 || (mListView.getChildCount() > 0 && (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0));
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrIv.getBackground();
                mPtrAnim.start();
                // Resets paging so the refresh restarts from the first page after the feeds.
                initFlag();
                getFeedsData();
            }
        });
        mPtrLayout.addPtrUIHandler(new com.lanrivex.qingyi.c.d(mPtrTv, mPtrIv));
        mPtrLayout.setEnabled(false);
    }

    /**
     * Restores cached feeds and the first history page so entries are shown before any request.
     * Parse failures or missing data leave the temps null or empty, and the null checks below
     * guarantee both temps end with a non-null list.
     */
    private void getSaveData() {
        String feedsStr = a_2.b().getCompanySquareFeeds();
        if (!TextUtils.isEmpty(feedsStr)) {
            mSaveFeedsStr = feedsStr;
            try {
                mFeedsTemp = JSONObject.parseObject(feedsStr,CompanySquareData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String pageStr = a_2.b().getCompanySquarePage();
        if (!TextUtils.isEmpty(pageStr)){
            try {
                mHistoryTemp = JSONObject.parseObject(pageStr, CompanySquareData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CompanySquareData temp = new CompanySquareData();
        temp.setData(new ArrayList<CompanyDetailData.DataEntity>());
        if (mFeedsTemp != null && mFeedsTemp.getStatus() == 1 && mFeedsTemp.getData() != null) {
            if(mFeedsTemp.getData().size() != 0)
            {
                temp.getData().addAll(mFeedsTemp.getData());
            }
            // Called for any valid cached feeds, even an empty batch, with the batch size.
            mAdapter.a(mFeedsTemp.getData().size());
        }
        if (mHistoryTemp != null && mHistoryTemp.getStatus() == 1 && mHistoryTemp.getData() != null && mHistoryTemp.getData().size()!= 0) {
            temp.getData().addAll(temp.getData().size(), mHistoryTemp.getData());
            // A restored page counts as already loaded, so the next page request starts at 28
            // instead of 8.
            mStartIdx += mOnceNum;
        }
        if (mFeedsTemp == null) {
            mFeedsTemp = new CompanySquareData();
        }
        if (mFeedsTemp.getData() == null) {
            mFeedsTemp.setData(new ArrayList<CompanyDetailData.DataEntity>());
        }
        if (mHistoryTemp == null) {
            mHistoryTemp = new CompanySquareData();
        }
        if (mHistoryTemp.getData() == null) {
            mHistoryTemp.setData(new ArrayList<CompanyDetailData.DataEntity>());
        }
        if(temp.getData().size() != 0)
        {
            // Cached feeds come first, then the cached page, matching the order getDataSuccess
            // builds later.
            mListData.getData().addAll(temp.getData());
            mAdapter.notifyDataSetChanged();
        }
    }
    private void firstLoadData() {
        if (mFirstLoad && mIfVisible) {
            mFirstLoad = ! mFirstLoad;
            // Both branches load the same way; only when entries are already shown are the paging
            // flags reset first.
            if(mListData.getData().size() == 0) {
                getFeedsData();
                getScenicTheme();
            } else {
                initFlag();
                getFeedsData();
                getScenicTheme();
            }
        }
    }

    private void getScenicTheme() {
        // Passes the BaseFragment field httpCanceler, which the request methods below overwrite
        // with each new request's return value; the theme goes to the adapter on success.
        h.a(httpCanceler, new h.a_2() {
            @Override
            public void getThemeSuccess(ScenicThemeModel theme) {
                mAdapter.a(theme);
            }
        });
    }

    private void getFeedsData() {
        mLoading = true;
        // When m.a().a(...) returns false no request is made and the chain ends at once in
        // loadFail.
        if (!m.a().a(BaseApp.mContext))
            loadFail();
        else {
            mLoadingTv.setText(R.string.loading);
            // Success continues in getDataSuccess with isFeeds true, which goes on to request the
            // next page.
            String url = HttpUrl.COMPANY_SQUARE_FEEDS + "?latest_view_company_col_time=" + feedsLatestTime + "&earliest_view_company_col_time=" + feedsEarliestTime;
            httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.a(url, new com.lanrivex.qingyi.quarantine.http.d() {
                @Override
                public void onSuccess(String json) {
                    getDataSuccess(json, true);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }
    private void getOldData() {
        mLoading = true;
        if (!m.a().a(BaseApp.mContext))
            loadFail();
        else {
            mLoadingTv.setText(R.string.loading);
            mFooterTv.setText(R.string.loading);
            // Start from the first page when there are no cached feeds or they are older than a day
            if(mStartIdx == FEEDS_COUNT && (mFeedsTemp.getData().size() == 0 || System.currentTimeMillis() / 1000 - mFeedsTemp.getData().get(0).getTimestamp() > 86400))
            {
                mStartIdx = 0;
            }

            String url = HttpUrl.COMPANY_SQUARE + "?startidx=" + mStartIdx + "&num=" + mOnceNum;
            httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(com.lanrivex.qingyi.quarantine.http.a.a_2.a(url, new com.lanrivex.qingyi.quarantine.http.d() {
                @Override
                public void onSuccess(String json) {
                    getDataSuccess(json, false);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }
    /**
     * Feeds replies only refresh mFeedsTemp and then call getOldData; page replies merge feeds and
     * page into mListData and end the chain with loadDone. A null reply, a status other than 1 or
     * any exception ends it in loadFail.
     */
    private void getDataSuccess(String json, boolean isFeeds) {
        try {
            CompanySquareData data = JSONObject.parseObject(json, CompanySquareData.class);
            if (data != null && data.getStatus() == 1) {
                if(isFeeds)
                {
                    mLastIsFeeds = true;
                    // On the first reply with a cache present, the stored feeds JSON is kept
                    // unless the new batch is empty.
                    if(!mFirstGet || TextUtils.isEmpty(mSaveFeedsStr) || data.getData().size() == 0)
                    {
                        saveFeedsPage(json);
                        mAdapter.a(data.getData().size());
                    }
                    mFeedsTemp.getData().clear();
                    mFeedsTemp.getData().addAll(data.getData());
                }else {
                    if (data.getData().size() != 0) {
                        // Only the first page after a feeds batch is cached, so a later restore
                        // starts with the newest page.
                        if(mStartIdx == FEEDS_COUNT || mStartIdx == 0)
                            saveHistoryPage(json);
                        mHistoryTemp.getData().clear();
                        mHistoryTemp.getData().addAll(data.getData());
                        mStartIdx += mOnceNum;
                    } else {
                        mFooterTv.setText(R.string.no_more);
                        mNoMore = true;
                    }
                    // The reply's list is reused as the merge buffer: feeds (only when this page
                    // follows a feeds batch) then the page, e.g. 3 feeds + 20 page entries gives
                    // 23.
                    data.getData().clear();
                    if(mLastIsFeeds) data.getData().addAll(mFeedsTemp.getData());
                    data.getData().addAll(data.getData().size(),mHistoryTemp.getData());

                    // Stays true only while both lists are non-empty and their first entries
                    // differ by getPoststd; once false it stays false.
                    mCompareOld = mCompareOld && (mListData.getData().size() != 0 && data.getData().size() != 0) && !TextUtils.equals(mListData.getData().get(0).getPoststd(), data.getData().get(0).getPoststd());

                    // First reply with cached entries and feeds on screen: the list is left as is
                    // so the banner can offer the new entries instead of swapping them in.
                    if (mFirstGet && (mListData.getData().size() != 0 && mFeedsTemp.getData().size() != 0)) {
                        if(mLastIsFeeds) mLastIsFeeds = false;
                    } else {
                        if (mLastIsFeeds) {
                            mLastIsFeeds = false;
                            // A page following feeds replaces the whole list; later pages fall
                            // through and only append.
                            mListData.getData().clear();
                            if (mRefreshTv.getVisibility() == View.VISIBLE) {
                                mRefreshTv.setVisibility(View.GONE);
                                mPtrLayout.startAnimation(mActionAniOut);
                            }
                        }
                        mListData.getData().addAll(data.getData());
                    }

                    if (mListData.getData().size() != 0) {
                        // notifyDataSetChanged is skipped in this first-reply branch unless
                        // mCompareOld is false and there are no feeds, so the list shows the
                        // cached entries while the banner is up.
                        if (mFirstGet) {
                            mFirstGet = false;
                            if (mCompareOld) {
                                mCompareOld = false;
                                if (mFeedsTemp != null && mFeedsTemp.getData() != null && mFeedsTemp.getData().size() != 0) {
                                    setNewItemNum();
                                    mPtrLayout.startAnimation(mActionAniIn);
                                    mRefreshTv.setVisibility(View.VISIBLE);
                                } else
                                    mAdapter.notifyDataSetChanged();
                            }
                        } else
                            mAdapter.notifyDataSetChanged();
                    }

                    // Empty after a successful reply shows the "nothing" state in the loading
                    // layout instead of the list.
                    if (mListData.getData().size() == 0) {
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        mLoadingTv.setText(R.string.nothing);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mPtrContentLayout.setVisibility(View.VISIBLE);
                    }
                    loadDone(true);
                }

                // Runs after the success handling so feeds and page are always fetched as a pair.
                if(isFeeds)
                {
                    getOldData();
                }
            } else
                loadFail();
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }
    /**
     * Writes the banner text with the count of new entries. If feedsLatestTime is over a day old,
     * only feeds newer than it count, falling back to the whole batch when none are; e.g. latest
     * 1000 and feeds at 900, 1100, 1200 give 2.
     */
    private void setNewItemNum(){
        if(System.currentTimeMillis()-feedsLatestTime*1000 > 86400000){
            int count = 0;
            for (int i = 0; i < mFeedsTemp.getData().size(); i++) {
                if(mFeedsTemp.getData().get(i).getTimestamp() > feedsLatestTime)
                    count++;
            }
            if(count == 0) count = mFeedsTemp.getData().size();
            mRefreshTv.setText("有"+count+"条新内容，等待你刷新");
        }else {
            mRefreshTv.setText("有"+mFeedsTemp.getData().size()+"条新内容，等待你刷新");
        }
    }
    /**
     * Writes and passes the key to a_2.a only when the JSON differs from what a_2.b() already
     * holds.
     */
    private void saveFeedsPage(String json) {
        if (!TextUtils.equals(a_2.b().getCompanySquareFeeds(), json)) {
            a_2.b().setCompanySquareFeeds(json);
            a_2.a(new String[]{"companySquareFeeds"});
        }
    }
    private void saveHistoryPage(String json) {
        if (!TextUtils.equals(a_2.b().getCompanySquarePage(), json)) {
            a_2.b().setCompanySquarePage(json);
            a_2.a(new String[]{"companySquarePage"});
        }
    }

    /**
     * Shows the list if entries exist, otherwise the network default image; the message is
     * service_busy when m.a().a(getActivity()) is true and link_error otherwise.
     */
    private void loadFail() {
        loadDone(false);
        if (mListData.getData().size() == 0)
            nothing();
        else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrContentLayout.setVisibility(View.VISIBLE);
        }
        if (m.a().a(getActivity())) {
            k.a().a(BaseApp.mContext.getString(R.string.service_busy));
        } else {
            k.a().a(BaseApp.mContext.getString(R.string.link_error));
        }
    }

    private void nothing() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (m.a().a(getActivity())) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrContentLayout.setVisibility(View.GONE);
    }

    /**
     * mLoadAnim must already exist, which startAnim in setView ensures. Clearing mFirstGet here
     * means only the first chain can keep cached entries, even if it failed.
     */
    private void loadDone(boolean isSuccess) {
        mLoading = false;
        mFirstGet = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (isSuccess)
            mPtrTv.setText(R.string.refresh_success);
        else
            mPtrTv.setText(R.string.refresh_fail);
        if (mPtrAnim != null)
            mPtrAnim.stop();
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setEnabled(true);
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so when everything fits on screen the footer text is
        // cleared instead of paging.
        if (totalItemCount == 0) return;
        if (visibleItemCount == totalItemCount)
            mFooterTv.setText("");
        else if (!mNoMore && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
            mFooterTv.setText(R.string.loading);
            getOldData();
        }
    }

    private void initFlag() {
        mStartIdx = FEEDS_COUNT;
        mNoMore = false;
    }

    private void startAnim() {
        mLoadingTv.setText(R.string.loading);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
    }
    @Override
    public void onEventMainThread(String event) {
        try {
            switch (event) {
                // Both events are ignored while this fragment is not visible; the refresh also
                // waits for any running load and for pull-to-refresh to be enabled.
                case "gotoTop":
                    if (mIfVisible)
                        mListView.setSelection(0);
                    break;
                case "refreshCompany":
                    if (mIfVisible && !mLoading && isAdded() && mPtrLayout.isEnabled()) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_square_newItem:
                loadLocal();
                break;
            // Tap-to-retry on the loading layout, ignored while a request is running.
            case R.id.up_load_layout:
                if (!mLoading) {
                    initFlag();
                    startAnim();
                    getFeedsData();
                }
                break;
        }
    }
    private void loadLocal(){
        mListView.setSelection(0);
        // Deferred with post so the jump to the top is queued before the banner hides and the
        // reload starts.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mRefreshTv.setVisibility(View.GONE);
                mPtrLayout.startAnimation(mActionAniOut);
                initFlag();
                getFeedsData();
            }
        });
    }
    /**
     * Adapter callback with an entry position; keeps feedsLatestTime as the largest and
     * feedsEarliestTime as the smallest non-zero timestamp reported, 0 meaning unset. E.g. entries
     * 500 then 300 give latest 500, earliest 300. Out-of-range positions are ignored, and both
     * values are saved on each valid call.
     */
    private class CreateItemView implements com.lanrivex.qingyi.a.f.d.b {
        @Override
        public void onGet(int pos) {
            if(pos >= 0 && pos < mListData.getData().size()) {
                if(feedsLatestTime == 0) {
                    feedsLatestTime = mListData.getData().get(pos).getTimestamp();
                }else {
                    feedsLatestTime = mListData.getData().get(pos).getTimestamp() > feedsLatestTime ?  mListData.getData().get(pos).getTimestamp() : feedsLatestTime;
                }
                if(mListData.getData().get(pos).getTimestamp() != 0){
                    if(feedsEarliestTime == 0){
                        feedsEarliestTime = mListData.getData().get(pos).getTimestamp();
                    }else {
                        feedsEarliestTime = mListData.getData().get(pos).getTimestamp() < feedsEarliestTime ?  mListData.getData().get(pos).getTimestamp() : feedsEarliestTime;
                    }
                }
                BaseApp.mStateSp.edit().putLong(SAVE_COMPANY_FEEDS_LATEST_TIME, feedsLatestTime).apply();
                BaseApp.mStateSp.edit().putLong(SAVE_COMPANY_FEEDS_EARLIEST_TIME, feedsEarliestTime).apply();
            }
        }
    }
}
