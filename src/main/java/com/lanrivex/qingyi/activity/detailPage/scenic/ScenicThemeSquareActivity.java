/*
 * Shows a pull-to-refresh list of theme scenic destinations, cache first and then from the
 * network. onCreate builds an empty bean whose list the adapter shares, wires the views and pull
 * handler, fills the list from the cached JSON page, then always calls getData. A response with
 * status 1 and a non-empty list replaces the rows and is written back to the cache; every other
 * outcome goes through loadFail. loadDone closes both the success and the failure path by clearing
 * mLoading, finishing the pull header and stopping the animations.
 */
package com.lanrivex.qingyi.activity.detailPage.scenic;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.company.ScenicThemeAdapter;
import com.lanrivex.qingyi.adapter.ScenicThemeSquareAdapter;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeSquareBean;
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

public class ScenicThemeSquareActivity extends BaseWithAbActivity implements View.OnClickListener {

    private PtrClassicFrameLayout mPtrLayout;
    private ListView mListView;

    /**
     * Its list is the same instance handed to mListAdapter, so rows are only changed in place with
     * clear and addAll, followed by notifyDataSetChanged.
     */
    private ScenicThemeSquareBean mThemeData;
    private ScenicThemeSquareAdapter mListAdapter;

    private LinearLayout mLoadingLayout;
    private TextView mLoadingTv;
    private ImageView mLoadingImg;
    private AnimationDrawable mLoadingAnim;
    private SpinKitView mProgressView;

    private TextView mPtrTv;
    private ImageView mPtrAnimImg;
    private AnimationDrawable mPtrAnim;

