/*
 * Shows the current user's blocked-user list, with paging and pull-to-refresh. getData, the scroll
 * listener and the refresh paths share mStartIdx, mFlag, mLoading and mLastFlag. Refresh paths
 * call initFlag and then getData to reload from offset 0 and replace the list, while reaching the
 * bottom sets the offset to the current size and appends. The adapter wraps the same list held by
 * mDefriendData, so changing it and calling notifyDataSetChanged updates the rows. A
 * loading/empty/error layout and the pull-to-refresh layout are swapped depending on whether that
 * list is empty.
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
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.adapter.user.DefriendUserAdapter;
import com.lanrivex.qingyi.bean.other.DefriendModel;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class DefriendsListActivity extends BaseWithAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingIv;
    private TextView mLoadingTv;
    private AnimationDrawable mPtrAnim;
    private PtrClassicFrameLayout mPtrLayout;
    private TextView mPtrTv;
    private ImageView mPtrIv;

    private TextView mFooterTv;
    private DefriendUserAdapter listAdapter;
    /**
     * Offset for the next request. mOnceNum is the page size of 20.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;
    /**
     * True means the next response replaces the list, false means it is appended.
     */
    private boolean mFlag = true;
    /**
     * Set at the start of getData and cleared in loadDone. It keeps the scroll listener from
     * starting a second page load while one is pending.
     */
    private boolean mLoading = false;
    /**
     * Set when an append returns an empty page, and it stops further paging until initFlag resets
     * it.
     */
    private boolean mLastFlag = false;
    private DefriendModel mDefriendData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defriends_list);
        // The base class sets up the title bar. initData must run before the local initView
        // because initView binds listAdapter, which initData creates.
        initView(this, "黑名单");
        initData();
        initView();

        getData();
    }

    private void initData() {
        mDefriendData = new DefriendModel();
        // An empty list is set first so the adapter and getData share this one list instance.
        mDefriendData.setData(new ArrayList<DefriendModel.DataBean>());
        listAdapter = new DefriendUserAdapter(mDefriendData.getData(), mContext);
        // The adapter's delete-all callback switches the screen to the empty-state layout.
        listAdapter.setDeleteAllListener(new DefriendUserAdapter.DeleteAllListener() {
            @Override
            public void deleteAll() {
                nothing();
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.defriend_listView);
        mListView.setOnItemClickListener(this);

        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingIv = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mLoadingLayout.setOnClickListener(this);

        //列表底部刷新TextView
        View view = getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        view.setOnClickListener(this);
        mFooterTv = (TextView) view.findViewById(R.id.footer_fm_list_text);
        // Footer shows "loading" or "no more" during paging. It is added before setAdapter, which
        // older ListView versions require.
        mListView.addFooterView(view);

        mListView.setAdapter(listAdapter);
        mListView.setOnScrollListener(this);

        //初始化下拉刷新

        initPtr();
    }

    private void initPtr() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.defriend_ptrLayout);
        // The list stays hidden until data arrives, and the loading layout is shown instead.
        mPtrLayout.setVisibility(View.GONE);
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        View ptrHead = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrIv = (ImageView) ptrHead.findViewById(R.id.anim_img);
        mPtrTv = (TextView) ptrHead.findViewById(R.id.up_load_text);

        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setHeaderView(ptrHead);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The default check lets a pull start only when the content is scrolled to its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(getString(R.string.loading));
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrIv.getBackground();
                mPtrAnim.start();
                // A pull resets paging to a full reload from offset 0.
                initFlag();
                getData();//刷新自己数据
            }
        });

        PullRefreshUiHandler ptrUiHandler = new PullRefreshUiHandler(mPtrTv, mPtrIv);
        mPtrLayout.addPtrUIHandler(ptrUiHandler);
    }

    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    /*获取数据*/
    private void getData() {
        mLoading = true;
        // With no network, no request is sent and the failure state is shown at once.
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
            return;
        }

        // The full-screen loading layout is used only for a refresh while the list is empty, so
        // existing rows stay visible during a pull-refresh.
        if (mFlag) {
            if (mDefriendData.getData().size() == 0) {
                mLoadingLayout.setClickable(false);
                mLoadingIv.setVisibility(View.GONE);
                mLoadingTv.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mPtrLayout.setVisibility(View.GONE);
            }
        }

        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.travel-site.example/user/defriend_list" +
                "?offset=" + mStartIdx + "&" +
                "num=" + mOnceNum, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                // An expired login is handled by the checker and also ends the load as a failure.
                if (LoginExpiredChecker.handleLoginExpired(body)) {
                    loadFail();
                    return;
                }

                try {
                    DefriendModel defriendModel = JSONObject.parseObject(body, DefriendModel.class);
                    if (defriendModel != null) {
                        if (defriendModel.getStatus() == 1) {
                            // Only an empty page while appending means no more pages. For example,
                            // with 40 rows a request at offset 40 that returns 0 sets the footer
                            // to "no more" and leaves the rows unchanged. An empty refresh goes to
                            // the else branch and empties the list.
                            if (defriendModel.getData().size() == 0 && !mFlag) {
                                mFooterTv.setText(getString(R.string.no_more));
                                mLastFlag = true;
                            } else {
                                // Clearing only on refresh keeps a reload from duplicating rows.
                                if (mFlag) mDefriendData.getData().clear();//刷新，清空
                                mDefriendData.getData().addAll(defriendModel.getData());
                                listAdapter.notifyDataSetChanged();
                            }

                            // An empty list after a refresh shows the empty-state layout,
                            // otherwise the list is shown.
                            if (mDefriendData.getData().size() == 0) {
                                nothing();
                            } else {
                                mLoadingLayout.setVisibility(View.GONE);
                                mPtrLayout.setVisibility(View.VISIBLE);
                            }
                            // Counted as success even when the page was empty.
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

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    /**
     * 没有拉黑的用户
     */
    private void nothing() {
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingIv.setBackgroundResource(R.mipmap.default_img_scenic);
        mLoadingTv.setText("没有拉黑的用户");
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setClickable(true);
        mPtrLayout.setVisibility(View.GONE);
    }

    /**
     * 加载失败
     */
    private void loadFail() {
        // The layout becomes clickable so that a tap retries. Existing rows stay visible, and the
        // error layout appears only when there are none.
        loadDone(false);
        mLoadingLayout.setClickable(true);
        if (mDefriendData == null || mDefriendData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
        // Network state is checked again to choose the text: service busy when online, a link
        // error when offline.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * 无网络
     */
    private void noWeb() {
        mLoadingIv.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    /**
     * 加载完成
     */
    private void loadDone(boolean isSuccess) {
        mLoading = false;
        // Closes the pull header, then shows the result text and resets the header icon to its
        // static image.
        mPtrLayout.refreshComplete();
        //显示刷新结果，停止动画
        if (isSuccess) {
            mPtrTv.setText(R.string.refresh_success);
        } else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onEvent(String msg) {
        switch (msg) {
            case "refresh":
                // The refresh event reloads only while BaseApp.status is true.
                if (BaseApp.status) {
                    initFlag();
                    getData();
                }
                break;
        }
    }

    /**
     * 用户列表点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PersonalActivity.class);
        // Opens the profile of the tapped row, passing its uid as user_id.
        intent.putExtra("user_id", mDefriendData.getData().get(position).getUid());
        startActivity(intent);
    }

    /**
     * 滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {//列表新建时会调用，此时没有item
            return;
        }
        //所有条目都已可见
        if (visibleItemCount == totalItemCount) {
            mFooterTv.setText("");
            return;
        }
        //没有在拉取数据且下滑到最后
        if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
            mStartIdx = mDefriendData.getData().size();
            mFlag = false;
            mFooterTv.setText(getString(R.string.loading));//在拉取数据，改成loading中
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            // The loading layout is clickable only after the empty or failure state, and a tap
            // does a full reload.
            case R.id.up_load_layout:
                initFlag();
                getData();//刷新自己数据
                break;
        }
    }
}
