/*
 * Screen for finding users to follow. On creation it fetches a recommended-user list, and each
 * edit in the action-bar search box requests suggestions; pressing the search button runs a full
 * search. Three layouts take turns being visible: the not-editing layout while the box is empty,
 * the editing layout with suggestions while typing, and the search-click layout after a search
 * returns users. Recommended users and search results each have their own data and adapter. A
 * follow or unfollow POST flips the chosen user's if_fans flag in that data, refreshes that
 * adapter and posts "refreshAttentionNum" on EventBus.
 */
package com.lanrivex.qingyi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.support.v7.app.j;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.a_2;
import com.lanrivex.qingyi.a.ao;
import com.lanrivex.qingyi.a.as;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.bean.SearchClickInfo;
import com.lanrivex.qingyi.bean.recommenduser.RecommendUserData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.ah;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.bo;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.s;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.a.d;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class AddUserAttentionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText mSearchEdit;
    private ActionBar mActionBar;
    private ImageView mBack;
    private ImageView mClearInput;
    private ListView mUserSearchList;

    /**
     * Selection end recorded just before each text change; onTextChanged treats it as the start of
     * the newly inserted characters.
     */
    private int mCursorPos;
    /**
     * True while the watcher rewrites the text itself, so the nested watcher callbacks triggered
     * by that rewrite do not strip or record again.
     */
    private boolean mResetText;
    LinearLayout mNotEditLayout;
    LinearLayout mSearchClickLayout;
    ScrollView mEditingLayout;
    private Toolbar mToolbar;
    private InputMethodManager mImm;

    RecommendUserData mUserInfo;        //推荐的用户数据
    ListView mUserList;
    a_2 mUserAdapter;       //推荐的用户

    /**
     * Both lists are replaced wholesale by search() and by each suggestion response. mFitUserData
     * also backs the item clicks on mFitUserList, so its indexes must match the adapter built from
     * it.
     */
    List<EditSuggestionData.DataEntity> mFitScenicData;     //匹配的景点数据
    List<EditSuggestionData.DataEntity> mFitUserData;       //匹配的用户数据
    BaseListView mFitUserList;      //匹配的用户

    ao mSearchAdapter;      //搜索到的用户
    /**
     * Its users list is the same list object handed to mSearchAdapter. search() clears and refills
     * it in place, so the adapter stays bound to current results.
     */
    SearchClickInfo mSearchInfo;        //搜索到的信息
    private View mAbLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_attention);
        mImm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The empty users list must exist before initView, because the search adapter is
        // constructed around it.
        mSearchInfo = new SearchClickInfo();
        mSearchInfo.setData(new SearchClickInfo.DataEntity());
        mSearchInfo.getData().setUsers(new ArrayList<SearchClickInfo.DataEntity.UsersEntity>());

        initView();
        // Runs after initView because its success callback sets an adapter on mUserList.
        getData();
    }

    /**
     * 初始化view
     */
    private void initView(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated with no parent; initActionBar later installs it as the toolbar's custom view.
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout,null);
        mBack = (ImageView)mAbLayout.findViewById(R.id.search_ab_back);
        mSearchEdit = (EditText)mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);
        mSearchEdit.addTextChangedListener(new MyTextWatcher());
        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_edit_layout).setOnClickListener(this);
        mUserList = (ListView)findViewById(R.id.addUser_default_listView);
        mUserSearchList = (ListView)findViewById(R.id.addUser_search_listView);
        mUserList.setOnItemClickListener(this);
        mFitUserList = (BaseListView) findViewById(R.id.addUser_user_list);
        mNotEditLayout = (LinearLayout) findViewById(R.id.addUser_notEdit_layout);
        mSearchClickLayout = (LinearLayout) findViewById(R.id.addUser_searchClick_layout);
        mEditingLayout = (ScrollView) findViewById(R.id.addUser_Editing_layout);
        mSearchEdit.setHint("搜索用户");
        mSearchAdapter = new ao(mSearchInfo.getData().getUsers(),mContext);
        // Follow taps on search-result rows go through setPeopleAttention, which asks for
        // confirmation before an unfollow.
        mSearchAdapter.a(new ao.a_2() {
            @Override
            public void setAttention(int position) {
                setPeopleAttention(position);
            }
        });
        mUserSearchList.setAdapter(mSearchAdapter);
        mUserSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                // The position indexes mSearchInfo's users directly, valid because mSearchAdapter
                // wraps that same list.
                intent.putExtra("userName", mSearchInfo.getData().getUsers().get(position).getName());
                intent.putExtra("user_id", mSearchInfo.getData().getUsers().get(position).getUid());
                startActivity(intent);
            }
        });
        mFitUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                // mFitUserData holds the entries behind the current adapter, whichever of search()
                // or the suggestion request built it last.
                intent.putExtra("userName",mFitUserData.get(position).getCh_name());
                intent.putExtra("user_id",mFitUserData.get(position).getId());
                startActivity(intent);
            }
        });
        mClearInput.setOnClickListener(this);
        mBack.setOnClickListener(this);
        initActionBar();
        initSystemBar();
    }
    /**
     * 设置actionbar
     */
    private void initActionBar(){
        // setSupportActionBar must come first, or getSupportActionBar has no toolbar to return.
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        // Home and up are hidden so only the custom search layout fills the bar.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mAbLayout);
    }

    /**
     * 获取数据
     */
    public void getData(){
        // GET to c.c, parsed with fastjson into RecommendUserData; the list adapter is installed
        // only when status is 1.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.c, new d(){
            @Override
            public void onSuccess(com.lidroid.xutils.http.d objectResponseInfo) {
                String result = objectResponseInfo.a.toString();
                // An empty body produces neither an adapter nor an error message.
                // bo.a().b(mContext) runs after every success or failure.
                if(!TextUtils.isEmpty(result)){
                    RecommendUserData json = JSONObject.parseObject(result,RecommendUserData.class);
                    if(json.getStatus() == 1){
                        mUserInfo = json;
                        mUserAdapter = new a_2(mUserInfo.getData(),mContext);
                        mUserAdapter.a(new a_2.a_3() {
                            @Override
                            public void setAttention(int position,TextView setAttenTv) {
                                // When BaseApp.state is false, no request is made;
                                // ah.a().a(mContext) is called instead.
                                if(BaseApp.state){
                                    // Passing the row's current if_fans lets changeAttention
                                    // choose between unset and set.
                                    changeAttention(position, mUserInfo.getData().get(position).getIf_fans());
                                }else {
                                    ah.a().a(mContext);
                                }
                            }
                        });
                        mUserList.setAdapter(mUserAdapter);
                    }else {
                        ca.a().a("获取数据失败");
                    }
                }
                bo.a().b(mContext);
            }
            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a("获取数据失败");
                bo.a().b(mContext);
            }
        });
    }


    /**
     * 修改推荐用户的关注状态
     */
    final void changeAttention(final int position,final boolean isFollowed){
        // Example: if_fans true gives the text "取消" and the method "unset", and on success the
        // flag becomes false. If_fans false gives "添加" and "set".
        final String action = isFollowed ? "取消":"添加";
        String method = isFollowed ? "unset" : "set";       //取消和设置关注
        // POST to c.z with parameters from bl.c(method, uid). The callback looks up the same
        // position again, so mUserInfo's list must still have that row when the response arrives.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.z, bl.c(method, mUserInfo.getData().get(position).getUid()), new d<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                String result = responseInfo.a;
                try {
                    org.json.JSONObject person = new org.json.JSONObject(result);
                    // A status other than 1 passes the whole response object to ca.a().a and
                    // leaves the flag unchanged.
                    if(person.getInt("status") == 1){
                        ca.a().a(action + "关注成功");
                        EventBus.getDefault().post("refreshAttentionNum");     //更新关注数目
                        // The flag is flipped locally rather than reloading the list, then
                        // notifyDataSetChanged redraws the row.
                        if (isFollowed) {
                            mUserInfo.getData().get(position).setIf_fans(false);
                        } else {
                            mUserInfo.getData().get(position).setIf_fans(true);

                        }
                        mUserAdapter.notifyDataSetChanged();
                    }else {
                        ca.a().a(person);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is reported with the same failure text as a
                    // network error.
                    e.printStackTrace();
                    ca.a().a(action + "关注失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a(action + "关注失败");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on recommended users open PersonalActivity with that user's name and uid from
        // mUserInfo.
        Intent intent = new Intent(mContext, PersonalActivity.class);
        intent.putExtra("userName", mUserInfo.getData().get(position).getName());
        intent.putExtra("user_id",mUserInfo.getData().get(position).getUid());
        startActivity(intent);
    }


    final void setPeopleAttention(final int position){
        // Unfollowing a search result needs confirmation through the dialog from s; following
        // happens at once. When BaseApp.state is false, ah.a().a(mContext) is called instead.
        if(BaseApp.state) {
            if(mSearchInfo.getData().getUsers().get(position).getIf_fans()){
                final s dialogHelper = new s(mContext);
                // The dialog object is fetched first so both button callbacks can cancel it.
                final j dialog = dialogHelper.a();
                dialogHelper.a(getString(R.string.if_cancel_attention_note), new s.b() {
                    @Override
                    public void sureClicked() {
                        dialog.cancel();
                        // if_fans is read again at confirmation time, and the current value
                        // decides unset versus set.
                        changeUserAttention(position,mSearchInfo.getData().getUsers().get(position).getIf_fans());
                    }
                }, new s.a_2() {
                    @Override
                    public void cancelClicked() {
                        dialog.cancel();
                    }
                });
            }else {
                changeUserAttention(position, mSearchInfo.getData().getUsers().get(position).getIf_fans());
            }
        }else {
            ah.a().a(mContext);
        }
    }

    /**
     * 修改关注的状态
     */
    final void changeUserAttention(final int position,final boolean isFollowed){
        // Same flow as changeAttention, but it reads and updates mSearchInfo's users and refreshes
        // mSearchAdapter.
        final String action = isFollowed ? "取消":"添加";
        String method = isFollowed ? "unset" : "set";
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.z, bl.c(method, mSearchInfo.getData().getUsers().get(position).getUid()), new d<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                String result = responseInfo.a;
                try {
                    org.json.JSONObject person = new org.json.JSONObject(result);
                    if(person.getInt("status") == 1){
                        ca.a().a(action + "关注成功");
                        EventBus.getDefault().post("refreshAttentionNum");     //更新关注数目
                        // The row's flag is flipped to the opposite of what was sent, keeping the
                        // button state in step without a new search.
                        if(isFollowed) {
                            mSearchInfo.getData().getUsers().get(position).setIf_fans(false);
                        }else {
                            mSearchInfo.getData().getUsers().get(position).setIf_fans(true);
                        }
                        mSearchAdapter.notifyDataSetChanged();
                    }else {
                        ca.a().a(person);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ca.a().a(action+"关注失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a(action + "关注失败");
            }
        });
    }

    private void search(){
        // The query is the trimmed box text passed through cb.d and appended to c.G.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.G + cb.d(mSearchEdit.getText().toString().trim()), new d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d objectResponseInfo) {
                String result = objectResponseInfo.a.toString();
                if(!TextUtils.isEmpty(result)) {
                    SearchClickInfo json = JSONObject.parseObject(result,SearchClickInfo.class);
                    // Here status is compared as the string "1", whereas the other responses use
                    // an integer status.
                    if (json.getStatus().equals("1")) {
                        // With no users, only a message is shown. Layouts and lists stay as they
                        // were, even if scenic results came back.
                        if (json.getData().getUsers().size() == 0) {
                            ca.a().a("没有搜索到用户");
                        }else {
                            EditSuggestionData.DataEntity data;
                            //把景点名和用户名分别添加到mFitScenicData和mFitUserData中
                            mFitScenicData = new ArrayList<EditSuggestionData.DataEntity>();
                            mFitUserData = new ArrayList<EditSuggestionData.DataEntity>();
                            // Scenic entries are collected, but only the user entries feed the
                            // adapter below.
                            for(int i = 0; i < json.getData().getScenics().size(); i++){
                                data = new EditSuggestionData.DataEntity(json.getData().getScenics().get(i).getUid(),json.getData().getScenics().get(i).getName());
                                mFitScenicData.add(data);
                            }
                            for(int i = 0; i < json.getData().getUsers().size(); i++){
                                data = new EditSuggestionData.DataEntity(json.getData().getUsers().get(i).getUid(),json.getData().getUsers().get(i).getName());
                                mFitUserData.add(data);
                            }
                            as fitAdapter = new as(mFitUserData,mContext,2);
                            // The adapter is built on the fresh mFitUserData, so click positions
                            // on mFitUserList line up with it.
                            mFitUserList.setAdapter(fitAdapter);
                            //保存用户搜索到的数据
                            mSearchInfo.getData().getUsers().clear();
                            // The same list is refilled rather than replaced, because
                            // mSearchAdapter still holds it.
                            for(int i = 0; i < json.getData().getUsers().size(); i++){
                                mSearchInfo.getData().getUsers().add(json.getData().getUsers().get(i));
                            }
                            mSearchAdapter.notifyDataSetChanged();
                            // Results switch the screen to the search-click layout and hide the
                            // other two.
                            mSearchClickLayout.setVisibility(View.VISIBLE);
                            mNotEditLayout.setVisibility(View.GONE);
                            mEditingLayout.setVisibility(View.GONE);
                        }
                    }else {
                        ca.a().a(mContext);
                    }
                }else {
                    ca.a().a(mContext);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a(mContext);
            }
        });
        // A null handler right after the call means no request was started, so ca.a().a(mContext)
        // is called at once.
        if (httpHandler == null) {
            ca.a().a(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the custom action-bar views registered in initView.
        switch (v.getId()){
            case R.id.search_ab_back:
                // The back icon and the system back key both report RESULT_OK before closing.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_ab_edit_layout:
                // SHOW_FORCED makes the keyboard appear when the area around the edit box is
                // tapped.
                mImm.showSoftInput(mSearchEdit,InputMethodManager.SHOW_FORCED);
                break;
            case R.id.search_ab_doSearch:
                // The check uses the untrimmed text, so input made only of spaces still calls
                // search(), which then sends an empty query.
                if(!TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                    search();
                }
                break;
            case R.id.search_clear:
                // Clearing the text triggers afterTextChanged with length 0, which restores the
                // not-editing layout and still sends a suggestion request for empty text.
                mSearchEdit.setText("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Strips an insertion of two or more characters when cb.b accepts it, and updates layouts and
     * suggestions after every change.
     */
    class MyTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // While the watcher's own rewrite is running, the saved cursor position from the
            // user's edit is kept.
            if (!mResetText)
                mCursorPos = mSearchEdit.getSelectionEnd();
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, final int count) {
            // Only changes that add characters are checked; deletions and same-length replacements
            // pass through.
            if(count > before) {
                try {
                    // Example: with the cursor at 3 and a 4-character paste into empty selection
                    // (count 4, before 0), input is s[3,7). A stale mCursorPos can throw here,
                    // which the catch below absorbs.
                    CharSequence input = s.subSequence(mCursorPos, mCursorPos + count - before);
                    if(!mResetText) {
                        if(count >= 2 && cb.b(input.toString())) {
                            // The flag is set before setText because setText calls this watcher
                            // again, and that nested pass must not strip again.
                            mResetText = true;
                            Editable edit = mSearchEdit.getText();
                            // Deletes count characters starting at the saved cursor, then writes
                            // the Editable back into the box.
                            edit.delete(mCursorPos, mCursorPos + count);
                            mSearchEdit.setText(edit);
                            Editable mEditable = mSearchEdit.getText();
                            // The cursor moves to the end, since the rewrite would otherwise leave
                            // it wherever setText puts it.
                            Selection.setSelection((Spannable) mEditable, mEditable.length());
                            mResetText = false;
                        }
                    } else {
                        // An insertion that arrives while the flag is still set is left alone and
                        // clears the flag.
                        mResetText = false;
                    }
                }catch (Exception e){
                    // Any exception, such as an out-of-range subSequence, is only logged and the
                    // text is left as typed.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
                     /* * 如果EditText的内容为空，设置各个listview的显示情况 */
            if(s.length() == 0){
                // An empty box shows the not-editing layout and hides the clear icon.
                mNotEditLayout.setVisibility(View.VISIBLE);
                mSearchClickLayout.setVisibility(View.GONE);
                mEditingLayout.setVisibility(View.GONE);
                mClearInput.setVisibility(View.GONE);
            }else {
                // Any non-empty edit switches to the editing layout, even right after a search
                // showed the search-click layout.
                mNotEditLayout.setVisibility(View.GONE);
                mSearchClickLayout.setVisibility(View.GONE);
                mEditingLayout.setVisibility(View.VISIBLE);
                mClearInput.setVisibility(View.VISIBLE);
            }
            // Every text change, including clearing to empty, sends a suggestion GET to c.F with
            // the encoded text and "&type=3". A newer request overwrites httpHandler.
            httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.F + cb.d(s.toString()) + "&type=3", new d() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.d objectResponseInfo) {
                    String result = objectResponseInfo.a.toString();
                    // Set when either the scenic list or the user list is present in the response.
                    boolean haveData = false;   //是否拥有数据，有就置为true
                    if(!TextUtils.isEmpty(result)) {
                        EditSuggestionData json = JSONObject.parseObject(result,EditSuggestionData.class);
                        // A status other than 1 leaves the current suggestions and shows no
                        // message. A null list is replaced by an empty one so later loops and
                        // clicks do not meet null.
                        if (json.getStatus() == 1) {
                            //判断数据是否有效

                                if(json.getData() == null){
                             //景点
                                    mFitScenicData = new ArrayList<EditSuggestionData.DataEntity>();
                                }else {
                                    mFitScenicData = json.getData();
                                    haveData = true;
                                }
                                if(json.getData_1() == null){
                             //用户
                                    mFitUserData = new ArrayList<EditSuggestionData.DataEntity>();
                                }else {
                                    mFitUserData = json.getData_1();
                                    haveData = true;
                                }
                            // Only the user list feeds the adapter, so a response with scenic data
                            // alone installs an empty user list.
                            if (haveData) {
                                as fitAdapter = new as(mFitUserData,mContext,2);
                                mFitUserList.setAdapter(fitAdapter);
                            } else {
                                ca.a().a(mContext);
                            }
                        }
                    }else {
                        ca.a().a(mContext);
                    }
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    ca.a().a(mContext);
                }
            });
            // As in search(), a null handler means the request never started and
            // ca.a().a(mContext) is called immediately.
            if (httpHandler == null) {
                ca.a().a(mContext);
            }
        }
    }
}
