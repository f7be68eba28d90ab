/*
 * Lets the user pick a letter recipient. It lists followed users page by page from the server and
 * switches to a suggestion list while text is typed into the action-bar search field, or to search
 * results when the search button is tapped. Tapping a row in either list opens
 * LetterDetailActivity with that user's name and id. onResume, getData and onScroll share the
 * paging state: onResume restarts at offset 0, and onScroll advances the offset by one page when
 * the list end is reached. loadFail is the common error path; it shows a network placeholder when
 * nothing is listed and otherwise keeps the list.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.content.Context;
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
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.AttentionUserAdapter;
import com.lanrivex.qingyi.adapter.UserSuggestionAdapter;
import com.lanrivex.qingyi.activity.BaseActivity;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.bean.MyAttentionUser;
import com.lanrivex.qingyi.bean.SearchClickInfo;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.watcher.TextChangeWatcher;
import com.lanrivex.qingyi.utils.AppUtils;
import com.lanrivex.qingyi.utils.NetworkUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class LetterChooseUserActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    LinearLayout mLoadingLayout;
    ImageView mLoadingImg;
    TextView mNothingText;
    ListView mFriendsList;

    private LinearLayout mNotEditLayout;
    LinearLayout mEditingLayout;

    AttentionUserAdapter mFriendsAdapter;
    MyAttentionUser mMyFriends;
    /**
     * This is the server offset for the next page. It advances by mOnceNum on each scroll load, so
     * after two scroll loads it is 40.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;

    ListView mFitUserList;
    TextView mFooterText;
    List<EditSuggestionData.DataEntity> mFitUserData;

    /**
     * True while a scroll-triggered page request is pending, which stops onScroll from sending
     * duplicates. It is cleared on success, in loadFail, or when send returns no handler.
     */
    boolean mLoading = false;
    /**
     * Set when a page comes back empty. It stops further scroll paging until onResume resets it.
     */
    boolean mLastFlag = false;

    private View mAbLayout;
    private EditText mSearchEdit;
    private ImageView mBack;
    private ImageView mClearInput;

    private Toolbar mToolbar;
    private InputMethodManager mImm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_choose_user);

        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Assigned before initData, because the adapter is built with mContext.
        mContext = this;

        initData();
        initView();
        setView();
    }

    @Override
    protected void onResume() {
        // Every resume reloads from offset 0 as a refresh. The old entries are cleared only when
        // the response arrives, so the current list stays visible meanwhile.
        mStartIdx = 0;
        mLastFlag = false;
        getData(true);
        super.onResume();
    }

    private void initData() {
        mMyFriends = new MyAttentionUser();
        // getData later mutates this same list in place and calls notifyDataSetChanged, instead of
        // setting a new adapter.
        mMyFriends.setData(new ArrayList<MyAttentionUser.DataEntity>());
        mFriendsAdapter = new AttentionUserAdapter(mMyFriends.getData(), mContext, "letter");
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated with no parent; initActionBar installs it as the action bar's custom view.
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout, null);
        mBack = (ImageView) mAbLayout.findViewById(R.id.search_ab_back);
        mSearchEdit = (EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);

        mFriendsList = (ListView) findViewById(R.id.letter_choose_friendsList);
        mFitUserList = (ListView) findViewById(R.id.letter_choose_user_list);

        mNotEditLayout = (LinearLayout) findViewById(R.id.letter_choose_notEdit_layout);
        mEditingLayout = (LinearLayout) findViewById(R.id.letter_choose_Editing_layout);

        initActionBar();
        initSystemBar();
    }

    private void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbLayout);
        }
    }

    private void setView() {
        mClearInput.setOnClickListener(this);
        mSearchEdit.setHint("搜索 用户");
        // Every text change, including clearing the field, goes through afterTextChanged, which
        // also sends a suggestion request.
        mSearchEdit.addTextChangedListener(new TextChangeWatcher(mSearchEdit, new TextChangeWatcher.TextChangeListener() {
            @Override
            public void afterChanged(String str) {
                afterTextChanged(str);
            }
        }));

        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mBack.setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);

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
                // Rows whose id equals the signed-in user's id are ignored, so a letter to oneself
                // cannot be opened from the suggestions.
                if (!mFitUserData.get(position).getId().equals(BaseApp.mUserInfo.getData().getId())) {
                    Intent intent = new Intent(mContext, LetterDetailActivity.class);
                    intent.putExtra("name", mFitUserData.get(position).getCh_name());
                    intent.putExtra("userId", mFitUserData.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        // The footer text shows the paging status: loading, no more, or empty when all rows fit on
        // screen.
        View footer = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        footer.setOnClickListener(this);
        mFooterText = (TextView) footer.findViewById(R.id.footer_fm_fnt_list_text);
        mFriendsList.addFooterView(footer);
        mFriendsList.setOnScrollListener(this);

        mFriendsList.setAdapter(mFriendsAdapter);
    }


    /**
     * With isRefresh true, the response replaces the list; with false, it appends the next page.
     * The loading placeholder replaces the list only while nothing is displayed yet.
     */
    public void getData(final boolean isRefresh) {

        if (!NetworkUtils.getInstance().isNetworkConnected(BaseApp.mContext)) {
            loadFail();
        } else {
            if (mMyFriends.getData().size() == 0) {
                mLoadingLayout.setClickable(false);
                mLoadingImg.setVisibility(View.GONE);
                mNothingText.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mFriendsList.setVisibility(View.GONE);
            }

            // The paging parameters are appended to the base URL; for example, the second page
            // requests startidx=20&num=20.
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.MY_ATTENTION_USERS + "startidx=" + mStartIdx + "&num=" + mOnceNum, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    MyAttentionUser tempMyFriends = JSONObject.parseObject(responseInfo.result, MyAttentionUser.class);

                    // A null parse result or any status other than 1 is handled as a failure.
                    if (tempMyFriends == null || tempMyFriends.getStatus() != 1) {
                        loadFail();
                    } else {
                        if (isRefresh) {
                            mMyFriends.getData().clear();
                        }

                        // An empty page means the server has no more entries, so paging is stopped
                        // through mLastFlag.
                        if (tempMyFriends.getData().size() != 0) {
                            mMyFriends.getData().addAll(tempMyFriends.getData());
                        } else {
                            mFooterText.setText(getString(R.string.no_more));
                            mLastFlag = true;
                        }

                        // An empty first page shows the "no followed users" placeholder; otherwise
                        // the list is shown.
                        if (mMyFriends.getData().size() == 0 && isRefresh) {
                            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                            mNothingText.setText("您还没有关注过用户");
                            mLoadingImg.setVisibility(View.VISIBLE);
                        } else {
                            mLoadingLayout.setVisibility(View.GONE);
                            mFriendsList.setVisibility(View.VISIBLE);
                        }

                        // While the search layout is visible, the placeholder stays hidden so it
                        // does not cover the suggestions; otherwise it is reshown when the list is
                        // empty.
                        if (mEditingLayout.getVisibility() == View.VISIBLE) {
                            mLoadingLayout.setVisibility(View.GONE);
                        } else if (mMyFriends.getData().size() == 0) {
                            mLoadingLayout.setVisibility(View.VISIBLE);
                        }
                        mFriendsAdapter.notifyDataSetChanged();
                    }

                    mLoading = false;
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    loadFail();
                }
            });

            // A null handler is treated as a request that never started. The flag is cleared so
            // that scrolling can try again.
            if (httpHandler == null) {
                mLoading = false;
            }
        }
    }

    /**
     * Making the placeholder clickable lets a tap retry through onClick, which calls
     * getData(true). When rows already exist, they stay visible and only the toast reports the
     * error.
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

        ToastUtils.getInstance().show(getString(R.string.link_error));
    }

    private void noWeb() {
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mNothingText.setText(R.string.no_web_show);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFriendsList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                getData(true);
                break;
            case R.id.search_ab_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_ab_edit_layout:
                mImm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
                break;
            // Whitespace-only input does not trigger a search.
            case R.id.search_ab_doSearch:
                //点击搜索按钮
                if (!TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
                    search();
                }
                break;
            case R.id.search_clear:
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // the followed-users layout.
                mSearchEdit.setText("");
                break;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no items at all, there is nothing to page or label yet.
        if (totalItemCount == 0) {
            return;
        } else {
            // When every row fits on screen, the footer text is cleared because there is nothing
            // to scroll to.
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else {

                // Loads when the last visible row is the last item; for example, first 15 plus 6
                // visible equals a total of 21. The offset is advanced before the request is sent.
                if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (NetworkUtils.getInstance().isNetworkConnected(mContext)) {
                        mLoading = true;
                        mStartIdx = mStartIdx + mOnceNum;
                        mFooterText.setText(getString(R.string.loading));
                        getData(false);
                    } else {
                        ToastUtils.getInstance().show(getString(R.string.link_error));
                    }
                }
            }
        }
    }

    final void afterTextChanged(String str) {
        // Non-empty text switches to the suggestion layout and shows the clear button. Empty text
        // restores the followed-users layout, and the placeholder if no users are loaded. A
        // request is sent in both cases.
        if (str.length() != 0) {
            mNotEditLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mEditingLayout.setVisibility(View.VISIBLE);
            mClearInput.setVisibility(View.VISIBLE);
        } else {
            mNotEditLayout.setVisibility(View.VISIBLE);
            mEditingLayout.setVisibility(View.GONE);
            mClearInput.setVisibility(View.GONE);
            if (mMyFriends.getData().size() == 0) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }
        // Asks for up to 10 suggestions with type 2. A success replaces mFitUserData and sets a
        // new adapter; a failure leaves the previous suggestions in place.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.USER_SUGGESTION + AppUtils.encode(str) + "&size=10&type=2", new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String responseStr = responseInfo.result.toString();
                try {
                    EditSuggestionData dataResult = JSONObject.parseObject(responseStr, EditSuggestionData.class);
                    if (dataResult.getStatus() == 1) {
                        mFitUserData = new ArrayList<>();
                        for (int i = 0; i < dataResult.getData().size(); i++) {
                            // Filled into a fresh list, so the row click handler reads the same
                            // data the new adapter displays.
                            mFitUserData.add(i, dataResult.getData().get(i));
                        }
                        UserSuggestionAdapter adapter = new UserSuggestionAdapter(mFitUserData, mContext, 2);
                        mFitUserList.setAdapter(adapter);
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

    private void search() {

        // The trimmed search text is URL-encoded into the query.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.SEARCH_USER + AppUtils.encode(mSearchEdit.getText().toString().trim()), new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String responseStr = responseInfo.result.toString();
                try {
                    SearchClickInfo searchRecord = JSONObject.parseObject(responseStr, SearchClickInfo.class);
                    // This endpoint's status is compared as the string "1", unlike the integer
                    // status of the suggestion endpoint.
                    if (searchRecord.getStatus().equals("1")) {
                        if (searchRecord.getData().getUsers().size() == 0) {
                            ToastUtils.getInstance().show("没有搜索到用户");
                        } else {
                            mFitUserData = new ArrayList<>();
                            for (int i = 0; i < searchRecord.getData().getUsers().size(); i++) {
                                // Each found user becomes a suggestion entry built from its uid
                                // and name, so the same adapter and click handler serve both
                                // result kinds.
                                EditSuggestionData.DataEntity temp = new EditSuggestionData.DataEntity(searchRecord.getData().getUsers().get(i).getUid(), searchRecord.getData().getUsers().get(i).getName());
                                mFitUserData.add(temp);
                            }
                            UserSuggestionAdapter adapter = new UserSuggestionAdapter(mFitUserData, mContext, 2);
                            mFitUserList.setAdapter(adapter);
                        }
                    } else {
                        // A non-success status goes through loadFail, which also updates the
                        // followed-users placeholder and shows the connection-error toast.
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

        // As in getData, a null handler is treated as a failed request.
        if (httpHandler == null) {
            loadFail();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK, the same as the action-bar back button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
