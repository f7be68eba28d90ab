/*
 * Shows the user's paged list of favorites fetched from the server, with pull-to-refresh at the
 * top, load-more when scrolling to the bottom, and a central layout for the loading, empty and
 * error states. getData builds each request from the current list size. getSuccess decodes every
 * item's detail JSON according to its type string and merges the page into mListViewData. Each
 * request outcome funnels into loadDone, which clears mLoading and decides which views show. Item
 * clicks route types "0" to "3" to their own detail activities.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.post.StoreAdapter;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.other.StoreData;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 功能描述：收藏
 */
public class MyStoreActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Offset sent as startidx: 0 on a refresh, otherwise the number of items already held.
     */
    private int mStartIdx = 0;
    /**
     * Page size sent as num on every request.
     */
    private int mOnceNum = 20;
    /**
     * Set at the start of every getData and cleared only in loadDone, so scroll and delete
     * callbacks do not start a second request while one is in flight.
     */
    private boolean mLoading = false;
    /**
     * Set once a load-more returns an empty page; it blocks further load-more until initFlag
     * clears it on a pull or a "refresh" event.
     */
    private boolean mLastFlag = false;

    private PtrClassicFrameLayout mPtrLayout;
    /**
     * Kept so loadDone can stop the animation started in onRefreshBegin; it stays null until the
     * first pull.
     */
    private AnimationDrawable mPtrAnimation;
    private TextView mPtrTv;
    private ImageView mPtrImg;

    private ListView mListView;
    //footer
    private TextView mFooterText;

    /**
     * Central state layout (loading, empty or error) shown in place of the list when it holds no
     * items; clicking it reloads from the first page.
     */
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;

    /**
     * Its list is the one handed to the adapter in initData, and each change to it is followed by
     * notifyDataSetChanged.
     */
    private StoreData mListViewData;
    private StoreAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initView(this, "收藏");
        // initData must run before initView, because initView hands mListAdapter to the list view;
        // getData runs last since it updates the views found there.
        initData();
        initView();
        getData(true);
    }

    private void initData() {
        mListViewData = new StoreData();
        mListViewData.setData(new ArrayList<StoreData.DataEntity>());
        // The adapter is built over mListViewData's list, which getSuccess later clears and fills.
        mListAdapter = new StoreAdapter(mListViewData.getData(), mContext);
        // Called by the adapter after it removes an item; if that emptied the list, the list view
        // is hidden and loadDone(true) shows the empty-favorites state.
        mListAdapter.setListener(new StoreAdapter.OnDeletedListener() {
            @Override
            public void onDeleted() {
                if (mListViewData.getData().size() == 0) {
                    mListView.setVisibility(View.GONE);
                    loadDone(true);
                }
                // With the header at position 0, the last data row sits at position size, so this
                // fires when the deletion pulled the last row into view; e.g. 5 items left and a
                // last visible position of 5 starts loading the next page.
                if (!mLastFlag && !mLoading && mListView.getLastVisiblePosition() == mListViewData.getData().size()) {
                    mFooterText.setText(getString(R.string.loading));
                    getData(false);
                }
            }
        });
    }

    public void initView() {
        mListView = (ListView) findViewById(R.id.my_collection_listView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);

        mLoadingLayout.setOnClickListener(this);

        // The footer doubles as the load-more status line, showing loading or no-more text.
        View footer = getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        footer.setOnClickListener(this);
        mFooterText = (TextView) footer.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(footer);
        mListView.setAdapter(mListAdapter);

        // Hidden until loadDone finds items to show.
        mListView.setVisibility(View.GONE);

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The header occupies adapter position 0, which is why onItemClick subtracts one from the
        // position.
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.first_inner_list_header_layout, null));

        initPtr();
    }

    /**
     * 初始化PTR
     */
    private void initPtr() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.my_collection_ptrLayout);
        //使用一些属性
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View header = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) header.findViewById(R.id.anim_img);
        mPtrTv = (TextView) header.findViewById(R.id.up_load_text);
        // Static first frame; onRefreshBegin swaps in the animation and loadDone restores this
        // frame.
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(header);
        //添加handler
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may begin only when the content is scrolled to its top, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(getString(R.string.loading));
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                // The background is read after setting refresh_anim, so the AnimationDrawable
                // started is the one being drawn; it is stored for loadDone to stop.
                mPtrAnimation = (AnimationDrawable) (mPtrImg.getBackground());
                mPtrAnimation.start();

                // A pull restarts paging from 0, so the end-of-list flag must be cleared or
                // load-more would stay blocked.
                initFlag();
                getData(true);
            }
        });
        //添加UIHandler
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv, mPtrImg));
    }

    private void initFlag() {
        mLastFlag = false;
    }

    /**
     * load data
     *
     * @param isRefresh
     */
    public void getData(final boolean isRefresh) {
        // Set before the network check, so even the immediate offline failure passes through
        // loadDone, which clears it.
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadDone(false);
        } else {
            // Only a refresh with nothing on screen shows the central loading text; otherwise the
            // pull header or the footer already signals progress.
            if (isRefresh && mListViewData.getData().size() == 0) {
                mLoadingImg.setVisibility(View.GONE);
                mLoadingTv.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            if (isRefresh) {
                mStartIdx = 0;
            } else {
                // E.g. with 20 items held this requests startidx=20&num=20, the next page.
                mStartIdx = mListViewData.getData().size();
            }

            httpCanceler = RequestCanceller.wrap(RequestHelper.get("http://www.tripshare.example/post/getEnshrine?startidx=" + mStartIdx + "&num=" + mOnceNum, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    // If the checker reports an expired login, the page is not parsed and the load
                    // ends as failed.
                    if (LoginExpiredChecker.handleLoginExpired(result)) {
                        loadDone(false);
                    } else {
                        getSuccess(result, isRefresh);
                    }

                }

                @Override
                public void onFailure() {
                    loadDone(false);
                }
            }));
        }
    }

    /**
     * Any exception here ends the load as failed without touching the list. That includes an
     * unparseable post detail, since type "0" has no inner guard around its own parse.
     */
    private void getSuccess(String result, boolean isRefresh) {
        try {
            StoreData data = JSONObject.parseObject(result, StoreData.class);
            for (int i = 0; i < data.getData().size(); i++) {
                // Each entry carries its payload as a JSON string in detail, decoded here into the
                // typed field that the adapter and onItemClick read; a failed decode for types "1"
                // to "3" is only printed, leaving that field null.
                switch (data.getData().get(i).getType()) {
                    case "0":
                        data.getData().get(i).setPostStore(JSONObject.parseObject(data.getData().get(i).getDetail(), StoreData.PostInfoData.class));
                        // A post with status "0" and a valid ref_pid is a repost, so its embedded
                        // ref_post JSON is parsed too; a failure there leaves the ref entity unset
                        // but keeps the post.
                        if (String.valueOf(0).equals(data.getData().get(i).getPostStore().getStatus()) &&
                                !FeedDataUtils.isInvalid(data.getData().get(i).getPostStore().getRef_pid())) {
                            try {
                                data.getData().get(i).getPostStore().setRefPostEntity(JSONObject.parseObject(data.getData().get(i).getPostStore().getRef_post(),
                                        StoreData.PostInfoData.RefPostEntity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "1":
                        try {
                            data.getData().get(i).setCompanyStore(JSONObject.parseObject(data.getData().get(i).getDetail(), CompanyDetailData.DataEntity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "2":
                        try {
                            data.getData().get(i).setQaStore(JSONObject.parseObject(data.getData().get(i).getDetail(), QuestionAnswerData.DataEntity.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "3":
                        try {
                            data.getData().get(i).setRouteStore(JSONObject.parseObject(data.getData().get(i).getDetail(), RouteDetailModel.DataBean.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            if (data.getStatus() == 1) {
                // An empty page on load-more marks the end. An empty page on refresh falls to the
                // else branch instead, which clears the list and adds nothing, so loadDone shows
                // the empty state.
                if (data.getData().size() == 0 && !isRefresh) {//说明到了最后一页
                    mFooterText.setText(getString(R.string.no_more));
                    mLastFlag = true;
                } else {
                    if (isRefresh) {
                        // The clear happens only after a successful parse, so a failed refresh
                        // keeps the old items on screen.
                        mListViewData.getData().clear();
                    }
                    addToList(data);
                    mListAdapter.notifyDataSetChanged();
                }
                loadDone(true);
            } else {
                // Any status other than 1 is treated as a failed load.
                loadDone(false);
            }
        } catch (Exception e) {
            loadDone(false);
        }
    }

    //把data添加到list中
    private void addToList(StoreData data) {
        // Only types "0" to "3" are kept and others are dropped, so the list size later used as
        // startidx counts kept items only.
        for (int i = 0; i < data.getData().size(); i++) {
            if ("0".equals(data.getData().get(i).getType())
                    || "1".equals(data.getData().get(i).getType())
                    || "2".equals(data.getData().get(i).getType())
                    || "3".equals(data.getData().get(i).getType()))
                mListViewData.getData().add(data.getData().get(i));
        }
    }

    /**
     * 加载结束，处理各种展现
     *
     * @param status
     */
    private void loadDone(boolean status) {
        // Every outcome of getData, including offline and login expiry, ends here, so this is
        // where mLoading is cleared and the pull header is closed.
        mLoading = false;
        //执行结束  无论啥都结束
        mPtrLayout.refreshComplete();
        if (status) {
            mPtrTv.setText(R.string.refresh_success);
        } else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        // Resets to the static frame whether or not a pull animation was running.
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);

        //中间加载图标  1,如果有数据根本不显示，如果没有数据，根据网络有没有数据显示  2,如果no status,说明联网没联网
        if (mListViewData.getData().size() == 0) {
            // On success an empty list means no favorites; on failure the image and text are set
            // further down instead.
            if (status) {
                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                mLoadingTv.setText(R.string.no_store);
            }
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        //处理联网失败
        if (!status) {
            // This also runs when items are shown, in which case only the toast is visible. The
            // network state is checked again here to tell a server error from lost connectivity.
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                ToastUtil.getInstance().show(getString(R.string.service_busy));
                mLoadingTv.setText(R.string.service_busy);
            } else {
                ToastUtil.getInstance().show(getString(R.string.link_error));
                mLoadingTv.setText(R.string.no_web_show);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back id is handled here alongside the state layout's retry click.
            case R.id.common_ab_back:
                finish();
                break;
            //用来刷新的地方
            case R.id.up_load_layout:
                getData(true);
                break;
            default:
        }
    }

    @Override
    public void onEvent(String tag) {
        switch (tag) {
            case "refresh":
                // Reloads from the first page only while BaseApp.status is true, clearing the
                // end-of-list flag as a pull does.
                if (BaseApp.status) {
                    initFlag();
                    getData(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMoveState) {
            return;
        }
        try {
            // Positions run header 0, items 1..size, footer size+1, so this check excludes the
            // footer; pos maps back to the list index, e.g. position 3 is item 2.
            if (position <= mListViewData.getData().size()) {
                Intent intent = null;
                int pos = position - 1;
                // Each branch opens a page only if its typed payload was decoded; a null payload
                // leaves intent null and nothing starts. Exceptions from these lookups are caught
                // and printed.
                switch (mListViewData.getData().get(pos).getType()) {
                    case "0":
                        if (mListViewData.getData().get(pos).getPostStore() != null) {
                            // An invalid ref_pid marks an original post; otherwise it is a repost,
                            // and both its own id and the referenced id go to the repost page.
                            if (FeedDataUtils.isInvalid(mListViewData.getData().get(pos).getPostStore().getRef_pid())) {
                                intent = new Intent(mContext, PostDetailActivity.class);
                                intent.putExtra("post_id", mListViewData.getData().get(pos).getPostStore().getPid());
                            } else {
                                intent = new Intent(mContext, TransDetailActivity.class);
                                intent.putExtra("pid", mListViewData.getData().get(pos).getPostStore().getPid());
                                intent.putExtra("refPid", mListViewData.getData().get(pos).getPostStore().getRef_pid());
                            }
                        }
                        break;
                    case "1":
                        if (mListViewData.getData().get(pos).getCompanyStore() != null) {
                            intent = new Intent(mContext, CompanyDetailActivity.class);
                            intent.putExtra("companyId", mListViewData.getData().get(pos).getCompanyStore().getCompany_id());
                        }
                        break;
                    case "2":
                        if (mListViewData.getData().get(pos).getQaStore() != null) {
                            // Q&A type "0" opens the question page; any other value is treated as
                            // an answer.
                            if (String.valueOf(0).equals(mListViewData.getData().get(pos).getQaStore().getType())) {
                                intent = new Intent(mContext, QuestionDetailActivity.class);
                                intent.putExtra("mQuestionId", mListViewData.getData().get(pos).getQaStore().getQa_id());
                            } else {
                                intent = new Intent(mContext, AnswerDetailActivity.class);
                                intent.putExtra("answerId", mListViewData.getData().get(pos).getQaStore().getQa_id());
                            }

                        }
                        break;
                    case "3":
                        if (mListViewData.getData().get(pos).getRouteStore() != null) {
                            intent = new Intent(mContext, RouteDetailActivity.class);
                            intent.putExtra("routeId", mListViewData.getData().get(pos).getRouteStore().getRoute_id());
                        }
                        break;
                    default:
                        break;
                }
                if (intent != null)
                    startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != 0) {
            // When every row fits on screen there is nothing further to scroll to, so the footer
            // shows no-more and no load starts.
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText(R.string.no_more);
                return;
            }
            // Loads the next page once the footer row comes into view, unless the end was reached
            // or a load is already running.
            if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                mFooterText.setText(getString(R.string.loading));
                getData(false);
            }
        }
    }
}
