/*
 * Runs the search screen: an action-bar search box, a default panel of one scenic theme,
 * recommended users and saved search history, and an editing panel of live suggestions. onCreate
 * builds lists and adapters first, then views, then listeners and history, then fires the theme
 * and recommended-user requests. Each text change swaps the two panels and requests suggestions,
 * which are split into at most 5 scenic and 5 user rows. Submitting a keyword opens
 * SearchResultActivity and also refills the same two lists with up to 20 rows each. History lives
 * both in mHistoryList and as JSON in SharedPreferences, and each change updates both together
 * with the flow-layout views.
 */
package com.lanrivex.qingyi.activity.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicThemeSquareActivity;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterDetailActivity;
import com.lanrivex.qingyi.adapter.company.ScenicThemeAdapter;
import com.lanrivex.qingyi.adapter.listener.OnAttentionViewListener;
import com.lanrivex.qingyi.adapter.post.SearchSuggestionAdapter;
import com.lanrivex.qingyi.adapter.user.RecommendUserAdapter;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.other.SearchClickInfo;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;
import com.lanrivex.qingyi.bean.recommenduser.RecommendUserData;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ScenicThemeCache;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lanrivex.qingyi.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference key whose value is the history as a JSON string array; an empty string means no
     * history, and setHistory skips it.
     */
    public static final String SEARCH_HISTORY = "searchHistory";
    /**
     * Intent extra key read from this activity's own intent and copied unchanged into the intent
     * for SearchResultActivity.
     */
    public static final String OPEN_FOR_ADD_SCENIC = "openForAddScenic";
    /**
     * Opened in initData; every history read and write goes through it.
     */
    private SharedPreferences storeSp = null;
    private Toolbar mToolbar;
    private View mAbLayout;
    private EditText mSearchEdit;
    private ImageView mClearInput;

    private TextView mScenicThemeTitleTv;
    private RecyclerView mScenicThemeRv;
    private ScenicThemeAdapter mScenicAdapter;
    /**
     * The first theme group returned by ScenicThemeCache; only this group is shown in the default
     * panel.
     */
    private ScenicThemeModel.DataBean.ScenicsBeanX mScenicInfo;


    private BaseListView mUserList;
    private RecommendUserAdapter mUserAdapter;
    /**
     * Assigned only when the recommend-user response has status 1, in the same step that attaches
     * mUserAdapter. The item click and ChangeAttention can therefore only index into it once it is
     * loaded.
     */
    private RecommendUserData mUserInfo;

    private BaseListView mFitScenicList;
    private BaseListView mFitUserList;
    /**
     * The suggestion adapters are built over these exact list objects, so responses clear and
     * refill them in place and then notify; reassigning them would leave the adapters showing
     * stale lists.
     */
    private List<EditSuggestionData.DataEntity> mFitScenicData;
    private List<EditSuggestionData.DataEntity> mFitUserData;
    private SearchSuggestionAdapter mSearchScenicAdapter;
    private SearchSuggestionAdapter mSearchUserAdapter;
    private ScrollView mNotEditLayout; //未输入内容时的布局；
    private ScrollView mEditingLayout; //正在编辑状态下的布局；

    /**
     * Ordered oldest first, while addHistoryItem inserts each view at index 0, so the flow layout
     * shows the newest entry first.
     */
    private List<String> mHistoryList;
    private RelativeLayout mSearchHistoryLayout;
    private FlowLayout mSearchHistoryItem;
    private InputMethodManager mImm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Order matters: setView attaches adapters created in initData and uses views found in
        // initView, and setHistory needs storeSp and the flow layout.
        initData();
        initView();
        setView();
        setHistory();

        // Both requests are started without waiting; their callbacks fill the default panel
        // independently.
        getData();
        getDataUser();

    }

    private void initData() {
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The preferences file is named after LetterDetailActivity, so any code opening that name
        // sees the same history key.
        storeSp = getSharedPreferences(LetterDetailActivity.class.getName(), MODE_PRIVATE);
        mFitScenicData = new ArrayList<>();
        mFitUserData = new ArrayList<>();
        mHistoryList = new ArrayList<>();
        // Both adapters wrap the shared lists declared above; only the last argument differs
        // between them.
        mSearchScenicAdapter = new SearchSuggestionAdapter(mFitScenicData, mContext, 1);
        mSearchUserAdapter = new SearchSuggestionAdapter(mFitUserData, mContext, 2);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Inflated without a parent because initActionBar installs it as the action bar's custom
        // view. For that reason its children are looked up on mAbLayout and not on the activity.
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout, null);
        mSearchEdit = (EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);

        mScenicThemeTitleTv = (TextView)findViewById(R.id.search_default_scenic_title);
        mScenicThemeRv = (RecyclerView) findViewById(R.id.search_default_recyclerView);
        mUserList = (BaseListView)findViewById(R.id.search_default_listView_user);
        mFitScenicList = (BaseListView) findViewById(R.id.search_scenic_list);
        mFitUserList = (BaseListView)findViewById(R.id.search_user_list);
        mNotEditLayout = (ScrollView) findViewById(R.id.search_notEdit_layout);

        mEditingLayout = (ScrollView) findViewById(R.id.search_Editing_layout);
        mSearchHistoryLayout = (RelativeLayout) findViewById(R.id.search_history_layout);
        mSearchHistoryItem = (FlowLayout) findViewById(R.id.search_history_flow);
    }

    private void setView() {
        initActionBar();

        //设置点击事件
        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_edit_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_back).setOnClickListener(this);
        mClearInput.setOnClickListener(this);


        //当输入内容改变时，调用afterTextChanged(s)进行处理

        mSearchEdit.addTextChangedListener(new AfterTextWatcher(mSearchEdit, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String s) {
                afterTextChanged(s);
            }
        }));

        //添加搜索景点时范围缩小
        if (!TextUtils.isEmpty(getIntent().getStringExtra("addScenic"))) {
            mSearchEdit.setHint("搜索 旅行地");
            mFitUserList.setVisibility(View.GONE);
            findViewById(R.id.search_default_user_title).setVisibility(View.GONE);
            findViewById(R.id.search_default_line).setVisibility(View.GONE);
            mUserList.setVisibility(View.GONE);
            findViewById(R.id.search_user).setVisibility(View.GONE);
        }else{
            mSearchEdit.setHint("搜索 旅行地/用户");
        }

        //设置列表点击处理
        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                // position indexes mUserInfo's data directly, which matches the list mUserAdapter
                // was built from.
                intent.putExtra("userName", mUserInfo.getData().get(position).getName());
                intent.putExtra("user_id", mUserInfo.getData().get(position).getUid());
                startActivity(intent);
            }
        });


        mFitScenicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked name is saved as history before navigating; duplicates are ignored
                // by addSearchHistory.
                addSearchHistory(mFitScenicData.get(position).getCh_name());
                Intent intent = new Intent(SearchActivity.this, ScenicActivity.class);
                intent.putExtra("scenicName", mFitScenicData.get(position).getCh_name());
                intent.putExtra("scenic_id", mFitScenicData.get(position).getId());
                startActivity(intent);
            }
        });

        // Suggestion rows hold users in the same entry type as scenics, so getCh_name and getId
        // carry the user name and uid.
        mFitUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addSearchHistory(mFitUserData.get(position).getCh_name());
                Intent intent = new Intent(SearchActivity.this, PersonalActivity.class);
                intent.putExtra("userName", mFitUserData.get(position).getCh_name());
                intent.putExtra("user_id", mFitUserData.get(position).getId());
                startActivity(intent);
            }
        });

        findViewById(R.id.search_history_clear).setOnClickListener(this);

        mFitScenicList.setAdapter(mSearchScenicAdapter);
        mFitUserList.setAdapter(mSearchUserAdapter);

        // A horizontal layout manager is set up front; the adapter arrives later in the theme
        // callback.
        mScenicThemeRv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false)) ;

        //跳转到全部列表界面
        findViewById(R.id.search_default_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,ScenicThemeSquareActivity.class));
            }
        });
    }

    /**
     * 设置action bar
     */
    private void initActionBar() {
        // Setting the toolbar as the support action bar must come before getSupportActionBar, or
        // that call has nothing to return.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);//设置是否显示应用程序图标
            actionBar.setDisplayHomeAsUpEnabled(false);//设置是否有返回箭头
            actionBar.setDisplayShowCustomEnabled(true);//设置是否自定义ActionBar视图

            actionBar.setCustomView(mAbLayout);
        }
    }

    private void setHistory() {
        // An empty default keeps first launches and cleared history on the same path as an absent
        // key.
        String res = storeSp.getString(SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(res)) {
            // Replaces the empty list from initData with the parsed one. Adding views oldest first
            // while each is inserted at index 0 leaves the newest at the top.
            mHistoryList = JSON.parseArray(res, String.class);
            for (int i = 0; i < mHistoryList.size(); i++) {
                addHistoryItem(mHistoryList.get(i));
            }
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    public void getData() {
        //初始化根景点主题
        ScenicThemeCache.fetchTheme(this.httpCanceler, new ScenicThemeCache.ThemeCallback() {
            @Override
            public void getThemeSuccess(ScenicThemeModel model) {
                // The hot-scenic section stays hidden until a theme arrives, so a failed fetch
                // simply leaves it hidden.
                findViewById(R.id.search_hot_scenic_layout).setVisibility(View.VISIBLE);
                mScenicThemeRv.setVisibility(View.VISIBLE);
                // Only element 0 of the returned theme groups is used.
                mScenicInfo = model.getData().getScenics().get(0);
                mScenicAdapter = new ScenicThemeAdapter(mContext,mScenicInfo.getScenics(),2);
                // resetMeasure is static, so anything it holds is shared across instances. It is
                // reset before the new adapter is attached and again in onDestroy.
                ScenicThemeAdapter.resetMeasure();
                mScenicThemeRv.setAdapter(mScenicAdapter);
                mScenicThemeTitleTv.setText(mScenicInfo.getTheme());
            }
        });

    }

    public void getDataUser() {
        //初始化推荐用户
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(ApiUrls.recommendUserUrl, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    RecommendUserData model = JSONObject.parseObject(response, RecommendUserData.class);
                    // A status other than 1, a parse failure and a network failure all end in the
                    // same error toast, and the list stays without an adapter.
                    if (model.getStatus() == 1) {
                        //加载
                        mUserInfo = model;
                        mUserAdapter = new RecommendUserAdapter(mUserInfo.getData(), mContext);
                        mUserAdapter.setAttentionListener(new ChangeAttention());
                        mUserList.setAdapter(mUserAdapter);
                    } else {
                        ToastUtil.getInstance().showError(mContext);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }

            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));
    }


    /**
     * 处理输入改变后的后续事宜
     *
     * @param s 改变后的输入内容
     */
    private void afterTextChanged(String s) {
        // Any non-empty text switches to the editing panel and shows the clear button; empty text
        // reverses both.
        if (s.length() != 0) {
            mNotEditLayout.setVisibility(View.GONE);
            mEditingLayout.setVisibility(View.VISIBLE);
            mClearInput.setVisibility(View.VISIBLE);
        } else {
            mNotEditLayout.setVisibility(View.VISIBLE);
            mEditingLayout.setVisibility(View.GONE);
            mClearInput.setVisibility(View.GONE);
        }

        // Suggestions are requested on every change, even for empty text, and the keyword is
        // URL-encoded before being appended.
        String url = "http://www.tripsite.example/search/suggestion?keyword=" + StringUtils.urlEncode(s)  +"&type=3" ;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    EditSuggestionData data = JSONObject.parseObject(response, EditSuggestionData.class);
                    if (data.getStatus() == 1) {
                        mFitUserData.clear();
                        mFitScenicData.clear();
                        // Entries with an empty English name count as users, the others as
                        // scenics. For example, with 8 entries of which 3 lack it, the result is 3
                        // user rows and 5 scenic rows.
                        for (int index = 0; index < data.getData().size(); index++) {
                            //通过景点英文名字是否存在来确定是不是景点数据;
                            if(TextUtils.isEmpty(data.getData().get(index).getEn_name())){
                                // Later entries beyond the fifth of each kind are dropped, so
                                // arrival order decides which five are shown.
                                if(mFitUserData .size()<5) {//只展示5条
                                    mFitUserData.add(mFitUserData.size(), data.getData().get(index));
                                }
                            }else {
                                if(mFitScenicData.size()<5){
                                    mFitScenicData.add(mFitScenicData.size(), data.getData().get(index));
                                }
                            }
                        }

                        mSearchScenicAdapter.notifyDataSetChanged();
                        mSearchUserAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.getInstance().showError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));
        // A null from wrap means no request was started; the user gets the same toast as a failed
        // response.
        if (httpCanceler == null) {
            ToastUtil.getInstance().showError(mContext);
        }
    }


    /**
     * 搜索
     *
     * @param s 关键字
     */
    private void search(String s) {

        // Full search asks for 10 results per kind from the server; the loops below still stop at
        // 20 each.
        String url = "http://www.tripsite.example/search/search_info?keyword="+ StringUtils.urlEncode(s)+"&num=10";
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    SearchClickInfo data = JSONObject.parseObject(response, SearchClickInfo.class);

                    // Here status is compared as the string "1", while the suggestion and
                    // recommend-user responses compare an int.
                    if ("1".equals(data.getStatus())) {
                        mFitScenicData.clear();
                        mFitUserData.clear();
                        //取出景点数据
                        for(int i=0;i<data.getData().getScenics().size();i++){
                            // Scenic and user hits are converted into suggestion entries (uid,
                            // name) so the same lists and adapters can show them.
                            EditSuggestionData.DataEntity dataEntity=new EditSuggestionData.DataEntity(data.getData().getScenics().get(i).getUid(),data.getData().getScenics().get(i).getName());
                            mFitScenicData.add(dataEntity);
                            // The check runs after adding, so each list stops at exactly 20
                            // entries.
                            if(mFitScenicData.size()>=20){
                                break;
                            }
                        }
                        //取出用户数据
                        for(int i=0;i<data.getData().getUsers().size();i++){
                            EditSuggestionData.DataEntity dataEntity=new EditSuggestionData.DataEntity(data.getData().getUsers().get(i).getUid(),data.getData().getUsers().get(i).getName());
                            mFitUserData.add(dataEntity);
                            if(mFitUserData.size()>=20){
                                break;
                            }
                        }
                        mSearchScenicAdapter.notifyDataSetChanged();
                        mSearchUserAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.getInstance().showError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));
        if (httpCanceler == null) {
            ToastUtil.getInstance().showError(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ab_back:
                // The back control and onBackPressed both return RESULT_OK, so the caller sees the
                // same result either way.
                this.setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_ab_doSearch:
                // The text is trimmed, so whitespace-only input does nothing.
                String keyWord = mSearchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyWord)) {
                    // The keyword is recorded before the result screen opens, so it is saved even
                    // if the search fails.
                    addSearchHistory(keyWord);
                    bigSearch(keyWord);
                }
                break;
            case R.id.search_ab_edit_layout:
                // Tapping anywhere on the edit area raises the keyboard for the text field.
                mImm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.search_clear:
                // Clearing goes through the text watcher, which swaps back to the default panel
                // and hides this button.
                mSearchEdit.setText("");
                break;
            case R.id.search_history_clear:
                clearSearchHistory();
                break;
        }
    }

    private void bigSearch(String key) {
        // Opens the result screen first, then refills this screen's suggestion lists with search
        // results for when the user returns.
        Intent intent=new Intent(mContext,SearchResultActivity.class);
        intent.putExtra("keyWord",key);
        intent.putExtra(OPEN_FOR_ADD_SCENIC,getIntent().getStringExtra(OPEN_FOR_ADD_SCENIC));
        startActivity(intent);
        search(key);
    }

    /**
     * 添加搜索历史
     *
     * @param str 历史内容
     */
    private void addSearchHistory(String str) {
        // An existing entry makes this a no-op, so it is neither duplicated nor moved to the
        // newest position.
        for (int i = 0; i < mHistoryList.size(); i++) {
            if (TextUtils.equals(mHistoryList.get(i), str)) {
                return;
            }
        }
        // The cap is 10. For example, with 10 entries the oldest leaves index 0 of the list and
        // view 9, the bottom of the newest-first layout, before the new one is added.
        if (mHistoryList.size() == 10) {
            mHistoryList.remove(0);
            mSearchHistoryItem.removeViewAt(9);
        }
        mHistoryList.add(str);
        // The whole list is rewritten as JSON on every add; apply writes asynchronously.
        storeSp.edit().putString(SEARCH_HISTORY, JSONArray.toJSONString(mHistoryList)).apply();
        addHistoryItem(str);
        mSearchHistoryLayout.setVisibility(View.VISIBLE);
    }

    private void addHistoryItem(final String name) {
        // Inflated without a parent and added to the flow layout below; the click listener
        // captures this view and name.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
        TextView tv = (TextView) view.findViewById(R.id.search_history_tv);
        tv.setText(name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a history entry removes its view and list entry, then re-adds it. This
                // moves it to the newest position, because addSearchHistory would otherwise ignore
                // it as a duplicate.
                mSearchHistoryItem.removeView(view);
                for (int i = 0; i < mHistoryList.size(); i++) {
                    if (TextUtils.equals(mHistoryList.get(i), name)) {
                        mHistoryList.remove(i);
                        break;
                    }
                }
                addSearchHistory(name);
                bigSearch(name);
            }
        });
        // Index 0 puts every new entry first in the layout.
        mSearchHistoryItem.addView(view, 0);
    }

    private void clearSearchHistory() {
        // Views, the in-memory list and the stored value are cleared together so they stay in
        // step.
        mSearchHistoryItem.removeAllViews();
        mHistoryList.clear();
        mSearchHistoryLayout.setVisibility(View.GONE);
        // Stores an empty string instead of removing the key, which setHistory treats as no
        // history.
        storeSp.edit().putString(SEARCH_HISTORY, "").apply();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // reach the caller.
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears ScenicThemeAdapter's static state after this screen is gone, matching the reset
        // in getData.
        ScenicThemeAdapter.resetMeasure();
    }

    /*关注用户*/
    private class ChangeAttention implements OnAttentionViewListener {

        @Override
        public void setAttention(final int position, TextView view) {
            // Without a logged-in state only the login prompt is shown and no follow request is
            // made.
            if (BaseApp.status) {
                UserActions.followWithPrompt(mUserInfo.getData().get(position).getUid(), mUserInfo.getData().get(position).getIf_fans(), true, mContext,
                        new UserActions.ResultCallback() {
                            @Override
                            public void onRequest(boolean success) {
                                // On success the local follow flag is flipped rather than
                                // reloaded. For example, if_fans true becomes false, and the
                                // adapter redraws that row.
                                if (success) {
                                    if (mUserInfo.getData().get(position).getIf_fans()) {
                                        mUserInfo.getData().get(position).setIf_fans(false);
                                    } else {
                                        mUserInfo.getData().get(position).setIf_fans(true);
                                    }
                                    mUserAdapter.notifyDataSetChanged();
                                }

                            }
                        });
            } else {
                LoginPrompt.getInstance().showLoginPrompt(mContext);
            }
        }
    }

}
