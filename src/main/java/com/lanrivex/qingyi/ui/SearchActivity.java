/*
 * Runs the search screen: a search box in a custom action-bar view, two default lists (up to four
 * scenic entries and recommended users) with follow toggles, and a suggestion panel shown while
 * text is entered. onCreate builds the views first and then starts both list requests, whose
 * callbacks store the parsed response in mScenicInfo or mUserInfo and attach an adapter over that
 * same data list. Follow toggles and item clicks index into those stored lists by adapter
 * position. A TextWatcher switches between the default and suggestion layouts and sends a
 * suggestion request on each change. The search button opens SearchResultActivity with the trimmed
 * keyword.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.a_2;
import com.lanrivex.qingyi.a.am;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.bean.SearchScenicInfo;
import com.lanrivex.qingyi.bean.recommenduser.RecommendUserData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.ah;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.s;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.a.d;

import org.json.JSONException;

import java.util.List;

/**
 * Handles clicks on the action-bar controls and taps on the default scenic list; the other three
 * lists get anonymous listeners in initView.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Extra key read in onClick and passed unchanged to SearchResultActivity; initView checks the
     * separate "addScenic" extra to choose scenic-only mode.
     */
    public static final String OPEN_FOR_ADD_SCENIC = "openForAddScenic";
    private Toolbar mToolbar;
    private View mAbLayout;
    private EditText mSearchEdit;
    private ActionBar mActionBar;
    private InputMethodManager mImm;
    private ScrollView mNotEditLayout;
    private ScrollView mEditingLayout;

    private ImageView mClearInput;

    /**
     * Selection end captured in beforeTextChanged while no programmatic rewrite is running;
     * nothing in this class reads it back.
     */
    private int mCursorPos;
    /**
     * True while onTextChanged is rewriting the text itself, so the watcher calls caused by that
     * rewrite skip the filtering and cursor capture.
     */
    private boolean mResetText;

    BaseListView mScenicList;
    com.lanrivex.qingyi.a.a_2 mUserAdapter;
    /**
     * Last successful recommended-user response; the user adapter is built on getData() of this
     * object, so click and follow handlers can index it by list position.
     */
    RecommendUserData mUserInfo;
    am mAdapter;
    /**
     * Last successful scenic response, already trimmed to four entries; the adapter, onItemClick
     * and changeAttention all index the same getData() list.
     */
    SearchScenicInfo mScenicInfo;
    /**
     * Read by position in the suggestion click handlers; it is not assigned in this class.
     */
    List<EditSuggestionData.DataEntity> mFitScenicData;
    List<EditSuggestionData.DataEntity> mFitUserData;
    BaseListView mFitScenicList;
    BaseListView mFitUserList;
    BaseListView mUserList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before the
        // requests because their callbacks call setAdapter on the lists it finds.
        setContentView(R.layout.activity_search);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        getData();
        getDataUser();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated with no parent and installed as the action bar's custom view in initActionBar,
        // so the search controls are looked up on this view, not on the activity.
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout, null);
        mSearchEdit = (EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);
        mSearchEdit.addTextChangedListener(new MyTextWatcher());

        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_edit_layout).setOnClickListener(this);

        mScenicList = (BaseListView) findViewById(R.id.search_default_listView);
        mUserList = (BaseListView) findViewById(R.id.search_default_listView_user);
        mScenicList.setOnItemClickListener(this);

        mFitScenicList = (BaseListView) findViewById(R.id.search_scenic_list);
        mFitUserList = (BaseListView) findViewById(R.id.search_user_list);

        mNotEditLayout = (ScrollView) findViewById(R.id.search_notEdit_layout);
        mEditingLayout = (ScrollView) findViewById(R.id.search_Editing_layout);

        //从添加景点进入
        if (!TextUtils.isEmpty(getIntent().getStringExtra("addScenic"))) {
            mSearchEdit.setHint("搜索 景点");
            // Any non-empty "addScenic" extra gives scenic-only mode: typed suggestions show no
            // user list, and the default user list, its title, the divider and the search_user
            // view are hidden.
            mFitUserList.setVisibility(View.GONE);
            findViewById(R.id.search_default_user_title).setVisibility(View.GONE);
            findViewById(R.id.search_default_line).setVisibility(View.GONE);
            mUserList.setVisibility(View.GONE);
            findViewById(R.id.search_user).setVisibility(View.GONE);
        } else {
            mSearchEdit.setHint("搜索 景点/用户");
        }

        // Suggestion taps pass the entry's ch_name and id; position indexes mFitScenicData
        // directly, so that list must match what the adapter shows.
        mFitScenicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, ScenicActivity.class);
                intent.putExtra("scenicName", mFitScenicData.get(position).getCh_name());
                intent.putExtra("scenic_id", mFitScenicData.get(position).getId());
                startActivity(intent);
            }
        });
        mFitUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, PersonalActivity.class);
                intent.putExtra("userName", mFitUserData.get(position).getCh_name());
                intent.putExtra("user_id", mFitUserData.get(position).getId());
                startActivity(intent);
            }
        });
        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                // Uses getName and getUid from the recommended-user data, unlike the suggestion
                // lists, which use getCh_name and getId.
                intent.putExtra("userName", mUserInfo.getData().get(position).getName());
                intent.putExtra("user_id", mUserInfo.getData().get(position).getUid());
                startActivity(intent);
            }
        });


        mClearInput.setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_back).setOnClickListener(this);

        // Runs after mAbLayout is inflated and its listeners are set, because initActionBar
        // installs that view as the action bar content.
        initActionBar();
        initSystemBar();

    }

    /**
     * 初始化actionBar
     */
    private void initActionBar() {
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // Home and up are hidden, so only the custom view shows and back navigation comes from
            // the search_ab_back control.
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mAbLayout);
        }
    }

    public void getData() {
        // GET to c.g; the body is parsed by fastjson into SearchScenicInfo. A non-1 status, a
        // parse exception and a network failure all end in the same ca.a().a(mContext) call.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.g, new d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d response) {

                String json = response.a.toString();
                try {
                    SearchScenicInfo searchScenicInfo = JSONObject.parseObject(json, SearchScenicInfo.class);
                    if (searchScenicInfo.getStatus() == 1) {
                        // Trims the list in place by removing from the end. For example, 7 entries
                        // lose indices 6, 5 and 4, leaving the first 4; lists of 4 or fewer are
                        // unchanged.
                        while (searchScenicInfo.getData().size() > 4) {
                            searchScenicInfo.getData().remove(searchScenicInfo.getData().size() - 1);
                        }
                        mScenicInfo = searchScenicInfo;
                        mAdapter = new am(mScenicInfo.getData(), SearchActivity.this);
                        // When BaseApp.state is false, the handler calls ah.a().a(mContext) and
                        // sends nothing. A followed entry asks for confirmation before
                        // unfollowing. An unfollowed entry is followed at once.
                        mAdapter.a(new am.a_2() {
                            @Override
                            public void changeAttention(final int position) {
                                if (BaseApp.state) {
                                    if (mScenicInfo.getData().get(position).getIf_fans()) {
                                        final s dialog = new s(mContext);
                                        // The builder returned by dialog.a() is cancelled in both
                                        // the confirm and cancel callbacks, so the dialog closes
                                        // whichever button is pressed.
                                        final j builder = dialog.a();
                                        dialog.a(getString(R.string.if_cancel_attention_note), new s.b() {
                                            @Override
                                            public void sureClicked() {
                                                builder.cancel();
                                                // Reads getIf_fans again when confirm is pressed
                                                // instead of using a value captured earlier.
                                                SearchActivity.this.changeAttention(position, mScenicInfo.getData().get(position).getIf_fans());
                                            }
                                        }, new s.a_2() {
                                            @Override
                                            public void cancelClicked() {
                                                builder.cancel();
                                            }
                                        });

                                    } else {
                                        SearchActivity.this.changeAttention(position, mScenicInfo.getData().get(position).getIf_fans());
                                    }
                                } else {
                                    ah.a().a(mContext);
                                }
                            }
                        });
                        mScenicList.setAdapter(mAdapter);
                    } else {
                        ca.a().a(mContext);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ca.a().a(mContext);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a(mContext);
            }
        });
    }

    /**
     * ifFans is the entry's current state, and the request asks for the opposite. It POSTs to c.y
     * with the body from bl.c("unset" or "set", uid of the entry at position).
     */
    final void changeAttention(final int position, final boolean ifFans) {
        // The prefix "取消" or "添加" is joined to the success or failure text passed to ca.a().a.
        final String action = ifFans ? "取消" : "添加";
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.y, bl.c(ifFans ? "unset" : "set", mScenicInfo.getData().get(position).getUid()), new d<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d<String> response) {
                String json = response.a;
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                    if (jsonObject.getInt("status") == 1) {
                        ca.a().a(action + "关注成功");

                        // The flag flips only after the server returns status 1, so local state
                        // changes only on a confirmed change; notifyDataSetChanged then redraws
                        // the row.
                        if (ifFans) {
                            mScenicInfo.getData().get(position).setIf_fans(false);
                        } else {
                            mScenicInfo.getData().get(position).setIf_fans(true);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // On a non-1 status, the whole parsed JSON object goes to ca.a().a instead
                        // of a fixed text.
                        ca.a().a(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ca.a().a(mContext);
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
        Intent intent = new Intent(this, ScenicActivity.class);
        intent.putExtra("scenicName", mScenicInfo.getData().get(position).getName());
        intent.putExtra("scenic_id", mScenicInfo.getData().get(position).getUid());
        startActivity(intent);
    }

    /**
     * Same flow as getData for recommended users from c.c, but without trimming, so every returned
     * user is listed.
     */
    public void getDataUser() {
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.c, new d() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d response) {
                String json = response.a.toString();
                try {
                    RecommendUserData userData = JSONObject.parseObject(json, RecommendUserData.class);
                    if (userData.getStatus() == 1) {
                        mUserInfo = userData;
                        mUserAdapter = new a_2(mUserInfo.getData(), mContext);
                        mUserAdapter.a(new a_2.a_3() {
                            @Override
                            public void setAttention(final int position, TextView tag) {
                                if (BaseApp.state) {
                                    if (mUserInfo.getData().get(position).getIf_fans()) {
                                        final s dialog = new s(mContext);
                                        final j builder = dialog.a();
                                        dialog.a(getString(R.string.if_cancel_attention_note), new s.b() {
                                            @Override
                                            public void sureClicked() {
                                                builder.cancel();
                                                changeAttentionUser(position, mUserInfo.getData().get(position).getIf_fans());
                                            }
                                        }, new s.a_2() {
                                            @Override
                                            public void cancelClicked() {
                                                builder.cancel();
                                            }
                                        });

                                    } else {
                                        changeAttentionUser(position, mUserInfo.getData().get(position).getIf_fans());
                                    }
                                } else {
                                    ah.a().a(mContext);
                                }
                            }
                        });
                        mUserList.setAdapter(mUserAdapter);
                    } else {
                        ca.a().a(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ca.a().a(mContext);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ca.a().a(mContext);
            }
        });
    }

    /**
     * User version of changeAttention. It POSTs to c.z, and SearchActivityClosure7 receives
     * action, ifFans and position to handle the reply.
     */
    final void changeAttentionUser(final int position, final boolean ifFans) {
        final String action = ifFans ? "取消" : "添加";
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.z, bl.c(ifFans ? "unset" : "set", mUserInfo.getData().get(position).getUid()), new SearchActivityClosure7(this, action, ifFans, position));
    }


    private void search() {
        // The text is trimmed before cb.d, so " abc " is sent as "abc", followed by "&num=10".
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.G + cb.d(mSearchEdit.getText().toString().trim()) + "&num=10", new SearchActivityClosure8(this));

        // httpUtils.a can give back a null handler, and that case calls ca.a().a(mContext) instead
        // of waiting for a callback.
        if (httpHandler == null) {
            ca.a().a(mContext);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_ab_back:
                // Both the toolbar back control and the system back button set RESULT_OK, so the
                // caller gets the same result either way.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_ab_edit_layout:
                mImm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.search_ab_doSearch:
                // Input made only of spaces trims to empty and does nothing. Otherwise the result
                // screen opens and search() also runs with the same trimmed text.
                if (!TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
                    Intent intent = new Intent(mContext, SearchResultActivity.class);
                    intent.putExtra("keyWord", mSearchEdit.getText().toString().trim());
                    intent.putExtra(OPEN_FOR_ADD_SCENIC, getIntent().getStringExtra(OPEN_FOR_ADD_SCENIC));
                    startActivity(intent);
                    search();
                }
                break;
            case R.id.search_clear:
                // Clearing fires afterTextChanged with empty text, which restores the default
                // layout, hides this button and still sends a suggestion request.
                mSearchEdit.setText("");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!mResetText) {
                mCursorPos = mSearchEdit.getSelectionEnd();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only calls that insert more characters than they replace are checked; deletions and
            // same-length replacements skip the filter.
            if (count > before) {
                try {
                    // For example, pasting two characters at offset 3 gives start 3 and count 2,
                    // so input is s.subSequence(3, 5).
                    CharSequence input = s.subSequence(start, start + count);
                    if (!mResetText) {
                        // Inserts of at least two characters that cb.b accepts are removed from
                        // the text, and the cursor is moved to the end.
                        if (count >= 2 && cb.b(input.toString())) {
                            mResetText = true;
                            Editable source = mSearchEdit.getText();
                            source.delete(start, start + count);
                            // Deleting from the Editable and calling setText both call the watcher
                            // again; mResetText keeps those nested calls from capturing the cursor
                            // or filtering again.
                            mSearchEdit.setText(source);
                            CharSequence text1 = mSearchEdit.getText();
                            if (text1 instanceof Spannable) {
                                Spannable spanText = (Spannable) text1;
                                Selection.setSelection(spanText, text1.length());
                            }
                            // Cleared so that the next user insert is checked again.
                            mResetText = false;
                        }
                    } else {
                        // An insert that arrives while mResetText is still set clears it and is
                        // not checked.
                        mResetText = false;
                    }

                } catch (Exception e) {
                    // Exceptions are only printed, so the text stays as typed.
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text hides the default layout and shows the suggestion layout and
            // clear button; empty text reverses this.
            if (s.length() != 0) {
                mNotEditLayout.setVisibility(View.GONE);
                mEditingLayout.setVisibility(View.VISIBLE);
                mClearInput.setVisibility(View.VISIBLE);
            } else {
                mNotEditLayout.setVisibility(View.VISIBLE);
                mEditingLayout.setVisibility(View.GONE);
                mClearInput.setVisibility(View.GONE);
            }

            //获取联想数据
            httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.F + cb.d(s.toString()) + "&type=3", new SearchActivityMyTextWatcherClosure(this));
            if (httpHandler == null) {
                ca.a().a(mContext);
            }
        }
    }
}
