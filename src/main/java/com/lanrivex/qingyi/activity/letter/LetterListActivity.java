/*
 * Shows the signed-in user's letter inbox as a paged list that starts from a cached first page and
 * then refreshes it from the server in pages of mOnceNum. Every reload path (pull-to-refresh,
 * tapping the placeholder, an EventBus "refresh", returning from composing, deleting, marking all
 * read) calls initFlag and then getData, so the next response replaces the list from offset 0.
 * Scrolling to the footer sets mFlag to false, so that page is appended instead. mLetterData's
 * list, mStartIdx, mFlag, mLastFlag and mLoading are shared by the callbacks and decide what each
 * response does. Opening a letter records its row so that the result can update that row and the
 * cached first page.
 */
package com.lanrivex.qingyi.activity.letter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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
import com.lanrivex.qingyi.activity.common.BaseGestureActivity;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterDetailActivity;
import com.lanrivex.qingyi.adapter.LetterListAdapter;
import com.lanrivex.qingyi.bean.message.LetterData;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class LetterListActivity extends BaseGestureActivity implements View.OnClickListener,
        AbsListView.OnScrollListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    private Toolbar mToolbar;

    private ListView mListView;

    private LetterListAdapter mListAdapter;

    private LetterData mLetterData;
    private PtrClassicFrameLayout mPtrLayout;

    private TextView mAbActionTv;

    private View mAbLayout;

    /**
     * Offset sent as startidx; a successful load that fills or replaces the list advances it by
     * mOnceNum, e.g. 0 becomes 30 after the first page.
     */
    private int mStartIdx = 0;
    /**
     * Page size sent as num on every list request.
     */
    private int mOnceNum = 30;
    /**
     * True means the next response replaces the list (fresh load from offset 0); false means it is
     * appended after a scroll to the bottom.
     */
    private boolean mFlag = true;

    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mNothingText;
    private TextView mLoadingText;
    private ImageView mAnimImg;

    private int mClickedPosition;//记录点击的位置

    /**
     * Stays null until the first pull, which is why loadDone checks it before stopping.
     */
    private AnimationDrawable mPtrAnim;

    private TextView mFooterText;
    /**
     * Set when a fetch starts and cleared only in loadDone; it stops scroll paging and placeholder
     * taps from starting a second request.
     */
    private boolean mLoading = false;
    /**
     * Set when an appended page comes back empty, so further scrolling stops asking for more until
     * initFlag clears it.
     */
    private boolean mLastFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_list);

        // Order matters: the adapter needs the list from initData, setView attaches it, and the
        // cache is shown before the network call. Because mFlag is still true, the response then
        // clears those cached rows instead of duplicating them.
        initData();
        initView();
        setView();
        getSavePage();
        getData();

    }

    private void initData(){
        // The adapter gets the same list object mLetterData holds, so the later clear and addAll
        // calls are what it displays; replacing the list through setData would detach it from the
        // adapter.
        mLetterData = new LetterData();
        mLetterData.setData(new ArrayList<LetterData.DataEntity>());
        mListAdapter = new LetterListAdapter(mLetterData.getData(),mContext);
    }

    private void initView(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mListView = (ListView)findViewById(R.id.letter_listView);
        // Inflated without a parent because initActionBar installs it as the toolbar's custom
        // view.
        mAbLayout = getLayoutInflater().inflate(R.layout.letter_ab_layout,null);
        mLoadingLayout = (LinearLayout)findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView)findViewById(R.id.loading_img);
        mNothingText = (TextView)findViewById(R.id.loading_text);
        mAbActionTv = (TextView)mAbLayout.findViewById(R.id.letter_ab_write_letter);
    }

    private void setView(){
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mAbLayout.findViewById(R.id.letter_ab_back).setOnClickListener(this);
        mAbActionTv.setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);

        // Footer shows the paging status text and is counted in the totalItemCount that onScroll
        // receives; it is added before setAdapter, which older Android releases require.
        View view = getLayoutInflater().inflate(R.layout.list_footer_layout,null);
        view.setOnClickListener(this);
        mFooterText = (TextView)view.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(view);

        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(this);
        initActionBar();
        initPtr();
        setActionTv();
    }

    private void initPtr(){
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.letter_list_ptrLayout);
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View view = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout,null);
        mAnimImg = (ImageView)view.findViewById(R.id.anim_img);
        mLoadingText = (TextView)view.findViewById(R.id.up_load_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(view);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                mNothingText.setText(getString(R.string.loading));
                // Swaps the static header image for the frame animation, which loadDone stops and
                // resets.
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnim.start();
                initFlag();
                getData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mLoadingText,mAnimImg));
    }
    private void initFlag(){
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }
    private void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null){
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mAbLayout);
        }
    }
    private void setActionTv(){
        if (mAbActionTv != null){
            // One button serves two actions: while the socket reports unread inbox items it reads
            // as ignore, otherwise as write. onClick picks the action by comparing the visible
            // text, so the two labels must stay different strings.
            if (BaseApp.mSocketMsg.getInbox_num() != 0){
                mAbActionTv.setText(R.string.ignore_letter);
            }else{
                mAbActionTv.setText(R.string.write_letter);
            }
        }
    }
    private void getSavePage(){
        // Only a cache with status 1 and at least one row is shown; a parse error is logged and
        // ignored, and the network load still runs.
        String result = PageCacheManager.getUserModel().getMsgLetterList();
        if (!TextUtils.isEmpty(result)){
            try{
                LetterData letterData = JSONObject.parseObject(result,LetterData.class);
                if (letterData != null && letterData.getStatus() == 1 && letterData.getData().size() != 0){
                    mLetterData.getData().addAll(letterData.getData());
                    mListAdapter.notifyDataSetChanged();
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    private void getData(){
        // Set before the network check; the offline path still clears it through loadFail and
        // loadDone.
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)){
            loadFail();
            return;
        }
        // The full-screen loading state appears only on a fresh load into an empty list; when
        // cached or earlier rows exist, they stay visible during the refresh.
        if (mFlag && mLetterData.getData().size() == 0){
            mLoadingLayout.setClickable(false);
            mNothingText.setText(getString(R.string.loading));
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        String url = "https://www.letterapp.example/inbox/getLetterList?startidx=" + mStartIdx+ "&num=" + mOnceNum;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get(url,new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // An expired-login response is handed to the checker and processed no further.
                if (LoginExpiredChecker.handleLoginExpired(result)){
                    return;
                }
                try {
                    LetterData letterData = JSONObject.parseObject(result,LetterData.class);
                    if (letterData != null && letterData.getStatus() == 1){
                        // Only the offset-0 response is cached, and only then is the action label
                        // refreshed.
                        if (mStartIdx == 0){
                            saveFirstPage(result);
                            setActionTv();
                        }
                        // An empty appended page marks the end of the list; an empty fresh load
                        // instead falls through and clears the list.
                        if (letterData.getData().size() == 0 && !mFlag){
                            mFooterText.setText(R.string.no_more);
                            mLastFlag = true;
                        }else{
                            if (mFlag){
                                // Clearing here is what replaces cached or stale rows on a reload.
                                mLetterData.getData().clear();
                            }
                            mLetterData.getData().addAll(letterData.getData());
                            mListAdapter.notifyDataSetChanged();
                            mStartIdx = mStartIdx + mOnceNum;
                            mLastFlag = false;
                        }
                        // An empty list after this response shows the nothing placeholder;
                        // otherwise the list is shown.
                        if (mLetterData.getData().size() == 0){
                            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                            mNothingText.setText(R.string.nothing);
                            mLoadingLayout.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }else{
                            mLoadingLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        loadDone(true);
                        // Posted after every successful page, including appended ones.
                        EventBus.getDefault().post("readMessage");
                    }else{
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
    private void saveFirstPage(String result){
        String temp = PageCacheManager.getUserModel().getMsgLetterList();
        // Writes the cache only when the text changed, passing the field's key to updateUserModel.
        if (!TextUtils.equals(temp,result)){
            PageCacheManager.getUserModel().setMsgLetterList(result);
            PageCacheManager.updateUserModel("msgLetterList");
        }
    }
    private void loadFail(){
        loadDone(false);
        // With no rows, the network placeholder replaces the list; with rows, they remain on
        // screen and only a toast reports the error.
        if (mLetterData.getData().size() == 0){
            noWeb();
        }else{
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // The message depends on connectivity at failure time: a connected device gets service
        // busy, an offline one gets the link error text.
        if (NetworkUtils.isNetworkAvailable(mContext)){
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        }else{
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }
    private void noWeb(){
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }
    private void loadDone(boolean flag){
        mLoading = false;
        // Closes the pull header and re-enables the placeholder tap that getData disabled, whether
        // the load succeeded or failed.
        mPtrLayout.refreshComplete();
        mLoadingLayout.setClickable(true);
        if (flag){
            mLoadingText.setText(R.string.refresh_success);
        }else{
            mLoadingText.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null){
            mPtrAnim.stop();
        }
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onEventMainThread(String msg) {
        switch (msg){
            case "refresh":
                // The reload happens only while BaseApp.status is true; the other two events only
                // relabel the action button.
                if (BaseApp.status){
                    initFlag();
                    getData();
                }
                break;
            case "haveMessage":
                setActionTv();
                break;
            case "noMessage":
                setActionTv();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.letter_ab_back:
                myFinish();
                break;
            case R.id.letter_ab_write_letter:
                if (TextUtils.equals(getString(R.string.write_letter),mAbActionTv.getText().toString())){
                    // Request code 111 returns to onActivityResult, which reloads from the top.
                    startActivityForResult(new Intent(this,LetterChooseUserActivity.class), 111);
                }else if (TextUtils.equals(getString(R.string.ignore_letter),mAbActionTv.getText().toString())){
                    ignoreMsg();
                }
                break;
            case R.id.up_load_layout:
                // Tapping the placeholder retries only when no request is in flight.
                if (!mLoading){
                    initFlag();
                    getData();
                }
                break;
        }
    }
    private void ignoreMsg(){
        httpCanceler = RequestCanceller.wrap(RequestHelper.post("https://www.letterapp.example/user/set_all_msgs_as_read", null, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(result);
                    // Success runs ignoreSuccess at once; a non-1 status, a parse error or a
                    // network failure runs it after the 1000 ms delay below.
                    if (object.getInt("status") == 1){
                       ignoreSuccess();
                    }else{
                        ignoreSuccessDelay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ignoreSuccessDelay();
                }
            }

            @Override
            public void onFailure() {
                ignoreSuccessDelay();
            }
        }));
    }
    private void ignoreSuccessDelay(){
        // The delay is posted on the action button's handler, so it runs on the main thread.
        mAbActionTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreSuccess();
            }
        },1000);
    }
    private void ignoreSuccess(){
        ToastUtil.getInstance().show("已经全部已读");
        mAbActionTv.setText(R.string.write_letter);
        // After marking all read, user info is synced and the list reloads from offset 0 so unread
        // counts refresh.
        UserInfoSync.syncUserInfo(false);

        initFlag();
        getData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK){
            return;
        }
        // Code 112 comes from the letter detail screen opened in onItemClick.
        if (requestCode == 112){
            UserInfoSync.syncUserInfo(false);
            if (data == null){
                return;
            }

            String latestMsg = data.getStringExtra("latestMsg");
            String latestMsgTime = data.getStringExtra("latestMsgTime");
            int latestMsgType = data.getIntExtra("latestMsgType",0);
            if (!TextUtils.isEmpty(latestMsg) && !TextUtils.isEmpty(latestMsgTime)){
                // Patches only an index that exists, e.g. position 5 needs at least 6 rows; the
                // unread count is reset to "0" locally without reloading.
                if (mLetterData.getData().size() >= mClickedPosition + 1){
                    mLetterData.getData().get(mClickedPosition).setContent(latestMsg);
                    mLetterData.getData().get(mClickedPosition).setTime(latestMsgTime);
                    mLetterData.getData().get(mClickedPosition).setLast_msg_type(latestMsgType);
                    mLetterData.getData().get(mClickedPosition).setUnread_msg_num("0");
                    mListAdapter.notifyDataSetChanged();
                    try{
                        LetterData one = JSONObject.parseObject(PageCacheManager.getUserModel().getMsgLetterList(),LetterData.class);
                        if (one != null && one.getStatus() == 1 && one.getData().size() != 0){
                            // The cache holds only the first page, so a row opened after paging,
                            // such as position 40 with 30 cached rows, is updated on screen but
                            // not in the cache.
                            if (mClickedPosition < one.getData().size()){
                                one.getData().get(mClickedPosition).setContent(latestMsg);
                                one.getData().get(mClickedPosition).setTime(latestMsgTime);
                                one.getData().get(mClickedPosition).setLast_msg_type(latestMsgType);
                                one.getData().get(mClickedPosition).setUnread_msg_num("0");
                                saveFirstPage(JSONObject.toJSONString(one));
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }else if(requestCode == 111){
            // After composing, paging is reset and the list jumps to the top before reloading, so
            // a new conversation appears first.
            initFlag();
            mListView.setSelection(0);
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The ListView position is used directly as the index into mLetterData.
        mClickedPosition = i;
        Intent intent = new Intent(this,LetterDetailActivity.class);
        intent.putExtra("name",mLetterData.getData().get(i).getUser_name());
        intent.putExtra("letterId",mLetterData.getData().get(i).getLetter_id());
        intent.putExtra("userId",mLetterData.getData().get(i).getUid());
        intent.putExtra("userImg",mLetterData.getData().get(i).getUserthumb());
        startActivityForResult(intent, 112);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        if (i2 == 0){
            return;
        }
        if (i1 == i2) {
            mFooterText.setText("");
        } else if (!mLastFlag && !mLoading) {
            // With i first visible, i1 visible and i2 total rows including the footer, reaching
            // the last row starts an append; when everything already fits (i1 equals i2), the
            // footer is blanked and no page is requested.
            if (i + i1 == i2) {
                mFlag = false;
                mFooterText.setText(getString(R.string.loading));
                // If offset 0 was never advanced, e.g. cached rows are shown but the first fetch
                // failed, the append asks for the second page rather than reloading page 0 onto
                // the end of the list.
                mStartIdx = mStartIdx == 0 ? mOnceNum : mStartIdx;
                getData();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        final int position = i;
        // Only the right-hand button of the confirmation dialog deletes; the left one just closes
        // it.
        new AttentionDialog(mContext).showWithCallbacks("确定删除此对话吗？", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
                deleteLetter(position);
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {

                dialog.cancel();
            }
        });
        // Returning true consumes the long press so onItemClick does not also open the letter.
        return true;
    }

    private void deleteLetter(final int position){
        // Ignores positions beyond the data list, such as the footer row.
        if (position >= mLetterData.getData().size()){
            return;
        }
        httpCanceler = RequestCanceller.wrap(RequestHelper.post("https://www.letterapp.example/inbox/delete",
                HttpParams.buildLetterReadParams("letter",mLetterData.getData().get(position).getLetter_id(),""), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (LoginExpiredChecker.handleLoginExpired(result)){
                    return;
                }
                try {
                    org.json.JSONObject object = new org.json.JSONObject(result);
                    if (object.getInt("status") == 1){
                        ToastUtil.getInstance().show("删除成功");
                        // After a delete, the list is reloaded from offset 0 instead of removing
                        // the row locally.
                        initFlag();
                        getData();
                    }else{
                        ToastUtil.getInstance().show("删除失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show("删除失败");
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().show("删除失败");
            }
        }));
    }
    private void myFinish(){
        // Posts "freshMessage" and syncs user info before closing; onBackPressed also calls this,
        // so the back key and the toolbar back button act the same.
        EventBus.getDefault().post("freshMessage");
        UserInfoSync.syncUserInfo(false);
        finish();
    }
    @Override
    public void onBackPressed() {
        myFinish();
    }
}
