/*
 * Paged list of hot topics with a cached first page, pull-to-refresh and load-more on scroll.
 * onCreate shows any cached first page at once, then always requests page one from the network.
 * getData asks for mOnceNum topics starting at mStartIdx. getDataSuccess either replaces the list
 * (mFlag true, after initFlag) or appends to it, then advances mStartIdx by one page. mLoading
 * keeps requests from overlapping, mLastFlag stops load-more once an empty page returns, and the
 * first network page is written back to PageCacheManager whenever it differs from the stored copy.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.adapter.post.TopicAdapter;
import com.lanrivex.qingyi.bean.topic.TopicDetailData;
import com.lanrivex.qingyi.bean.topic.TopicListModel;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 话题广场
 *
 */
public class TopicSquareActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private PtrClassicFrameLayout mPtrLayout;
    private ListView mListView;
    private LinearLayout mLoadingLayout;
    private TextView mLoadingTv;
    private ImageView mLoadingImg;
    private AnimationDrawable mLoadingAnim;
    private TextView mFooterTv;
    private SpinKitView mProgressView;

    private TextView mPtrTv;
    private ImageView mPtrAnimImg;
    private AnimationDrawable mPtrAnim;

    /**
     * True when the next response should replace the list, as on the first load or a refresh;
     * onScroll clears it before asking for a further page.
     */
    private boolean mFlag = true;
    /**
     * Set once a load-more returns no topics; blocks further load-more until initFlag resets it.
     */
    private boolean mLastFlag = false;
    private boolean mLoading = false;

    /**
     * Page size and offset, sent as num and startidx; after the first successful page mStartIdx is
     * 10, after the second 20.
     */
    private int mOnceNum = 10;
    private int mStartIdx = 0;
    private TopicListModel mTopicData;
    private TopicAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_square);
        initView(this, "话题广场");
        initData();
        initView();
        getSavePage();
        // With an empty cache the full-screen loading layout stays up for the first request. With
        // cached topics already shown, the smaller progress view appears instead, and initFlag
        // resets the offset to 0 so the request refreshes page one instead of fetching page two.
        if (mTopicData.getData().size() == 0) {
            // 首次加载
            getData();
        } else {
            // 缓存数据
            mProgressView.setVisibility(View.VISIBLE);
            initFlag();
            getData();
        }
    }

    private void initData() {
        mTopicData = new TopicListModel();
        // The adapter is built over the same list object mTopicData holds; all later updates
        // change that list in place and then call notifyDataSetChanged.
        mTopicData.setData(new ArrayList<TopicDetailData.DataEntity>());
        mListAdapter = new TopicAdapter(mTopicData.getData(), mContext);
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.topic_square_ptrLayout);
        mListView = (ListView) findViewById(R.id.topic_square_listView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mProgressView = (SpinKitView) findViewById(R.id.topic_square_progress);
        setView();
        initPtr();
    }

    private void setView() {
        View view = getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        mFooterTv = (TextView) view.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(view);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at the index equal to the topic count, so tapping it does
                // nothing; taps that end a drag (mMoveState) are also ignored.
                if (position != mTopicData.getData().size() && !mMoveState) {
                    Intent intent = new Intent(mContext, TopicActivity.class);
                    intent.putExtra("topic_id", mTopicData.getData().get(position).getTopic_id());
                    startActivity(intent);
                }
            }
        });
        mLoadingLayout.setOnClickListener(this);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnim.start();

        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mListView.setOnScrollListener(this);
        mListView.setAdapter(mListAdapter);
    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View view = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrAnimImg = (ImageView) view.findViewById(R.id.anim_img);
        mPtrTv = (TextView) view.findViewById(R.id.up_load_text);
        mPtrAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(view);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list is empty or its first row sits exactly
                // at the top.
                return (mListView.getChildCount() == 0) || (mListView.getChildCount() > 0 && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingLayout.setVisibility(View.GONE);
                mPtrTv.setText(R.string.loading);
                mPtrAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrAnimImg.getBackground();
                mPtrAnim.start();
                // A refresh goes back to page one and replaces the list on success.
                initFlag();
                getData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv, mPtrAnimImg));
    }

    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    /**
     * 获取第一页话题缓存
     */
    private void getSavePage() {
        String json = PageCacheManager.getCommonModel().getTopicSquare();
        if (!TextUtils.isEmpty(json)) {
            try {
                TopicListModel data = JSONObject.parseObject(json, TopicListModel.class);
                // Cached JSON is used only when it parses with status 1 and non-empty data; parse
                // errors are printed and the screen falls back to the normal first load.
                if (data != null && data.getStatus() == 1 && data.getData().size() != 0) {
                    mTopicData.getData().addAll(data.getData());
                    mListAdapter.notifyDataSetChanged();

                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    mStartIdx += mOnceNum;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取热门话题数据
     */
    private void getData() {
        // Set before the network check; every failure path runs loadFail, whose loadDone clears it
        // again.
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadFail();
            return;
        }
        mLoadingTv.setText(R.string.loading);

        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelsite.example/topic/getHotTopic?loop=0&startidx=" + mStartIdx + "&num=" + mOnceNum, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                // Responses that LoginExpiredChecker handles as a login expiry stop here and are
                // not parsed as topic data.
                if (LoginExpiredChecker.handleLoginExpired(responseString)) {
                    return;
                }
                getDataSuccess(responseString);
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
        // A null canceller from RequestCanceller.wrap is treated as a failed request, so the
        // loading state is still cleared.
        if (httpCanceler == null) {
            loadFail();
        }
    }

    private void getDataSuccess(String responseString) {
        try {
            TopicListModel data = JSONObject.parseObject(responseString, TopicListModel.class);
            if (data.getStatus() == 1) {
                // Called before mStartIdx advances, so only a response to a startidx=0 request can
                // be cached.
                saveFirstPage(responseString);
                // An empty page while appending means the end was reached, so the footer shows no
                // more and mLastFlag blocks further load-more. An empty page on a refresh instead
                // clears the list and leads to the nothing-here state below.
                if (data.getData().size() == 0 && !mFlag) {
                    mFooterTv.setText(R.string.no_more);
                    mLastFlag = true;
                } else {
                    if (mFlag) {
                        mTopicData.getData().clear();
                    }
                    mTopicData.getData().addAll(data.getData());
                    mListAdapter.notifyDataSetChanged();
                    // For example, 0 becomes 10 after the first page and 10 becomes 20 after the
                    // next.
                    mStartIdx += mOnceNum;
                }

                // The empty state is decided from the whole list, not this page, so an empty
                // load-more keeps the existing topics on screen.
                if (mTopicData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mLoadingTv.setText(R.string.nothing);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                loadDone(true);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * 保存话题列表首页缓存
     */
    private void saveFirstPage(String json) {
        // Only page one is cached; responses for later offsets are skipped.
        if (mStartIdx != 0) {
            return;
        }
        // Writes and persists the "topicSquare" entry only when the JSON changed, so an identical
        // response causes no store update.
        if (!TextUtils.equals(PageCacheManager.getCommonModel().getTopicSquare(), json)) {
            String[] keys = {"topicSquare"};
            PageCacheManager.getCommonModel().setTopicSquare(json);
            PageCacheManager.updateCommonModel(keys);
        }
    }

    private void loadFail() {
        loadDone(false);

        // Existing topics stay visible after a failed load; the network error image replaces the
        // list only when there is nothing to show.
        if (mTopicData == null || mTopicData.getData().size() == 0) {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // The message depends on connectivity at the time of failure: with a network the service
        // is reported busy, and without one a connection error is shown.
        if (NetworkUtils.isNetworkAvailable(TopicSquareActivity.this)) {
            ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * Shared ending for success and failure: clears mLoading, closes the pull header with a
     * success or failure label, stops both animations and resets the header image.
     */
    private void loadDone(boolean flag) {
        mLoading = false;
        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if (flag) {
            mPtrTv.setText(R.string.refresh_success);
        } else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        mPtrAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.loading_layout:
                // Tapping the loading or error layout retries, unless a request is already
                // running.
                if (!mLoading) {
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadingAnim.start();
                    getData();
                }
                break;
        }
    }

    @Override
    public void onEvent(String event) {
        switch (event) {
            case "refresh":
                // A "refresh" event reloads from page one only when BaseApp.status is true.
                if (BaseApp.status) {
                    initFlag();
                    getData();
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // totalItemCount includes the footer row.
        if (totalItemCount == 0) {
            return;
        }
        // When every row, footer included, fits on screen, there is nothing to page to, so the
        // footer only says no more.
        if (visibleItemCount == totalItemCount) {
            mFooterTv.setText(R.string.no_more);
        } else if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
            // Reached when the footer row becomes visible: with 10 topics plus the footer, total
            // 11, firstVisibleItem 4 and 7 visible rows reach 11 and request the page at startidx
            // 10. The mLoading check keeps repeated scroll callbacks from sending the same request
            // twice.
            mFlag = false;
            mFooterTv.setText(R.string.loading);
            // When mStartIdx is still 0, as after initFlag, it is raised to one page so that
            // load-more never asks for page one again.
            mStartIdx = mStartIdx == 0 ? mOnceNum : mStartIdx;
            getData();
        }
    }
}
