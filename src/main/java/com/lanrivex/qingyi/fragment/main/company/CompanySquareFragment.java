/*
 * Shows a company square list as a pull-to-refresh ListView that merges a "feeds" section with
 * paged "history" items. At startup, getSaveData fills the list from the page cache, and
 * firstLoadData then starts network loading once the fragment is both created and visible to the
 * user. A feeds request always chains into a history request. getDataSuccess stores each response
 * in the mFeedsTemp or mHistoryTemp buffers and rebuilds the shared mListData, feeds first and
 * history after it. On the first load over cached items, new feeds are announced by a sliding
 * banner instead of replacing the list. The adapter reports each item it shows, and those reports
 * update the latest and earliest viewed timestamps that are persisted and sent with the next feeds
 * request.
 */
package com.lanrivex.qingyi.fragment.main.company;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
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
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.adapter.company.CompanyFeedsAdapter;
import com.lanrivex.qingyi.adapter.post.FindFeedsAdapter;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ScenicThemeCache;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 公司主页---广场
 */
public class CompanySquareFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    public static final String OPEN_COMPANY_SQUARE = "openCompanySquare";
    // listView
    private ListView mListView;
    // 下拉刷新
    private PtrClassicFrameLayout mPtrLayout;
    // 下拉刷新显示
    private ImageView mPtrIv;
    private TextView mPtrTv;
    private AnimationDrawable mLoadAnim,mPtrAnim;
    // 下拉刷新内容
    private View mPtrContentLayout;
    // 加载中
    private View mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    private View mFooterLayout;
    private TextView mFooterTv;
    //提示刷新
    private TextView mRefreshTv;
    private Animation mActionAniIn,mActionAniOut;

    // 项目
    private final String SAVE_COMPANY_FEEDS_LATEST_TIME="companyFeedsLatestTime";
    private final String SAVE_COMPANY_FEEDS_EARLIEST_TIME="companyFeedsEarliestTime";
    /**
     * Offset the history paging starts from. initFlag resets mStartIdx to this value, and
     * getOldData treats it as the marker for the first history page.
     */
    private final int FEEDS_COUNT = 8;
    /**
     * Unix times in seconds, because getOldData compares item timestamps with
     * currentTimeMillis()/1000. A value of 0 means nothing has been seen yet.
     */
    private long feedsLatestTime,feedsEarliestTime;
    /**
     * Raw cached feeds JSON. If it is non-empty, the first feeds response does not overwrite the
     * cache (see getDataSuccess).
     */
    private String mSaveFeedsStr = "";
    // 数据源
    private CompanySquareData mListData, mFeedsTemp, mHistoryTemp;
    /**
     * mStartIdx is the startidx of the next history request and mOnceNum is the page size. Each
     * non-empty page advances mStartIdx by 20, so 8 becomes 28, then 48.
     */
    private int mStartIdx = FEEDS_COUNT,mOnceNum = 20;
    /**
     * mLoading blocks scroll-triggered loads and retries while a request is running. mNoMore stops
     * paging after an empty history page. mLastIsFeeds marks that the next history merge must put
     * the fresh feeds in front and replace the list.
     */
    private boolean mLoading = false, mNoMore = false, mLastIsFeeds;
    /**
     * mFirstLoad lets firstLoadData run only once. mFirstGet stays true until the first loadDone.
     * mCompareOld stays true only while the cached first item differs from the freshly merged
     * first item.
     */
    private boolean mFirstLoad = true, mCompareOld = true, mFirstGet = true;
    // adapter
    private CompanyFeedsAdapter mAdapter;
    private LayoutInflater mInflater;
    private View mRootView;
    /**
     * Kept in step with setUserVisibleHint. It gates the first load, the scroll event and the
     * event bus actions.
     */
    private boolean mIfVisible = false;

    /* 初始化 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_company_square, container, false);
        mInflater = inflater;
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIfVisible = isVisibleToUser;
        // setUserVisibleHint can arrive before onCreateView. The null check skips that early call,
        // and init() repeats firstLoadData once the views exist.
        if (mRootView != null && mInflater != null) {
            firstLoadData();
        }
    }

    /* 初始化 */
    private void init() {
        // The order matters. initData creates mListData before setView hands it to the adapter,
        // setView creates mAdapter and starts mLoadAnim before getSaveData and loadDone use them,
        // and cached rows are in place before firstLoadData chooses its branch.
        initData();
        initView();
        setView();
        getSaveData();
        firstLoadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes the viewed-time bounds once more when the fragment is destroyed. CreateItemView
        // also writes them on every item shown.
        BaseApp.mStateSp.edit().putLong(SAVE_COMPANY_FEEDS_LATEST_TIME,feedsLatestTime).apply();
        BaseApp.mStateSp.edit().putLong(SAVE_COMPANY_FEEDS_EARLIEST_TIME,feedsEarliestTime).apply();
    }

    /* 数据初始化 */
    private void initData() {
        // Missing keys read as 0, which CreateItemView treats as "unset".
        feedsLatestTime=BaseApp.mStateSp.getLong(SAVE_COMPANY_FEEDS_LATEST_TIME,0);
        feedsEarliestTime=BaseApp.mStateSp.getLong(SAVE_COMPANY_FEEDS_EARLIEST_TIME,0);
        mListData = new CompanySquareData();
        mListData.setData(new ArrayList<CompanyDetailData.DataEntity>());
        mFeedsTemp = new CompanySquareData();
        mFeedsTemp.setData(new ArrayList<CompanyDetailData.DataEntity>());
        mHistoryTemp = new CompanySquareData();
        mHistoryTemp.setData(new ArrayList<CompanyDetailData.DataEntity>());
        // mActionAniIn moves the pull layout from 50dp above its place down to rest. mActionAniOut
        // moves it from 50dp below back up. Both run once for 500 ms and do not hold their end
        // state.
        mActionAniIn = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -DensityUtils.dp2px(getActivity(), 50), Animation.ABSOLUTE, 0);
        mActionAniIn.setFillAfter(false);
        mActionAniIn.setDuration(500);
        mActionAniIn.setRepeatCount(0);
        mActionAniOut = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, DensityUtils.dp2px(getActivity(), 50), Animation.ABSOLUTE, 0);
        mActionAniOut.setFillAfter(false);
        mActionAniOut.setDuration(500);
        mActionAniOut.setRepeatCount(0);
    }

    /* 控件初始化 */
    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.company_square_listView);
        mPtrLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.company_square_ptrLayout);
        mPtrContentLayout = mRootView.findViewById(R.id.company_square_ptrContent);
        mLoadingLayout = mRootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) mRootView.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) mRootView.findViewById(R.id.loading_text);
        mRefreshTv = (TextView) mRootView.findViewById(R.id.company_square_newItem);
        // The footer is inflated without a parent. Its text shows the loading or no-more state for
        // history paging.
        mFooterLayout = mInflater.inflate(R.layout.base_footer_load_layout, null);
        mFooterTv = (TextView) mFooterLayout.findViewById(R.id.base_footer_load_text);
        initPtr();
    }

    /* 视图初始化 */
    private void setView() {
        startAnim();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrContentLayout.setVisibility(View.GONE);
        // img点击
        mLoadingLayout.setOnClickListener(this);
        // 提示刷新
        mRefreshTv.setOnClickListener(this);

        // The adapter holds the same list object as mListData, so every later addAll or clear on
        // mListData followed by notifyDataSetChanged updates the rows.
        mAdapter = new CompanyFeedsAdapter(mListData.getData(), getActivity());
        mAdapter.setItemShownListener(new CreateItemView());
        mAdapter.setDividerClickListener(new FindFeedsAdapter.OnDividerClickListener() {
            @Override
            public void onClicked() {
                // Tapping the adapter's divider jumps to the top and starts a refresh through
                // onRefreshBegin.
                mListView.setSelection(0);
                mPtrLayout.autoRefresh();
            }
        });
        mListView.addFooterView(mFooterLayout);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    /* 刷新 */
    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View header = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrIv = (ImageView) header.findViewById(R.id.anim_img);
        mPtrTv = (TextView) header.findViewById(R.id.up_load_text);
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list has no children, or when the first item is
                // at position 0 with its top exactly at 0, so a partly scrolled list keeps
                // scrolling instead of refreshing.
                return mListView.getChildCount() == 0 || (mListView.getChildCount() > 0 && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull refresh swaps the header image for the running animation, resets the
                // paging flags and reloads from the feeds request, which then chains into history
                // from index 8.
                mPtrTv.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrIv.getBackground();
                mPtrAnim.start();
                initFlag();
                getFeedsData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv,mPtrIv));
        // Pulling stays off until the first loadDone, whether that load succeeds or fails.
        mPtrLayout.setEnabled(false);
    }

    private void getSaveData() {
        // Reads the cached feeds and first history page. Only objects with status 1 and non-null
        // data feed the initial list, with feeds placed before history.
        String feeds = PageCacheManager.getCommonModel().getCompanySquareFeeds();
        if (!TextUtils.isEmpty(feeds)) {
            mSaveFeedsStr = feeds;
            try {
                // If parsing throws, the empty buffer created in initData is kept. A null result
                // is repaired by the checks below.
                mFeedsTemp = JSONObject.parseObject(feeds, CompanySquareData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String page = PageCacheManager.getCommonModel().getCompanySquarePage();
        if (!TextUtils.isEmpty(page)) {
            try {
                mHistoryTemp = JSONObject.parseObject(page, CompanySquareData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CompanySquareData temp = new CompanySquareData();
        temp.setData(new ArrayList<CompanyDetailData.DataEntity>());
        if (mFeedsTemp != null && mFeedsTemp.getStatus() == 1 && mFeedsTemp.getData() != null) {
            if (mFeedsTemp.getData().size() != 0) {
                temp.getData().addAll(mFeedsTemp.getData());
            }
            // The adapter's total count is set to the cached feeds size even when that size is 0.
            mAdapter.setTotalCount(mFeedsTemp.getData().size());
        }
        if (mHistoryTemp != null && mHistoryTemp.getStatus() == 1 && mHistoryTemp.getData() != null && mHistoryTemp.getData().size() != 0) {
            temp.getData().addAll(temp.getData().size(), mHistoryTemp.getData());
            // The cached history already covers the first page, so the next page request skips
            // ahead, for example from 8 to 28.
            mStartIdx += mOnceNum;
        }
        // From here on both buffers and their lists are non-null, which getOldData and
        // getDataSuccess rely on.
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
        if (temp.getData().size() != 0) {
            mListData.getData().addAll(temp.getData());
            mAdapter.notifyDataSetChanged();
        }
    }

    /* 首次加载 */
    private void firstLoadData() {
        // Both branches fetch feeds and the theme. With cached rows, initFlag first rewinds
        // mStartIdx, for example from 28 back to 8, so the history reload starts from the first
        // page again.
        if (mFirstLoad && mIfVisible) {
            mFirstLoad = false;
            if (mListData.getData().size() == 0) {
                getFeedsData();
                getScenicTheme();
            } else {
                initFlag();
                getFeedsData();
                getScenicTheme();
            }
        }
    }

    /**
     * 获取当前主题
     */
    private void getScenicTheme() {
        // Passes the current httpCanceler to the theme fetch. The theme is applied to the adapter
        // only on success.
        ScenicThemeCache.fetchTheme(httpCanceler, new ScenicThemeCache.ThemeCallback() {
            @Override
            public void getThemeSuccess(ScenicThemeModel model) {
                mAdapter.setScenicTheme(model);
            }
        });
    }

    /* 获取feeds（新） */
    private void getFeedsData() {
        // mLoading is set before the network check, and loadFail clears it again through loadDone.
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
            return;
        }
        mLoadingTv.setText(R.string.loading);
        // Sends the persisted latest and earliest viewed times. The handle is kept in
        // httpCanceler, and a successful reply goes to getDataSuccess with ifFeeds set.
        httpCanceler= RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/company/getCompanyFeeds?latest_view_company_col_time="+feedsLatestTime+"&earliest_view_company_col_time="+feedsEarliestTime, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                getDataSuccess(response, true);
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    /* 获取历史 */
    private void getOldData() {
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
            return;
        }
        mLoadingTv.setText(R.string.loading);
        mFooterTv.setText(R.string.loading);
        // On the first history page (index 8), the request starts from 0 when there are no
        // buffered feeds or when the newest feed is more than 86400 seconds older than now.
        if (mStartIdx == FEEDS_COUNT) {
            if (mFeedsTemp.getData().size() == 0 || ((System.currentTimeMillis() / 1000) - mFeedsTemp.getData().get(0).getTimestamp()) > (24 * 60 * 60)) {
                mStartIdx = 0;
            }
        }
        // Requests mOnceNum items starting at mStartIdx. The reply is merged as history.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/company/getCompanySquare?startidx=" + mStartIdx + "&num=" + mOnceNum, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                getDataSuccess(response, false);
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    /* 处理返回数据 */
    private void getDataSuccess(String result, boolean ifFeeds) {
        // Any parse error, a null result or a status other than 1 ends in loadFail. A feeds reply
        // is only buffered, and the list is rebuilt when the chained history reply arrives.
        try {
            CompanySquareData data = JSONObject.parseObject(result, CompanySquareData.class);
            if (data != null && data.getStatus() == 1) {
                if (ifFeeds) {
                    mLastIsFeeds = true;
                    // 首次获取且已有缓存时不覆盖缓存
                    if (!mFirstGet || TextUtils.isEmpty(mSaveFeedsStr) || data.getData().size() == 0) {
                        // The cache and the total count are skipped only on the first fetch when a
                        // cached feeds string exists and the reply is non-empty, so the older
                        // snapshot survives for the banner comparison.
                        saveFeedsPage(result);
                        mAdapter.setTotalCount(data.getData().size());
                    }
                    // Copies into the existing buffer object instead of replacing it, so the
                    // null-safe buffers from getSaveData stay in place.
                    mFeedsTemp.getData().clear();
                    mFeedsTemp.getData().addAll(data.getData());
                } else {
                    // Only the first page (index 8 or 0) is cached, which matches what getSaveData
                    // restores. An empty page sets mNoMore and stops scroll loading.
                    if (data.getData().size() != 0) {
                        if (mStartIdx == FEEDS_COUNT || mStartIdx == 0) {
                            saveHistoryPage(result);
                        }
                        mHistoryTemp.getData().clear();
                        mHistoryTemp.getData().addAll(data.getData());
                        mStartIdx += mOnceNum;
                    } else {
                        mFooterTv.setText(R.string.no_more);
                        mNoMore = true;
                    }
                    //合并
                    data.getData().clear();
                    // data is reused as the merge container. It holds the feeds only when this
                    // history reply follows a feeds reply, then the latest history page.
                    if (mLastIsFeeds) {
                        data.getData().addAll(mFeedsTemp.getData());
                    }
                    data.getData().addAll(data.getData().size(), mHistoryTemp.getData());
                    // mCompareOld can only turn from true to false. It stays true when both lists
                    // have items and their first poststd values differ, which means the fresh
                    // content is new.
                    mCompareOld = mCompareOld && mListData.getData().size() != 0 && data.getData().size() != 0
                            && !TextUtils.equals(mListData.getData().get(0).getPoststd(), data.getData().get(0).getPoststd());
                    //是否首次获取
                    if (mFirstGet && mListData.getData().size() != 0 && mFeedsTemp.getData().size() != 0) {
                        if (mLastIsFeeds) {
                            mLastIsFeeds = false;
                        }
                    } else {
                        // Otherwise, a merge that follows feeds replaces the whole list and hides
                        // any banner. A plain history page is appended after the current rows.
                        if (mLastIsFeeds) {
                            mLastIsFeeds = false;
                            mListData.getData().clear();
                            if (mRefreshTv.getVisibility() == View.VISIBLE) {
                                mRefreshTv.setVisibility(View.GONE);
                                mPtrLayout.startAnimation(mActionAniOut);
                            }
                        }
                        mListData.getData().addAll(data.getData());
                    }
                    if (mListData.getData().size() != 0) {
                        // On the first completed fetch with new content and non-empty feeds, the
                        // rows are not refreshed. The banner slides in instead, and tapping it
                        // reloads through loadLocal.
                        if (mFirstGet && mCompareOld) {
                            mFirstGet = false;
                            if (mCompareOld) {
                                mCompareOld = false;
                                if (mFeedsTemp != null && mFeedsTemp.getData() != null && mFeedsTemp.getData().size() != 0) {
                                    setNewItemNum();
                                    mPtrLayout.startAnimation(mActionAniIn);
                                    mRefreshTv.setVisibility(View.VISIBLE);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // With an empty list, the loading layout stays visible with the empty image.
                    // Otherwise the list content replaces it.
                    if (mListData.getData().size() == 0) {
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        mLoadingTv.setText(R.string.nothing);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mPtrContentLayout.setVisibility(View.VISIBLE);
                    }
                    loadDone(true);
                }
                // A feeds reply always continues with a history request, so one refresh gives
                // feeds followed by the first history page.
                if (ifFeeds) {
                    getOldData();
                }
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    /* 提示刷新——数量 */
    private void setNewItemNum() {
        // Only when more than 24 hours have passed since the latest viewed time are the newer
        // feeds counted. For example, with feedsLatestTime 1000 and feed times 900, 1100 and 1200
        // the count is 2.
        if (System.currentTimeMillis() - feedsLatestTime * 1000 > 24 * 60 * 60 * 1000) {    // 判断时间
            int count = 0;
            for (int i = 0; i < mFeedsTemp.getData().size(); i++) {        // 算出晚于上次记录时间的条数
                if (mFeedsTemp.getData().get(i).getTimestamp() > feedsLatestTime) {
                    count++;
                }
            }
            // If no feed is newer, the banner falls back to the full feeds size, so with three old
            // feeds it still reports 3.
            count = count == 0 ? mFeedsTemp.getData().size() : count;
            mRefreshTv.setText("有" + count + "条新内容，等待你刷新");
        } else {
            mRefreshTv.setText("有" + mFeedsTemp.getData().size() + "条新内容，等待你刷新");
        }
    }

    /* 存储feeds */
    private void saveFeedsPage(String s) {
        // Writes and persists only the companySquareFeeds field, and only when the string actually
        // changed.
        if (!TextUtils.equals(PageCacheManager.getCommonModel().getCompanySquareFeeds(), s)) {
            PageCacheManager.getCommonModel().setCompanySquareFeeds(s);
            PageCacheManager.updateCommonModel(new String[]{"companySquareFeeds"});
        }
    }

    /* 存储历史 */
    private void saveHistoryPage(String s) {
        if (!TextUtils.equals(PageCacheManager.getCommonModel().getCompanySquarePage(), s)) {
            PageCacheManager.getCommonModel().setCompanySquarePage(s);
            PageCacheManager.updateCommonModel(new String[]{"companySquarePage"});
        }
    }

    /* 获取失败 */
    private void loadFail() {
        // Stops the loading state first. The loading layout is shown only when there are no rows
        // to fall back on, and the toast depends on whether the network is reachable.
        loadDone(false);
        if (mListData.getData().size() == 0) {
            nothing();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrContentLayout.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));    // 加载失败
        } else {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
        }
    }

    /* 重新加载 */
    private void nothing() {
        // The loading layout becomes a retry target: tapping it (up_load_layout) restarts loading
        // through onClick.
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);    // 没有网络
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrContentLayout.setVisibility(View.GONE);
    }

    /* 加载结束 */
    private void loadDone(boolean anim) {
        // Clears mFirstGet even on failure, so no later reply is treated as the first fetch.
        // mLoadAnim is non-null because setView always calls startAnim.
        mLoading = false;
        mFirstGet = false;
        mPtrLayout.refreshComplete();
        mLoadAnim.stop();
        if (anim) {
            mPtrTv.setText(R.string.refresh_success);
        } else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        if(mPtrAnim!=null){
            mPtrAnim.stop();
        }
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        // Pull-to-refresh becomes available after the first load attempt has finished.
        mPtrLayout.setEnabled(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. When everything fits on screen, the footer text is
        // cleared. Otherwise, reaching the last item loads the next history page, unless a load is
        // running or paging has ended.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText("");
            } else if (!mNoMore && !mLoading) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    //加载历史
                    mFooterTv.setText(R.string.loading);
                    getOldData();
                }
            }
        }
        // Posted on every scroll callback while the fragment is visible and the activity is not in
        // full screen mode.
        if (!MainActivity.fullScreenMode && mIfVisible) {
            EventBus.getDefault().post("pagerLeft");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /* 初始化flag */
    private void initFlag() {
        mStartIdx = FEEDS_COUNT;
        mNoMore = false;
    }

    /* 动画开始 */
    private void startAnim() {
        mLoadingTv.setText(R.string.loading);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
    }

    @Override
    public void onEventMainThread(String s) {
        try {
            // String events from EventBus. "gotoTop" only scrolls, and "refreshCompany" triggers
            // the same pull refresh as a manual pull.
            switch (s) {
                case "gotoTop":
                    if (mIfVisible) {
                        mListView.setSelection(0);
                    }
                    break;
                case "refreshCompany":
                    // isAdded and the enabled pull layout keep this from firing before the first
                    // load has finished or after the fragment is detached.
                    if (mIfVisible && !mLoading && isAdded() && mPtrLayout.isEnabled()) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The banner tap reloads through loadLocal. The loading layout tap retries from the feeds
        // request, unless a request is already running.
        switch (v.getId()) {
            // 重新加载
            case R.id.company_square_newItem:
                loadLocal();
                break;
            case R.id.up_load_layout:
                if (!mLoading) {
                    initFlag();
                    startAnim();
                    getFeedsData();
                }
                break;
        }
    }

    /* 载入本地 */
    private void loadLocal() {
        mListView.setSelection(0);
        // The posted runnable runs after the current UI message, after the jump to the top. It
        // then hides the banner, slides the layout and refetches feeds from the first page.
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

    private class CreateItemView implements FindFeedsAdapter.OnItemShowListener {
        @Override
        public void onGet(int i) {
            // Out-of-range indexes are ignored, since the adapter may report positions that
            // mListData does not hold.
            if (i < 0 || i >= mListData.getData().size()) {
                return;
            }
            // The latest time is a running maximum over shown items, and a time of 0 simply leaves
            // it unchanged. For example, with latest 500, a shown item at 700 sets it to 700.
            if (feedsLatestTime == 0) {
                feedsLatestTime = mListData.getData().get(i).getTimestamp();
            } else {
                feedsLatestTime = mListData.getData().get(i).getTimestamp() > feedsLatestTime ?
                        mListData.getData().get(i).getTimestamp() : feedsLatestTime;
            }
            // The earliest time is a running minimum that ignores timestamps of 0. For example,
            // with earliest 300, a shown item at 200 sets it to 200.
            if(mListData.getData().get(i).getTimestamp()!=0){
                if(feedsEarliestTime==0){
                    feedsEarliestTime = mListData.getData().get(i).getTimestamp();
                }else{
                    feedsEarliestTime = mListData.getData().get(i).getTimestamp()<feedsEarliestTime?
                            mListData.getData().get(i).getTimestamp():feedsEarliestTime;
                }
            }
            // Persisted on every shown item so the next feeds request sends the current bounds
            // even if onDestroy does not run.
            BaseApp.mStateSp.edit().putLong(SAVE_COMPANY_FEEDS_LATEST_TIME,feedsLatestTime).apply();
            BaseApp.mStateSp.edit().putLong(SAVE_COMPANY_FEEDS_EARLIEST_TIME,feedsEarliestTime).apply();
        }
    }
}
