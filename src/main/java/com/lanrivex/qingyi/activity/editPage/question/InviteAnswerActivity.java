/*
 * Lets the user invite others to answer a question. On creation it loads recommended users for the
 * question id into mListData, which RecommendUserAdapter displays. Tapping a row's invite button
 * invites that user at once, while picking a user from the search layout first asks for
 * confirmation. invite posts the request. On success it marks the list entry as invited, or, for a
 * searched user not in the list, fetches that user's profile and inserts it at the top marked
 * invited. A failed load shows the loading layout, and clicking it reloads.
 */
package com.lanrivex.qingyi.activity.editPage.question;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.adapter.list.RecommendUserAdapter;
import com.lanrivex.qingyi.bean.other.NewUserInfo;
import com.lanrivex.qingyi.bean.question.QRecommendUserData;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.ChooseUserOrScenicLayout;

import java.util.ArrayList;
import java.util.List;

public class InviteAnswerActivity extends BaseGestureAbActivity implements View.OnClickListener {
    private String mQuestionId;
    /**
     * The adapter holds this same list, so changes show after notifyDataSetChanged; positions
     * given to invite index into it.
     */
    private List<QRecommendUserData.DataEntity.UsersEntity> mListData;
    private InputMethodManager mImm;
    private ListView mListView;
    private RecommendUserAdapter mAdapter;
    private LinearLayout mLoadingLayout;
    private TextView mLoadingTv;
    private ImageView mLoadingIv;
    private ChooseUserOrScenicLayout mSearchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_answer);
        initView(this, "邀请回答");
        initData();
        initView();
        setView();
        getData();
    }

    private void initData() {
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The question id arrives under the extra key "mQuestionId" and is used in every request.
        mQuestionId = getIntent().getStringExtra("mQuestionId");
        mListData = new ArrayList<>();
        mAdapter = new RecommendUserAdapter(mListData, mContext);
        mAdapter.setInviteListener(new RecommendUserAdapter.InviteListener() {
            @Override
            public void inviteClicked(int position) {
                // Invites from the list button skip the confirmation dialog and leave the search
                // text alone.
                invite(mListData.get(position).getUser().getUid(), position, false);
            }
        });
    }

    private void initView() {
        mSearchLayout = (ChooseUserOrScenicLayout) findViewById(R.id.invite_answer_search);

        mListView = (ListView) findViewById(R.id.invite_answer_listView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mLoadingIv = (ImageView) findViewById(R.id.loading_img);
    }

    private void setView() {

        mLoadingLayout.setOnClickListener(this);
        //设置搜索布局
        mSearchLayout.setHttpCanceler(httpCanceler);
        mSearchLayout.setNumLimit(5);
        mSearchLayout.setOnSearchListClick(new ChooseUserOrScenicLayout.OnSearchListClick() {
            @Override
            public void onClicked(String id, String name) {
                //若已经邀请，提示
                for (int i = 0; i < mListData.size(); i++) {
                    if (TextUtils.equals(mListData.get(i).getUser().getUid(), id)) {
                        if (mListData.get(i).isInvited()) {
                            ToastUtil.getInstance().showToast("已经邀请该用户");
                            return;
                        } else {
                            showSureDialog(id, name, i, true);
                            return;
                        }
                    }
                }
                //其他为未邀请的用户
                showSureDialog(id, name, -1, true);
            }
        });
        mListView.setAdapter(mAdapter);

        // Opens the keyboard on the search field right away.
        mImm.showSoftInput(mSearchLayout.getInputEt(), InputMethodManager.SHOW_FORCED);
    }


    private void getData() {
        // Shows the loading layout. Status 1 appends the users and hides it; a parse error or any
        // other status falls through to loadFail.
        startLoadView();
        httpCanceler = RequestCanceller.wrap(RequestHelper.get(
                "http://www.travelapp.example/qa/getRecommendUser?question_id=" + mQuestionId,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            QRecommendUserData data = JSONObject.parseObject(response, QRecommendUserData.class);
                            if (data.getStatus() == 1) {
                                mListData.addAll(data.getData().getUsers());
                                mAdapter.notifyDataSetChanged();
                                loadDone();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadFail();
                    }

                    @Override
                    public void onFailure() {
                        loadFail();
                    }
                }));
        // A null canceller means no request was started, so it counts as a failure.
        if (httpCanceler == null)
            loadFail();
    }

    private void startLoadView() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingTv.setText(R.string.loading);
    }

    /**
     * The message depends on connectivity: service busy if the network is up, otherwise a link
     * error. The layout stays visible so a click can retry.
     */
    private void loadFail() {
        mLoadingIv.setImageBitmap(ImageUtils.loadRawBitmap(mContext, R.mipmap.default_img_network));
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.getInstance().showToast(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().showToast(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void loadDone() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * The right button dismisses and invites with the given position and close flag; the left
     * button only dismisses.
     */
    private void showSureDialog(final String mId, String mName, final int mPosition, final boolean mCloseSearch) {
        AttentionDialog sureDialog = new AttentionDialog(mContext);
        sureDialog.showWithCallbacks("确定邀请 " + mName + " 回答这个问题吗？", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
                invite(mId, mPosition, mCloseSearch);
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
                dialog.cancel();
            }
        });
    }


    /**
     * position -1 means the user came from search and is not yet in the list, so the profile is
     * fetched and closing the search happens in getUserInfo. For list users, closeSeach decides
     * whether the search is cleared. A status other than 1 shows a generic request error.
     */
    private void invite(final String invitedUid, final int position, final boolean closeSeach) {
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelapp.example/qa/invite",
                HttpParams.buildInviteQuestionParams(mQuestionId, invitedUid), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) return;
                try {
                    org.json.JSONObject json = new org.json.JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        // position为-1表示该用户来自搜索，不在推荐列表中
                        if (position == -1) {
                            getUserInfo(invitedUid);
                        } else {
                            mListData.get(position).setInvited(true);
                            if (closeSeach) {
                                closeSearch();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        showSuccess(json);
                    } else {
                        ToastUtil.getInstance().showRequestError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(mContext);
            }
        }));
    }

    /**
     * 邀请请求成功
     */
    private void showSuccess(org.json.JSONObject json) throws Exception {
        // "data" holds a JSON string that is parsed again for "result". Codes 0 to 4 each get a
        // toast or dialog, and any other value shows nothing. Exceptions go to invite's catch,
        // which shows a request error.
        String tempData = json.getString("data");
        int result = new org.json.JSONObject(tempData).getInt("result");
        switch (result) {
            case 0:
                ToastUtil.getInstance().showToast("成功邀请。");
                break;
            case 1:
                showCheckDialog("对方近期已经回答过了。");
                break;
            case 2:
                showCheckDialog("对方近期被邀请过了，尚未回答。");
                break;
            case 3:
                ToastUtil.getInstance().showToast("参数错误");
                break;
            case 4:
                ToastUtil.getInstance().showToast("服务端发生错误，请重试");
                break;
        }
    }

    private void showCheckDialog(String hint) {
        AttentionDialog alreadyInviteDialog = new AttentionDialog(mContext);
        // A single-button dialog; only the right-button callback dismisses it.
        alreadyInviteDialog.configureSingleButton();
        alreadyInviteDialog.setButtonTexts(getString(R.string.i_know), "");
        alreadyInviteDialog.showWithCallbacks(hint, new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
            }
        });
    }

    /**
     * 获取被邀请用户的信息并加入列表
     *
     * @param uid 用户id
     */
    private void getUserInfo(String uid) {
        // Builds a list entry from the profile with invited set and mention_num -1, inserts it at
        // index 0, and closes the search. A non-1 status, a parse error or a request failure adds
        // nothing and shows nothing.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get("http://www.travelapp.example/user/getUserInfo?user_id=" + uid,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            NewUserInfo userInfo = JSONObject.parseObject(response, NewUserInfo.class);
                            if (userInfo.getStatus() == 1) {
                                QRecommendUserData.DataEntity.UsersEntity usersEntity = new QRecommendUserData.DataEntity.UsersEntity();
                                usersEntity.setInvited(true);
                                usersEntity.setMention_num(-1);
                                QRecommendUserData.DataEntity.UsersEntity.UserEntity userEntity = new QRecommendUserData.DataEntity.UsersEntity.UserEntity();
                                userEntity.setName(userInfo.getData().getName());
                                userEntity.setUid(userInfo.getData().getId());
                                userEntity.setUsercover(userInfo.getData().getUsercover());
                                userEntity.setDescription(userInfo.getData().getIntroduction());
                                usersEntity.setUser(userEntity);
                                mListData.add(0, usersEntity);
                                mAdapter.notifyDataSetChanged();
                                closeSearch();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                }));
    }

    private void closeSearch() {
        // Clearing the text and showing the keyboard again leaves the search ready for the next
        // invite.
        mSearchLayout.getInputEt().setText("");
        mImm.showSoftInput(mSearchLayout.getInputEt(), InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                // The keyboard is hidden before finishing so it does not stay over the previous
                // screen.
                mImm.hideSoftInputFromWindow(mSearchLayout.getInputEt().getWindowToken(), 0);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.up_load_layout:
                //重新加载数据
                getData();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade transition as the action-bar back button.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
