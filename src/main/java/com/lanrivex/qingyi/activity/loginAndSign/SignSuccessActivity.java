/*
 * Shows the users returned by the current user's follow-list request and lets the user follow or
 * unfollow each one, as the last screen of the sign-up flow. getData parses the response into
 * mUserData and binds it to an AttentionUserAdapter. The adapter reports taps to SignSetAttention,
 * which asks for confirmation before an unfollow and then calls UserActions.requestFollow. When a
 * request succeeds, changeAttenSuccess flips the local flag. The finish button and back both go
 * through close, which posts a refresh event and finishes the sign-up screens still on the
 * ActivityStack.
 */
package com.lanrivex.qingyi.activity.loginAndSign;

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
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.adapter.user.AttentionUserAdapter;
import com.lanrivex.qingyi.bean.other.MyAttentionUser;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.action.UserActions;

import de.greenrobot.event.EventBus;

public class SignSuccessActivity extends BaseActivity implements View.OnClickListener{
    private ListView mListView;
    private View mAbView;
    /**
     * Stays null until the first successful response. getFollowNum, changeAttenSuccess and
     * SignSetAttention read it without a check, and they are reached only through the adapter that
     * is built right after it is set.
     */
    private MyAttentionUser mUserData;
    private AttentionUserAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_success);
        // initView must run before initActionBar because the action bar's custom view is the
        // mAbView inflated there. getData runs last because its callback needs mListView.
        initView();
        initActionBar();
        getData();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.activity_sign_success_listView);
        // Inflated with no parent. It is attached to the toolbar later by setCustomView.
        mAbView = getLayoutInflater().inflate(R.layout.sign_success_ab_layout,null);
        mAbView.findViewById(R.id.sign_success_ab_finish).setOnClickListener(this);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(mAbView);
        }
    }

    /*获取关注列表*/
    public void getData(){
        // Builds the URL from the logged-in user's id, so BaseApp.mUserInfo must already be filled
        // in. The request handle is stored in httpCanceler.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/user/getFollowList?user_id=" + BaseApp.mUserInfo.getData().getId(),new ResponseCallback() {
            @Override
            public void onSuccess(String arg0) {
                // If the expiry checker has already handled the response, nothing else is done
                // with it.
                if (LoginExpiredChecker.handleLoginExpired(arg0)){
                    return;
                }
                try{
                    MyAttentionUser cache = JSONObject.parseObject(arg0,MyAttentionUser.class);
                    // Only status 1 counts as success. Each success builds a new adapter, so a
                    // refresh replaces the whole list rather than merging into it.
                    if (cache.getStatus() == 1){
                        mUserData = cache;
                        mAdapter = new AttentionUserAdapter(mUserData.getData(),mContext);
                        mAdapter.setListener(new SignSetAttention());
                        mListView.setAdapter(mAdapter);

                    }else {
                        ToastUtil.getInstance().showError(mContext);
                    }
                }catch (Exception e){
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_success_ab_finish:
                close();
                break;
        }
    }

    @Override
    public void onEvent(String msg) {
        // A "refresh" event fetches the list again only while BaseApp.status is true.
        switch (msg){
            case "refresh":
                if (!BaseApp.status){
                    return;
                }
                getData();
                break;
        }
    }

    public void close(){
        // The event is posted before any screen finishes. The earlier sign-up activities are then
        // finished by class, and this one is finished last.
        EventBus.getDefault().post("refreshFirstPageGlobal");
        ActivityStack.getInstance().finishActivity(LoginActivity.class);
        ActivityStack.getInstance().finishActivity(SignActivity.class);
        ActivityStack.getInstance().finishActivity(SignNextActivity.class);
        ActivityStack.getInstance().finishActivity(BindPhoneActivity.class);
        ActivityStack.getInstance().finishActivity(SignSuccessScenicActivity.class);
        ActivityStack.getInstance().finishAndRemove(this);
    }

    /**
     * Counts the entries where either the follow flag or the if_fans flag is set, and counts each
     * entry at most once. For example, flags (true,false), (false,true) and (false,false) give 2.
     */
    private int getFollowNum(){
        int num = 0;
        for (int i=0; i < mUserData.getData().size(); i++){
            if (mUserData.getData().get(i).getFollowFlag()){
                num ++;
            }else if (mUserData.getData().get(i).getIf_fans()){
                num ++;
            }
        }
        return num;
    }

    /*关注成功*/
    private void changeAttenSuccess(int position){
        // Flips only the local flag. Callers run it only after the server request succeeds, so the
        // row matches the new state.
        if (mUserData.getData().get(position).getFollowFlag()){
            mUserData.getData().get(position).setFollowFlag(false);
        }else {
            mUserData.getData().get(position).setFollowFlag(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // close runs before the default back handling, so the refresh event and the finishing of
        // the other screens still happen on back.
        close();
        super.onBackPressed();
    }

    private class SignSetAttention implements OnAttentionListener{
        @Override
        public void setAttention(final int position) {
            // A followed entry asks for confirmation before the unfollow request. An entry that is
            // not followed is followed right away.
            if (mUserData.getData().get(position).getFollowFlag()){
                AttentionDialog dialog = new AttentionDialog(mContext);
                ((TextView) (dialog.getContentView().findViewById(R.id.dialog_attention_title2))).setGravity(Gravity.CENTER_HORIZONTAL);
                dialog.setButtonTexts("保留关注","取消关注");

                // With fewer than 6 counted entries the long note is shown, so 5 gives the long
                // text and 6 gives the short one.
                dialog.showWithCallbacks(getFollowNum() < 6 ? getString(R.string.if_cancel_attention_note_long) : getString(R.string.if_cancel_attention_note),
                        new AttentionDialog.RightClickListener() {
                            @Override
                            public void rightClicked(androidx.appcompat.app.AlertDialog attentionDialog) {
                                // The right button only closes the dialog and leaves the follow
                                // state unchanged.
                                attentionDialog.cancel();
                            }
                        },
                        new AttentionDialog.LeftClickListener() {
                            @Override
                            public void leftClicked(androidx.appcompat.app.AlertDialog attentionDialog) {
                                attentionDialog.cancel();
                                // The second argument matches the entry's current follow flag,
                                // which is true on this path and false on the other.
                                UserActions.requestFollow(mUserData.getData().get(position).getId(),
                                        true, true, new UserActions.ResultCallback() {
                                            @Override
                                            public void onRequest(boolean isSuccess) {
                                                if (isSuccess) {
                                                    changeAttenSuccess(position);
                                                }
                                            }
                                        });
                            }
                        });
            }else {
                UserActions.requestFollow(mUserData.getData().get(position).getId(),
                        false, true, new UserActions.ResultCallback() {
                            @Override
                            public void onRequest(boolean isSuccess) {
                                if (isSuccess) {
                                    changeAttenSuccess(position);
                                }
                            }
                        });
            }
        }
    }
}
