/*
 * Lets the user look up another user and set them as their inviter. Each edit to the search box in
 * the action bar sends a GET for suggestions, and pressing the search button sends a GET for full
 * results. Both replace the shared mFitUserData list and hand it to the list view. Tapping a row
 * asks for confirmation and then POSTs that row's id. A success result finishes the activity with
 * RESULT_OK.
 */
package com.lanrivex.qingyi.ui;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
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

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.as;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.bean.SearchClickInfo;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.s;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加邀请人页面
 */
public class ChooseInviterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Toolbar mToolbar;
    private ActionBar mActionBar;

    /**
     * Rebuilt from scratch by each suggestion or search response; onItemClick and setInviter index
     * into it by list position, so it must always be the list most recently given to the adapter.
     */
    List<EditSuggestionData.DataEntity> mFitUserData;
    BaseListView mUserList;

    private ImageView mClearInput;
    private EditText mSearchEdit;
    private View mAbLayout;


    /**
     * Set while onTextChanged rewrites the field itself, so the text-change callbacks fired by
     * that rewrite do not record a cursor position or filter again.
     */
    private boolean mResetText;
    /**
     * Selection end captured in beforeTextChanged; onTextChanged treats newly inserted characters
     * as starting here.
     */
    private int mCursorPos;

    private InputMethodManager mImm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_referrer);
        // INPUT_METHOD_SERVICE is a static constant, so reaching it through the application
        // context instance gives the same value as Context.INPUT_METHOD_SERVICE.
        mImm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        initView();

    }


    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated without a parent because initActionBar later installs it as the ActionBar
        // custom view; it must exist before initActionBar runs.
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout, null);
        mSearchEdit = (EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);
        mSearchEdit.addTextChangedListener(new MyTextWatcher());
        mAbLayout.findViewById(R.id.search_ab_doSearch).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_edit_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.search_ab_back).setOnClickListener(this);
        mClearInput.setOnClickListener(this);
        mSearchEdit.setHint("搜索 邀请人");

        mUserList = (BaseListView) findViewById(R.id.choose_referrer_listView);
        mUserList.setOnItemClickListener(this);

        initActionBar();
    }

    private void initActionBar() {
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // Home and up affordances are turned off, leaving the custom layout's own back view as
            // the toolbar's navigation.
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mAbLayout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ab_back:
                // Both this back button and onBackPressed return RESULT_OK, even when no inviter
                // was set.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_clear:
                mSearchEdit.setText("");
                break;
            case R.id.search_ab_doSearch:
                // Blank or whitespace-only queries send no request; the trimmed text is the query.
                if (!TextUtils.isEmpty(mSearchEdit.getText().toString().trim()))
                    search();
                break;
            case R.id.search_ab_edit_layout:
                // SHOW_FORCED opens the keyboard when anywhere on the edit row is tapped, not only
                // the EditText itself.
                mImm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
                break;
        }
    }

    // 搜索点击后的结果
    private void search() {
        // The trimmed query passes through cb.d before being appended to c.G, and the result count
        // is fixed at 10 by the query string.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, c.G + cb.d(mSearchEdit.getText().toString().trim()) + "&num=10", new RequestCallBack() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo stringResponseInfo) {
                String result = stringResponseInfo.result.toString();

                try {
                    SearchClickInfo info = JSONObject.parseObject(result, SearchClickInfo.class);

                    // Search status is compared as the string "1", unlike the integer checks in
                    // the suggestion and inviter responses.
                    if (info.getStatus().equals("1")) {
                        mFitUserData = new ArrayList<>();
                        for (int i = 0; i < info.getData().getUsers().size(); i++) {
                            // Search hits are converted into suggestion entries holding only uid
                            // and name, so one adapter type serves both lists.
                            EditSuggestionData.DataEntity data = new EditSuggestionData.DataEntity(info.getData().getUsers().get(i).getUid(), info.getData().getUsers().get(i).getName());
                            mFitUserData.add(data);
                        }
                        as adapter = new as(mFitUserData,
                                mContext, 2);
                        mUserList.setAdapter(adapter);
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
        // A null handle from send is treated like a failed request.
        if (httpHandler == null) {
            ca.a().a(mContext);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // The confirmation dialog's cancel path closes the dialog only; nothing is sent until
        // sureClicked runs.
        final s dialog = new s(mContext);
        dialog.a("确定将" + mFitUserData.get(position).getCh_name() + "设置为你的邀请人吗?\n\n设置后将不可更改哦。", new s.b() {
            @Override
            public void sureClicked() {
                dialog.a().cancel();
                // position is captured as final and resolved against mFitUserData only after
                // confirmation, so the list must not be replaced while the dialog is open.
                setInviter(position);
            }
        },new s.a_2() {
            @Override
            public void cancelClicked() {
                dialog.a().cancel();
            }
        });


    }

    /**
     * 设置邀请人
     *
     * @param uid 所选的用户位置
     */
    final void setInviter(int uid) {
        // Despite its name, uid is a list position; the id actually posted is read from
        // mFitUserData at that position and passed through bl.k.
        httpHandler = httpUtils.send(mContext, HttpRequest.HttpMethod.POST, c.aA, bl.k(mFitUserData.get(uid).getId()), new RequestCallBack() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo stringResponseInfo) {
                String result = stringResponseInfo.result.toString();

                try {
                    org.json.JSONObject json = new org.json.JSONObject(result);
                    // Only status 1 closes the page. Any other status hands the whole JSON object
                    // to ca.a().a so the server's reply is used.
                    if (json.getInt("status") == 1) {
                        ca.a().a("设置邀请人成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ca.a().a(json);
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

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    class MyTextWatcher implements TextWatcher {

        private MyTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Skipped during a self-triggered rewrite, so the cursor stays where the user's real
            // edit began.
            if (!mResetText) {
                mCursorPos = mSearchEdit.getSelectionEnd();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // count > before means characters were added; deletions and same-length replacements
            // skip filtering. Example: pasting 2 characters at cursor 3 gives before 0 and count
            // 2, so input is s.subSequence(3, 5).
            if (count > before) {
                try {
                    // An index outside the text throws here and is swallowed by the catch below,
                    // leaving the text unchanged.
                    CharSequence input = s.subSequence(mCursorPos, mCursorPos
                            + count - before);

                    if (!mResetText) {
                        // Single-character insertions are never checked; multi-character input is
                        // removed when cb.b returns true for it.
                        if (count >= 2 && cb.b(input.toString())) {
                            mResetText = true;
                            Editable etext = mSearchEdit.getText();
                            etext.delete(mCursorPos, mCursorPos + count);

                            // After this reset the cursor is moved to the end of the text instead
                            // of back to mCursorPos.
                            mSearchEdit.setText(etext);

                            etext = mSearchEdit.getText();
                            if (etext instanceof Spannable) {
                                Spannable spanText = (Spannable) etext;
                                Selection.setSelection(spanText, etext.length());
                            }
                            mResetText = false;
                        }
                    } else {
                        // Clears the flag when a callback arrives mid-rewrite, so the next real
                        // edit is filtered normally.
                        mResetText = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // The clear button shows only while the field has text.
            if (s.length() != 0)
                mClearInput.setVisibility(View.VISIBLE);
            else
                mClearInput.setVisibility(View.GONE);

            // Runs on every edit, including when the field is cleared, and overwrites httpHandler
            // each time. The type=3 suffix selects the suggestion kind.
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, c.F + cb.d(s.toString()) + "&type=3", new RequestCallBack() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo stringResponseInfo) {
                    String result = stringResponseInfo.result.toString();

                    try {
                        EditSuggestionData data = JSONObject.parseObject(result, EditSuggestionData.class);
                        if (data.getStatus() == 1) {
                            mFitUserData = new ArrayList<>();
                            for (int i = 0; i < data.getData().size(); i++) {
                                // Keeps only entries whose en_name is empty and stops adding at 5.
                                // For example, 8 results with 3 non-empty en_name values yield at
                                // most 5 rows, in server order.
                                if (TextUtils.isEmpty(data.getData().get(i).getEn_name()) && mFitUserData.size() < 5) {
                                    mFitUserData.add(mFitUserData.size(), data.getData().get(i));
                                }
                            }
                            as adapter = new as(mFitUserData,
                                    mContext, 2);
                            mUserList.setAdapter(adapter);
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
            if (httpHandler == null) {
                ca.a().a(mContext);
            }
        }

    }
}
