/*
 * Runs a search screen: a custom action-bar field drives live suggestions, a submit button opens a
 * result screen, and an empty field shows recommended places, recommended users and a saved search
 * history. onCreate builds lists and adapters, binds views, wires listeners, restores history from
 * shared preferences and then fires two recommendation requests. Each text change swaps the
 * empty-state scroll view for the suggestion scroll view and requests suggestions that refill two
 * shared lists in place, which the same two adapters redraw. History lives both in mHistoryList,
 * oldest first, and as views in a flow layout, newest first, and every add or remove updates both.
 */
package com.lanrivex.qingyi.activity.mainPage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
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
import com.lanrivex.qingyi.adapter.callback.AttentionCallback;
import com.lanrivex.qingyi.adapter.search.SearchSuggestionAdapter;
import com.lanrivex.qingyi.adapter.scenic.RecommendScenicAdapter;
import com.lanrivex.qingyi.adapter.user.RecommendUserAdapter;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.ScenicActivity;
import com.lanrivex.qingyi.activity.letter.LetterDetailActivity;
import com.lanrivex.qingyi.loader.UserInfoLoader;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.bean.SearchClickInfo;
import com.lanrivex.qingyi.bean.SearchScenicInfo;
import com.lanrivex.qingyi.bean.recommenduser.RecommendUserData;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.watcher.EditTextWatcher;
import com.lanrivex.qingyi.utils.ToastHelper;
import com.lanrivex.qingyi.utils.UrlEncoder;
import com.lanrivex.qingyi.utils.LoginHelper;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lanrivex.qingyi.widget.FlowLayout;
import com.lanrivex.qingyi.quarantine.http.request.RequestFactory;
import com.lanrivex.qingyi.quarantine.http.HttpClient;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

    private Toolbar mToolbar;
    private EditText mSearchEdit;
    /**
     * Custom action-bar view holding the search field and the clear, submit, back and edit-area
     * controls; its children are looked up on it rather than on the activity because initActionBar
     * places it in the toolbar, not in the content view.
     */
    private View mAbLayout;
    //推荐景点显示
    private BaseGridView mScenicList;
    private RecommendScenicAdapter mScenicAdapter;

    /**
     * Preferences file named after LetterDetailActivity's class name; this class reads and writes
     * only the SEARCH_HISTORY key in it.
     */
    private SharedPreferences sp = null;

    //正在输入  模糊搜索结果显示
    private BaseListView mFitScenicList, mFitUserList;

    private BaseListView mUserList;
    private RecommendUserData mUserInfo;
    private RecommendUserAdapter mUserAdapter;
    //景点数据
    private SearchScenicInfo mScenicInfo;

    /**
     * afterTextChanged keeps exactly one of these two scroll views visible: this one for empty
     * text, mEditingLayout for any typed text.
     */
    private ScrollView mNotEditLayout;
    private ScrollView mEditingLayout;
    private ImageView mClearInput;

    /**
     * Search terms oldest first, at most 10 and without duplicates; mSearchHistoryItem holds one
     * view per term in the reverse order.
     */
    private List<String> mHistoryList;
    /**
     * Backing lists of the two suggestion adapters; they are cleared and refilled in place and
     * never reassigned, so notifyDataSetChanged on the adapters is enough to show new results.
     */
    private List<EditSuggestionData.DataEntity> mFitScenicData,mFitUserData;
    private SearchSuggestionAdapter mSearchScenicAdapter,mSearchUserAdapter;
    private FlowLayout mSearchHistoryItem;
    private RelativeLayout mSearchHistoryLayout;

    /**
     * Preferences key under which the history list is stored as a JSON array of strings, or as an
     * empty string after clearing.
     */
    public static final String SEARCH_HISTORY = "searchHistory";
    /**
     * Extra name copied unchanged from this screen's intent into the intent that opens
     * SearchResultActivity.
     */
    public static final String OPEN_FOR_ADD_SCENIC = "openForAddScenic";
    private InputMethodManager mImm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Order matters: initData creates the adapters and lists that setView attaches, initView
        // must find the views before setView wires them, and setHistory needs both sp and the
        // history views.
        initData();
        initView();
        setView();
        setHistory();
        getData();
        getDataUser();
    }

    /**
     * Both suggestion adapters wrap the lists created just above, with 1 for the scenic list and 2
     * for the user list as their third argument.
     */
    private void initData(){
        mImm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        sp = getSharedPreferences(LetterDetailActivity.class.getName(), MODE_PRIVATE);
        mFitScenicData = new ArrayList<>() ;
        mFitUserData = new ArrayList<>() ;
        mHistoryList = new ArrayList<>();
        mSearchScenicAdapter = new SearchSuggestionAdapter(mFitScenicData,mContext,1);
        mSearchUserAdapter =new SearchSuggestionAdapter(mFitUserData,mContext,2);
    }

    private void initView(){
        mToolbar = ((Toolbar) findViewById(R.id.toolbar));
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout,null);
        mSearchEdit = (EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);
        mScenicList = (BaseGridView) findViewById(R.id.search_default_gridView);
        mUserList = (BaseListView) findViewById(R.id.search_default_listView_user);
        mFitScenicList = (BaseListView) findViewById(R.id.search_scenic_list);
        mFitUserList = (BaseListView) findViewById(R.id.search_user_list);
        mNotEditLayout = ((ScrollView) findViewById(R.id.search_notEdit_layout));
        mEditingLayout = ((ScrollView) findViewById(R.id.search_Editing_layout));
        mSearchHistoryLayout = ((RelativeLayout) findViewById(R.id.search_history_layout));
        mSearchHistoryItem = ((FlowLayout) findViewById(R.id.search_history_flow));
    }

    private void setView() {
        initActionBar();
        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_edit_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_back).setOnClickListener(this);
        mClearInput.setOnClickListener(this);
        // Every text change, including clearing the field, goes through afterTextChanged and so
        // starts a suggestion request.
        mSearchEdit.addTextChangedListener(new EditTextWatcher(mSearchEdit, new EditTextWatcher.AfterChangedListener() {
            @Override
            public void afterChanged(String s) {
                afterTextChanged(s);
            }
        }));
        // A non-empty "addScenic" extra limits the screen to places: the hint changes and the user
        // title, divider, recommended-user list and user suggestion views are hidden.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("addScenic"))){
            mSearchEdit.setHint("搜索 旅行地");
            mFitUserList.setVisibility(View.GONE);
            findViewById(R.id.search_default_user_title).setVisibility(View.GONE);
            findViewById(R.id.search_default_line).setVisibility(View.GONE);
            mUserList.setVisibility(View.GONE);
            findViewById(R.id.search_user).setVisibility(View.GONE);
        }else {
            mSearchEdit.setHint("搜索 旅行地/用户");
        }
        // The grid gets an adapter only after getData stores mScenicInfo, so a click position
        // indexes the same trimmed list of at most four places.
        mScenicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(SearchActivity.this,ScenicActivity.class);
                intent.putExtra("scenicName",mScenicInfo.getData().get(position).getName());
                intent.putExtra("scenic_id",mScenicInfo.getData().get(position).getUid());
                SearchActivity.this.startActivity(intent);
            }
        });
        // Positions index mUserInfo, which getDataUser sets before attaching the adapter that
        // produces these rows.
        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext,PersonalActivity.class);
                intent.putExtra("userName",mUserInfo.getData().get(position).getName());
                intent.putExtra("user_id",mUserInfo.getData().get(position).getUid());
                SearchActivity.this.startActivity(intent);
            }
        });
        // A chosen suggestion is saved to history by its name before its detail screen opens; the
        // same ids come either from suggestions or from search(), which builds entries from uid
        // and name.
        mFitScenicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addSearchHistory(mFitScenicData.get(position).getCh_name());
                Intent intent = new Intent(SearchActivity.this,ScenicActivity.class);
                intent.putExtra("scenicName",mFitScenicData.get(position).getCh_name());
                intent.putExtra("scenic_id", mFitScenicData.get(position).getId());
                SearchActivity.this.startActivity(intent);
            }
        });
        mFitUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addSearchHistory(mFitUserData.get(position).getCh_name());
                Intent intent = new Intent(SearchActivity.this,PersonalActivity.class);
                intent.putExtra("userName",mFitUserData.get(position).getCh_name());
                intent.putExtra("user_id", mFitUserData.get(position).getId());
                SearchActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.search_history_clear).setOnClickListener(this);
        mFitScenicList.setAdapter(mSearchScenicAdapter);
        mFitUserList.setAdapter(mSearchUserAdapter);

    }

    /**
     * Hides the home icon and up arrow and shows mAbLayout as the toolbar's custom view; does
     * nothing beyond setSupportActionBar if no action bar is returned.
     */
    private void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbLayout);
        }
    }

    /**
     * Replaces mHistoryList with the parsed stored array; since addHistoryItem inserts at index 0,
     * the last stored term ends up first on screen. With nothing stored the history section keeps
     * its layout visibility.
     */
    private void setHistory(){
        String str = sp.getString(SEARCH_HISTORY,"");
        if (!TextUtils.isEmpty(str)){
            mHistoryList = JSON.parseArray(str,String.class);
            for (int i = 0; i < mHistoryList.size(); i++) {
                addHistoryItem(mHistoryList.get(i));
            }
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads recommended places; on status 1 keeps only the first four and attaches a new grid
     * adapter, otherwise, on a parse error or on failure, shows the toast helper's message.
     */
    public void getData() {
        // Each request stores its handle in the inherited httpCanceler field, so a later request
        // replaces the reference held for an earlier one.
        httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.RECOMMEND_SCENIC, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    SearchScenicInfo scenicInfo = JSONObject.parseObject(s, SearchScenicInfo.class);
                    if (scenicInfo.getStatus() == 1) {
                        // Removes from the end until four remain, e.g. seven items lose indices 6,
                        // 5 and 4; lists of four or fewer are untouched.
                        while (scenicInfo.getData().size()>4){
                            scenicInfo.getData().remove(scenicInfo.getData().size()-1);
                        }
                        mScenicInfo = scenicInfo;
                        mScenicAdapter = new RecommendScenicAdapter(mScenicInfo.getData(), SearchActivity.this);
                        mScenicList.setAdapter(mScenicAdapter);
                    }else {
                        ToastHelper.getInstance().show(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().show(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().show(mContext);
            }
        }));
    }
    /**
     * Loads recommended users; on status 1 the data is kept in mUserInfo so list clicks and follow
     * toggles can index it by position.
     */
    public void getDataUser() {
        httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.RECOMMEND_USER, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    RecommendUserData userData = JSONObject.parseObject(s, RecommendUserData.class);
                    if (userData.getStatus() == 1) {
                        mUserInfo=userData;
                        mUserAdapter = new RecommendUserAdapter(mUserInfo.getData(), mContext);
                        // Follow buttons in each row call back into ChangeAttention with the row
                        // position.
                        mUserAdapter.setAttentionCallback(new ChangeAttention());
                        mUserList.setAdapter(mUserAdapter);
                    }else {
                        ToastHelper.getInstance().show(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().show(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().show(mContext);
            }
        }));
    }

    /**
     * Switches the visible scroll view by text length, then requests up to ten-per-type
     * suggestions for the URL-encoded text; an empty string is also sent.
     */
    private void afterTextChanged(String s) {
        if (s.length() != 0 ) {
            mNotEditLayout.setVisibility(View.GONE);
            mEditingLayout.setVisibility(View.VISIBLE);
            mClearInput.setVisibility(View.VISIBLE);
        }else {
            mNotEditLayout.setVisibility(View.VISIBLE);
            mEditingLayout.setVisibility(View.GONE);
            mClearInput.setVisibility(View.GONE);
        }
        httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.EDIT_SUGGESTION + UrlEncoder.encode(s) +"&type=3", new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    EditSuggestionData editSuggestionData = JSONObject.parseObject(s,EditSuggestionData.class);
                    if (editSuggestionData.getStatus() == 1){
                        mFitUserData.clear();
                        mFitScenicData.clear();
                        for (int i = 0; i < editSuggestionData.getData().size(); i++) {
                            // An entry with an empty en_name goes to the user list, any other to
                            // the scenic list; e.g. data [place A, user B, place C] gives scenic
                            // [A, C] and user [B].
                            if (TextUtils.isEmpty(editSuggestionData.getData().get(i).getEn_name())){
                                // Each list keeps its first five matches; further entries of that
                                // type are skipped while the loop still scans the rest. Adding at
                                // index size appends.
                                if (mFitUserData.size()<5)
                                mFitUserData.add(mFitUserData.size(),editSuggestionData.getData().get(i));
                            }else {
                                if (mFitScenicData.size()<5)
                                    mFitScenicData.add(mFitScenicData.size(),editSuggestionData.getData().get(i));
                            }
                        }

                        // Both lists were cleared above, so a status-1 reply with no data empties
                        // both suggestion lists.
                        mSearchScenicAdapter.notifyDataSetChanged();
                        mSearchUserAdapter.notifyDataSetChanged();
                    }else {
                        ToastHelper.getInstance().show(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().show(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().show(mContext);
            }
        }));
        // A null handle from execute gets the same toast as a failed request.
        if (httpCanceler == null)
            ToastHelper.getInstance().show(mContext);
    }
    /**
     * Fills the suggestion lists with full search results for the key, up to 20 places and 20
     * users, replacing any suggestions shown.
     */
    private void search(String s) {
        httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.EDIT_SEARCH + UrlEncoder.encode(s) +"&num=10", new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    SearchClickInfo info = JSONObject.parseObject(s,SearchClickInfo.class);
                    // Unlike the other replies, this status is compared as the string "1".
                    if ("1".equals(info.getStatus())){
                        mFitScenicData.clear();
                        mFitUserData.clear();
                        for (int i = 0; i < info.getData().getScenics().size(); i++) {
                            EditSuggestionData.DataEntity dataEntity = new EditSuggestionData.DataEntity
                                    (info.getData().getScenics().get(i).getUid(),info.getData().getScenics().get(i).getName());
                            mFitScenicData.add(dataEntity);
                            // The check runs after each add, so a list stops at exactly 20
                            // entries; e.g. 35 places yield the first 20.
                            if (mFitScenicData.size()>=20){
                                break;
                            }
                        }
                        for (int i = 0; i < info.getData().getUsers().size(); i++) {
                            EditSuggestionData.DataEntity dataEntity = new EditSuggestionData.DataEntity
                                    (info.getData().getUsers().get(i).getUid(),info.getData().getUsers().get(i).getName());
                            mFitUserData.add(dataEntity);
                            if (mFitUserData.size()>=20){
                                break;
                            }
                        }
                        mSearchScenicAdapter.notifyDataSetChanged();
                        mSearchUserAdapter.notifyDataSetChanged();

                    }else {
                        ToastHelper.getInstance().show(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().show(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().show(mContext);
            }
        }));
        if (httpCanceler == null)
            ToastHelper.getInstance().show(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_ab_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_history_clear:
                clearSearchHistory();
                break;
            // Blank or whitespace-only text does nothing; otherwise the trimmed text is saved to
            // history before the result screen opens.
            case R.id.search_ab_doSearch:
                String text = mSearchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)){
                    addSearchHistory(text);
                    bigSearch(text);
                }
                break;
            case R.id.search_ab_edit_layout:
                // Tapping the field area forces the soft keyboard open for the search field.
                mImm.showSoftInput(mSearchEdit,InputMethodManager.SHOW_FORCED);
                break;
            case R.id.search_clear:
                // Clearing the text triggers the watcher, which restores the empty-state layout
                // and hides this clear button.
                mSearchEdit.setText("");
                break;
        }
    }

    /**
     * Opens the result screen with the key and the add-scenic extra, then also runs search() so
     * the suggestion lists here show the same key's results on return.
     */
    private void bigSearch(String key){
        Intent intent = new Intent(mContext,SearchResultActivity.class);
        intent.putExtra("keyWord",key);
        intent.putExtra(OPEN_FOR_ADD_SCENIC,getIntent().getStringExtra(OPEN_FOR_ADD_SCENIC));
        startActivity(intent);
        search(key);
    }

    /**
     * Does nothing when the value is already stored, so repeated searches do not reorder or
     * duplicate history.
     */
    private void addSearchHistory(String value){
        for (int i = 0; i < mHistoryList.size(); i++) {
            if (TextUtils.equals(mHistoryList.get(i),value)){
                return;
            }
        }
        // At ten entries the oldest term is dropped from the front of the list and its view from
        // index 9, the end of the flow layout, since views are inserted at index 0; e.g. terms
        // t1..t10 lose t1 before t11 is added.
        if (mHistoryList.size() == 10){
            mHistoryList.remove(0);
            mSearchHistoryItem.removeViewAt(9);
        }
        mHistoryList.add(value);
        // The whole list is rewritten as JSON on every add, so preferences always match
        // mHistoryList.
        sp.edit().putString(SEARCH_HISTORY, JSONArray.toJSONString(mHistoryList)).apply();
        addHistoryItem(value);
        mSearchHistoryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates one tappable chip for a history term and inserts it at the front so the newest term
     * shows first.
     */
    private void addHistoryItem(final String value){
        final View view = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
        ((TextView)view.findViewById(R.id.search_history_tv)).setText(value);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chip and its list entry are removed first so addSearchHistory does not see a
                // duplicate and re-adds the term as newest, moving it to the front.
                mSearchHistoryItem.removeView(view);
                for (int i = 0; i < mHistoryList.size(); i++) {
                    if (TextUtils.equals(mHistoryList.get(i),value)){
                        mHistoryList.remove(i);
                        break;
                    }
                }
                addSearchHistory(value);
                bigSearch(value);
            }
        });
        mSearchHistoryItem.addView(view,0);
    }

    /**
     * Empties the views, the list and the stored value together and hides the history section
     * until a new term is added.
     */
    private void clearSearchHistory(){
        mSearchHistoryItem.removeAllViews();
        mHistoryList.clear();
        mSearchHistoryLayout.setVisibility(View.GONE);
        sp.edit().putString(SEARCH_HISTORY,"").apply();
    }

    /**
     * Sets RESULT_OK before leaving, the same result the action-bar back button returns.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Handles follow taps from recommended-user rows by position in mUserInfo's data.
     */
    private class ChangeAttention implements AttentionCallback {

        @Override
        public void setAttention(final int position, TextView attention) {
            // When BaseApp.status is false, no request is made and the login flow starts instead.
            if (BaseApp.status) {
                UserInfoLoader.requestAttention(mUserInfo.getData().get(position).getUid(),
                        mUserInfo.getData().get(position).getIf_fans(), true, mContext, new UserInfoLoader.AttentionResultListener() {
                             @Override
                            public void onRequest(boolean Status) {
                                // On a successful request the local if_fans flag is flipped and
                                // the list redrawn; on failure the row keeps its old state.
                                if (Status) {
                                    if (mUserInfo.getData().get(position).getIf_fans()) {
                                        mUserInfo.getData().get(position).setIf_fans(false);
                                    } else {
                                        mUserInfo.getData().get(position).setIf_fans(true);
                                    }
                                    mUserAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            }else {
                LoginHelper.getInstance().login(mContext);
            }
        }
    }

}
