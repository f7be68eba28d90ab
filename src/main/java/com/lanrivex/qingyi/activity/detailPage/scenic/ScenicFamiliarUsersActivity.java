/*
 * Shows a paged list of users familiar with one scenic spot, whose id comes from the launching
 * intent. The data list is shared with the adapter. Pull-to-refresh resets paging and replaces the
 * list, while scrolling to the footer appends the next page. Each request ends in
 * getTravelFriendsSuccess or loadFail, and both reach loadDone, which clears mLoading and resets
 * the pull header. mLoading and mLastFlag gate scroll paging, and ChangeAttention toggles a row's
 * follow state through UserActions.
 */
package com.lanrivex.qingyi.activity.detailPage.scenic;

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
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.adapter.listener.OnAttentionViewListener;
import com.lanrivex.qingyi.adapter.user.FamiliarUserAdapter;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.bean.other.FimiliarUserData;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class ScenicFamiliarUsersActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private PtrClassicFrameLayout mPtrLayout;
    private LinearLayout mLoadingLayout;
    private ListView mListView;
    private TextView mFooterTv;
    private String mScenicId;
    private FimiliarUserData mFimiliarUserData;
    private FamiliarUserAdapter mAdapter;
    /**
     * Offset sent as startidx. It grows by mOnceNum after each non-empty page and returns to 0 in
     * initFlag, so after two pages of 20 the next request asks for 40.
     */
    private int mStartIdx=0;//  起始idx
    private int mOnceNum=20;//  一次取的数量
    /**
     * Becomes false on the first scroll-triggered load and stays false until a pull refresh calls
     * initFlag.
     */
    private boolean mFlag=true;//  取数据的模式  true-刷新     false-加载更多
    private ImageView mLoadingIv,mPtrIv;
    private TextView mLoadingTv,mPtrTv;
    private AnimationDrawable mPtrAnimation;

    /**
     * True from getData until loadDone; onScroll checks it so that repeated scroll callbacks at
     * the bottom don't start overlapping requests.
     */
    private boolean mLoading=false;
    /**
     * Set when a load-more page comes back empty; it blocks further load-more until initFlag
     * clears it.
     */
    private boolean mLastFlag=false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_scenic_familiar_users);
        initView(this, "熟悉这里的驿友");
        // initData must come first because initView hands mAdapter to the list; getData must come
        // after initView because it touches the loading layout and pull layout.
        initData();

        initView();
        getData();
    }

    private void initData() {
        mScenicId=this.getIntent().getStringExtra("scenic_id");
        mFimiliarUserData=new FimiliarUserData();
        // The adapter gets this same list instance, which is later cleared and filled in place, so
        // notifyDataSetChanged is enough; swapping in a new list would leave the adapter on the
        // old one.
        mFimiliarUserData.setData(new ArrayList<FimiliarUserData.DataEntity>());

        mAdapter=new FamiliarUserAdapter(mFimiliarUserData.getData(),mContext);
        mAdapter.setAttentionListener(new ChangeAttention());

    }

    private void initView() {

        mListView= (ListView) findViewById(R.id.scenic_familiar_user_listView);
        mLoadingLayout= (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingIv= (ImageView) findViewById(R.id.loading_img);
        mLoadingTv= (TextView) findViewById(R.id.loading_text);
        mLoadingLayout.setOnClickListener(this);

        // The footer text shows loading, no-more or blank, depending on onScroll and the load
        // result.
        View view= getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        view.setOnClickListener(this);
        mFooterTv= (TextView) view.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(view);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer sits at position data.size(), so that position and anything beyond it
                // are ignored, as are taps while the inherited mMoveState is set.
                if (position>=mFimiliarUserData.getData().size() || mMoveState)
                    return;
                Intent intent=new Intent(mContext,PersonalActivity.class);
                intent.putExtra("user_id",mFimiliarUserData.getData().get(position).getUid());
                startActivity(intent);
            }
        });

        initPtr();
    }

    private void initPtr() {
        mPtrLayout= (PtrClassicFrameLayout) findViewById(R.id.scenic_familiar_user_ptrLayout);
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        View heard=getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrIv= (ImageView) heard.findViewById(R.id.anim_img);
        mPtrTv= (TextView) heard.findViewById(R.id.up_load_text);
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setHeaderView(heard);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                mPtrTv.setText(getString(R.string.loading));
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation= (AnimationDrawable) mPtrIv.getBackground();
                mPtrAnimation.start();
                // Resetting first makes the request use offset 0 in replace mode.
                initFlag();
                getData();
            }
        });

        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv,mPtrIv));
    }

    private void initFlag() {
        this.mFlag=true;
        mLastFlag=false;
        mStartIdx=0;
    }

    private void getData() {
        mLoading=true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)){
            loadFail();
            return;
        }
        // The full-page loading overlay appears only on a refresh with no rows yet; otherwise
        // existing rows stay visible and progress shows in the header or footer.
        if (mFlag && mFimiliarUserData.getData().size()==0){
            mLoadingLayout.setClickable(false);
            mLoadingIv.setVisibility(View.GONE);
            mLoadingTv.setText(getString(R.string.loading));
            mLoadingLayout.setVisibility(View.VISIBLE);
            mPtrLayout.setVisibility(View.GONE);
        }

        String url= "http://www.travel.example/scenic/getFamiliarScenicUser?startidx="+mStartIdx+"&num="+mOnceNum+"&sid="+mScenicId+"&os=android";

        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                getTravelFriendsSuccess(response);
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    private void getTravelFriendsSuccess(String response) {
        // An expired-login response is handed to LoginExpiredChecker and then treated as a failed
        // load.
        if (LoginExpiredChecker.handleLoginExpired(response)) {
            loadFail();
            return;
        }

        try {
            FimiliarUserData data= JSONObject.parseObject(response,FimiliarUserData.class);
            // Only a status string of "1" counts as success; any other status goes to loadFail.
            if ("1".equals(data.getStatus())){

                // An empty page in load-more mode only marks the end and shows "no more" in the
                // footer, with the offset left unchanged. An empty page in refresh mode goes to
                // the else branch and clears the list.
                if (data.getData().size()==0 && !mFlag){
                    mFooterTv.setText(R.string.no_more);
                    mLastFlag=true;
                }else {
                    if (mFlag)
                        mFimiliarUserData.getData().clear();
                    mFimiliarUserData.getData().addAll(data.getData());
                    mAdapter.notifyDataSetChanged();
                    // The offset grows by the page size, not by the rows received, so a page of 7
                    // rows still moves it from 20 to 40.
                    mStartIdx+=mOnceNum;
                }
                // With no rows at all, the overlay shows the empty text and the scenic placeholder
                // image in place of the list.
                if (mFimiliarUserData.getData().size()==0){
                    mLoadingTv.setText(R.string.nothing);
                    mLoadingIv.setBackgroundResource(R.mipmap.default_img_scenic);
                    mLoadingIv.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mPtrLayout.setVisibility(View.GONE);
                }else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mPtrLayout.setVisibility(View.VISIBLE);
                }
                loadDone(true);
            }else {
                loadFail();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from parsing or from a missing data list ends here as a failure.
            loadFail();
        }
    }

    /**
     * Keeps existing rows visible when there are any and makes the overlay clickable so that a tap
     * retries through onClick. The message is chosen by current connectivity: busy service when
     * online, link error when offline.
     */
    private void loadFail() {
        loadDone(false);
        mLoadingLayout.setClickable(true);
        if (mFimiliarUserData.getData().size()==0){
            noWeb();
        }else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.isNetworkAvailable(mContext)){
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        }else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }



    private void noWeb() {
        mLoadingIv.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    /**
     * Must run on every completion path; otherwise mLoading stays true and scroll paging stops. It
     * closes the header, shows the result text, stops the spinner and restores the static header
     * image.
     */
    private void loadDone(boolean success) {
        mLoading=false;
        mPtrLayout.refreshComplete();
        if (success)
            mPtrTv.setText(R.string.refresh_success);
        else
            mPtrTv.setText(R.string.refresh_fail);
        if (mPtrAnimation!=null)
            mPtrAnimation.stop();
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }


    @Override
    public void onEventMainThread(String event) {
        // A "refresh" event reloads only when BaseApp.status is true; autoRefresh goes through
        // onRefreshBegin.
        if (TextUtils.equals(event,"refresh") && BaseApp.status){
            mPtrLayout.autoRefresh();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount==0)
            return;

        // totalItemCount includes the footer. When every item fits on screen, for example 5 rows
        // plus the footer with 6 of 6 visible, no load-more is triggered and the footer is
        // blanked.
        if (visibleItemCount==totalItemCount){
            mFooterTv.setText("");
        }else if(!mLastFlag && !mLoading && firstVisibleItem+visibleItemCount == totalItemCount){
            mFlag=false;
            mFooterTv.setText(getString(R.string.loading));
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.up_load_layout:
                // Retries with the current mode and offset.
                getData();
                break;
        }
    }

    /**
     * Follow toggle for a row. When logged in, it sends the row's uid and current if_fans state to
     * UserActions.followWithPrompt; otherwise it shows the login prompt.
     */
    private class ChangeAttention implements OnAttentionViewListener {
        @Override
        public void setAttention(final int position, TextView attentionTv) {
            if (BaseApp.status)
                UserActions.followWithPrompt(mFimiliarUserData.getData().get(position).getUid(), mFimiliarUserData.getData().get(position).getIf_fans(), true, mContext, new UserActions.ResultCallback() {
                    @Override
                    public void onRequest(boolean status) {
                        // The local if_fans flag flips only after a successful request, so the row
                        // keeps the server's state when the request fails.
                        if (status){
                            if(mFimiliarUserData.getData().get(position).getIf_fans()){
                                mFimiliarUserData.getData().get(position).setIf_fans(false);
                            }else {
                                mFimiliarUserData.getData().get(position).setIf_fans(true);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            else
                LoginPrompt.getInstance().show(mContext);
        }
    }


}
