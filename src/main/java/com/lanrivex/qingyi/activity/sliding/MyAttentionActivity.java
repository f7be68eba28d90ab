/*
 * Shows the users that one user follows, fetched from the server in pages of 20, with
 * pull-to-refresh, load-more at the bottom of the list and a menu on each row for remark, follow
 * or unfollow, and the personal page. onCreate decides whose list is shown and sets the title,
 * initData builds the adapter, initView and initPtr wire the views, and getData fetches the first
 * page. The flags mFlag, mLastFlag and mLoading, plus the offset mStartIdx, are shared by getData,
 * the scroll handler, the refresh handler and the click handlers. They decide whether a response
 * replaces or extends the list and whether another page may be requested. Every request outcome
 * ends in loadDone, which clears mLoading and closes the pull header.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.RemarkDialog;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.adapter.user.MyAttentionUserAdapter;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.bean.other.MyAttentionUser;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MyAttentionActivity extends BaseGestureAbActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

    /**
     * Built in initData over the list returned by mAttentionUser.getData(), so every change to
     * that list is followed by notifyDataSetChanged.
     */
    private MyAttentionUserAdapter mListAdapter;
    private MyAttentionUser mAttentionUser;
    private PtrClassicFrameLayout mPtrLayout;

    /**
     * Intent extra keys. When USER_ID is absent and a user is logged in, the activity shows the
     * logged-in user's own list.
     */
    public static final String USER_ID ="userId";
    public static final String ATTENTION_NUM ="attentionNum";
    public static final String USER_NAME ="userName";
    private ImageView mPtrIv,mLoadingIv;
    private TextView mPtrTv,mFooterText,mLoadingTv;
    private ListView mListView;
    private LinearLayout mLoadingLayout;

    private AnimationDrawable mPtrAnimation;
    /**
     * mStartIdx is the offset sent as startidx and grows by mOnceNum after each non-empty page,
     * e.g. 0, then 20, then 40.
     */
    private int mStartIdx=0,mOnceNum=20;
    /**
     * mFlag true means the next response replaces the list, mLastFlag true means no further pages
     * or an empty list, mLoading marks a request in flight, and mIfSelf marks the logged-in user's
     * own list.
     */
    private boolean mFlag =true,mLoading=false,mLastFlag=false,mIfSelf;
    private String mUId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        mUId = getIntent().getStringExtra(USER_ID);
        // Own list only when logged in and no user id was passed. Otherwise the title uses the
        // name and count passed in the intent.
        if (BaseApp.status&&mUId==null) {
            mUId=BaseApp.mUserInfo.getData().getId();
            initView(this, "我的关注(" + BaseApp.mUserInfo.getData().getFollowQty() + ")");
            mIfSelf=true;
        }else{
            initView(this, getIntent().getStringExtra(USER_NAME)+" 的关注(" + getIntent().getIntExtra(ATTENTION_NUM,0) + ")");
            mIfSelf=false;
        }
        // initView attaches mListAdapter to the ListView, so initData must run before it, and
        // getData touches views that initView looks up.
        initData();
        initView();
        getData();
    }

    private void initData(){
        mAttentionUser = new MyAttentionUser();
        mAttentionUser.setData(new ArrayList<MyAttentionUser.DataEntity>());
        mListAdapter = new MyAttentionUserAdapter(mAttentionUser.getData(),mContext,"myAttention");
        // Row follow buttons go through the same follow-change flow as the row menu.
        mListAdapter.setAttentionListener(new OnAttentionListener() {
            @Override
            public void setAttention(int position) {
                checkIfShowCancelDialog(position);
            }
        });
    }

    private void initView(){
        mListView = (ListView)findViewById(R.id.my_attention_list);
        mListView.setOnItemClickListener(this);
        mLoadingLayout = (LinearLayout)findViewById(R.id.up_load_layout);
        mLoadingIv =  (ImageView)findViewById(R.id.loading_img);
        mLoadingTv = (TextView)findViewById(R.id.loading_text);
        mLoadingLayout.setOnClickListener(this);
        // The footer's text shows the loading and no-more states for paging.
        View footView = getLayoutInflater().inflate(R.layout.list_footer_layout,null);
        footView.setOnClickListener(this);
        mFooterText = (TextView)footView.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(footView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(this);

        initPtr();
    }

    private void initPtr() {
        mPtrLayout= (PtrClassicFrameLayout)findViewById(R.id.my_attention_ptrLayout);
        // Both the header close and the content close animations take 500 ms.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View headerView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout,null);
        mPtrIv = (ImageView)headerView.findViewById(R.id.anim_img);
        mPtrTv = (TextView)headerView.findViewById(R.id.up_load_text);
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(headerView);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,content,header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(getString(R.string.loading));
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);;
                mPtrAnimation = (AnimationDrawable) mPtrIv.getBackground();
                mPtrAnimation.start();
                //获取数据
                initFlag();
                getData();
            }
        });
        //设置ptr监听器，使得下拉达到部分高度是头部view显示的内容不同
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv,mPtrIv));
    }

    /**
     * Restores the first-page state used by pull-to-refresh and by the return from the add screen.
     */
    private void initFlag(){
        mFlag=true;
        mLastFlag=false;
        mStartIdx=0;
    }

    /**
     * Sets mLoading before anything else so onScroll and the placeholder click cannot start a
     * second request while this one runs.
     */
    public void getData(){
        mLoading=true;
        // Without a network, no request is sent and the failure path runs at once.
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
        }else {
            // The full-screen loading placeholder is shown only for a first or reset load with an
            // empty list. Otherwise the pull header or the footer shows progress.
            if(mFlag&&mAttentionUser.getData().size()==0){
                mLoadingLayout.setClickable(false);
                mLoadingIv.setVisibility(View.GONE);
                mLoadingTv.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mPtrLayout.setVisibility(View.GONE);
            }

            // Requests mOnceNum users starting at mStartIdx for user mUId.
            String dataUrl= "http://www.travel-site.example/user/getFollowList?startidx="+mStartIdx+
                    "&num="+mOnceNum+"&user_id="+mUId;
            httpCanceler= RequestCanceller.wrap(RequestHelper.get2(dataUrl,new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // When the checker reports an expired login, nothing else in this callback
                    // runs.
                    if(LoginExpiredChecker.handleLoginExpired(response)){
                        return;
                    }
                    try {
                        MyAttentionUser user = JSONObject.parseObject(response, MyAttentionUser.class);
                        if (user != null && user.getStatus() == 1) {
                            // A non-empty page either replaces the list when mFlag is set or is
                            // appended to it, and then the offset advances.
                            if (user.getData().size() != 0) {
                                //设置更新数据
                                if (mFlag) {
                                    mAttentionUser.getData().clear();
                                }
                                mAttentionUser.getData().addAll(user.getData());
                                mListAdapter.notifyDataSetChanged();
                                mStartIdx += mOnceNum;
                            } else {
                                // An empty page on a reset load empties the list. On a load-more,
                                // it marks the end and sets the footer to no-more.
                                if (mFlag) {
                                    mAttentionUser.getData().clear();
                                }
                                else {
                                    mFooterText.setText(getString(R.string.no_more));
                                    mLastFlag=true;
                                }
                            }
                            // Decides between the empty placeholder and the list, then closes the
                            // header as a success.
                            judgeIfHave();
                            loadDone(true);
                        } else {
                            //请求失败
                            loadFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //请求失败
                        loadFail();
                    }
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }

    /**
     * With no rows, shows a clickable placeholder whose text depends on mIfSelf and sets
     * mLastFlag. The flag stops onScroll from paging and makes a tap open the add screen on the
     * user's own list.
     */
    private void judgeIfHave() {
        if(mAttentionUser.getData().size()==0){
            mLoadingIv.setBackgroundResource(R.mipmap.default_img_scenic);
            if(mIfSelf) {
                mLoadingTv.setText(R.string.no_attention_self);
            }else{
                mLoadingTv.setText(R.string.no_attention_other);
            }
            mLoadingIv.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setClickable(true);
            mPtrLayout.setVisibility(View.GONE);
            mLastFlag=true;
        }else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the rows already loaded on screen and shows the placeholder only when the list is
     * empty.
     */
    private void loadFail() {
        loadDone(false);
        mLoadingLayout.setClickable(true);
        if(mAttentionUser.getData().size()==0) {
            nothing();
        }else{
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
        // The message is chosen by checking the network again, so a busy server and a lost
        // connection get different texts.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }
    private void nothing() {
        mLoadingIv.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }
    /**
     * Clears mLoading, ends the pull-to-refresh state, sets the header text from b, and resets the
     * header image.
     */
    private void loadDone(boolean b) {
        mLoading=false;
        mPtrLayout.refreshComplete();
        if(b) mPtrTv.setText(R.string.refresh_success);
        else mPtrTv.setText(R.string.refresh_fail);
        if(mPtrAnimation!=null) mPtrAnimation.stop();
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back button of the action bar closes the screen.
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.up_load_layout:
                // On the empty placeholder of the user's own list, opens the add screen with
                // request code 115, whose result reloads the list. On other placeholders, a tap
                // retries the load unless one is running.
                if(mLastFlag){
                    if(mIfSelf){
                        Intent addAttentionUser = new Intent(mContext,AddUserAttentionActivity.class);
                        startActivityForResult(addAttentionUser,115);
                    }
                }else if(!mLoading){
                    getData();
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(String str) {
        switch (str){
            case "refresh":
                if(BaseApp.status)mPtrLayout.autoRefresh();
                break;
            case "refreshAFNum":
                if(BaseApp.status&&mIfSelf){abTitle.setText("我的关注("+BaseApp.mUserInfo.getData().getFollowQty()+")");}
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Taps are ignored while mMoveState is set.
        if(mMoveState) return;
        View menuView = getLayoutInflater().inflate(R.layout.my_attention_menu,null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext,R.style.transparent_dialog)
                .setView(menuView).create();
        TextView remark = (TextView)menuView.findViewById(R.id.my_attention_menu_remark);
        TextView attention = (TextView)menuView.findViewById(R.id.my_attention_menu_attention);
        TextView detail = (TextView)menuView.findViewById(R.id.my_attention_menu_detail);
        // Rows the viewer follows, which includes every row of the user's own list, offer remark
        // and unfollow. Other rows offer only follow.
        if(mIfSelf||mAttentionUser.getData().get(position).getFollowFlag()) {
            remark.setText("备注");
            attention.setText("取消关注");
        }else{
            menuView.findViewById(R.id.my_attention_menu_line2).setVisibility(View.GONE);
            remark.setVisibility(View.GONE);
            attention.setBackgroundResource(R.drawable.bg_dialog_bottom);
            attention.setText("关注");
        }
        // When the row is the viewer themself on someone else's list, or no one is logged in, only
        // the personal page entry stays, restyled as a single item.
        if((!mIfSelf&&BaseApp.status&&TextUtils.equals(mAttentionUser.getData().get(position).getId(),BaseApp.mUserInfo.getData().getId()))||!BaseApp.status){
            remark.setVisibility(View.GONE);
            attention.setVisibility(View.GONE);
            menuView.findViewById(R.id.my_attention_menu_line1).setVisibility(View.GONE);
            menuView.findViewById(R.id.my_attention_menu_line2).setVisibility(View.GONE);
            detail.setBackgroundResource(R.drawable.bg_dialog_just_one);
        }
        detail.setText("查看个人页");
        remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                remark(position);
            }
        });
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                checkIfShowCancelDialog(position);
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Passes the row's id and name to the personal page.
                Intent detail = new Intent(mContext, PersonalActivity.class);
                detail.putExtra("user_id", mAttentionUser.getData().get(position).getId());
                detail.putExtra("userName", mAttentionUser.getData().get(position).getName());
                startActivity(detail);
            }
        });
        dialog.show();
        Window win = dialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams p = win.getAttributes();
            // Dialog width is 80% of BaseApp.screenWidth, e.g. 1080 px gives 864 px.
            p.width = (int) (BaseApp.screenWidth * 0.8);
            win.setAttributes(p);
        }
    }

    /**
     * Without a login, this only shows the login prompt. Otherwise it passes the row's current
     * follow state, treating every row of the user's own list as followed, so the prompt knows
     * whether it is an unfollow.
     */
    private void checkIfShowCancelDialog(final int position){
        if(BaseApp.status) {
            UserActions.promptFollowChange(mAttentionUser.getData().get(position).getId(), mIfSelf||mAttentionUser.getData().get(position).getFollowFlag(), true,
                    mContext, new UserActions.ResultCallback() {
                        @Override
                        public void onRequest(boolean b) {
                            if (b) {
                                // After an unfollow on the user's own list, the row is removed and
                                // the empty state is checked again. On someone else's list, the
                                // row stays and its follow flags are cleared.
                                if (mIfSelf || mAttentionUser.getData().get(position).getFollowFlag()) {
                                    if (mIfSelf) {
                                        mAttentionUser.getData().remove(position);
                                        judgeIfHave();
                                    } else {
                                        mAttentionUser.getData().get(position).setFollowFlag(false);
                                        mAttentionUser.getData().get(position).setIf_fans(false);
                                    }
                                } else {
                                    // After a new follow, the flags are set, and the remark dialog
                                    // opens at once if the row has no remark yet.
                                    mAttentionUser.getData().get(position).setFollowFlag(true);
                                    mAttentionUser.getData().get(position).setIf_fans(true);
                                    if(TextUtils.isEmpty(mAttentionUser.getData().get(position).getRemark()))remark(position);
                                }
                                mListAdapter.notifyDataSetChanged();
                            }
                        }
                    },(mIfSelf||mAttentionUser.getData().get(position).getFollowFlag()));
        }else{
            LoginPrompt.getInstance().show(mContext);
        }
    }

    /**
     * Opens the remark editor with the current remark. On success, the row keeps the returned text
     * and the list redraws.
     */
    private void remark(final int position){
        RemarkDialog.showRemarkDialog(mContext, mAttentionUser.getData().get(position).getId(), null,
                mAttentionUser.getData().get(position).getRemark(), new RemarkDialog.RemarkCallback() {
                    @Override
                    public void onRemarkSuccess(String remark) {
                        mAttentionUser.getData().get(position).setRemark(remark);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Return from the add screen reloads from the first page whatever the result code.
            case 115:
                initFlag();
                getData();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * totalItemCount includes the footer, so with 20 rows it is 21. Scrolling until
     * firstVisibleItem 14 plus 7 visible items reaches 21 triggers the next page.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != 0) {
            // When everything fits on screen, the footer text is cleared and no further page is
            // requested.
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else {
                if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Clearing mFlag makes the response append to the list instead of replacing
                    // it.
                    mFlag = false;
                    mFooterText.setText(getString(R.string.loading));
                    getData();
                }
            }
        }
    }
}
