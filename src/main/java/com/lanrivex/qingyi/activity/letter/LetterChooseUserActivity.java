/*
 * Lets the user pick who to send a private letter to, and opens LetterDetailActivity for the
 * chosen user. The default view is a paged list of followed users. onResume loads the first page
 * and onScroll appends further pages as the list reaches its bottom. mStartIdx, mLoading and
 * mLastFlag are shared between those calls and the response callback. Typing in the custom
 * action-bar search field swaps in a second list. That list is filled by a suggestion request on
 * every text change, or by a full search when the search button is pressed; whichever responds
 * replaces mFitUserData.
 */
package com.lanrivex.qingyi.activity.letter;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.post.SearchSuggestionAdapter;
import com.lanrivex.qingyi.adapter.user.MyAttentionUserAdapter;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterDetailActivity;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.other.MyAttentionUser;
import com.lanrivex.qingyi.bean.other.SearchClickInfo;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LetterChooseUserActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private InputMethodManager mImm;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    private Toolbar mToolbar;
    private View mAbLayout;
    private EditText mSearchEdit;
    private ImageView mClearInput;
    private ListView mFriendsLv;
    private ListView mFitUserList;
    private TextView mFooterText;

    private LinearLayout mNotEditLayout;
    private LinearLayout mEditingLayout;

    /**
     * Holds the followed users. The adapter is built from the list returned by getData(), and
     * responses clear and append to that list rather than replacing it, then call
     * notifyDataSetChanged.
     */
    private MyAttentionUser mMyFriends;
    private MyAttentionUserAdapter mFriendsAdapter;

    /**
     * Rows of the search/suggestion list, capped at 20 entries. The item click handler reads it by
     * position, so it must match the adapter currently set on mFitUserList.
     */
    private List<EditSuggestionData.DataEntity> mFitUserData;


    /**
     * Offset sent as startidx. It advances by mOnceNum only after a non-empty page, e.g. 0, then
     * 20, then 40.
     */
    private int mStartIdx=0;
    private int mOnceNum=20;
    /**
     * mLoading blocks duplicate scroll-triggered requests while one is in flight. mLastFlag is set
     * once an empty page arrives and stops further paging until onResume resets it.
     */
    private boolean mLoading=false;
    private boolean mLastFlag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_choose_user);
        mImm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mContext=this;

        initData();
        initView();
        setView();
    }

    @Override
    protected void onResume() {
        // Resetting paging and calling getData(true) here means every return to the screen reloads
        // from the first page and replaces the list. Because onResume follows onCreate, this is
        // also the initial load.
        mStartIdx=0;
        mLastFlag=false;
        getData(true);
        super.onResume();
    }

    private void initData(){
        mMyFriends=new MyAttentionUser();
        mMyFriends.setData(new ArrayList<MyAttentionUser.DataEntity>());
        mFriendsAdapter=new MyAttentionUserAdapter(mMyFriends.getData(),mContext,"letter");
    }
    private void initView(){

        mToolbar= (Toolbar) findViewById(R.id.toolbar);
        // Inflated without a parent; initActionBar installs it as the action bar's custom view.
        mAbLayout=getLayoutInflater().inflate(R.layout.search_ab_layout,null);
        mSearchEdit=(EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput=(ImageView) mAbLayout.findViewById(R.id.search_clear);
        mLoadingLayout=(LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingImg=(ImageView) findViewById(R.id.loading_img);
        mLoadingTv=(TextView) findViewById(R.id.loading_text);

        mFriendsLv=(ListView) findViewById(R.id.letter_choose_friendsList);
        mFitUserList=(ListView) findViewById(R.id.letter_choose_user_list);
        mNotEditLayout=(LinearLayout) findViewById(R.id.letter_choose_notEdit_layout);
        mEditingLayout=(LinearLayout) findViewById(R.id.letter_choose_Editing_layout);
        initActionBar();
    }

    private void initActionBar(){
        setSupportActionBar(mToolbar);
        ActionBar actionbar = getSupportActionBar();
        if (null != actionbar) {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowCustomEnabled(true);//设置显示出自定义的布局

            actionbar.setCustomView(mAbLayout);
        }
    }

    private void setView(){
        mClearInput.setOnClickListener(this);
        mSearchEdit.setHint("搜索 用户");
        // Every text change, including clearing to empty, goes to afterTextChanged, which switches
        // layouts and sends a suggestion request.
        mSearchEdit.addTextChangedListener(new AfterTextWatcher(mSearchEdit, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String s) {
                afterTextChanged(s);
            }
        }));
        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_back).setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);

        mFriendsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext,LetterDetailActivity.class);
                intent.putExtra("name",mMyFriends.getData().get(position).getName());
                intent.putExtra("userId",mMyFriends.getData().get(position).getId());
                intent.putExtra("userImg",mMyFriends.getData().get(position).getUserthumb());
                startActivity(intent);

            }
        });

        mFitUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Compares the hit's id with the logged-in user's id, so the user cannot open a
                // letter to themselves; a toast is shown instead. Unlike the friends list, no
                // userImg extra is passed here.
                if (!TextUtils.equals(mFitUserData.get(position).getId(), BaseApp.mUserInfo.getData().getId())){
                    Intent intent=new Intent(mContext,LetterDetailActivity.class);
                    intent.putExtra("name",mFitUserData.get(position).getCh_name());
                    intent.putExtra("userId",mFitUserData.get(position).getId());
                    startActivity(intent);
                }else{
                    ToastUtil.getInstance().show("不能给自己发私信哦！");
                }
            }

        });

        // The footer text shows loading progress or the no-more state during paging; onScroll and
        // the response callback set it.
        View footer= getLayoutInflater().inflate(R.layout.list_footer_layout,null);
        footer.setOnClickListener(this);
        mFooterText=(TextView) footer.findViewById(R.id.footer_fm_list_text);
        mFriendsLv.addFooterView(footer);
        mFriendsLv.setOnScrollListener(this);
        mFriendsLv.setAdapter(mFriendsAdapter);
    }

    /**
     * A flag of true means refresh (the list is cleared before the new page is added); false means
     * append the next page. Without a network connection it goes straight to loadFail and sends no
     * request.
     */
    public void getData(final boolean flag){
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)){
            loadFail();
        }else{
            // The full-screen loading overlay appears only when nothing is listed yet; later pages
            // show progress in the footer instead. The overlay is made unclickable so a tap cannot
            // start a second retry while loading.
            if (mMyFriends.getData().size()==0){
                mLoadingLayout.setClickable(false);
                mLoadingImg.setVisibility(View.GONE);
                mLoadingTv.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mFriendsLv.setVisibility(View.GONE);
            }

            // The canceller is stored in the inherited httpCanceler field. Each request overwrites
            // the previous handle.
            httpCanceler=RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/user/getFollowList?startidx="+mStartIdx+"&num="+mOnceNum, new ResponseCallback() {
                @Override
                public void onSuccess(String content) {
                    try{
                        MyAttentionUser bean= JSONObject.parseObject(content,MyAttentionUser.class);
                        if (bean!=null&&bean.getStatus()==1){
                            // Clearing happens only after a successful response, so existing rows
                            // stay visible when a refresh fails.
                            if (flag){
                                mMyFriends.getData().clear();

                            }

                            // An empty page marks the end. For example, after 20 users, a request
                            // at startidx=20 returning nothing sets the footer to no-more and
                            // mLastFlag to true.
                            if (bean.getData().size()!=0){
                                mMyFriends.getData().addAll(bean.getData());
                                mStartIdx=mStartIdx+mOnceNum;
                            }else{
                                mFooterText.setText(getString(R.string.no_more));
                                mLastFlag=true;
                            }

                            // A refresh that leaves no followed users turns the overlay into an
                            // empty-state message. The overlay is not hidden in that case.
                            if (mMyFriends.getData().size()==0&&flag){
                                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                mLoadingTv.setText("你还没有关注过用户");
                                mLoadingImg.setVisibility(View.VISIBLE);
                            }else{
                                mLoadingLayout.setVisibility(View.GONE);
                                mFriendsLv.setVisibility(View.VISIBLE);
                            }
                            // While the search layout is shown, the overlay stays hidden so it
                            // cannot cover the results. Otherwise it is restored whenever the list
                            // is empty.
                            if (mEditingLayout.getVisibility() == View.VISIBLE) {
                                mLoadingLayout.setVisibility(View.GONE);
                            } else {
                                if (mMyFriends.getData().size() == 0) {
                                    mLoadingLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            mFriendsAdapter.notifyDataSetChanged();
                        }else{
                            loadFail();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        loadFail();
                    }
                    // Cleared after every parsed or failed-to-parse response so onScroll may
                    // request the next page.
                    mLoading=false;
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
            // A null canceller is treated as a request that never started, so mLoading is reset
            // and scrolling can try again.
            if (httpCanceler==null){
                mLoading=false;
            }

        }
    }

    /**
     * Makes the overlay clickable so a tap retries through the up_load_layout case. The network
     * image is shown only when no users are listed; otherwise the list stays visible. The message
     * depends on the network state: service busy when the network is reachable, link error when it
     * is not.
     */
    private void loadFail(){
        mLoading=false;
        mLoadingLayout.setClickable(true);
        if (mMyFriends.getData().size()==0){
            mLoadingImg.setVisibility(View.VISIBLE);
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFriendsLv.setVisibility(View.GONE);
        }else{
            mLoadingLayout.setVisibility(View.GONE);
            mFriendsLv.setVisibility(View.VISIBLE);
        }
        if (NetworkUtils.isNetworkAvailable(mContext)){
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        }else{
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * Sends the trimmed, URL-encoded text. Each returned user's uid and name become an
     * EditSuggestionData.DataEntity, so the suggestion adapter and click handler serve both lists.
     * With 35 users the loop stops after the 20th add.
     */
    private void search() {
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/search/search_info?keyword=" + StringUtils.urlEncode(mSearchEdit.getText().toString().trim()), new ResponseCallback() {
            @Override
            public void onSuccess(String content) {

                try{
                    SearchClickInfo info=JSONObject.parseObject(content,SearchClickInfo.class);
                    // Status is compared as the string "1" here, while the suggestion and
                    // follow-list responses compare it as an int.
                    if ("1".equals(info.getStatus())){
                        if (info.getData().getUsers().size()!=0){
                            mFitUserData=new ArrayList<>();
                            for (int i=0;i<info.getData().getUsers().size();i++){
                                EditSuggestionData.DataEntity bean=new EditSuggestionData.DataEntity(info.getData().getUsers().get(i).getUid(),info.getData().getUsers().get(i).getName());
                                mFitUserData.add(bean);
                                if (mFitUserData.size()>=20){
                                    break;
                                }
                            }
                            SearchSuggestionAdapter adapter=new SearchSuggestionAdapter(mFitUserData,mContext,2);
                            mFitUserList.setAdapter(adapter);
                        }else{
                            ToastUtil.getInstance().show("没有搜索到用户");
                        }
                    }else{
                        loadFail();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
        // A null canceller is reported through loadFail like a failed request.
        if (httpCanceler == null) {
            loadFail();
        }
    }

    @Override
    public void onClick(View v) {
        // Back returns RESULT_OK just as onBackPressed does. Search ignores blank or
        // whitespace-only input. The overlay retry only fires while loadFail has left it
        // clickable.
        switch (v.getId()){
            case R.id.search_ab_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_ab_doSearch:
                if (!TextUtils.isEmpty(mSearchEdit.getText().toString().trim())){
                    search();
                }
                break;
            case R.id.search_ab_edit_layout:
                mImm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.search_clear:
                mSearchEdit.setText("");
                break;
            case R.id.up_load_layout:
                getData(true);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. If every row fits on screen, the footer is blanked
        // and nothing loads. Otherwise the next page loads when the last item is visible, e.g.
        // first 3 + visible 10 == total 13.
        if (totalItemCount==0){

        }else{
            if (visibleItemCount==totalItemCount){
                mFooterText.setText("");
            }else{
                if (!mLastFlag&&!mLoading) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // Set before the request so repeated scroll callbacks at the same bottom
                        // position do not send duplicate requests.
                        mLoading=true;
                        mFooterText.setText(getString(R.string.loading));
                        getData(false);
                    }
                }
            }
        }
    }

    /**
     * Non-empty text hides the friends view and the overlay and shows the results layout and clear
     * button. Empty text restores the friends view, plus the overlay if no users are loaded.
     */
    private void afterTextChanged(String s) {
        if (s.length() != 0) {
            mNotEditLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mEditingLayout.setVisibility(View.VISIBLE);
            mClearInput.setVisibility(View.VISIBLE);

        }else {
            mNotEditLayout.setVisibility(View.VISIBLE);
            mEditingLayout.setVisibility(View.GONE);
            mClearInput.setVisibility(View.GONE);
            if (mMyFriends.getData().size()==0){
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

        }
        // Asks for 10 suggestions of type 2. Failures and non-1 statuses are ignored, so the
        // previous suggestions stay on screen.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/search/suggestion?keyword=" + StringUtils.urlEncode(s)+"&size=10&type=2", new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {

                    EditSuggestionData data = JSONObject.parseObject(content, EditSuggestionData.class);
                    if (data.getStatus() == 1) {

                        // Builds a new list and a new adapter on each response instead of mutating
                        // the old ones; the loop also stops at 20 entries.
                        mFitUserData = new ArrayList<>();
                        for (int i = 0; i < data.getData().size(); i++) {
                            mFitUserData.add(i, data.getData().get(i));
                            if (mFitUserData.size() >= 20) {
                                break;
                            }
                        }

                        SearchSuggestionAdapter adapter=new SearchSuggestionAdapter(mFitUserData,mContext,2);
                        mFitUserList.setAdapter(adapter);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }));
    }


    /**
     * Returns RESULT_OK to the caller, the same result as the action-bar back button.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
