/*
 * An Android screen for choosing who to write a letter to. Below a search toolbar it shows a paged
 * list of the users the current user follows, or a suggestion list while text is typed. onResume
 * reloads from offset zero, and onScroll asks getData for each later page by advancing mStartIdx.
 * A page request that fails moves mStartIdx back one page so the next scroll retries it. Each text
 * change sends a suggestion request, and the search button replaces the suggestions with full
 * search results. Tapping a row in either list opens LetterDetailActivity with the chosen user's
 * name and id.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.ad;
import com.lanrivex.qingyi.a.as;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.bean.MyAttentionUser;
import com.lanrivex.qingyi.bean.SearchClickInfo;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.ce;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the toolbar buttons, the loading layout and the list footer, and listens
 * for scrolling on the friends list to drive paging.
 */
public class LetterChooseUserActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private View mAbLayout;
    private ImageView mBack, mClearInput;
    private EditText mSearchEdit;
    private LinearLayout mNotEditLayout;
    ListView mFriendsList;
    ListView mFitUserList;
    TextView mFooterText;
    LinearLayout mLoadingLayout;
    ImageView mLoadingImg;
    TextView mNothingText;
    LinearLayout mEditingLayout;
    MyAttentionUser mMyFriends;
    ad mFriendsAdapter;
    /**
     * Offset of the latest page requested. onScroll raises it before asking for a page, and a
     * failed page lowers it again: a scroll from 20 makes it 40, and a failure puts it back to 20
     * so the next scroll asks for 40 again.
     */
    private int mStartIdx = 0;
    /**
     * Page size, sent as num and used as the step for mStartIdx.
     */
    private int mOnceNum = 20;
    /**
     * Set by onScroll when it starts a page load and cleared when that load succeeds or reaches
     * loadFail, so only one page request runs at a time.
     */
    boolean mLoading = false;
    /**
     * Set when a page comes back empty, which stops onScroll from asking for more; onResume clears
     * it.
     */
    boolean mLastFlag = false;
    /**
     * Rows behind mFitUserList. Each suggestion or search response builds a new list, and the item
     * click handler reads it by position.
     */
    List<EditSuggestionData.DataEntity> mFitUserData;
    /**
     * Raised while the text watcher rewrites the field itself, so its own setText is not checked
     * again.
     */
    private boolean mResetText;
    /**
     * Selection end saved before a text change; onTextChanged treats it as the start of the
     * inserted text.
     */
    private int mCursorPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_choose_user);
        mContext = this;
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // Reset paging before reloading so coming back to this screen starts again from offset 0;
        // getData(true) replaces the rows instead of adding to them.
        mStartIdx = 0;
        mLastFlag = false;
        getData(true);
        super.onResume();
    }

    /**
     * The adapter is built on mMyFriends' own list. getData only changes that list in place and
     * then calls notifyDataSetChanged.
     */
    private void initData() {
        mMyFriends = new MyAttentionUser();
        mMyFriends.setData(new ArrayList<MyAttentionUser.DataEntity>());
        mFriendsAdapter = new ad(mMyFriends.getData(), mContext, "letter");
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated with no parent; initActionBar installs it as the action bar's custom view.
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout, null);
        mBack = (ImageView) mAbLayout.findViewById(R.id.search_ab_back);
        mSearchEdit = (EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);
        mClearInput.setOnClickListener(this);
        mSearchEdit.setHint("搜索 用户");
        mSearchEdit.addTextChangedListener(new MyTextWatcher());
        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mBack.setOnClickListener(this);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
        mLoadingLayout.setOnClickListener(this);
        mFriendsList = (ListView) findViewById(R.id.letter_choose_friendsList);
        mFitUserList = (ListView) findViewById(R.id.letter_choose_user_list);
        mNotEditLayout = (LinearLayout) findViewById(R.id.letter_choose_notEdit_layout);
        mEditingLayout = (LinearLayout) findViewById(R.id.letter_choose_Editing_layout);
        mFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, LetterDetailActivity.class);
                intent.putExtra("name", mMyFriends.getData().get(position).getName());
                intent.putExtra("userId", mMyFriends.getData().get(position).getId());
                intent.putExtra("userImg", mMyFriends.getData().get(position).getUserthumb());
                startActivity(intent);
            }
        });
        mFitUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose id matches the signed-in user are ignored, so users cannot open a
                // letter to themselves. Only name and userId are passed here, while the friends
                // list also passes userImg.
                if (!mFitUserData.get(position).getId().equals(BaseApp.mUserInfo.getData().getId())) {
                    Intent intent = new Intent(mContext, LetterDetailActivity.class);
                    intent.putExtra("name", mFitUserData.get(position).getCh_name());
                    intent.putExtra("userId", mFitUserData.get(position).getId());

                    startActivity(intent);
                }
            }
        });
        // The footer text shows loading or no_more during paging. It is added before setAdapter,
        // which older ListView versions require.
        View footer = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        footer.setOnClickListener(this);
        mFooterText = (TextView) footer.findViewById(R.id.footer_fm_fnt_list_text);
        mFriendsList.addFooterView(footer);
        mFriendsList.setOnScrollListener(this);
        mFriendsList.setAdapter(mFriendsAdapter);
        initActionBar();
        initSystemBar();
    }
    /**
     * Home and up are turned off so the action bar shows only the custom search layout, and mBack
     * handles going back.
     */
    private void initActionBar() {
        setSupportActionBar(mToolbar);
        mActionBar=getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mAbLayout);
    }

    /**
     * With flag true the current offset is reloaded and the rows are replaced. With flag false the
     * next page is added to the end, and every failure path (the ce check, a bad status or a
     * failed request) moves mStartIdx back by mOnceNum.
     */
    public void getData(final boolean flag) {
        // When this check fails, no request is sent and the failure path runs at once.
        if (!ce.a().a(BaseApp.mContext)) {
            if (!flag) {
                mStartIdx = mStartIdx - mOnceNum;
            }
            loadFail();
            return;
        }
        // The full loading placeholder appears only while no rows are loaded, so paging keeps the
        // current rows on screen. Making it unclickable stops a retry tap during the load.
        if (mMyFriends.getData().size() == 0) {
            mLoadingLayout.setClickable(false);
            mLoadingImg.setVisibility(View.GONE);
            mNothingText.setText(getString(R.string.loading));
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFriendsList.setVisibility(View.GONE);
        }
        // For example, the second page sends c.H followed by startidx=20&num=20.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.H + "startidx=" + mStartIdx + "&num=" + mOnceNum, new d<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                MyAttentionUser myAttentionUser = JSONObject.parseObject(responseInfo.a, MyAttentionUser.class);
                if (myAttentionUser != null && myAttentionUser.getStatus() == 1) {
                    // The old rows are cleared only after a good response, so a failed reload
                    // keeps what was shown.
                    if (flag) {
                        mMyFriends.getData().clear();
                    }
                    // An empty page marks the end: the footer shows no_more and onScroll stops
                    // paging.
                    if (myAttentionUser.getData().size() != 0) {
                        mMyFriends.getData().addAll(myAttentionUser.getData());
                    } else {
                        mFooterText.setText(getString(R.string.no_more));
                        mLastFlag = true;
                    }
                    // An empty reload turns the placeholder, still visible from the start of the
                    // load, into an empty-state message with an image ("you have not followed any
                    // users yet").
                    if (mMyFriends.getData().size() == 0 && flag) {
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        mNothingText.setText("您还没有关注过用户");
                        mLoadingImg.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mFriendsList.setVisibility(View.VISIBLE);
                    }
                    // While the editing layout is showing, the placeholder is hidden whatever came
                    // back, so a late friends response does not cover the search results.
                    if(mEditingLayout.getVisibility()==View.VISIBLE){
                        mLoadingLayout.setVisibility(View.GONE);
                    }else if (mMyFriends.getData().size()== 0){
                        mLoadingLayout.setVisibility(View.VISIBLE);
                    }
                    mFriendsAdapter.notifyDataSetChanged();
                } else {
                    if (!flag) {
                        mStartIdx = mStartIdx - mOnceNum;
                    }
                    loadFail();
                }
                // The success path clears the flag here; loadFail clears it on the other paths.
                mLoading = false;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (!flag) {
                    mStartIdx = mStartIdx - mOnceNum;
                }
                loadFail();
            }
        });
    }
    /**
     * Makes the loading layout clickable so a tap retries through onClick. If rows are already
     * loaded, the list stays visible and only the message is raised.
     */
    final void loadFail() {
        mLoading = false;
        mLoadingLayout.setClickable(true);
        if (mMyFriends.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mFriendsList.setVisibility(View.VISIBLE);
        }
        ca.a().a(getString(R.string.link_error));

    }

    private void noWeb() {
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mNothingText.setText(R.string.no_web_show);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFriendsList.setVisibility(View.GONE);
    }
    /**
     * Builds its request from the trimmed query passed through cb.d after c.G. Each returned
     * user's uid and name becomes an EditSuggestionData.DataEntity, so the results use the same
     * adapter type as the suggestions.
     */
    private void search() {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.G + cb.d(mSearchEdit.getText().toString().trim()), new d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                String result = responseInfo.a.toString();
                try {
                    SearchClickInfo info = JSONObject.parseObject(result, SearchClickInfo.class);
                    if (info.getStatus().equals("1")) {
                        // No users found leaves the earlier suggestion list in place.
                        if(info.getData().getUsers().size()==0){
                            ca.a().a("没有搜索到用户");
                        }else {
                            mFitUserData = new ArrayList<>();
                            for (int i = 0; i < info.getData().getUsers().size(); i++) {
                                EditSuggestionData.DataEntity user = new EditSuggestionData.DataEntity(info.getData().getUsers().get(i).getUid(), info.getData().getUsers().get(i).getName());
                                mFitUserData.add(user);
                            }
                            as sugAdapter = new as(mFitUserData, mContext,2);
                            mFitUserList.setAdapter(sugAdapter);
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
            public void onFailure(HttpException e, String s) {
                loadFail();
            }
        });

        // If httpUtils.a gives back no handler, the failure path runs.
        if (httpHandler == null) {
            loadFail();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only reachable after loadFail makes the layout clickable; it reloads from the
            // current offset.
            case R.id.loading_layout:
                getData(true);
                break;
            case R.id.search_ab_back:
                // RESULT_OK is set both here and in onBackPressed, so either way of leaving
                // returns the same result.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_ab_doSearch:
                // Queries that are empty or only whitespace send nothing.
                if(!TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
                    search();
                }
                break;
            case R.id.search_clear:
                // Clearing the text fires afterTextChanged with empty text, which brings back the
                // friends view.
                mSearchEdit.setText("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * totalItemCount includes the footer. With 20 rows plus the footer it is 21, so when
     * firstVisibleItem 12 plus 9 visible reaches 21, the next page (offset 20) is requested.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {
            return;
        }
        // When everything fits on screen, no paging happens and the footer text is cleared. This
        // also covers an empty list, where the footer alone counts as 1 of 1.
        if (visibleItemCount == totalItemCount) {
            mFooterText.setText("");
            return;
        }
        if (!mLastFlag && firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!mLoading) {
                mLoading = true;
                mStartIdx = mStartIdx + mOnceNum;
                mFooterText.setText(getString(R.string.loading));
                getData(false);
            }
        }
    }
    /**
     * Filters pasted text, switches between the friends layout and the editing layout, and sends a
     * suggestion request after every change.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // During a self-made rewrite, the saved cursor from the user's own edit is kept.
            if (!mResetText) {
                mCursorPos = mSearchEdit.getSelectionEnd();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only insertions are checked. With the cursor at 3 and 4 characters pasted into an
            // empty selection (before 0, count 4), input is s.subSequence(3, 7). The catch handles
            // out-of-range positions.
            if (count > before) {
                try {
                    CharSequence input = s.subSequence(mCursorPos, mCursorPos + count - before);
                    if (!mResetText) {
                        // drop multi-character input that cb.b rejects and move the cursor to the end
                        if (count >= 2 && cb.b(input.toString())) {
                            // The flag goes up before setText, so the watcher calls that setText
                            // causes neither overwrite mCursorPos nor run the check again; it
                            // comes down right after.
                            mResetText = true;
                            Editable newable = mSearchEdit.getText();
                            // Removes the inserted characters from the live text before setting it
                            // back.
                            newable.delete(mCursorPos, mCursorPos + count);
                            mSearchEdit.setText(newable);
                            Editable etable = mSearchEdit.getText();
                            // The cursor moves to the end because the old position may no longer
                            // exist.
                            Selection.setSelection(etable, etable.length());
                            mResetText = false;
                        }
                    } else {
                        // An insertion seen during the rewrite only lowers the flag.
                        mResetText = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text shows the suggestion layout and the clear button. Empty text brings
            // back the friends layout, with the placeholder only when no friends are loaded.
            if (s.length() != 0) {
                mNotEditLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.GONE);
                mEditingLayout.setVisibility(View.VISIBLE);
                mClearInput.setVisibility(View.VISIBLE);
            } else {
                mNotEditLayout.setVisibility(View.VISIBLE);
                mEditingLayout.setVisibility(View.GONE);
                mClearInput.setVisibility(View.GONE);
                if (mMyFriends.getData().size()==0){
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }

            }
            // Every change, including clearing to empty, asks for up to 10 suggestions with
            // type=2. A good response replaces mFitUserData and the adapter, and a failure leaves
            // the earlier suggestions as they were.
            httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.F + cb.d(s.toString()) + "&size=10&type=2", new d() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                    String result = responseInfo.a.toString();
                    try {
                        EditSuggestionData info = JSONObject.parseObject(result, EditSuggestionData.class);
                        if (info.getStatus() == 1) {
                            mFitUserData = new ArrayList<>();
                            for (int i = 0; i < info.getData().size(); i++) {
                                // Adding at index i in increasing order keeps the order of the
                                // response.
                                mFitUserData.add(i,info.getData().get(i));
                            }
                            as sugAdapter = new as(mFitUserData, mContext,2);
                            mFitUserList.setAdapter(sugAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        }
    }
}
