/*
 * Lets the user search for another user and set that user as their inviter. Each text change in
 * the custom action-bar search field sends a suggestion request, and the search button sends a
 * full search request that asks for ten users. Both responses replace the shared mFitUserData list
 * and bind a new adapter, so list click positions index into whichever result was bound last.
 * Tapping an entry other than the current user opens a confirmation dialog, and confirming posts
 * that entry's id. A status 1 reply finishes the activity with RESULT_OK.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.adapter.post.SearchSuggestionAdapter;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.other.SearchClickInfo;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click listener for the action-bar buttons and the item listener for
 * the result list.
 */
public class ChooseInviterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private InputMethodManager mImm;
    private ImageView mClearInput;
    private EditText mSearchEdit;
    private ActionBar mActionBar;
    private Toolbar mToolbar;
    private View mAbLayout;
    private BaseListView mUserList;
    /**
     * Holds the entries behind the current adapter. It is rebuilt as a new list by every
     * successful response, and onItemClick and setInviter read it by adapter position.
     */
    private List<EditSuggestionData.DataEntity> mFitUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_referrer);

        // Obtained before initView so that onClick can show the keyboard for the search field.
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated without a parent because initActionBar later installs it as the action bar's
        // custom view, so this must run before initActionBar.
        mAbLayout = getLayoutInflater().inflate(R.layout.search_ab_layout, null);
        mSearchEdit = (EditText) mAbLayout.findViewById(R.id.search_ab_search);
        mClearInput = (ImageView) mAbLayout.findViewById(R.id.search_clear);
        // The watcher hands over the edited text, so every change, including clearing to empty,
        // runs afterTextChanged and sends a suggestion request.
        mSearchEdit.addTextChangedListener(new AfterTextWatcher(mSearchEdit, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String str) {
                afterTextChanged(str);
            }
        }));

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
        // setSupportActionBar must come first, or getSupportActionBar has no toolbar to return.
        // Home and up are hidden so the custom layout, with its own back button, fills the bar.
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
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
                // Returns RESULT_OK whether or not an inviter was set, the same as onBackPressed.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.search_ab_doSearch:
                // A blank or whitespace-only query sends no request.
                if (!TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
                    search();
                }
                break;
            case R.id.search_ab_edit_layout:
                mImm.showSoftInput(mSearchEdit, 2);//点击搜索区域，软键盘弹出。
                break;
            case R.id.search_clear:
                mSearchEdit.setText("");
                break;
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // The trimmed query is URL-encoded before it is appended. The handle replaces the
        // inherited httpCanceler, and a null handle is reported as a failure after the call.
        httpCanceler = RequestCanceller
                .wrap(RequestHelper.get2("https://www.travel-site.example/search/search_info?keyword=" + StringUtils.urlEncode
                                (mSearchEdit.getText().toString().trim()) +
                        "&num=10", new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            SearchClickInfo mainInfo = JSONObject.parseObject
                                    (body, SearchClickInfo.class);

                            // Here the status is compared as the string "1", while the suggestion
                            // path compares it as an int.
                            if ("1".equals(mainInfo.getStatus())) {
                                mFitUserData = new ArrayList<>();
                                // Each returned user becomes a DataEntity of uid and name, so both
                                // search paths feed the same adapter type. Unlike suggestions, the
                                // count is not capped here: 7 users give 7 rows.
                                for
                                        (int k = 0; k < mainInfo.getData().getUsers().size(); k++) {
                                    EditSuggestionData.DataEntity entity = new EditSuggestionData
                                            .DataEntity(mainInfo.getData().getUsers().get
                                            (k).getUid(), mainInfo.getData().getUsers().get
                                            (k).getName());
                                    mFitUserData.add(entity);
                                }

                                //显示用户
                                SearchSuggestionAdapter adapter = new SearchSuggestionAdapter
                                        (mFitUserData, mContext, 2);
                                mUserList.setAdapter(adapter);
                            } else {
                                ToastUtil.getInstance().showFailure(mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showFailure(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showFailure(mContext);
                    }
                }));
        if (httpCanceler == null) ToastUtil.getInstance().showFailure(mContext);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Compares the logged-in user's id with the tapped entry's id. TextUtils.equals also
        // counts two nulls as equal.
        if (TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mFitUserData.get(position)
                .getId())) {
            ToastUtil.getInstance().show("不能将自己设为邀请人！");
        } else {
            AttentionDialog dialog = new AttentionDialog(mContext);
            // position is final so the confirm callback can pass it to setInviter, which reads
            // mFitUserData only when the user confirms.
            dialog.showWithCallbacks("确定将 " + mFitUserData.get(position).getCh_name() + " 设置为你的邀请人吗?\n\n" + "途享感谢你的反馈。", new AttentionDialog
                    .RightClickListener() {
                @Override
                public void rightClicked(AlertDialog alertDialog) {
                    // Both buttons close the dialog first. Only the right button goes on to send
                    // the request.
                    alertDialog.cancel();
                    setInviter(position);
                }
            }, new AttentionDialog.LeftClickListener() {
                @Override
                public void leftClicked(AlertDialog alertDialog) {
                    alertDialog.cancel();
                }
            });
        }
    }

    private void setInviter(int position) {
        // Posts the selected entry's id as the uid parameter.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("https://www.travel-site.example/user/setInviter",
                HttpParams.buildUidParams(mFitUserData.get(position).getId()),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        // A login-expired body is left to the checker, and no toast is shown here.
                        if (LoginExpiredChecker.handleLoginExpired(body)) {
                            return;
                        }

                        org.json.JSONObject object = null;
                        try {
                            object = new org.json.JSONObject(body);
                            // getInt throws if status is missing or not numeric, and the catch
                            // then shows the failure toast. Any other status passes the whole
                            // object to showErrorMessage.
                            if (object.getInt("status") == 1) {
                                ToastUtil.getInstance().show("设置邀请人成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.getInstance().showErrorMessage(object);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showFailure(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showFailure(mContext);
                    }
                }));
    }

    /**
     * 输入框改变
     */
    private void afterTextChanged(String editStr) {
        // The clear button is visible only while the field holds text.
        if (editStr.length() != 0) {
            mClearInput.setVisibility(View.VISIBLE);
        } else {
            mClearInput.setVisibility(View.GONE);
        }

        // Sent on every change, including empty text, with type=2. The null-handle check below
        // mirrors search.
        httpCanceler = RequestCanceller
                .wrap(RequestHelper.get2("https://www.travel-site.example/search/suggestion?keyword=" + StringUtils
                        .urlEncode(editStr) +
                        "&type=2", new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            EditSuggestionData suggestionData = JSONObject.parseObject(body,
                                    EditSuggestionData.class);
                            if (suggestionData.getStatus() == 1) {
                                mFitUserData = new ArrayList<>();
                                mFitUserData.addAll(suggestionData.getData());
                                // Drops entries from the end until five remain. For example, 8
                                // suggestions lose indices 7, 6 and 5, keeping 0 to 4.
                                while (mFitUserData.size() > 5) {
                                    mFitUserData.remove(mFitUserData.size() - 1);
                                }

                                //显示用户
                                SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(mFitUserData, mContext, 2);
                                mUserList.setAdapter(adapter);
                            } else {
                                ToastUtil.getInstance().showFailure(mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showFailure(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showFailure(mContext);
                    }
                }));
        if (httpCanceler == null) ToastUtil.getInstance().showFailure(mContext);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, because super's default handling finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
