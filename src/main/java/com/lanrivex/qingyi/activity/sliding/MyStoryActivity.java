/*
 * Shows a paged list of collected articles, fetched from the collection API 20 at a time. onCreate
 * builds the empty list and adapter, sets up the list's header, footer and pull-to-refresh layout,
 * then asks for the first page. Pull-to-refresh and a tap on the loading layout call
 * getData(true), which replaces the list; reaching the bottom in onScroll moves mStartIdx on and
 * calls getData(false), which appends. Each request ends in loadDone or loadFail, which reset the
 * refresh header and show either the list, the empty view or the network-error view. Tapping a row
 * opens one of two detail screens.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.ArticleListAdapter;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.firstPageAll.FirstPageAllData;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.JsonUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;

public class MyStoryActivity extends BaseWithAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    LinearLayout mLoadingLayout;
    ImageView mLoadingImg;
    TextView mNothingText;
    FirstPageAllData mListViewData;
    ArticleListAdapter mListAdapter;
    /**
     * Offset of the page being requested; it moves forward by mOnceNum per bottom-of-list load and
     * is reset to 0 by pull-to-refresh.
     */
    int mStartIdx = 0;
    private int mOnceNum = 20;
    /**
     * Set by onScroll before a page load and cleared in loadDone, so one bottom-of-list load
     * cannot start while another is still running.
     */
    private boolean mLoading = false;
    AnimationDrawable mPtrAnimation;
    PtrClassicFrameLayout mPtrLayout;
    ImageView mAnimImg;
    /**
     * Set once a page load returns no rows, which stops onScroll from asking for more until a
     * pull-to-refresh clears it.
     */
    boolean mLastFlag = false;
    TextView mFooterText, mLoadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because initView hands mListAdapter to the ListView
        // and the adapter would still be null otherwise.
        setContentView(R.layout.activity_my_collection);
        initView(this, "我的收藏");
        initData();
        initView();
        getData(true);
    }

    private void initData() {
        mListViewData = new FirstPageAllData();
        // The list starts empty rather than null, so getData, onItemClick and loadFail can read
        // its size before any response arrives.
        mListViewData.setData(new ArrayList<DataEntity>());

        mListAdapter = new ArticleListAdapter(mListViewData.getData(), mContext, 2, "scenic");

    }

    public void initView() {

        mListView = (ListView) findViewById(R.id.my_collection_listView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);

        mLoadingLayout.setOnClickListener(this);
        // The footer shows the loading and no-more text for bottom-of-list loads.
        View view = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        view.setOnClickListener(this);
        mFooterText = (TextView) view.findViewById(R.id.footer_fm_fnt_list_text);
        mListView.addFooterView(view);
        LayoutInflater mInflater = getLayoutInflater();
        View headerItem = mInflater.inflate(R.layout.first_inner_list_header_layout, null);
        // The header takes list position 0, which is why onItemClick subtracts one. On older
        // Android versions headers must be added before setAdapter.
        mListView.addHeaderView(headerItem);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);



        initPtr();

    }

    private void initPtr() {

        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.my_collection_ptrLayout);
        // Hidden until the first response decides between the list and the empty or error view.
        mPtrLayout.setVisibility(View.GONE);

        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);

        LayoutInflater mInflater = getLayoutInflater();
        View header = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) header.findViewById(R.id.anim_img);
        mLoadingText = (TextView) header.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);


        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);

        mPtrLayout.setHeaderView(header);
        /**监听下拉刷新的handler*/
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the list is scrolled to its top, so a normal
                // downward drag still scrolls the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                // After a 1000 ms delay the paging is reset, so the request asks for offset 0 and
                // a list that had reached its end can load pages again.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLastFlag = false;
                        mStartIdx = 0;
                        getData(true);
                    }
                }, 1000);
            }


        });

        /**监听下拉过程中状态变化的handler*/
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) { //下拉回到初始状态的时候
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {//一开始 下拉刚出现头部高度的时候

                mLoadingText.setText(R.string.pull_continue);

            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {//下拉过程中位置变化的时候

                // While a refresh is running, dragging must not overwrite the loading text or the
                // running animation.
                if (getString(R.string.loading).equals(mLoadingText.getText()))
                    return;

                if (ptrIndicator.isOverOffsetToRefresh()) {
                    mLoadingText.setText(R.string.release_refresh);
                    mAnimImg.setBackgroundResource(R.mipmap.refresh_img_02);
                } else {
                    mLoadingText.setText(R.string.pull_continue);
                    mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                }
            }
        });
    }

    public void getData(final boolean refresh) {

        //判断网络
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            loadFail();
        } else {
            //让加载界面显示信息
            if (refresh && mListViewData.getData().size() == 0) {
                mLoadingLayout.setClickable(false);
                mLoadingImg.setVisibility(View.GONE);
                mNothingText.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mPtrLayout.setVisibility(View.GONE);
            }

            //开始请求
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.MY_COLLECTION_URL + "startidx=" + mStartIdx + "&num=" + mOnceNum, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    FirstPageAllData data = JsonUtils.parseFirstPageData((String) responseInfo.result, false);

                    // Only a parsed response with status 1 counts as success; a null parse or any
                    // other status goes to the failure branch.
                    if (data != null && data.getStatus() == 1) {

                        if (data.getData().size() != 0) {// 有东西返回
                            if (refresh) {
                                mListViewData.getData().clear();
                                mListViewData.getData().addAll(data.getData());
                            } else {
                                mListViewData.getData().addAll(data.getData());
                            }

                            mListAdapter.notifyDataSetChanged();
                        } else {// 没东西返回
                            // An empty refresh result clears the list, and the check below then
                            // shows the empty view. An empty append result instead marks the end
                            // of the data.
                            if (refresh) {
                                mListViewData.getData().clear();
                            } else {
                                mFooterText.setText(getString(R.string.no_more));
                                mLastFlag = true;
                            }
                        }
                        // Runs after both branches, so an empty list after a refresh shows the
                        // empty-collection image and text in place of the list.
                        if (mListViewData.getData().size() == 0) {
                            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                            mNothingText.setText("您还没有收藏过文章");
                            mLoadingImg.setVisibility(View.VISIBLE);
                            mLoadingLayout.setVisibility(View.VISIBLE);
                            mPtrLayout.setVisibility(View.GONE);
                        } else {
                            mLoadingLayout.setVisibility(View.GONE);
                            mPtrLayout.setVisibility(View.VISIBLE);
                        }
                        loadDone(true);
                    } else {
                        // Undoes the offset step made in onScroll, so the next bottom-of-list load
                        // asks for the same page. For example, mStartIdx 20 goes back to 0.
                        if (!refresh) mStartIdx -= mOnceNum;
                        loadFail();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if (!refresh) mStartIdx -= mOnceNum;
                    loadFail();
                }
            });
        }
    }

    /**
     * 加载失败
     */
    final void loadFail() {
        loadDone(false);
        // The loading layout becomes tappable only after a failure, so a tap in onClick retries
        // with getData(true); getData makes it untappable again.
        mLoadingLayout.setClickable(true);
        // Rows that are already loaded stay on screen after a failed load; the error view is shown
        // only when there is nothing to show.
        if (mListViewData == null || mListViewData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }

        // Connectivity is checked again to tell the two failure cases apart: the network is up but
        // the request failed, or there is no connection.
        if (NetworkUtils.isConnected(mContext)) {
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    final void loadDone(boolean result) {
        mLoading = false;
        // Closes the pull-to-refresh header, stops the header animation and resets its image to
        // the first frame, whether the load came from a pull, a tap or a scroll.
        mPtrLayout.refreshComplete();
        if (result) {
            mLoadingText.setText(R.string.refresh_success);
        } else {
            mLoadingText.setText(R.string.refresh_fail);
        }
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                mNothingText.setText(getString(R.string.loading));
                getData(true);
                break;
            case R.id.common_ab_back:
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 是列表头部，最后一个是底部
        if (position >= 1 && position <= mListViewData.getData().size()) {
            // A ref_pid of "-1" opens PostDetailActivity with the row's own id; any other value
            // opens TransDetailActivity with the id of the referenced post as well as the row's
            // id.
            if (mListViewData.getData().get(position - 1).getRef_pid().equals("-1")) {
                Intent intent = new Intent(this, PostDetailActivity.class);
                intent.putExtra("post_id", mListViewData.getData().get(position - 1).getPId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, TransDetailActivity.class);
                intent.putExtra("refPid", mListViewData.getData().get(position - 1).getRef_post().getPId());
                intent.putExtra("pid", mListViewData.getData().get(position - 1).getPId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer.
        if (totalItemCount == 0) return;
        // When every item fits on screen there is no scrolling, so the footer text is cleared and
        // no further page is asked for.
        if (visibleItemCount == totalItemCount) {
            mFooterText.setText("");
        } else if (!mLastFlag && !mLoading && (firstVisibleItem + visibleItemCount == totalItemCount)) {// 拉到底啦

            // Checks the network before moving the offset, so a missing connection only shows a
            // toast and leaves mStartIdx and mLoading unchanged.
            if (NetworkUtils.isConnected(mContext)) {
                mLoading = true;
                mStartIdx += mOnceNum;
                mFooterText.setText(getString(R.string.loading));
                getData(false);
            } else
                ToastUtil.getInstance().show(getString(R.string.link_error));
        }
    }
}
