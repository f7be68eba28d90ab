package com.lanrivex.qingyi.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.AtMeActivity;
import com.lanrivex.qingyi.activity.detailPage.CommentMeActivity;
import com.lanrivex.qingyi.activity.letter.LetterListActivity;
import com.lanrivex.qingyi.activity.mainPage.ChooseEditTypeActivity;
import com.lanrivex.qingyi.activity.search.SearchActivity;
import com.lanrivex.qingyi.bean.other.NotifyMsgInfo;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Function: 消息页
 */

public class MessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * SharedPreferences key under which the last good message JSON is cached.
     */
    public static final String SAVE_MESSAGE_FRAGMENT = "saveMessageFragment";
    /**
     * Event string handled in onEventMainThread; it reloads only when logged in.
     */
    public static final String FRESH_MESSAGE = "freshMessage";
    public static final String READ_MESSAGE = "readMessage";

    private View mAbLayout;
    private CircleImageView mAbLogo;
    private TextView mAbFansNum;
    private ImageView mAbSearch, mAbWrite;

    private LinearLayout mComment, mReferPost, mLetter;

    private Toolbar mToolbar;
    private TextView mCommentSummary;
    private TextView mReferSummary;
    private TextView mLetterSummary;
    private TextView mCommentNum;
    private TextView mReferNum;
    private TextView mLetterNum;

    PtrClassicFrameLayout mPtrLayout;
    ImageView mAnimImg;
    TextView mLoadingText;
    private boolean mGetting;
    AnimationDrawable mPtrAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // initView must come first. It inflates mAbLayout, which setActionBar installs, and it
        // creates the pull header views that loadDone (reached from getData) writes to.
        initView(view);
        setActionBar(view);
        getData();
        return view;
    }

    private void initView(View view) {
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.fm_message_ptrLayout);
        mComment = (LinearLayout) view.findViewById(R.id.fm_message_comment);
        mReferPost = (LinearLayout) view.findViewById(R.id.fm_message_referPost);
        mLetter = (LinearLayout) view.findViewById(R.id.fm_message_letter);

        mCommentSummary = (TextView) view.findViewById(R.id.fm_message_comment_sum);
        mReferSummary = (TextView) view.findViewById(R.id.fm_message_referPost_sum);
        mLetterSummary = (TextView) view.findViewById(R.id.fm_message_letter_sum);

        mCommentNum = (TextView) view.findViewById(R.id.fm_message_comment_num);
        mReferNum = (TextView) view.findViewById(R.id.fm_message_referPost_num);
        mLetterNum = (TextView) view.findViewById(R.id.fm_message_letter_num);

        mComment.setOnClickListener(this);
        mReferPost.setOnClickListener(this);
        mLetter.setOnClickListener(this);

        if(BaseApp.status){
            checkMsg();
        }

        // initPtr must run before any getData call, since loadDone uses mLoadingText.
        initPtr(getActivity().getLayoutInflater());

        // Inflated with no parent because it becomes the action bar's custom view, not part of
        // this fragment's layout.
        mAbLayout = LayoutInflater.from(getActivity()).inflate(R.layout.main_actionbar_layout, null);

        mAbLogo = (CircleImageView) mAbLayout.findViewById(R.id.main_ab_userLogo);
        mAbSearch = (ImageView) mAbLayout.findViewById(R.id.main_ab_search);
        mAbWrite = (ImageView) mAbLayout.findViewById(R.id.main_ab_write);
        mAbFansNum = (TextView) mAbLayout.findViewById(R.id.main_ab_fans_num);

        mAbSearch.setOnClickListener(this);
        mAbWrite.setOnClickListener(this);

        if (BaseApp.status && BaseApp.mUserInfo != null) {
            // The bitmap already held by MainActivity is preferred. Otherwise the image loads from
            // its URL and MainActivity is asked to fetch it; the "headImageHasLoad" event sets it
            // later.
            if (MainActivity.headImage != null) {
                mAbLogo.setImageBitmap(MainActivity.headImage);
            } else {
                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo, BaseApp.mUserHeadOptions);
                MainActivity.getUserImage();
            }
        }

        setFansNum();

    }

    private void setActionBar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbLayout);
        }
    }

    private void initPtr(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) view.findViewById(R.id.anim_img);
        mLoadingText = (TextView) view.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);

        // Durations in milliseconds for the header to close after a refresh and after a release
        // without a refresh.
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        mPtrLayout.setHeaderView(view);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                // The static frame is replaced by the animation drawable, and a reference is kept
                // so loadDone can stop it.
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                checkMsg();
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 1000);

            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // While the label reads loading, pulling further must not swap it back to pull or
                // release text. Only before a refresh starts does crossing the refresh offset
                // change the label and the icon.
                if (!getString(R.string.loading).equals(mLoadingText.getText())) {
                    if (ptrIndicator.isOverOffsetToRefresh()) {
                        mLoadingText.setText(R.string.release_refresh);
                        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_02);
                    } else {
                        mLoadingText.setText(R.string.pull_continue);
                        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                    }
                }
            }
        });
    }

    /**
     * Fills the three summaries from the JSON cached under SAVE_MESSAGE_FRAGMENT. An empty cache
     * returns without touching the views or the pull state. A parse error is only printed, and
     * loadDone is not called.
     */
    private void getSaveData() {
        // Reads the same key that loadSuccess writes.
        String msg = BaseApp.mStateSp.getString(SAVE_MESSAGE_FRAGMENT, "");
        if (TextUtils.isEmpty(msg)) return;
        try {
            NotifyMsgInfo info = JSONObject.parseObject(msg, NotifyMsgInfo.class);

            if (info != null && info.getStatus().equals("1")) {

                if (info.getData().getComment() != null) {
                    StringUtils.setTrimmedHtml(StringUtils.truncateToWidth((info.getData().getComment().getUser_name() + ": " + info.getData().getComment().getContent()).trim(), 30), mCommentSummary);
                } else {
                    mCommentSummary.setText("");
                }

                if (info.getData().getAtme_post() != null || info.getData().getAtme_comment() != null) {
                    String content = "";
                    if (info.getData().getAtme_post() != null && info.getData().getAtme_comment() != null) {
                        if (TimeFormatter.toMillis(info.getData().getAtme_post().getTime()) < TimeFormatter.toMillis(info.getData().getAtme_comment().getTime())) {
                            content = info.getData().getAtme_post().getUser_name() + ": " + info.getData().getAtme_post().getSummary();
                        } else {
                            content = info.getData().getAtme_comment().getUser_name() + ": " + info.getData().getAtme_comment().getContent();
                        }
                    } else if (info.getData().getAtme_post() != null) {
                        content = info.getData().getAtme_post().getUser_name() + ": " + info.getData().getAtme_post().getContent();
                    } else if (info.getData().getAtme_comment() != null) {
                        content = info.getData().getAtme_comment().getUser_name() + ": " + info.getData().getAtme_comment().getContent();
                    }
                    StringUtils.setTrimmedHtml(StringUtils.truncateToWidth(content.trim(), 30), mReferSummary);
                } else {
                    mReferSummary.setText("");
                }

                if (info.getData().getLetter() != null) {
                    StringUtils.setTrimmedHtml(StringUtils.truncateToWidth((info.getData().getLetter().getUser_name() + ": " + info.getData().getLetter().getContent()).trim(), 30), mLetterSummary);
                } else {
                    mLetterSummary.setText("");
                }

                loadDone(true);

            } else {
                ToastUtil.getInstance().showFailToast(getActivity());
                loadDone(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取消息数据
     */
    final void getData() {
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            ToastUtil.getInstance().showFailToast(getActivity());
            loadDone(false);
            return;
        }

        // The request is sent only when logged in and none is already in flight. Otherwise
        // loadDone(false) runs anyway, so the header closes and the label reads failed.
        if (BaseApp.status && !mGetting) {
            mGetting = true;
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.NOTIFY_MSG, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    String jsonString = responseInfo.result.toString();
                    loadSuccess(jsonString);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtil.getInstance().showFailToast(getActivity());
                    loadDone(false);
                }
            });
        } else {
            loadDone(false);
        }
    }

    /**
     * 获取数据成功
     */
    final void loadSuccess(String jsonString) {
        try {
            NotifyMsgInfo info = JSONObject.parseObject(jsonString, NotifyMsgInfo.class);
            // A null status throws inside the try and is handled like a failed response: fail
            // toast and loadDone(false). A null data object ends the same way.
            if (info != null && info.getStatus().equals("1")) {

                // Only a response with status "1" is cached, so the stored copy is always the last
                // good one. commit() writes synchronously.
                BaseApp.mStateSp.edit().putString(SAVE_MESSAGE_FRAGMENT, jsonString).commit();

                if (info.getData().getComment() != null || info.getData().getProduct_cmt() != null) {
                    String content = "";
                    // When both kinds of comment are present, the later one by time is shown. On
                    // equal times the product comment wins, because the comparison is strict.
                    if (info.getData().getComment() != null && info.getData().getProduct_cmt() != null) {
                        if (TimeFormatter.toMillis(info.getData().getComment().getTime()) > TimeFormatter.toMillis(info.getData().getProduct_cmt().getTime())) {
                            content = info.getData().getComment().getUser_name() + ": " + info.getData().getComment().getContent();
                        } else {
                            content = info.getData().getProduct_cmt().getUser_name() + ": " + info.getData().getProduct_cmt().getContent();
                        }
                    } else if (info.getData().getComment() != null) {
                        content = info.getData().getComment().getUser_name() + ": " + info.getData().getComment().getContent();
                    } else if (info.getData().getProduct_cmt() != null) {
                        content = info.getData().getProduct_cmt().getUser_name() + ": " + info.getData().getProduct_cmt().getContent();
                    }
                    // Summaries are trimmed to width 30 before being set as HTML. A row with no
                    // item is cleared rather than keeping old text.
                    StringUtils.setTrimmedHtml(StringUtils.truncateToWidth(content.trim(), 30), mCommentSummary);
                } else {
                    mCommentSummary.setText("");
                }

                if (info.getData().getAtme_post() != null || info.getData().getAtme_comment() != null) {
                    String content = "";
                    // Same rule for mentions: a later post beats a later comment, and equal times
                    // go to the comment.
                    if (info.getData().getAtme_post() != null && info.getData().getAtme_comment() != null) {
                        if (TimeFormatter.toMillis(info.getData().getAtme_post().getTime()) > TimeFormatter.toMillis(info.getData().getAtme_comment().getTime())) {
                            content = info.getData().getAtme_post().getUser_name() + ": " + info.getData().getAtme_post().getSummary();
                        } else {
                            content = info.getData().getAtme_comment().getUser_name() + ": " + info.getData().getAtme_comment().getContent();
                        }
                    } else if (info.getData().getAtme_post() != null) {
                        content = info.getData().getAtme_post().getUser_name() + ": " + info.getData().getAtme_post().getSummary();
                    } else if (info.getData().getAtme_comment() != null) {
                        content = info.getData().getAtme_comment().getUser_name() + ": " + info.getData().getAtme_comment().getContent();
                    }
                    StringUtils.setTrimmedHtml(StringUtils.truncateToWidth(content.trim(), 30), mReferSummary);
                } else {
                    mReferSummary.setText("");
                }

                if (info.getData().getLetter() != null) {
                    StringUtils.setTrimmedHtml(StringUtils.truncateToWidth((info.getData().getLetter().getUser_name() + ": " + info.getData().getLetter().getContent()).trim(), 30), mLetterSummary);
                } else {
                    mLetterSummary.setText("");
                }

                loadDone(true);
            } else {
                ToastUtil.getInstance().showFailToast(getActivity());
                loadDone(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showFailToast(getActivity());
            loadDone(false);
        }
    }

    /**
     * 加载结束，更新下拉刷新的状态
     */
    final void loadDone(boolean b) {
        mGetting = false;
        mPtrLayout.refreshComplete();
        if (b) {
            mLoadingText.setText(R.string.refresh_success);
        } else {
            mLoadingText.setText(R.string.refresh_fail);
        }

        // mPtrAnimation is set only once a pull has started the frame animation, so a load from
        // onCreateView or an event skips this block. When it runs, the first static frame is
        // restored for the next pull.
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
            mPtrLayout.refreshComplete();
            mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        }

    }

    @Override
    public void onEventMainThread(String event) {
        switch (event) {
            case "refresh":
                // When logged out, the summaries are cleared but the badges are left alone.
                // refresh() below runs in both cases to reset or reload the header logo.
                if (!BaseApp.status) {
                    mCommentSummary.setText("");
                    mReferSummary.setText("");
                    mLetterSummary.setText("");
                } else {
                    checkMsg();
                    getData();
                }
                refresh();
                break;

            case "refreshUserInfo":
                refresh();
                break;

            case "webRecover":
                refresh();
                break;

            case "clearFansNum":
                mAbFansNum.setVisibility(View.GONE);
                break;

            case FRESH_MESSAGE:
                if (BaseApp.status) {
                    checkMsg();
                    getData();
                }
                break;

            // Sent after MainActivity has fetched the head image requested in initView or refresh.
            case "headImageHasLoad":
                mAbLogo.setImageBitmap(MainActivity.headImage);
                break;

            // A new socket message updates the fan badge, the row badges and the summaries
            // together.
            case "haveMessage": // 有消息刷新
                setFansNum();
                checkMsg();
                getData();
                break;

            case "noMessage":
                mCommentNum.setVisibility(View.GONE);
                mReferNum.setVisibility(View.GONE);
                mLetterNum.setVisibility(View.GONE);
                break;
        }
    }

    private void setFansNum() {
        // A null socket message or zero fans leaves the badge as it was; this method never hides
        // it. Counts above 100 show "...": 101 gives "...", while 100 gives "100".
        if (BaseApp.mSocketMsg != null && BaseApp.mSocketMsg.getFans_num() != 0) {
            mAbFansNum.setVisibility(View.VISIBLE);
            if (BaseApp.mSocketMsg.getFans_num() > 100) {
                mAbFansNum.setText("...");
            } else {
                mAbFansNum.setText(BaseApp.mSocketMsg.getFans_num() + "");
            }
        }
    }

    private void refresh() {

        // When logged in, user info is resynced each time. When logged out, the logo goes back to
        // the default image and the fan badge is hidden.
        if (BaseApp.status) {
            if (BaseApp.mUserInfo != null) {
                if (MainActivity.headImage != null) {
                    mAbLogo.setImageBitmap(MainActivity.headImage);
                } else {
                    ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo, BaseApp.mUserHeadOptions);
                    MainActivity.getUserImage();
                }
            }
            UserInfoSync.syncUserInfo(false);
        } else {
            mAbLogo.setImageResource(R.mipmap.default_leftbar_188);
            mAbFansNum.setVisibility(View.GONE);
        }
    }

    /**
     * 消息提醒框
     */
    final void checkMsg() {
        // With no socket message yet, all three badges keep their current state.
        if (BaseApp.mSocketMsg != null) {
            /*小评论/need*/
            if ((BaseApp.mSocketMsg.getComment_num() + BaseApp.mSocketMsg.getProduct_cmt_num()) != 0) {
                mCommentNum.setVisibility(View.VISIBLE);
                mCommentNum.setText((BaseApp.mSocketMsg.getComment_num() + BaseApp.mSocketMsg.getProduct_cmt_num()) + "");
            } else {
                mCommentNum.setVisibility(View.GONE);
            }
            /*AtMe*/
            if ((BaseApp.mSocketMsg.getAtMe_num() + BaseApp.mSocketMsg.getAtMe_cmt_num()) != 0) {
                mReferNum.setVisibility(View.VISIBLE);
                mReferNum.setText((BaseApp.mSocketMsg.getAtMe_num() + BaseApp.mSocketMsg.getAtMe_cmt_num()) + "");
            } else {
                mReferNum.setVisibility(View.GONE);
            }
            /*私信*/
            if (BaseApp.mSocketMsg.getInbox_num() != 0) {
                mLetterNum.setVisibility(View.VISIBLE);
                mLetterNum.setText(BaseApp.mSocketMsg.getInbox_num() + "");
            } else {
                mLetterNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_ab_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.main_ab_write:
                if (BaseApp.status) {
                    startActivity(new Intent(getActivity(), ChooseEditTypeActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                } else {
                    LoginPrompt.getInstance().show(getActivity());

                }
                break;

            // Anything else is one of the three message rows, which openList tells apart by id.
            default:
                openList(v);
                break;
        }

    }

    private void openList(View v) {
        // Every row asks a logged-out user to log in first.
        if (BaseApp.status) {
            switch (v.getId()) {
                case R.id.fm_message_comment:
                    // With no user info loaded, this click does nothing. The letter row has no
                    // such check.
                    if (BaseApp.mUserInfo == null) break;
                    Intent intent = new Intent(getActivity(), CommentMeActivity.class);
                    // The unread counts come from the cached user info, not the socket message,
                    // and go to the list screen as Integer extras.
                    intent.putExtra("newComNum", Integer.valueOf(BaseApp.mUserInfo.getData().getUnread_comment_num()));
                    intent.putExtra("newDemandNum", Integer.valueOf(BaseApp.mUserInfo.getData().getUnread_product_cmt_num()));
                    startActivity(intent);
                    break;
                case R.id.fm_message_letter:
                    startActivity(new Intent(getActivity(), LetterListActivity.class));
                    break;
                case R.id.fm_message_referPost:
                    if (BaseApp.mUserInfo == null) break;
                    Intent intent1 = new Intent(getActivity(), AtMeActivity.class);
                    intent1.putExtra("newReferPostNum", Integer.valueOf(BaseApp.mUserInfo.getData().getUnread_atme_num()));
                    intent1.putExtra("newReferComNum", Integer.valueOf(BaseApp.mUserInfo.getData().getUnread_comment_atme_num()));
                    startActivity(intent1);
                    break;
            }
        } else {
            LoginPrompt.getInstance().show(getActivity());

        }
    }

}
