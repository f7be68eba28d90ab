/*
 * Shows, after sign-up, a list of users fetched for the current user and lets each follow state be
 * toggled before the whole sign-up flow is closed. onCreate builds the list and a custom
 * action-bar view whose finish button calls close, then getData fetches the list by user id and
 * binds it through an AttentionAdapter. The adapter reports follow changes to SignSetAttention,
 * which confirms before unfollowing or follows directly. Only a successful request leads
 * changeAttenSuccess to flip the local flag and redraw. mUserData and mAdapter stay null until the
 * first successful fetch.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.listener.AttentionChangeListener;
import com.lanrivex.qingyi.adapter.attention.AttentionAdapter;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.logic.UserInfoLoader;
import com.lanrivex.qingyi.bean.MyAttentionUser;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;
import com.lanrivex.qingyi.quarantine.http.HttpClient;
import com.lanrivex.qingyi.quarantine.http.request.RequestFactory;
import com.lanrivex.qingyi.utils.ActivityStack;
import com.lanrivex.qingyi.utils.ConfirmDialog;
import com.lanrivex.qingyi.utils.StringUtils;
import com.lanrivex.qingyi.utils.ToastHelper;

import de.greenrobot.event.EventBus;

/**
 * Description:注册成功后的关注列表页面
 */
public class SignSuccessActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    /**
     * Holds the last response with status 1; changeAttenSuccess edits entries of its list in place
     * and then notifies mAdapter.
     */
    private MyAttentionUser mUserData;
    private AttentionAdapter mAdapter;

    /**
     * Inflated without a parent and installed as the action bar's custom view, so its finish
     * button is reached through this field rather than the activity layout.
     */
    private View mAbView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_success);

        // initView must run before initActionBar, because initActionBar passes mAbView to
        // setCustomView and it would still be null otherwise.
        initView();
        initActionBar();
        getData();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.activity_sign_success_listView);
        mAbView = getLayoutInflater().inflate(R.layout.sign_success_ab_layout, null);
        mAbView.findViewById(R.id.sign_success_ab_finish).setOnClickListener(this);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbView);
        }
    }

    public void getData() {
        // Assumes BaseApp.mUserInfo and its data are already set, since the user id is read while
        // building the URL; the returned canceler is kept in the inherited httpCanceler field.
        httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.MY_ATTENTION + "&user_id="
                + BaseApp.mUserInfo.getData().getId(), new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty response is ignored without any toast, leaving the current list as it
                // is.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        MyAttentionUser json = JSONObject.parseObject(response,
                                MyAttentionUser.class);
                        // Only status 1 replaces the data; each such call builds a new adapter and
                        // listener, while any other status shows an error and keeps the previous
                        // list.
                        if (json.getStatus() == 1) {
                            mUserData = json;
                            mAdapter = new AttentionAdapter(mUserData.getData(), mContext);
                            mAdapter.setAttentionChangeListener(new SignSetAttention());
                            mListView.setAdapter(mAdapter);
                        } else {
                            ToastHelper.getInstance().showError(mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().showError(mContext);
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().showError(mContext);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_success_ab_finish:
                close();
                break;
        }
    }

    @Override
    public void onEvent(String eventName) {
        switch (eventName) {
            case "refresh":
                if (BaseApp.status) {
                    getData();
                }
                break;
        }
    }

    public void close() {
        // Posts the global refresh event, finishes the earlier login and sign-up screens held in
        // ActivityStack, then finishes and removes this one.
        EventBus.getDefault().post("refreshFirstPageGlobal");
        ActivityStack.getInstance().finishActivity(LoginActivity.class);
        ActivityStack.getInstance().finishActivity(SignActivity.class);
        ActivityStack.getInstance().finishActivity(SignNextActivity.class);
        ActivityStack.getInstance().finishActivity(BindPhoneActivity.class);
        ActivityStack.getInstance().finishActivity(SignSuccessScenicActivity.class);
        ActivityStack.getInstance().finishAndRemove(this);
    }

    /**
     * Counts entries that are followed or are fans; for entries (follow true, fans false), (false,
     * true), (false, false) the result is 2. The count picks the dialog note, with fewer than 6
     * selecting the long text.
     */
    private int getFollowNum() {
        int num = 0;
        for (int i = 0; i < mUserData.getData().size(); i++) {
            if (mUserData.getData().get(i).getFollowFlag() || mUserData.getData().get(i)
                    .getIf_fans())
                num++;
        }
        return num;
    }

    /**
     * Flips the follow flag of one entry, e.g. true becomes false; it is called only after the
     * server reports success.
     */
    private void changeAttenSuccess(int position) {
        if (mUserData.getData().get(position).getFollowFlag()) {
            mUserData.getData().get(position).setFollowFlag(false);
        } else {
            mUserData.getData().get(position).setFollowFlag(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // close runs first so the refresh event is posted and the earlier sign-up screens are
        // finished before the default back handling.
        close();
        super.onBackPressed();
    }

    private class SignSetAttention implements AttentionChangeListener {
        @Override
        public void setAttention(final int position) {
            // An entry already followed asks for confirmation; one not followed is followed at
            // once.
            if (mUserData.getData().get(position).getFollowFlag()) {
                ConfirmDialog dialog = new ConfirmDialog(mContext);
                TextView text = (TextView) dialog.getContentView().findViewById(R.id
                        .dialog_attention_title2);
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                // The first button keeps the follow and only dismisses the dialog; the second runs
                // the unfollow request in the cancel listener.
                dialog.setButtons("保留关注", "取消关注");
                dialog.show(getFollowNum() < 6 ? getString(R.string
                                .if_cancel_attention_note_long) : getString(R
                                .string.if_cancel_attention_note),
                        new ConfirmDialog.SureClickListener() {

                            @Override
                            public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                                dialog.cancel();
                            }
                        }, new ConfirmDialog.CancelClickListener() {
                            @Override
                            public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                                dialog.cancel();
                                // Passes true as the second argument here, while the direct follow
                                // path passes false; the local flag changes only when the listener
                                // reports success.
                                UserInfoLoader.changeAttention(mUserData.getData()
                                        .get(position).getId(), true, true, new
                                        UserInfoLoader.AttentionResultListener() {
                                    @Override
                                    public void onRequest(boolean success) {
                                        if (success) {
                                            changeAttenSuccess(position);
                                        }
                                    }
                                });
                            }
                        });
            } else {
                // Follows without a dialog; on failure nothing changes locally and no message is
                // shown.
                UserInfoLoader.changeAttention(mUserData.getData().get(position)
                        .getId(), false, true, new UserInfoLoader.AttentionResultListener() {
                    @Override
                    public void onRequest(boolean success) {
                        if (success) {
                            changeAttenSuccess(position);
                        }
                    }
                });
            }
        }
    }
}
