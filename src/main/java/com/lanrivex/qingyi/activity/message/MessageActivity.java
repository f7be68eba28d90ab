package com.lanrivex.qingyi.activity.message;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.letter.LetterListActivity;
import com.lanrivex.qingyi.bean.other.NotifyMsgInfo;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.AppUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MessageActivity extends BaseGestureAbActivity implements View.OnClickListener {

    public static final String READ_MESSAGE = "readMessage";

    private PtrClassicFrameLayout mPtrLayout;
    private TextView mPraiseSummary;
    private TextView mCommentSummary;
    private TextView mReferSummary;
    private TextView mLetterSummary;
    private TextView mQuestionSummary;
    private TextView mPraiseNum;
    private TextView mCommentNum;
    private TextView mReferNum;
    private TextView mLetterNum;
    private TextView mQuestionNum;

    //PtrImg
    private ImageView mAnimImg;
    //PtrText
    private TextView mLoadingText;
    //动画
    private AnimationDrawable mPtrAnim;

    //标志正在获取数据
    private boolean mGetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView(this, "消息");
        initView();
        getSaveData();
        getData();
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.activity_message_ptrLayout);
        mPraiseSummary = (TextView) findViewById(R.id.activity_message_praise_sum);
        mCommentSummary = (TextView) findViewById(R.id.activity_message_comment_sum);
        mReferSummary = (TextView) findViewById(R.id.activity_message_referPost_sum);
        mLetterSummary = (TextView) findViewById(R.id.activity_message_letter_sum);
        mQuestionSummary = (TextView) findViewById(R.id.activity_message_question_sum);

        mPraiseNum = (TextView) findViewById(R.id.activity_message_praise_num);
        mCommentNum = (TextView) findViewById(R.id.activity_message_comment_num);
        mReferNum = (TextView) findViewById(R.id.activity_message_referPost_num);
        mLetterNum = (TextView) findViewById(R.id.activity_message_letter_num);
        mQuestionNum = (TextView) findViewById(R.id.activity_message_question_num);

        findViewById(R.id.activity_message_praise).setOnClickListener(this);
        findViewById(R.id.activity_message_comment).setOnClickListener(this);
        findViewById(R.id.activity_message_referPost).setOnClickListener(this);
        findViewById(R.id.activity_message_letter).setOnClickListener(this);
        findViewById(R.id.activity_message_question).setOnClickListener(this);
        if (BaseApp.status) {
            checkMsg();
        }
        initPtr();
    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View header = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) header.findViewById(R.id.anim_img);
        mLoadingText = (TextView) header.findViewById(R.id.up_load_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(BaseApp.mContext.getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnim.start();
                checkMsg();
                getData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mLoadingText, mAnimImg));
    }

    private void getSaveData() {
        if (!BaseApp.status) {
            return;
        }
        String data = PageCacheManager.getUserModel().getMessageFragment();
        if (!TextUtils.isEmpty(data)) {
            loadSuccess(data);
        }
    }

    private void getData() {
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
            return;
        }
        if (BaseApp.status && !mGetting) {
            mGetting = true;
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    if (LoginExpiredChecker.handleLoginExpired(data)) {
                        loadDone(false);
                        return;
                    }
                    loadSuccess(data);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            };
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.trips.example/user/getNotifyMsg", callback));
        } else {
            loadDone(false);
        }

    }

    private void loadSuccess(String data) {
        try {
            NotifyMsgInfo model = JSONObject.parseObject(data, NotifyMsgInfo.class);
            if (model == null || !"1".equals(model.getStatus())) {
                loadFail();
                return;
            }
            if (!TextUtils.equals(PageCacheManager.getUserModel().getMessageFragment(), data)) {
                PageCacheManager.getUserModel().setMessageFragment(data);
                PageCacheManager.updateUserModel("messageFragment");
            }
            try {
                if (model.getData().getPraise_me() != null) {
                    switch (model.getData().getPraise_me().getObject_type()) {
                        case 1:
                            mPraiseSummary.setText(model.getData().getPraise_me().getLaunch_user_name() + " 点赞了我的评论");
                            break;
                        case 0:
                            mPraiseSummary.setText(model.getData().getPraise_me().getLaunch_user_name() + " 点赞了我的文章");
                            break;
                        case 2:
                            mPraiseSummary.setText(model.getData().getPraise_me().getLaunch_user_name() + " 点赞了我的回答");
                            break;
                        case 3:
                            mPraiseSummary.setText(model.getData().getPraise_me().getLaunch_user_name() + " 感谢了我的行程");
                            break;
                        case 8:
                            mPraiseSummary.setText(model.getData().getPraise_me().getLaunch_user_name() + " 觉得我的点评有用");
                            break;
                        default:
                            mPraiseSummary.setText(model.getData().getPraise_me().getLaunch_user_name() + " 点赞了我");
                            break;
                    }
                } else {
                    mPraiseSummary.setText(R.string.no_content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mPraiseSummary.setText(R.string.no_content);
            }

            try {
                if (model.getData().getComment() != null || model.getData().getProduct_cmt() != null) {
                    String summary = null;
                    if (model.getData().getComment() != null && model.getData().getProduct_cmt() != null) {
                        if (TimeFormatter.toMillis(model.getData().getComment().getTime()) > TimeFormatter.toMillis(model.getData().getProduct_cmt().getTime())) {
                            summary = model.getData().getComment().getUser_name() + ": " + model.getData().getComment().getContent();
                        } else {
                            summary = model.getData().getProduct_cmt().getUser_name() + ": " + model.getData().getProduct_cmt().getContent();
                        }
                    } else if (model.getData().getComment() != null) {
                        summary = model.getData().getComment().getUser_name() + ": " + model.getData().getComment().getContent();
                    } else {
                        summary = model.getData().getProduct_cmt().getUser_name() + ": " + model.getData().getProduct_cmt().getContent();
                    }
                    FaceTextHelper.showFaceText(FaceTextHelper.buildSummary(summary.trim(), 30,
                            false), mCommentSummary);
                } else {
                    mCommentSummary.setText(R.string.no_content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCommentSummary.setText(R.string.no_content);
            }

            try {
                if (model.getData().getAtme_post() == null && model.getData().getAtme_comment() == null) {
                    mReferSummary.setText(R.string.no_content);
                } else {
                    String summary = null;
                    if (model.getData().getAtme_post() != null && model.getData().getAtme_comment() != null) {
                        if (TimeFormatter.toMillis(model.getData().getAtme_post().getTime()) > TimeFormatter.toMillis(model.getData().getAtme_comment().getTime())) {
                            summary = model.getData().getAtme_post().getUser_name() + ": " + model.getData().getAtme_post().getSummary();
                        } else {
                            summary = model.getData().getAtme_comment().getUser_name() + ": " + model.getData().getAtme_comment().getContent();
                        }
                    } else if (model.getData().getAtme_post() != null) {
                        summary = model.getData().getAtme_post().getUser_name() + ": " + model.getData().getAtme_post().getSummary();
                    } else {
                        summary = model.getData().getAtme_comment().getUser_name() + ": " + model.getData().getAtme_comment().getContent();
                    }
                    FaceTextHelper.showFaceText(FaceTextHelper.buildSummary(summary.trim(), 30,
                            false), mReferSummary);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReferSummary.setText(R.string.no_content);
            }

            try {
                if (model.getData().getLetter() != null) {
                    if ("1".equals(model.getData().getLetter().getLast_msg_type())) {
                        mLetterSummary.setText(model.getData().getLetter().getUser_name() + ": [图片]");
                    } else {
                        FaceTextHelper.showFaceText(FaceTextHelper.buildSummary(
                                (model.getData().getLetter().getUser_name() + ": " + model.getData().getLetter().getContent()).
                                        trim(), 30, false), mLetterSummary);
                    }
                } else {
                    mLetterSummary.setText(R.string.no_letter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLetterSummary.setText(R.string.no_letter);
            }

            try {
                if (model.getData().getInvite_me() == null && model.getData().getAnswer_me() == null) {
                    mQuestionSummary.setText(R.string.no_content);
                } else {
                    String summary = null;
                    String name;
                    if (model.getData().getInvite_me() != null && model.getData().getAnswer_me() != null) {
                        long a = TimeFormatter.toMillis(model.getData().getInvite_me().getTime());
                        long b = TimeFormatter.toMillis(model.getData().getAnswer_me().getTime());
                        if (a > b) {
                            summary = model.getData().getInvite_me().getTitle();
                        } else {
                            summary = model.getData().getAnswer_me().getSummary();
                        }
                        name = (a > b ? model.getData().getInvite_me().getUser() : model.getData().getAnswer_me().getUser()).getName();
                    } else if (model.getData().getInvite_me() != null) {
                        summary = model.getData().getInvite_me().getTitle();
                        name = model.getData().getInvite_me().getUser().getName();
                    } else {
                        summary = model.getData().getAnswer_me().getSummary();
                        name = model.getData().getAnswer_me().getUser().getName();
                    }
                    if (TextUtils.isEmpty(summary) || TextUtils.isEmpty(summary.trim())) {
                        summary = getString(R.string.picture_note);
                    }
                    FaceTextHelper.showFaceText(FaceTextHelper.buildSummary((name + ": " + summary).trim(),
                            30, false), mQuestionSummary);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mQuestionSummary.setText(R.string.no_content);
            }
            loadDone(true);
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    private void loadFail() {
        ToastUtil.getInstance().showFailToast(mContext);
        loadDone(false);
    }

    private void loadDone(boolean state) {
        mGetting = false;
        mPtrLayout.refreshComplete();
        if (state) {
            mLoadingText.setText(R.string.refresh_success);
        } else {
            mLoadingText.setText(R.string.refresh_fail);
        }
        if (mPtrAnim != null) {
            mPtrAnim.stop();
            mPtrLayout.refreshComplete();
            mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        }
    }

    @Override
    public void onEventMainThread(String event) {
        switch (event) {
            case "refresh":
                if (BaseApp.status) {
                    checkMsg();
                    getData();
                } else {
                    clearDes();
                }
                break;
            case "noMessage":
                checkMsg();
                break;
            case "haveMessage":
                checkMsg();
                getData();
                break;
            case "freshMessage":
                if (BaseApp.status) {
                    checkMsg();
                    getData();
                }
                break;
            default:
                break;
        }
    }

    private void clearDes() {
        mCommentSummary.setText("");
        mReferSummary.setText("");
        mLetterSummary.setText("");
        mQuestionSummary.setText("");

        mCommentNum.setVisibility(View.GONE);
        mReferNum.setVisibility(View.GONE);
        mLetterNum.setVisibility(View.GONE);
        mQuestionNum.setVisibility(View.GONE);
    }

    private void checkMsg() {
        if (BaseApp.mSocketMsg == null) {
            return;
        }
        if (BaseApp.mSocketMsg.getPraise_num() != 0) {
            mPraiseNum.setVisibility(View.VISIBLE);
            AppUtil.setBadgeCount(mPraiseNum, BaseApp.mSocketMsg.getPraise_num());
        } else {
            mPraiseNum.setVisibility(View.GONE);
        }
        if (BaseApp.mSocketMsg.getComment_num() + BaseApp.mSocketMsg.getProduct_cmt_num() != 0) {
            mCommentNum.setVisibility(View.VISIBLE);
            AppUtil.setBadgeCount(mCommentNum, BaseApp.mSocketMsg.getComment_num() + BaseApp.mSocketMsg.getProduct_cmt_num());
        } else {
            mCommentNum.setVisibility(View.GONE);
        }
        if (BaseApp.mSocketMsg.getAtMe_num() + BaseApp.mSocketMsg.getAtMe_cmt_num() != 0) {
            mReferNum.setVisibility(View.VISIBLE);
            AppUtil.setBadgeCount(mReferNum, BaseApp.mSocketMsg.getAtMe_num() + BaseApp.mSocketMsg.getAtMe_cmt_num());
        } else {
            mReferNum.setVisibility(View.GONE);
        }
        if (BaseApp.mSocketMsg.getInbox_num() != 0) {
            mLetterNum.setVisibility(View.VISIBLE);
            AppUtil.setBadgeCount(mLetterNum, BaseApp.mSocketMsg.getInbox_num());
        } else {
            mLetterNum.setVisibility(View.GONE);
        }
        if (BaseApp.mSocketMsg.getInvite_num() + BaseApp.mSocketMsg.getAnswer_num() != 0) {
            mQuestionNum.setVisibility(View.VISIBLE);
            AppUtil.setBadgeCount(mQuestionNum, BaseApp.mSocketMsg.getInvite_num() + BaseApp.mSocketMsg.getAnswer_num());
        } else {
            mQuestionNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            default:
                if (!mMoveState) {
                    openList(v);
                }
                break;
        }
    }

    private void openList(View v) {
        if (BaseApp.status) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.activity_message_praise:
                    intent = new Intent(mContext, MsgPraiseActivity.class);
                    startActivity(intent);
                    break;
                case R.id.activity_message_letter:
                    intent = new Intent(mContext, LetterListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.activity_message_comment:
                    intent = new Intent(mContext, MsgCommentMeActivity.class);
                    intent.putExtra("newComNum", BaseApp.mUserInfo.getData().getUnread_comment_num());
                    intent.putExtra("newDemandNum", BaseApp.mUserInfo.getData().getUnread_product_cmt_num());
                    startActivity(intent);
                    break;
                case R.id.activity_message_referPost:
                    intent = new Intent(mContext, MsgAtMeActivity.class);
                    intent.putExtra(MsgAtMeActivity.NEW_REFER_POST_NUM, BaseApp.mUserInfo.getData().getUnread_atme_num());
                    intent.putExtra(MsgAtMeActivity.NEW_REFER_COM_NUM, BaseApp.mUserInfo.getData().getUnread_comment_atme_num());
                    startActivity(intent);
                    break;
                case R.id.activity_message_question:
                    intent = new Intent(mContext, MsgQuestionActivity.class);
                    intent.putExtra("askMeNum", BaseApp.mUserInfo.getData().getUnread_inviteme_num());
                    intent.putExtra("answerMeNum", BaseApp.mUserInfo.getData().getUnread_answerme_num());
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        } else {
            LoginPrompt.getInstance().showLoginDialog(mContext);
        }
    }

}
