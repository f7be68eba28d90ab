/*
 * Shows a feed list that first renders cached pages, then fetches a feeds request followed by a
 * paged history request, and merges both into one adapter-backed list with a divider after the
 * feeds items. Setup runs once the fragment is both created and visible. Pull-to-refresh, a retry
 * tap, a banner tap or a "refreshFind" event restart the chain, and scrolling to the bottom
 * fetches further history pages. The adapter reports each shown item so the newest and oldest
 * viewed timestamps are tracked, saved to shared preferences and sent with the next feeds request.
 * On the first fetch with cached rows on screen, fresh data can be held back while a banner with a
 * new-item count invites a refresh.
 */
package com.lanrivex.qingyi.fragment.main.find;

import android.annotation.SuppressLint;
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
import com.lanrivex.qingyi.adapter.post.FindFeedsAdapter;
import com.lanrivex.qingyi.bean.find.EditorHotData;
import com.lanrivex.qingyi.bean.find.FindFeedsTopicModel;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.TopicFeedsCache;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class FindFeedsFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    private View mRootView;
    private LayoutInflater mInflater;

    private PtrClassicFrameLayout mPtrLayout;
    private View mPtrContentLayout;
    private ListView mListView;

    private View mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    private AnimationDrawable mLoadAnim;

    private ImageView mPtrIv;
    private TextView mPtrTv;
    private AnimationDrawable  mPtrAnim;

    private View mFooterLayout;
    private TextView mFooterTv;

    private TextView mRefreshTv;

    private Animation mActionAniIn;
    private Animation mActionAniOut;

    /**
     * Backing data of the adapter: setView hands its inner list to FindFeedsAdapter, so after that
     * the list is only cleared and appended to, never replaced, and each change must be followed
     * by notifyDataSetChanged.
     */
    private EditorHotData mListData;

    /**
     * Latest pages kept apart from the shown list: the feeds request result and the most recent
     * history page; the response after a feeds request rebuilds the shown list from both.
     */
    private EditorHotData mFeedsTemp;
    private EditorHotData mHistoryTemp;

    private FindFeedsAdapter mAdapter;

    /**
     * SharedPreferences keys for feedsLatestTime and feedsEarliestTime.
     */
    private final String SAVE_POST_FEEDS_LATEST_TIME = "postFeedsLatestTime";
    private final String SAVE_POST_FEEDS_EARLIEST_TIME = "postFeedsEarliestTime";
    /**
     * FEEDS_COUNT is the default history offset after a refresh; mStartIdx then grows by mOnceNum
     * per page, e.g. 8, 28, 48.
     */
    private final int FEEDS_COUNT = 8;
    /**
     * Raw cached feeds JSON; when non-empty, the first feeds response does not overwrite the cache
     * or the divider unless that response is empty.
     */
    private String mSaveFeedsStr = "";

    /**
     * True between a feeds response and the history response that follows it, so that history
     * response is merged behind the feeds items and replaces the list.
     */
    private boolean mLastIsFeeds;
    private int mStartIdx = FEEDS_COUNT;
    private int mOnceNum = 20;
    /**
     * mLoading blocks scroll paging, retry taps and event refreshes while a request chain runs;
     * mNoMore stops scroll paging after an empty history page until initFlag.
     */
    private boolean mLoading = false;
    private boolean mNoMore = false;

    private boolean mIfVisible = false;
    /**
     * mCompareOld is ANDed with itself, so once false it stays false; mFirstGet marks the first
     * request chain and is cleared by loadDone.
     */
    private boolean mCompareOld = true;
    private boolean mFirstGet = true;
    /**
     * mHaveInit is reset for each new view so init runs again, but mFirstLoad is not, so
     * firstLoadData fetches only once per fragment instance.
     */
    private boolean mHaveInit = false;
    private boolean mFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_find_feeds, container, false);
        mInflater = inflater;
        // A newly inflated view needs its own setup, so init may run again.
        mHaveInit = false;
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Does nothing unless the fragment is already visible; otherwise setUserVisibleHint
        // triggers setup later.
        init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        mIfVisible = isVisible;
        // The hint can arrive before the view exists; in that case init waits for onViewCreated.
        if (mRootView != null && mInflater != null) {
            init();
        }
    }

    public void init() {
        // Order matters: initData creates the containers, initView finds views, setView builds the
        // adapter that getSaveData calls setDividerPosition on, and only then does firstLoadData
        // start requests.
        if (mIfVisible && !mHaveInit) {
            mHaveInit = true;
            initData();
            initView();
            setView();
            getSaveData();
            firstLoadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mListData is set only in initData, so timestamps are written only if setup ran.
        if (mListData != null) {
            BaseApp.mStateSp.edit().putLong(SAVE_POST_FEEDS_LATEST_TIME, feedsLatestTime).apply();
            BaseApp.mStateSp.edit().putLong(SAVE_POST_FEEDS_EARLIEST_TIME, feedsEarliestTime).apply();
        }
    }

    private void initData() {
        feedsLatestTime = BaseApp.mStateSp.getLong(SAVE_POST_FEEDS_LATEST_TIME, 0);
        feedsEarliestTime = BaseApp.mStateSp.getLong(SAVE_POST_FEEDS_EARLIEST_TIME, 0);

        mListData = new EditorHotData();
        mListData.setData(new ArrayList<EditorHotData.DataEntity>());

        mFeedsTemp = new EditorHotData();
        mFeedsTemp.setData(new ArrayList<EditorHotData.DataEntity>());

        mHistoryTemp = new EditorHotData();
        mHistoryTemp.setData(new ArrayList<EditorHotData.DataEntity>());

        // Slides from 50dp above into place; played on the pull layout when the new-item banner
        // appears.
        mActionAniIn = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -DensityUtils.dp2px(getActivity(), 50), Animation.ABSOLUTE, 0);
        mActionAniIn.setFillAfter(false);
        mActionAniIn.setDuration(500);
        mActionAniIn.setRepeatCount(0);

        // Slides from 50dp below into place; played when the banner is hidden.
        mActionAniOut = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, DensityUtils.dp2px(getActivity(), 50), Animation.ABSOLUTE, 0);
        mActionAniOut.setFillAfter(false);
        mActionAniOut.setDuration(500);
        mActionAniOut.setRepeatCount(0);
    }

    private void initView() {
        mListView = (ListView)mRootView.findViewById(R.id.fm_find_feeds_listView);
        mPtrLayout = (PtrClassicFrameLayout)mRootView.findViewById(R.id.fm_find_feeds_ptrLayout);
        mPtrContentLayout = mRootView.findViewById(R.id.fm_find_feeds_ptrContent);
        mLoadingLayout = mRootView.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView)mRootView.findViewById(R.id.loading_img);
        mLoadingTv = (TextView)mRootView.findViewById(R.id.loading_text);
        mRefreshTv = (TextView)mRootView.findViewById(R.id.fm_find_feeds_newItem);
        // Inflated without a parent and added as the list footer in setView; its text shows
        // loading or no-more state.
        mFooterLayout = mInflater.inflate(R.layout.base_footer_load_layout, null);
        mFooterTv = (TextView)mFooterLayout.findViewById(R.id.base_footer_load_text);

        initPtr();
    }

    private void setView() {
        startAnim();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrContentLayout.setVisibility(View.GONE);

        mLoadingLayout.setOnClickListener(this);
        mRefreshTv.setOnClickListener(this);

        mAdapter = new FindFeedsAdapter(mListData.getData(), getActivity());
        mAdapter.setRecommendAdapter(new CreateItemView());
        // A divider click jumps to the top and starts a pull refresh, which runs onRefreshBegin.
        mAdapter.setTopicPagerAdapter(new FindFeedsAdapter.OnDividerClickListener() {
            @Override
            public void onClicked() {
                mListView.setSelection(0);
                mPtrLayout.autoRefresh();
            }
        });

        // The footer counts in totalItemCount seen by onScroll.
        mListView.addFooterView(mFooterLayout);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    @SuppressLint("InflateParams")
    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        View headerView = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);

        mPtrIv = (ImageView)headerView.findViewById(R.id.anim_img);
        mPtrTv = (TextView)headerView.findViewById(R.id.up_load_text);
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setHeaderView(headerView);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list is empty or its first row sits exactly at
                // the top; otherwise the pull is refused.
                return mListView.getChildCount() ==0 || (mListView.getChildCount()>0 && mListView
                        .getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable)mPtrIv.getBackground();
                mPtrAnim.start();
                // Resets paging so the chain restarts history at offset 8 with paging re-enabled.
                initFlag();
                getFeedsData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv,mPtrIv));
        // Stays disabled until the first loadDone enables it.
        mPtrLayout.setEnabled(false);
    }

    private void getSaveData() {
        String saveFeeds = PageCacheManager.getCommonModel().getFindPageFeeds();

        if (!TextUtils.isEmpty(saveFeeds)) {
            mSaveFeedsStr = saveFeeds;
            try {
                // If parsing throws, the empty instance from initData is kept while mSaveFeedsStr
                // still records the raw string.
                mFeedsTemp = JSONObject.parseObject(saveFeeds, EditorHotData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String saveHistory = PageCacheManager.getCommonModel().getFindPageRecommendHot();

        if (!TextUtils.isEmpty(saveHistory)) {
            try {
                mHistoryTemp = JSONObject.parseObject(saveHistory, EditorHotData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        EditorHotData temp = new EditorHotData();
        temp.setData(new ArrayList<EditorHotData.DataEntity>());

        // The divider goes after the cached feeds items, at 0 when that page is empty.
        if (mFeedsTemp != null && mFeedsTemp.getStatus() == 1 && mFeedsTemp.getData() != null) {
            if (mFeedsTemp.getData().size() != 0) {
                temp.getData().addAll(mFeedsTemp.getData());
            }
            mAdapter.setDividerPosition(mFeedsTemp.getData().size());
        }
        // History is appended behind feeds; e.g. 5 cached feeds plus 20 history rows show 25 rows,
        // divider at 5, and mStartIdx moves from 8 to 28.
        if (mHistoryTemp != null && mHistoryTemp.getStatus() == 1 && mHistoryTemp.getData() != null &&
                mHistoryTemp.getData().size() != 0) {
            temp.getData().addAll(temp.getData().size(), mHistoryTemp.getData());
            mStartIdx += mOnceNum;
        }

        // Parsing can yield null objects or data; these are normalized so later clear and addAll
        // calls work.
        if (mFeedsTemp == null) {
            mFeedsTemp = new EditorHotData();
        }
        if (mFeedsTemp.getData() == null) {
            mFeedsTemp.setData(new ArrayList<EditorHotData.DataEntity>());
        }
        if (mHistoryTemp == null) {
            mHistoryTemp = new EditorHotData();
        }
        if (mHistoryTemp.getData() == null) {
            mHistoryTemp.setData(new ArrayList<EditorHotData.DataEntity>());
        }

        if (temp.getData().size() != 0) {
            mListData.getData().addAll(temp.getData());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void firstLoadData() {
        if (mFirstLoad && mIfVisible) {
            mFirstLoad = false;
            // Both branches fetch feeds then topics; the else branch also resets paging, e.g.
            // mStartIdx 28 from a cached history page goes back to 8.
            if (mListData.getData().size() == 0) {
                getFeedsData();
                getHotTopic();
            } else {
                initFlag();
                getFeedsData();
                getHotTopic();
            }
        }
    }

    private void getHotTopic() {
        // The topic model is handed to the adapter; this request does not touch mLoading.
        TopicFeedsCache.fetchTopicFeeds(httpCanceler, new TopicFeedsCache.TopicFeedsCallback() {
            @Override
            public void getTopicSuccess(FindFeedsTopicModel model) {
                mAdapter.setTopicModel(model);
            }
        });
    }

    /**
     * Timestamps in seconds, as shown by the division and multiplication by 1000 elsewhere;
     * restored in initData and updated by CreateItemView.
     */
    private long feedsLatestTime;
    private long feedsEarliestTime = 0;

    private void getFeedsData() {
        // Set before the offline check; loadFail then clears it through loadDone.
        mLoading = true;
        if (!NetworkUtils.isNetworkConnected(BaseApp.mContext)) {
            loadFail();
            return;
        }

        mLoadingTv.setText(R.string.loading);
        // Sends the viewed time window; a successful response continues into getOldData through
        // getDataSuccess.
        String url = "http://www.feeds.example/recommend/getTopicEditorFeeds?latest_view_post_col_time=" +
                feedsLatestTime + "&earliest_view_post_col_time=" + feedsEarliestTime;
        // httpCanceler is reassigned on every request, so it refers to the latest one.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                FindFeedsFragment.this.getDataSuccess(response, true);
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    private void getOldData() {
        mLoading = true;
        if (!NetworkUtils.isNetworkConnected(BaseApp.mContext)) {
            loadFail();
            return;
        }

        mLoadingTv.setText(R.string.loading);
        mFooterTv.setText(R.string.loading);
        // Starts at 0 instead of 8 only on the first page after a refresh, and only when feeds are
        // empty or their first item is older than 86400 seconds; e.g. a first timestamp two days
        // old gives startidx=0.
        if (mStartIdx == FEEDS_COUNT && (mFeedsTemp.getData().size() == 0 || (System.currentTimeMillis() / 1000 -
                mFeedsTemp.getData().get(0).getTimestamp()) > 86400)) {
            mStartIdx = 0;
        }
        String url = "http://www.feeds.example/recommend/getTopicEditorPost?startidx=" + mStartIdx + "&num=" + mOnceNum;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                FindFeedsFragment.this.getDataSuccess(response, false);
            }

            @Override
            public void onFailure() {
                FindFeedsFragment.this.loadFail();
            }
        }));
    }

    /**
     * With ifFeeds true the response only stores data and chains getOldData; list rebuilding, view
     * changes and loadDone happen on the history response.
     */
    private void getDataSuccess(String response, boolean ifFeeds) {
        try {
            EditorHotData temp = JSONObject.parseObject(response, EditorHotData.class);
            if (temp != null && temp.getStatus() == 1) {

                if (ifFeeds) {
                    mLastIsFeeds = true;
                    // On the first fetch with a cache present and a non-empty response, the cached
                    // page and divider from getSaveData stay; otherwise the response is persisted
                    // and the divider moves to the new feeds count.
                    if (!mFirstGet || TextUtils.isEmpty(mSaveFeedsStr) || temp.getData().size() == 0) {
                        saveFeedsPage(response);
                        mAdapter.setDividerPosition(temp.getData().size());
                    }
                    mFeedsTemp.getData().clear();
                    mFeedsTemp.getData().addAll(temp.getData());
                } else {

                    // Only the first history page (offset 8 or 0) is cached, matching what
                    // getSaveData restores.
                    if (temp.getData().size() != 0) {
                        if (mStartIdx == FEEDS_COUNT || mStartIdx == 0) {
                            saveHistoryPage(response);
                        }
                        mHistoryTemp.getData().clear();
                        mHistoryTemp.getData().addAll(temp.getData());
                        mStartIdx+= mOnceNum;
                    } else {
                        mFooterTv.setText(R.string.no_more);
                        mNoMore = true;
                    }

                    // temp is reused as the batch to add: feeds plus this page right after a feeds
                    // response, otherwise just this page.
                    temp.getData().clear();
                    if (mLastIsFeeds) {
                        temp.getData().addAll(mFeedsTemp.getData());
                    }
                    temp.getData().addAll(temp.getData().size(), mHistoryTemp.getData());

                    // Compares first-item covers before the list changes; e.g. cached first cover
                    // A against fetched first cover B keeps it true, equal covers or an empty side
                    // make it false for good.
                    mCompareOld = mCompareOld && (mListData.getData().size() != 0 && temp.getData().size() != 0 &&
                            !TextUtils.equals(mListData.getData().get(0).getHybrid_cover_std(),
                                    temp.getData().get(0).getHybrid_cover_std()));

                    // On the first fetch with cached rows and non-empty feeds, the cached rows
                    // stay on screen; otherwise a refresh clears and replaces the list and later
                    // pages are appended.
                    if (!mFirstGet || mListData.getData().size() == 0 || mFeedsTemp.getData().size() == 0) {
                        if (mLastIsFeeds) {
                            mLastIsFeeds = false;
                            mListData.getData().clear();
                            // Hides the banner with the slide-in-from-below animation when a
                            // refresh replaces the list.
                            if (mRefreshTv.getVisibility() == View.VISIBLE) {
                                mRefreshTv.setVisibility(View.GONE);
                                mPtrLayout.startAnimation(mActionAniOut);
                            }
                        }
                        mListData.getData().addAll(temp.getData());
                    } else {
                        if (mLastIsFeeds) {
                            mLastIsFeeds = false;
                        }
                    }

                    if (mListData.getData().size() != 0) {
                        // The banner appears only during the first chain when covers differ; rows
                        // stay cached until it is tapped.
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

                    // An empty result shows the nothing message in the loading layout instead of
                    // an empty list.
                    if (mListData.getData().size() == 0) {
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        mLoadingTv.setText(R.string.nothing);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mPtrContentLayout.setVisibility(View.VISIBLE);
                    }
                    // Ends the refresh state; mFirstGet becomes false so later chains replace or
                    // append rows directly.
                    loadDone(true);
                }

                // Chains the first history page; mLoading stays true across both requests.
                if (ifFeeds) {
                    getOldData();
                }
            } else {
                // A status other than 1, or any exception such as null data, goes to loadFail.
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * Builds the banner text: when the last viewed time is over a day old it counts feeds newer
     * than it, e.g. feedsLatestTime 1000 with items at 900, 1100 and 1200 gives 2; otherwise it
     * shows the full feeds count.
     */
    private void setNewItemNum() {
        int num = 0;
        if ((System.currentTimeMillis() - feedsLatestTime * 1000) > 86400000) {  //超过一天的对比
            for (int i = 0; i < mFeedsTemp.getData().size(); i++) {
                if (mFeedsTemp.getData().get(i).getTimestamp() > feedsLatestTime) {  //遍历获得最新帖子个数，如果最新帖子数为0认为所有帖子都是最新的
                    num++;
                }
            }
            if (num == 0) {
                num = mFeedsTemp.getData().size();
            }
            mRefreshTv.setText("有"+ num+ "条新内容，等待你刷新");
        } else {
            mRefreshTv.setText("有"+ mFeedsTemp.getData().size() +"条新内容，等待你刷新");
        }
    }

    /**
     * Writes only when the response differs from the cache, passing the changed field name to
     * updateCommonModel.
     */
    private void saveFeedsPage(String response) {
        if (!TextUtils.equals(PageCacheManager.getCommonModel().getFindPageFeeds(), response)) {
            PageCacheManager.getCommonModel().setFindPageFeeds(response);
            PageCacheManager.updateCommonModel(new String[]{"findPageFeeds"});
        }
    }

    private void saveHistoryPage(String response) {
        if (!TextUtils.equals(PageCacheManager.getCommonModel().getFindPageRecommendHot(), response)) {
            PageCacheManager.getCommonModel().setFindPageRecommendHot(response);
            PageCacheManager.updateCommonModel(new String[]{"findPageRecommendHot"});
        }
    }

    private void loadFail() {
        loadDone(false);
        // With rows on screen they stay visible and only a toast reports the failure; with none,
        // the error layout is shown.
        if (mListData.getData().size() == 0) {
            nothing();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrContentLayout.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
        } else {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
        }
        // After a failure at the first page offset with rows shown, skips one page so the next
        // scroll requests e.g. 28 instead of 8.
        if ((mStartIdx == FEEDS_COUNT || mStartIdx == 0) && mListData.getData().size() != 0) {
            mStartIdx+= mOnceNum;
        }
    }

    /**
     * The error text depends on connectivity: service busy when online, no network when offline.
     */
    private void nothing() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrContentLayout.setVisibility(View.GONE);
    }

    /**
     * Ends every chain, success or failure: clears the loading and first-fetch flags, resets the
     * header and enables pull-to-refresh.
     */
    private void loadDone(boolean success) {
        mLoading = false;
        mFirstGet = false;

        mPtrLayout.refreshComplete();
        // mLoadAnim is set by startAnim from setView, so it exists before any request completes.
        mLoadAnim.stop();

        if (success) {
            mPtrTv.setText(R.string.refresh_success);
        } else {
            mPtrTv.setText(R.string.refresh_fail);
        }

        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setEnabled(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer; when everything fits on screen no page is fetched.
        // E.g. 28 rows plus footer make 29, and first 20 plus 9 visible reaches 29, triggering
        // getOldData.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText("");
            } else if (!mNoMore && !mLoading) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mFooterTv.setText(R.string.loading);
                    getOldData();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Called by the adapter for each shown position; widens the viewed time window used by
     * getFeedsData.
     */
    private class CreateItemView implements FindFeedsAdapter.OnItemShowListener {

        @Override
        public void onGet(int pos) {
            // Out-of-range positions are ignored.
            if (pos < 0 || pos >= mListData.getData().size()) {
                return;
            }

            // Latest takes the item's timestamp when unset, even 0, then keeps the maximum;
            // earliest skips zero timestamps and keeps the minimum. E.g. items at 100, 300, 200
            // give 300 and 100.
            if (feedsLatestTime == 0) {
                feedsLatestTime = mListData.getData().get(pos).getTimestamp();
            } else {
                feedsLatestTime = mListData.getData().get(pos).getTimestamp() > feedsLatestTime ?
                        mListData.getData().get(pos).getTimestamp() : feedsLatestTime;
            }

            if (mListData.getData().get(pos).getTimestamp() != 0) {
                if (feedsEarliestTime == 0) {
                    feedsEarliestTime = mListData.getData().get(pos).getTimestamp();
                } else {
                    feedsEarliestTime = mListData.getData().get(pos).getTimestamp() < feedsEarliestTime ?
                            mListData.getData().get(pos).getTimestamp() : feedsEarliestTime;
                }
            }

            // Persisted on every shown item, not only in onDestroy.
            BaseApp.mStateSp.edit().putLong(SAVE_POST_FEEDS_LATEST_TIME, feedsLatestTime).apply();
            BaseApp.mStateSp.edit().putLong(SAVE_POST_FEEDS_EARLIEST_TIME, feedsEarliestTime).apply();
        }
    }

    private void initFlag() {
        // Paging restarts at offset 8 and scroll loading is re-enabled.
        mStartIdx = FEEDS_COUNT;
        mNoMore = false;
    }

    @Override
    public void onEventMainThread(String type) {
        try {
            // Events arrive as plain strings; unknown types are ignored and exceptions are
            // swallowed.
            switch (type) {
                case "gotoTop":
                    if (mIfVisible) {
                        mListView.setSelection(0);
                    }
                    break;
                case "refreshFind":
                    // Refreshes only when attached and idle, after the first load has enabled
                    // pull-to-refresh.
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

    private void startAnim() {
        mLoadingTv.setText(R.string.loading);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        // The frame animation is kept so loadDone can stop it.
        mLoadAnim = (AnimationDrawable)mLoadingImg.getBackground();
        mLoadAnim.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_load_layout:
                // Tapping the loading or error layout retries the whole chain unless a request is
                // running.
                if (!mLoading) {
                    initFlag();
                    startAnim();
                    getFeedsData();
                }
                break;
            case R.id.fm_find_feeds_newItem:
                loadLocal();
                break;
        }
    }

    private void loadLocal() {
        mListView.setSelection(0);
        // Posted so the jump to the top is applied first; the refresh then replaces the cached
        // rows because mFirstGet is already false.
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
}
