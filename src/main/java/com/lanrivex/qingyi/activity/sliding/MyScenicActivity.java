/*
 * Shows the user's followed scenic spots in a paged list with pull-to-refresh, a full-screen panel
 * for the loading, empty and error states, and a footer that reports load-more progress. getData
 * is the only fetch path. In refresh mode (mFlag true, offset 0) the response replaces the list;
 * in load-more mode (mFlag false, offset equal to the current size) it is appended. Every failed
 * or parsed response ends in loadDone, which clears mLoading and resets the pull header. Refreshes
 * call initFlag before getData, and mLoading and mLastFlag gate the loads that scrolling triggers.
 */
package com.lanrivex.qingyi.activity.sliding;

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
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.search.SearchActivity;
import com.lanrivex.qingyi.adapter.MyScenicAdapter;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.bean.scenic.MyScenicData;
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

/**
 * 我的旅行地(我关注的景点)
 */
public class MyScenicActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private MyScenicData mMyScenicData;
    private MyScenicAdapter mListAdapter;
    /**
     * Offset sent as startidx. It is 0 on refresh and set to the loaded count before a load-more,
     * so after two full pages of 20 it is 40.
     */
    private int mStartIdx = 0;
    /**
     * Page size sent as num.
     */
    private int mOnceNum = 20;

    //true:刷新,false:加载更多
    private boolean mFlag = true;
    /**
     * True from the start of getData until loadDone, so onScroll cannot start a second load while
     * one is in flight.
     */
    private boolean mLoading = false;
    /**
     * Set when a load-more returns an empty page. It stops further scroll-triggered loads until
     * initFlag clears it.
     */
    private boolean mLastFlag = false;

    private TextView mFooterText;

    //加载页
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingIv;
    private TextView mLoadingTv;

    //下拉刷新
    private PtrClassicFrameLayout mPtrLayout;
    private ImageView mPtrIv;
    private TextView mPtrTv;
    private AnimationDrawable mPtrAnimation;

    /**
     * Used as both key and value of an extra when SearchActivity is opened from the empty panel.
     */
    public static final String ADD_SCENIC = "addScenic";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_scenic);
        // This is the base-class overload taking a title. initData must run before the no-arg
        // initView because the adapter has to exist before setAdapter, and getData runs last
        // because it touches the views.
        initView(this,"我的旅行地");
        initData();
        initView();
        getData();
    }

    private void initData(){
        mMyScenicData = new MyScenicData();
        // Later steps clear, append to and remove from this list in place and then call
        // notifyDataSetChanged, so the list handed to the adapter is the one they change.
        mMyScenicData.setData(new ArrayList<MyScenicData.DataEntity>());
        mListAdapter = new MyScenicAdapter(mMyScenicData.getData(),mContext);
        mListAdapter.setAttentionListener(new OnAttentionListener() {
            @Override
            public void setAttention(int position) {
                // The row's follow control routes here with the row position, which starts the
                // unfollow flow.
                showCancelAttentionDialog(position);
            }
        });
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.my_scenic_listView);
        mListView.setOnItemClickListener(this);
        //加载
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingIv = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mLoadingLayout.setOnClickListener(this);
        //list footer
        View footer = getLayoutInflater().inflate(R.layout.list_footer_layout,null);
        footer.setOnClickListener(this);
        mFooterText = (TextView) footer.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(footer);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(this);
        //下拉刷新
        initPtr();
    }

    private void initPtr(){
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.my_scenic_ptrLayout);
        // Stays hidden until a load yields rows; getData, onSuccess and loadFail switch between
        // this layout and the loading panel.
        mPtrLayout.setVisibility(View.GONE);
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View head = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout,null);
        mPtrIv = (ImageView) head.findViewById(R.id.anim_img);
        mPtrTv = (TextView) head.findViewById(R.id.up_load_text);
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(head);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(getString(R.string.loading));
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
                // The running animation is kept so loadDone can stop it.
                mPtrAnimation = (AnimationDrawable) mPtrIv.getBackground();
                mPtrAnimation.start();
                // Switches back to refresh mode at offset 0 so the response replaces the list.
                initFlag();
                getData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv,mPtrIv));
    }

    private void initFlag(){
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    private void getData(){
        mLoading = true;
        // Without a network, loadFail runs at once and no request is sent. loadFail's loadDone
        // clears the mLoading set just above.
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)){
            loadFail();
            return;
        }else {
            // The full-screen loading panel only appears for a refresh with nothing shown.
            // Otherwise existing rows stay visible while loading.
            if (mFlag && mMyScenicData.getData().size() == 0){
                mLoadingLayout.setClickable(false);
                mLoadingIv.setVisibility(View.GONE);
                mLoadingTv.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mPtrLayout.setVisibility(View.GONE);
            }
        }
        String url = "http://www.travelapp.example/scenic/getFollowScenic?startidx=" + mStartIdx + "&num=" + mOnceNum;
        // The wrapped request is kept in the inherited httpCanceler.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // Returns early when the checker reports the response as handled.
                if(LoginExpiredChecker.handleLoginExpired(responseBody)) return;
                try {
                    MyScenicData data = JSONObject.parseObject(responseBody,MyScenicData.class);
                    // A status other than 1 counts as failure.
                    if (data == null || data.getStatus() != 1){
                        loadFail();
                    }else {
                        // An empty page during load-more means the end: the footer says "no more"
                        // and mLastFlag blocks further loads. An empty page on refresh goes to the
                        // else branch instead, clearing the list.
                        if (data.getData().size() == 0 && !mFlag) {
                            mFooterText.setText(getString(R.string.no_more));
                            mLastFlag = true;
                        }else {
                            if (mFlag){
                                mMyScenicData.getData().clear();
                            }
                            mMyScenicData.getData().addAll(data.getData());
                            mListAdapter.notifyDataSetChanged();
                        }
                        // For example, a refresh returning zero items shows a placeholder image
                        // and the "no scenic attention" text on a clickable panel; onClick then
                        // opens search because the text matches.
                        if (mMyScenicData.getData().size() == 0){
                            mLoadingIv.setVisibility(View.VISIBLE);
                            mLoadingIv.setBackgroundResource(R.mipmap.default_img_scenic);
                            mLoadingTv.setText(R.string.no_scenic_attention);
                            mLoadingLayout.setVisibility(View.VISIBLE);
                            mLoadingLayout.setClickable(true);
                            mPtrLayout.setVisibility(View.GONE);
                        }else {
                            mLoadingLayout.setVisibility(View.GONE);
                            mPtrLayout.setVisibility(View.VISIBLE);
                        }
                        loadDone(true);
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
     * Keeps already loaded rows on screen; only an empty list gets the network placeholder. The
     * message follows current connectivity: with a network, "service busy"; without one, "link
     * error" and the no-network text.
     */
    private void loadFail(){
        loadDone(false);
        mLoadingLayout.setClickable(true);
        if (mMyScenicData == null || mMyScenicData.getData().size() == 0){
            noWeb();
        }else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.isNetworkAvailable(mContext)){
            ToastUtil.getInstance().showToast(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        }else {
            ToastUtil.getInstance().showToast(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    private void noWeb(){
        mLoadingIv.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    /**
     * Shared end of every failed or parsed load. It resets the pull header to a success or failure
     * label and the static image.
     */
    private void loadDone(boolean status){
        mLoading = false;
        mPtrLayout.refreshComplete();
        if (status){
            mPtrTv.setText(R.string.refresh_success);
        }else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        if (mPtrAnimation != null){
            mPtrAnimation.stop();
        }
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    private void showCancelAttentionDialog(final int position){
        // Taps are ignored while the inherited mMoveState is true.
        if (mMoveState){
            return;
        }
        UserActions.followWithPrompt(mMyScenicData.getData().get(position).getSceneId(),
                true,false,mContext,new UserActions.ResultCallback() {
                    @Override
                    public void onRequest(boolean result) {
                        if (result){
                            // Removes the row only if its position still exists when the callback
                            // arrives, since the list may have changed meanwhile.
                            if (mMyScenicData.getData().size() >= position + 1){
                                mMyScenicData.getData().remove(position);
                            }
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.up_load_layout:
                // The panel's current text picks the action: the empty-state text opens search to
                // add spots; any other text retries the load.
                if (TextUtils.equals(mLoadingTv.getText().toString(),getString(R.string.no_scenic_attention))){
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("openForAddScenic","openForAddScenic");
                    intent.putExtra(ADD_SCENIC,ADD_SCENIC);
                    // Request code 116 is shared with the detail page, and onActivityResult
                    // reloads from the start for either, whatever the result code.
                    startActivityForResult(intent,116);
                }else {
                    mLoadingIv.setVisibility(View.GONE);
                    mLoadingTv.setText(getString(R.string.loading));
                    getData();
                }
                break;
        }
    }

    @Override
    public void onEvent(String evevtBus) {
        int eventId = -1;
        // Maps the event string to an id; only "refresh" is recognised.
        switch (evevtBus){
            case "refresh":
                eventId = 0;
                break;
        }
        switch (eventId){
            case 0:
                // Reloads from the start only when BaseApp.status is true.
                if (BaseApp.status){
                    initFlag();
                    getData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Any exception while reading the tapped row, such as an index past the data, is logged
        // and ignored.
        try {
            if (!mMoveState){
                Intent intent = new Intent(this, ScenicActivity.class);
                intent.putExtra("scenicName",mMyScenicData.getData().get(i).getSceneName());
                intent.putExtra("scenic_id",mMyScenicData.getData().get(i).getSceneId());
                startActivityForResult(intent,116);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 116:
                initFlag();
                getData();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If the whole list fits on screen, the footer text is cleared and no load-more starts.
        if (totalItemCount == 0) return;
        if (visibleItemCount == totalItemCount){
            mFooterText.setText("");
            return;
        }
        // Loads more only when the last item (the footer counts in totalItemCount) is visible.
        // With 20 rows plus the footer, the total is 21, and first 12 plus visible 9 equals 21,
        // which triggers a load.
        if (mLastFlag || mLoading || firstVisibleItem + visibleItemCount != totalItemCount) return;
        //获取更多
        mStartIdx = mMyScenicData.getData().size();
        mFlag = false;
        mFooterText.setText(getString(R.string.loading));
        getData();
    }
}
