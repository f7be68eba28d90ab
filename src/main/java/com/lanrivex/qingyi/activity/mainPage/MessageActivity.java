package com.lanrivex.qingyi.activity.mainPage;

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
import com.lanrivex.qingyi.activity.message.MsgAtMeActivity;
import com.lanrivex.qingyi.activity.message.MsgCommentMeActivity;
import com.lanrivex.qingyi.activity.message.MsgPraiseActivity;
import com.lanrivex.qingyi.activity.message.MsgQuestionActivity;
import com.lanrivex.qingyi.bean.NotifyMsgInfo;
import com.lanrivex.qingyi.widget.RefreshAnimHandler;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.quarantine.cache.PreferenceCache;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;
import com.lanrivex.qingyi.quarantine.http.HttpClient;
import com.lanrivex.qingyi.quarantine.http.request.RequestFactory;
import com.lanrivex.qingyi.utils.LoginHelper;
import com.lanrivex.qingyi.utils.NetworkUtil;
import com.lanrivex.qingyi.utils.StringUtils;
import com.lanrivex.qingyi.utils.SummaryUtils;
import com.lanrivex.qingyi.utils.TimeUtils;
import com.lanrivex.qingyi.utils.ToastHelper;
import com.lanrivex.qingyi.utils.UrlEncoder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MessageActivity extends BaseGestureAbActivity implements View.OnClickListener {
    public static final String READ_MESSAGE = "readMessage";
    private boolean mGetting;

    private TextView mPraiseSummary, mCommentSummary, mReferSummary, mLetterSummary, mQuestionSummary;
    private TextView mPraiseNum, mCommentNum, mReferNum, mLetterNum, mQuestionNum;

    private PtrClassicFrameLayout mPtrLayout;
    private AnimationDrawable mPtrAnim;
    private TextView mLoadingText;
    private ImageView mAnimImg;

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
        View view = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) view.findViewById(R.id.anim_img);
        mLoadingText = (TextView) view.findViewById(R.id.up_load_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(view);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(BaseApp.mContext.getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnim.start();
                checkMsg();
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 500);
            }
        });
        mPtrLayout.addPtrUIHandler(new RefreshAnimHandler(mLoadingText, mAnimImg));
    }

    private void getSaveData() {

        if (BaseApp.status) {
            String data = PreferenceCache.getInstance().getMessageFragment();
            if (!TextUtils.isEmpty(data)) {
                loadSuccess(data);
            }
        }

    }

    private void getData() {

        if (!NetworkUtil.getInstance().isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
        } else if (BaseApp.status && !mGetting) {
            mGetting = true;
            httpCanceler = HttpClient.execute(RequestFactory.createRequest(HttpUrl.GET_NOTIFY_MSG, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    if (StringUtils.isEmpty(result)) {
                        loadDone(false);
                    } else {
                        loadSuccess(result);
                    }
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));

        } else {
            loadDone(false);
        }
    }

    private void loadSuccess(String result) {
        try {
            NotifyMsgInfo info = JSONObject.parseObject(result, NotifyMsgInfo.class);
            if (info != null && "1".equals(info.getStatus())) {
                if (!TextUtils.equals(PreferenceCache.getInstance().getMessageFragment(), result)) {
                    PreferenceCache.getInstance().setMessageFragment(result);
                    PreferenceCache.saveKey("messageFragment");
                }

                try {
                    if (info.getData().getPraise_me() != null) {
                        switch (info.getData().getPraise_me().getObject_type()) {
                            case 0:
                                mPraiseSummary.setText(info.getData().getPraise_me().getLaunch_user_name() + " 点赞了我的文章");
                                break;
                            case 1:
                                mPraiseSummary.setText(info.getData().getPraise_me().getLaunch_user_name() + " 点赞了我的评论");
                                break;
                            case 2:
                                mPraiseSummary.setText(info.getData().getPraise_me().getLaunch_user_name() + " 点赞了我的回答");
                                break;
                            default:
                                mPraiseSummary.setText(info.getData().getPraise_me().getLaunch_user_name() + " 点赞了我");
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
                    if (info.getData().getComment() == null && info.getData().getProduct_cmt() == null) {
                        mCommentSummary.setText(R.string.no_content);
                    } else {
                        SummaryUtils.setSummary(SummaryUtils.truncate((info.getData().getComment() != null && info.getData().getProduct_cmt() != null ?
                                        TimeUtils.toTimestamp(info.getData().getComment().getTime()) > TimeUtils.toTimestamp(info.getData().getProduct_cmt().getTime()) ?
                                                info.getData().getComment().getUser_name() + ": " + info.getData().getComment().getContent() :
                                                info.getData().getProduct_cmt().getUser_name() + ": " + info.getData().getProduct_cmt().getContent() :
                                        info.getData().getComment() != null ?
                                                info.getData().getComment().getUser_name() + ": " + info.getData().getComment().getContent() :
                                                info.getData().getProduct_cmt().getUser_name() + ": " + info.getData().getProduct_cmt().getContent())
                                        .trim(), 30, false),
                                mCommentSummary, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mCommentSummary.setText(R.string.no_content);
                }

                try {
                    if (info.getData().getAtme_post() == null && info.getData().getAtme_comment() == null) {
                        mReferSummary.setText(R.string.no_content);
                    } else {
                        SummaryUtils.setSummary(SummaryUtils.truncate((info.getData().getAtme_post() != null && info.getData().getAtme_comment() != null ?
                                        TimeUtils.toTimestamp(info.getData().getAtme_post().getTime()) > TimeUtils.toTimestamp(info.getData().getAtme_comment().getTime()) ?
                                                info.getData().getAtme_post().getUser_name() + ": " + info.getData().getAtme_post().getSummary() :
                                                info.getData().getAtme_comment().getUser_name() + ": " + info.getData().getAtme_comment().getContent() :
                                        info.getData().getAtme_post() != null ?
                                                info.getData().getAtme_post().getUser_name() + ": " + info.getData().getAtme_post().getSummary() :
                                                info.getData().getAtme_comment().getUser_name() + ": " + info.getData().getAtme_comment().getContent())
                                        .trim(), 30, false),
                                mReferSummary, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mReferSummary.setText(R.string.no_content);
                }

                try {
                    if (info.getData().getLetter() != null) {
                        if ("1".equals(info.getData().getLetter().getLast_msg_type())) {
                            mLetterSummary.setText(info.getData().getLetter().getUser_name() + ": [图片]");
                        } else {
                            SummaryUtils.setSummary(SummaryUtils.truncate((info.getData().getLetter().getUser_name() + ": " + info.getData().getLetter().getContent())
                                    .trim(), 30, false), mLetterSummary, true);
                        }
                    } else {
                        mLetterSummary.setText(R.string.no_letter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mLetterSummary.setText(R.string.no_letter);
                }

                try {
                    if (info.getData().getInvite_me() == null && info.getData().getAnswer_me() == null) {
                        mQuestionSummary.setText(R.string.no_content);
                    } else {
                        String content;
                        String user;
                        if (info.getData().getInvite_me() != null && info.getData().getAnswer_me() != null) {
                            long inviteMeTime = TimeUtils.toTimestamp(info.getData().getInvite_me().getTime());
                            long answerMeTime = TimeUtils.toTimestamp(info.getData().getAnswer_me().getTime());
                            content = inviteMeTime > answerMeTime ? info.getData().getInvite_me().getTitle() : info.getData().getAnswer_me().getSummary();
                            user = inviteMeTime > answerMeTime ? info.getData().getInvite_me().getUser().getName() : info.getData().getAnswer_me().getUser().getName();
                        } else if (info.getData().getInvite_me() != null) {
                            content = info.getData().getInvite_me().getTitle();
                            user = info.getData().getInvite_me().getUser().getName();
                        } else {
                            content = info.getData().getAnswer_me().getSummary();
                            user = info.getData().getAnswer_me().getUser().getName();
                        }


                        SummaryUtils.setSummary(SummaryUtils.truncate((user + ": " + (TextUtils.isEmpty(content.trim()) ? getString(R.string.picture_note) : content))
                                .trim(), 30, false), mQuestionSummary, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mQuestionSummary.setText(R.string.no_content);
                }

                loadDone(true);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    private void loadFail() {
        ToastHelper.getInstance().show(mContext);
        loadDone(false);
    }

    private void loadDone(boolean success) {
        mGetting = false;
        mPtrLayout.refreshComplete();
        if (success) {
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
    public void onEventMainThread(String msg) {
        switch (msg) {
            case "refresh":
                if (BaseApp.status) {
                    checkMsg();
                    getData();
                } else {
                    clearDes();
                }
                break;
            case "freshMessage":
                if (BaseApp.status) {
                    checkMsg();
                    getData();
                }
                break;

            case "haveMessage":
                checkMsg();
                getData();
                break;
            case "noMessage":
                checkMsg();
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
        if (BaseApp.mSocketMsg != null) {
            if (BaseApp.mSocketMsg.getPraise_num() != 0) {
                mPraiseNum.setVisibility(View.VISIBLE);
                UrlEncoder.setBadgeNum(mPraiseNum, BaseApp.mSocketMsg.getPraise_num());
            } else {
                mPraiseNum.setVisibility(View.GONE);
            }

            if (BaseApp.mSocketMsg.getComment_num() + BaseApp.mSocketMsg.getProduct_cmt_num() != 0) {
                mCommentNum.setVisibility(View.VISIBLE);
                UrlEncoder.setBadgeNum(mCommentNum, BaseApp.mSocketMsg.getComment_num() + BaseApp.mSocketMsg.getProduct_cmt_num());
            } else {
                mCommentNum.setVisibility(View.GONE);
            }

            if (BaseApp.mSocketMsg.getAtMe_num() + BaseApp.mSocketMsg.getAtMe_cmt_num() != 0) {
                mReferNum.setVisibility(View.VISIBLE);
                UrlEncoder.setBadgeNum(mReferNum, BaseApp.mSocketMsg.getAtMe_num() + BaseApp.mSocketMsg.getAtMe_cmt_num());
            } else {
                mReferNum.setVisibility(View.GONE);
            }

            if (BaseApp.mSocketMsg.getInbox_num() != 0) {
                mLetterNum.setVisibility(View.VISIBLE);
                UrlEncoder.setBadgeNum(mLetterNum, BaseApp.mSocketMsg.getInbox_num());
            } else {
                mLetterNum.setVisibility(View.GONE);
            }

            if (BaseApp.mSocketMsg.getInvite_num() + BaseApp.mSocketMsg.getAnswer_num() != 0) {
                mQuestionNum.setVisibility(View.VISIBLE);
                UrlEncoder.setBadgeNum(mQuestionNum, BaseApp.mSocketMsg.getInvite_num() + BaseApp.mSocketMsg.getAnswer_num());
            } else {
                mQuestionNum.setVisibility(View.GONE);
            }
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
            Intent intent;
            switch (v.getId()) {
                case R.id.activity_message_praise: //赞我的
                    startActivity(new Intent(mContext, MsgPraiseActivity.class));
                    break;
                case R.id.activity_message_comment: //评论我的
                    intent = new Intent(mContext, MsgCommentMeActivity.class);
                    intent.putExtra("newComNum", BaseApp.mUserInfo.getData().getUnread_comment_num());
                    intent.putExtra("newDemandNum", BaseApp.mUserInfo.getData().getUnread_product_cmt_num());
                    startActivity(intent);
                    break;
                case R.id.activity_message_referPost: //@我的
                    intent = new Intent(mContext, MsgAtMeActivity.class);
                    intent.putExtra("newReferPostNum", BaseApp.mUserInfo.getData().getUnread_atme_num());
                    intent.putExtra("newReferComNum", BaseApp.mUserInfo.getData().getUnread_comment_atme_num());
                    startActivity(intent);
                    break;
                case R.id.activity_message_letter: //私信
                    startActivity(new Intent(mContext, LetterListActivity.class));
                    break;
                case R.id.activity_message_question: //问答
                    intent = new Intent(mContext, MsgQuestionActivity.class);
                    intent.putExtra("askMeNum", BaseApp.mUserInfo.getData().getUnread_inviteme_num());
                    intent.putExtra("answerMeNum", BaseApp.mUserInfo.getData().getUnread_answerme_num());
                    startActivity(intent);
                    break;
            }
        } else {
            LoginHelper.getInstance().toLogin(mContext);
        }

    }


}