    /**
     * True from the start of getData until loadDone. Only the placeholder tap in onClick checks it
     * before starting another request.
     */
    private boolean mLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_theme_square);
        initView(this,"主题旅行地");

        initData();
        initView();
        getSavePage();
        // If cached rows are already on screen, the small spinner marks the background refresh.
        // Both branches still fetch fresh data.
        if (mThemeData.getData().size() == 0) {
            getData();
        }else {
            mProgressView.setVisibility(View.VISIBLE);
            getData();
        }
    }

    private void initData() {
        mThemeData = new ScenicThemeSquareBean();
        mThemeData.setData(new ArrayList<>());

        // The adapter receives the list before any data arrives, which is why the bean's list is
        // created here instead of being left null.
        mListAdapter = new ScenicThemeSquareAdapter(mThemeData.getData(),mContext);
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.scenic_square_ptrLayout);
        mListView = (ListView) findViewById(R.id.scenic_square_listView);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mProgressView = (SpinKitView) findViewById(R.id.scenic_square_progress);

        setView();
        initPtr();
    }

    private void setView() {
        mLoadingLayout.setOnClickListener(this);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnim.start();

        // The screen starts in the animated placeholder state. It switches to the list only when
        // the cache or a load provides rows.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        ScenicThemeAdapter.resetMeasure();
        mListView.setAdapter(mListAdapter);

    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View header = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrAnimImg = (ImageView) header.findViewById(R.id.anim_img);
        mPtrTv = (TextView) header.findViewById(R.id.up_load_text);
        mPtrAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        //设置拦截时间处理左右滑动
        mPtrLayout.disableWhenHorizontalMove(true);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list is empty or scrolled fully to the top. For
                // example, first visible position 0 with top 0 gives true, while top -20 gives
                // false, so the list scrolls instead.
                return mListView.getChildCount() == 0 || mListView.getChildCount() > 0 && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() ==0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Hides the placeholder while the header shows progress. loadDone and loadFail
                // decide what is visible afterwards.
                mLoadingLayout.setVisibility(View.GONE);
                //正在刷新
                mPtrTv.setText(R.string.loading);
                mPtrAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrAnimImg.getBackground();
                mPtrAnim.start();
                getData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv,mPtrAnimImg));
    }

    /**
     * 获取上次缓存的主题旅行地页面信息。
     */
    private void getSavePage() {
        // The raw JSON string that saveFirstPage stored after the last successful load.
        String thisPageData = PageCacheManager.getCommonModel().getScenicSquare();
        // 如果有存储，则读取缓存显示
        if (!TextUtils.isEmpty(thisPageData)) {
            //使用try/catch捕捉解析过程中发生的错误，避免解析不成功导致程序崩溃。
            try {
                ScenicThemeSquareBean savePageBean = JSONObject.parseObject(thisPageData,ScenicThemeSquareBean.class);
                // The cache is used only when it has status 1 and at least one row. A parse error
                // is caught and printed, leaving the list empty and the placeholder showing.
                if (savePageBean != null && savePageBean.getStatus() == 1) {
                    if (savePageBean.getData() != null && savePageBean.getData().size() != 0) {
                        mThemeData.getData().addAll(savePageBean.getData());
                        mListAdapter.notifyDataSetChanged();
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拉取主题旅行地数据
     */
    private void getData() {
        mLoading = true; //开始获取数据
        if (NetworkUtils.isNetworkConnected(this)) {
            mLoadingTv.setText(R.string.loading);
            // The handle is kept in httpCanceler. A null handle means no request was started,
            // which the check below treats as a failure.
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelsite.example/scenic/get_theme_scenic_square", new ResponseCallback() {
                @Override
                public void onSuccess(String s) {
                    // When handleLoginExpired returns true, the response is not parsed here.
                    if (LoginExpiredChecker.handleLoginExpired(s)){
                        return;
                    }
                    getDataSuccess(s);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));

            if (httpCanceler == null) {
                loadFail();
            }
        } else {
            //没有网络
            loadFail();
        }

    }

    private void getDataSuccess(String response) {
        try {
            // A null bean throws inside the try and ends in loadFail. So does status 1 with an
            // empty or null list, which keeps any rows already shown, for example cached ones.
            ScenicThemeSquareBean scenicThemeSquareBean = JSONObject.parseObject(response, ScenicThemeSquareBean.class);
            if (scenicThemeSquareBean.getStatus() == 1) {
                if (scenicThemeSquareBean.getData() != null && scenicThemeSquareBean.getData().size() != 0) {
                    //存储第一页到本地。
                    saveFirstPage(response);
                    if (scenicThemeSquareBean.getData().size() != 0) {
                        // Clearing first makes a refresh replace the rows rather than append, so
                        // cached rows are not duplicated.
                        mThemeData.getData().clear();
                        mThemeData.getData().addAll(scenicThemeSquareBean.getData());
                        mListAdapter.notifyDataSetChanged();
                    }
                    if (mThemeData.getData().size() == 0) {
                        //刷新完成无数据
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        mLoadingTv.setText(R.string.nothing);
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        //有数据显示
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    loadDone(true);
                } else {
                    loadFail();
                }

            }else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    private void saveFirstPage(String response) {
        String temp =  PageCacheManager.getCommonModel().getScenicSquare();
        if (!TextUtils.equals(temp,response)) {
            // The cache is written only when the text changed. The field name passed below selects
            // which part of the common model is updated.
            PageCacheManager.getCommonModel().setScenicSquare(response);
            PageCacheManager.updateCommonModel(new String[]{"scenicSquare"});
        }
    }

    /**
     * 获取数据失败。
     */
    private void loadFail() {
        loadDone(false);
        // If rows from the cache or an earlier load exist, they stay visible on failure. The
        // network placeholder appears only when there is nothing to show.
        if (mThemeData != null && mThemeData.getData().size() != 0) {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        // The message depends on connectivity when the failure is handled. Connected means a
        // server problem; not connected shows the link error toast and the no-network text.
        if (NetworkUtils.isNetworkConnected(this)) {
            ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    private void loadDone(boolean loadSuccess) {
        mLoading = false;
        // Runs on both success and failure, so the pull header always closes and a tap on the
        // placeholder can retry again.
        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if (loadSuccess) {
            mPtrTv.setText(R.string.refresh_success);
        }else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        // mPtrAnim stays null until the first pull refresh has started its animation.
        if (mPtrAnim != null) {
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        // Puts back the static header image that initPtr set, ready for the next pull.
        mPtrAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // A tap retries only when no request is in flight. The animation is restarted
                // because loadDone stopped it, and loadFail may have swapped in a static image.
                if (!mLoading) {
                    mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                    mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
                    mLoadingAnim.start();
                    getData();
                }
                break;
            // Closes the screen from the action bar's back button.
            case R.id.common_ab_back:
                finish();
        }
    }

    @Override
    public void onEvent(String event) {
        switch (event) {
            case "refresh":
                // A "refresh" event triggers a fetch only while BaseApp.status is true.
                if (BaseApp.status) {
                    getData();
                }
        }
    }
}
