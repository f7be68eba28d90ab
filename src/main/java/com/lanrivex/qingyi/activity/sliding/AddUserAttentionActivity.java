/*
 * Lets the user find other users and follow or unfollow them, switching between three panels:
 * recommended users (mNotEditLayout), live suggestions while typing (mEditingLayout) and full
 * search results (mSearchClickLayout). Recommendations load once in getData. Each text change
 * calls onTextChanged, which swaps panels and requests suggestions. The search button runs
 * search(), which refills both mFitUserData and mSearchInfo's user list and then shows the results
 * panel. Follow taps on either adapter go through UserActions.followWithPrompt and flip the local
 * if_fans flag only after success. Every request overwrites the inherited httpCanceler.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.adapter.listener.OnAttentionViewListener;
import com.lanrivex.qingyi.adapter.post.SearchSuggestionAdapter;
import com.lanrivex.qingyi.adapter.user.RecommendUserAdapter;
import com.lanrivex.qingyi.adapter.user.SearchUserAdapter;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.other.SearchClickInfo;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;
import com.lanrivex.qingyi.bean.recommenduser.RecommendUserData;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * onClick serves the views in the custom toolbar; onItemClick serves only the recommended list,
 * while the other two lists get anonymous listeners in initView.
 */
public class AddUserAttentionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Toolbar mToolbar;
    private View mAbLayout;
    private EditText mSearchEdit;
    private ListView mUserList;//推荐
    private ListView mUserSearchList;//搜索的列表，通过搜索后点击搜索图标的得来的结果
    private RecommendUserAdapter mUserAdapter;
    private BaseListView mFitUserList;//输入内容后实时搜索的用户的列表
    /**
     * Backs the suggestion list. It is replaced with a new list by each suggestion response (at
     * most 5 entries) and by search() (at most 20), and the suggestion list's item clicks index
     * into whichever list was set last.
     */
    private List<EditSuggestionData.DataEntity> mFitUserData;
    /**
     * Stays null until the recommend request returns status 1; the recommended list has no adapter
     * before then.
     */
    private RecommendUserData mUserInfo;
    private LinearLayout mNotEditLayout;
    private LinearLayout mSearchClickLayout;
    private ScrollView mEditingLayout;//输入内容后出现的实时搜索结果listView
    private InputMethodManager mImm;
    /**
     * Source of the search-results list. search() clears and refills its user list in place and
     * then only notifies mSearchAdapter.
     */
    private SearchClickInfo mSearchInfo;
    private SearchUserAdapter mSearchAdapter;
    private ImageView mClearInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_attention);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The data entity and an empty user list must exist before initView, because initView
        // builds SearchUserAdapter from getUsers().
        mSearchInfo = new SearchClickInfo();
        mSearchInfo.setData(new SearchClickInfo.DataEntity());
        mSearchInfo.getData().setUsers(new ArrayList<SearchClickInfo.DataEntity.UsersEntity>());
        // Views are bound before getData, because its callback sets an adapter on mUserList.
        initView();
        getData();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated with no parent because initActionBar installs it as the action bar's custom
        // view.
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout, null);
        mSearchEdit = (EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);
        // Every edit, including clearing through search_clear, reaches onTextChanged and so sends
        // a suggestion request.
        mSearchEdit.addTextChangedListener(new AfterTextWatcher(mSearchEdit, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String editable) {
                onTextChanged(editable);
            }
        }));
        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_edit_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_back).setOnClickListener(this);
        mUserList = (ListView) findViewById(R.id.addUser_default_listView);
        mUserSearchList = (ListView) findViewById(R.id.addUser_search_listView);
        mUserList.setOnItemClickListener(this);
        mFitUserList = (BaseListView) findViewById(R.id.addUser_user_list);
        mNotEditLayout = (LinearLayout) findViewById(R.id.addUser_notEdit_layout);
        mSearchClickLayout = (LinearLayout) findViewById(R.id.addUser_searchClick_layout);
        mEditingLayout = (ScrollView) findViewById(R.id.addUser_Editing_layout);
        mSearchEdit.setHint("搜索用户");
        mSearchAdapter = new SearchUserAdapter(mSearchInfo.getData().getUsers(), mContext);
        mSearchAdapter.setAttentionListener(new OnAttentionListener() {
            @Override
            public void setAttention(int position) {
                setPeopleAttention(position);
            }
        });
        mUserSearchList.setAdapter(mSearchAdapter);
        // Positions index mSearchInfo's users, which search() caps at 20.
        mUserSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent toPersonalPageIntent = new Intent(mContext, PersonalActivity.class);
                toPersonalPageIntent.putExtra("userName", mSearchInfo.getData().getUsers().get(i).getName());
                toPersonalPageIntent.putExtra("user_id", mSearchInfo.getData().getUsers().get(i).getUid());
                startActivity(toPersonalPageIntent);
            }
        });
        // Reads mFitUserData at click time, so entries come from the last suggestion response or
        // the last search, whichever arrived later.
        mFitUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent toPersonalPageIntent = new Intent(mContext, PersonalActivity.class);
                toPersonalPageIntent.putExtra("userName",mFitUserData.get(i).getCh_name());
                toPersonalPageIntent.putExtra("user_id",mFitUserData.get(i).getId());
                startActivity(toPersonalPageIntent);
            }
        });
        mClearInput.setOnClickListener(this);
        initActionBar();
    }

    /**
     * Turns off the home and up affordances and shows only the inflated search bar. It must run
     * after mAbLayout is inflated in initView.
     */
    private void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setCustomView(mAbLayout);
        }
    }

    /**
     * Loads recommended users. On status 1 it builds a RecommendUserAdapter over the returned
     * data, with ChangeAttention handling follow taps. Any other status, a parse exception or a
     * failed request ends in the same ToastUtil call.
     */
    private void getData() {
        this.httpCanceler = RequestCanceller.wrap(RequestHelper.get2(ApiUrls.recommendUserUrl, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    RecommendUserData res = JSONObject.parseObject(response, RecommendUserData.class);
                    if (res.getStatus() == 1) {
                        mUserInfo = res;
                        mUserAdapter = new RecommendUserAdapter(mUserInfo.getData(), mContext);
                        mUserAdapter.setAttentionListener(new ChangeAttention());
                        mUserList.setAdapter(mUserAdapter);
                    } else {
                        ToastUtil.a().a(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.a().a(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.a().a(mContext);
            }
        }));

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent toPersonalPageIntent = new Intent(mContext, PersonalActivity.class);
        toPersonalPageIntent.putExtra("userName", mUserInfo.getData().get(i).getName());
        toPersonalPageIntent.putExtra("user_id", mUserInfo.getData().get(i).getUid());
        startActivity(toPersonalPageIntent);
    }

    /**
     * A non-empty string shows the suggestion panel and the clear icon. An empty one shows
     * recommendations and hides the icon. The search-results panel is hidden in both cases. The
     * request is sent for every change, including an empty one.
     */
    private void onTextChanged(String str) {
        if (str.length() != 0) {
            mNotEditLayout.setVisibility(View.GONE);
            mSearchClickLayout.setVisibility(View.GONE);
            mEditingLayout.setVisibility(View.VISIBLE);
            mClearInput.setVisibility(View.VISIBLE);
        } else {
            mNotEditLayout.setVisibility(View.VISIBLE);
            mSearchClickLayout.setVisibility(View.GONE);
            mEditingLayout.setVisibility(View.GONE);
            mClearInput.setVisibility(View.GONE);
        }
        // Assigning httpCanceler here means the field refers only to the latest request.
        this.httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travel-community.example/search/suggestion?keyword=" + StringUtils.urlEncode(str) + "&type=2", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    EditSuggestionData tags = JSONObject.parseObject(response, EditSuggestionData.class);
                    if (tags.getStatus() == 1) {
                        mFitUserData = new ArrayList<>();
                        mFitUserData.addAll(tags.getData());
                        // Keeps the first five suggestions by dropping from the end; with 8
                        // results, indices 7, 6 and 5 are removed.
                        while(mFitUserData.size() > 5){
                            mFitUserData.remove(mFitUserData.size() - 1);
                        }
                        // A new adapter is created per response instead of notifying the old one,
                        // because mFitUserData is a new list each time.
                        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(mFitUserData, mContext,2);
                        mFitUserList.setAdapter(adapter);
                    } else {
                        ToastUtil.a().a(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.a().a(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.a().a(mContext);
            }
        }));
        // Runs when RequestCanceller.wrap returned null for this request.
        if (httpCanceler == null) {
            ToastUtil.a().a(mContext);
        }
    }

    /**
     * Called from SearchUserAdapter with a row position in mSearchInfo's user list. When
     * BaseApp.status is false, no request is made and LoginPrompt is called instead. The current
     * if_fans value is passed so followWithPrompt receives the state being changed.
     */
    private void setPeopleAttention(final int position) {
        if(BaseApp.status) {
            UserActions.followWithPrompt(mSearchInfo.getData().getUsers().get(position).getUid(), mSearchInfo.getData().getUsers().get(position).getIf_fans(), true, mContext, new UserActions.ResultCallback() {
                @Override
                public void onRequest(boolean isSuccess) {
                    if (isSuccess) {
                        // Flips the stored follow flag (true becomes false, false becomes true) so
                        // the row redraws in its new state without reloading.
                        if(mSearchInfo.getData().getUsers().get(position).getIf_fans()) {
                            mSearchInfo.getData().getUsers().get(position).setIf_fans(false);
                        }else {
                            mSearchInfo.getData().getUsers().get(position).setIf_fans(true);
                        }
                        mSearchAdapter.notifyDataSetChanged();
                    }
                }
            });
        }else {
            LoginPrompt.a().a(mContext);
        }
    }

    /**
     * Same follow flow as setPeopleAttention, but it reads and updates mUserInfo's recommended
     * list and notifies mUserAdapter; the TextView argument is not read.
     */
    private class ChangeAttention implements OnAttentionViewListener {
        @Override
        public void setAttention(final int position, TextView view) {
            if(BaseApp.status) {
                UserActions.followWithPrompt(mUserInfo.getData().get(position).getUid(), mUserInfo.getData().get(position).getIf_fans(), true, mContext, new UserActions.ResultCallback() {
                    @Override
                    public void onRequest(boolean isSuccess) {
                        if (isSuccess) {
                            if(mUserInfo.getData().get(position).getIf_fans()) {
                                mUserInfo.getData().get(position).setIf_fans(false);
                            }else {
                                mUserInfo.getData().get(position).setIf_fans(true);
                            }

                            mUserAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }else {
                LoginPrompt.a().a(mContext);
            }
        }
    }


    /**
     * 搜索当前输入内容
     */
    private void search() {
        // The keyword is trimmed before encoding. The status is compared as the string "1" here,
        // whereas the other responses compare an int getter with 1.
        this.httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travel-community.example/search/search_info?keyword=" + StringUtils.urlEncode(mSearchEdit.getText().toString().trim()), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    SearchClickInfo info = JSONObject.parseObject(response, SearchClickInfo.class);
                    if ("1".equals(info.getStatus())) {
                        // An empty user list leaves whichever panels are visible unchanged.
                        if(info.getData().getUsers().size() != 0){
                            mFitUserData = new ArrayList<>();
                            // Copies up to 20 users into mFitUserData as uid/name suggestion
                            // entries; with 25 results, the loop breaks right after the 20th add.
                            for (int i = 0; i < info.getData().getUsers().size(); i++) {
                                EditSuggestionData.DataEntity suggestionData = new EditSuggestionData.DataEntity(info.getData().getUsers().get(i).getUid(), info.getData().getUsers().get(i).getName());
                                mFitUserData.add(suggestionData);
                                if (mFitUserData.size() >= 20) {
                                    break;
                                }
                            }
                            SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(mFitUserData, mContext,2);
                            mFitUserList.setAdapter(adapter);
                            // Clears before refilling so no users from an earlier search remain in
                            // the shared list.
                            mSearchInfo.getData().getUsers().clear();
                            for (int i = 0; i < info.getData().getUsers().size(); i++) {
                                mSearchInfo.getData().getUsers().add(info.getData().getUsers().get(i));
                                if (mSearchInfo.getData().getUsers().size() >= 20) {
                                    break;
                                }
                            }
                            mSearchAdapter.notifyDataSetChanged();
                            // Shows only the results panel; the clear icon keeps the visibility
                            // onTextChanged last gave it.
                            mSearchClickLayout.setVisibility(View.VISIBLE);
                            mNotEditLayout.setVisibility(View.GONE);
                            mEditingLayout.setVisibility(View.GONE);
                        }else {
                            ToastUtil.a().a("没有搜索到用户");
                        }
                    } else {
                        ToastUtil.a().a(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.a().a(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.a().a(mContext);
            }
        }));
        if (httpCanceler == null) {
            ToastUtil.a().a(mContext);
        }
    }

    @Override
    public void onClick(View view) {
        // Back returns RESULT_OK to the caller. Search runs only for non-empty text. Tapping the
        // edit area forces the soft keyboard.
        switch (view.getId()) {
            case R.id.search_ab_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_ab_doSearch:
                if (!TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                    search();
                }
                break;
            case R.id.search_ab_edit_layout:
                mImm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.search_clear:
                // Setting empty text goes through the watcher registered in initView, so
                // onTextChanged swaps back to the recommendations panel.
                mSearchEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Sets the same RESULT_OK as the toolbar back button, so the caller sees one result whichever
     * way the screen is closed.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
