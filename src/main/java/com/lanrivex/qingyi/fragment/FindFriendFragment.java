/*
 * Builds a find-friends screen: a logged-in user gets contact-upload and phone-binding prompts
 * plus interest-based recommendations, and every user gets a page of recommended users.
 * onCreateView finds the views, sets up the pull-to-refresh header, then calls getData, whose
 * requests answer asynchronously and show or hide the bind, upload and social sections from their
 * callbacks. After visibility changes, resetGap recomputes the spacing between sections. Each
 * request overwrites the inherited httpHandler field. Paging offsets for the two recommendation
 * lists live in mStartIdx1 and mStartIdx2. Event strings arriving in onEventMainThread trigger
 * reloads or section updates.
 */
package com.lanrivex.qingyi.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.RecommendUserAdapter;
import com.lanrivex.qingyi.adapter.SocialUserAdapter;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.logAndSign.BindPhoneActivity;
import com.lanrivex.qingyi.activity.logAndSign.LogInActivity;
import com.lanrivex.qingyi.api.AttentionApi;
import com.lanrivex.qingyi.bean.BindData;
import com.lanrivex.qingyi.bean.SocialRecommendUserData;
import com.lanrivex.qingyi.bean.recommenduser.RecommendUserData;
import com.lanrivex.qingyi.listener.PtrUiHandlerAdapter;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.DensityUtil;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lanrivex.qingyi.utils.LoginChecker;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 发现朋友
 */
public class FindFriendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Image and label inside the custom pull-to-refresh header; they are assigned in initPtr, not
     * initView, and are used by both PTR handlers to show pull, release and loading states.
     */
    ImageView mAnimImg;
    TextView mLoadingText;
    PtrClassicFrameLayout mPtrLayout;

    private TextView mBtnBindPhone;
    TextView mBtnUploadContact;

    RelativeLayout mBindLayout;
    RelativeLayout mUploadLayout;
    LinearLayout mSocialLayout;
    private LinearLayout mNotLogLayout;
    LinearLayout mQingYiLayout;
    BaseListView mCommendUserList;
    BaseListView mSocialRecommendList;
    private ImageView mSocialRefreshImg;
    private ImageView mRecomRefreshImg;

    View mBindLine;
    View mGap1;
    private View mGap2;
    private View mGap3;
    private ScrollView mScrollView;

    /**
     * Start offsets for the two paged requests: mStartIdx1 feeds getRecommendUser and mStartIdx2
     * feeds getSocialRecommend. Both start at 0 and change only by adding mOnceNum on a "change"
     * tap, so after two taps on the recommend change button mStartIdx1 is 8; pull-to-refresh
     * reuses the current value.
     */
    private int mStartIdx1 = 0;
    private int mStartIdx2 = 0;
    /**
     * Page size: sent as offset for recommended users and as num for social recommendations.
     */
    private int mOnceNum = 4;

    /**
     * Last successful responses; the item click handlers and RecommendUserAttentionListener index
     * into these lists by row position, which lines up because each adapter is built from the same
     * list.
     */
    RecommendUserData mRecommendUserData;
    SocialRecommendUserData mSocialUserData;
    RecommendUserAdapter mUserAdapter;

    AnimationDrawable mRocketAnimation;

    /**
     * Event names; onEventMainThread matches the same literal strings.
     */
    public final static String BIND_PHONE_SUCCESS = "bindPhoneSuccess";
    public final static String UPLOAD_CONTACT_SUCCESS = "uploadContactSuccess";
    /**
     * Tracks setUserVisibleHint so the "refreshFind" event only acts while this page is shown to
     * the user.
     */
    private boolean mIfVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_friend, container, false);
        // initView must run first: initPtr uses mPtrLayout, and getData toggles views found there.
        initView(view);
        initPtr(inflater);
        getData();
        return view;
    }

    private void getData() {
        super.onStart();
        // When BaseApp.state is true the three account-dependent requests run; otherwise the
        // prompt rows and social section are hidden and mNotLogLayout is shown, whose click opens
        // LogInActivity.
        if (BaseApp.state) {
            checkIfSendContacts();  //是否上传过通讯录
            checkIfBindPhone();     //是否绑定手机
            getSocialRecommend();
        } else {
            //隐藏三个提示栏
            mGap1.setVisibility(View.GONE);
            mBindLine.setVisibility(View.GONE);
            mBindLayout.setVisibility(View.GONE);
            mUploadLayout.setVisibility(View.GONE);
            mSocialLayout.setVisibility(View.GONE);
            mNotLogLayout.setVisibility(View.VISIBLE);
        }
        // Applies spacing for the current visibility now; the bind and social callbacks call
        // resetGap again once their responses change which sections show.
        resetGap();
        // Recommended users load regardless of BaseApp.state.
        getRecommendUser();
    }

    private void initView(View view) {
        mGap1 = view.findViewById(R.id.find_friend_gap1);
        mGap2 = view.findViewById(R.id.find_friend_gap2);
        mGap3 = view.findViewById(R.id.find_friend_gap3);
        mBindLine = view.findViewById(R.id.find_friend_bind_line);

        mScrollView = (ScrollView) view.findViewById(R.id.find_friend_scrollView);

        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.find_friend_ptr);
        mBtnBindPhone = (TextView) view.findViewById(R.id.find_friend_bind_phone);
        mBtnUploadContact = (TextView) view.findViewById(R.id.find_friend_upload_contact);
        mQingYiLayout = (LinearLayout) view.findViewById(R.id.find_friend_qingYi);
        mBindLayout = (RelativeLayout) view.findViewById(R.id.find_friend_bind_layout);
        mUploadLayout = (RelativeLayout) view.findViewById(R.id.find_friend_upload_layout);
        mSocialLayout = (LinearLayout) view.findViewById(R.id.find_friend_social);

        mNotLogLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        mCommendUserList = (BaseListView) view.findViewById(R.id.find_friend_listView_user);
        mSocialRecommendList = (BaseListView) view.findViewById(R.id.find_friend_social_recommend);

        mSocialRefreshImg = (ImageView) view.findViewById(R.id.find_friend_social_changeImg);
        mRecomRefreshImg = (ImageView) view.findViewById(R.id.find_friend_recommend_changeImg);

        // Keeps the embedded lists from taking focus inside the ScrollView.
        mCommendUserList.setFocusable(false);
        mSocialRecommendList.setFocusable(false);
        mBtnBindPhone.setOnClickListener(this);
        mBtnUploadContact.setOnClickListener(this);
        mNotLogLayout.setOnClickListener(this);
        view.findViewById(R.id.find_friend_recommend_change).setOnClickListener(this);
        view.findViewById(R.id.find_friend_social_change).setOnClickListener(this);

        mCommendUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                // Passes the tapped user's name and uid to PersonalActivity under the keys
                // "userName" and "user_id"; position is the row index in mRecommendUserData's
                // list.
                intent.putExtra("userName", mRecommendUserData.getData().get(position).getName());
                intent.putExtra("user_id", mRecommendUserData.getData().get(position).getUid());
                startActivity(intent);
            }
        });

        mSocialRecommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                // Social entries nest the user under getUser_info(), unlike recommended-user
                // entries.
                intent.putExtra("userName", mSocialUserData.getData().get(position).getUser_info().getName());
                intent.putExtra("user_id", mSocialUserData.getData().get(position).getUser_info().getUid());
                startActivity(intent);
            }
        });
    }

    private void initPtr(LayoutInflater inflater) {
        // Header close durations in milliseconds: 1000 for closing the header, 2000 for closing.
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        View headView = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headView.findViewById(R.id.anim_img);
        mLoadingText = (TextView) headView.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(headView);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // Allows a pull only when the content can be pulled down, as judged by
                // PtrDefaultHandler.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Setting the label to the loading string also acts as a flag: onUIPositionChange
                // skips its label and image updates while the label equals this string.
                mLoadingText.setText(R.string.loading);
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                // The background was just swapped to the refresh_anim drawable, so it is cast to
                // AnimationDrawable to start the frame animation.
                mRocketAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mRocketAnimation.start();
                // After a 1000 ms delay the requests are sent; refreshComplete and the animation
                // stop run right after sending, so the header closes while responses may still be
                // arriving.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRecommendUser();
                        // Account-dependent requests repeat only when BaseApp.state is true,
                        // matching getData.
                        if (BaseApp.state) {
                            checkIfSendContacts();  //是否上传过通讯录
                            checkIfBindPhone();     //是否绑定手机
                            getSocialRecommend();
                        }
                        mPtrLayout.refreshComplete();
                        mRocketAnimation.stop();
                        // Restores the static first frame, replacing the animation drawable set in
                        // onRefreshBegin.
                        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                    }
                }, 1000);
            }
        });

        mPtrLayout.addPtrUIHandler(new PtrUiHandlerAdapter() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                // Resetting the label clears the loading-string match, so onUIPositionChange
                // updates again on the next pull.
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // Skipped while a refresh is running so a settling header does not overwrite the
                // loading text.
                if (!getString(R.string.loading).equals(mLoadingText.getText())) {
                    // True once the pull passes the refresh threshold: shows the release prompt
                    // and second image; otherwise the pull prompt and first image.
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
     * 推荐用户
     */
    public void getRecommendUser() {

        // Example: with mStartIdx1 at 4 the request is RECOMMEND_USER?startidx=4&offset=4.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.RECOMMEND_USER + "?startidx=" +
                        mStartIdx1 + "&offset=" + mOnceNum,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result.toString();
                        try {
                            RecommendUserData data = JSONObject.parseObject(result, RecommendUserData.class);
                            // Status is compared as an int here, while checkIfBindPhone compares
                            // its status as the string "1".
                            if (data.getStatus() == 1) {
                                mRecommendUserData = data;
                                // An empty page hides the whole recommended section instead of
                                // showing an empty list.
                                if (mRecommendUserData.getData().size() == 0) {
                                    mQingYiLayout.setVisibility(View.GONE);
                                } else {
                                    // A new adapter with a fresh attention listener is built for
                                    // each non-empty page.
                                    mUserAdapter = new RecommendUserAdapter(mRecommendUserData.getData(), getActivity());
                                    mUserAdapter.setAttentionListener(new RecommendUserAttentionListener());
                                    mCommendUserList.setAdapter(mUserAdapter);
                                    mQingYiLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtils.getInstance().showNetError(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showNetError(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.getInstance().showNetError(getActivity());
                    }
                });
    }

    /**
     * 兴趣图谱推荐用户
     */
    final void getSocialRecommend() {

        // Example: with mStartIdx2 at 0 the request is SOCIAL_RECOMMEND?startidx=0&num=4.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.SOCIAL_RECOMMEND +
                        "?startidx=" + mStartIdx2 + "&num=" + mOnceNum,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result.toString();
                        try {
                            SocialRecommendUserData data = JSONObject.parseObject(result,
                                    SocialRecommendUserData.class);
                            mSocialUserData = data;
                            // An empty page hides the social section; resetGap then picks the
                            // spacing for the no-social case.
                            if (mSocialUserData.getData().size() == 0) {
                                mSocialLayout.setVisibility(View.GONE);
                            } else {
                                SocialUserAdapter adapter = new SocialUserAdapter(data.getData(),
                                        getActivity());
                                mSocialRecommendList.setAdapter(adapter);
                                mSocialLayout.setVisibility(View.VISIBLE);
                            }
                            // Social visibility is one of the inputs resetGap uses to choose the
                            // spacing.
                            resetGap();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showNetError(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.getInstance().showNetError(getActivity());
                    }
                });
    }

    /**
     * 是否已经绑定手机
     */
    final void checkIfBindPhone() {

        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.USER_INFO,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result.toString();
                        try {
                            BindData data = JSONObject.parseObject(result, BindData.class);
                            // Only a status of "1" updates the prompts; any other status shows the
                            // network-error toast.
                            if (data.getStatus().equals("1")) {
                                // An empty or null phone shows the bind prompt. Its separator line
                                // shows only if the upload row is visible when this response
                                // arrives, so it sits between the two rows.
                                if (TextUtils.isEmpty(data.getData().getBasic_info().getPhone())) {
                                    mBindLayout.setVisibility(View.VISIBLE);
                                    if (mUploadLayout.getVisibility() == View.VISIBLE) {
                                        mBindLine.setVisibility(View.VISIBLE);

                                    } else {
                                        mBindLine.setVisibility(View.GONE);
                                    }
                                } else {
                                    mBindLayout.setVisibility(View.GONE);
                                    // With both prompt rows hidden, the gap above them is hidden
                                    // too.
                                    if (mUploadLayout.getVisibility() == View.GONE) {
                                        mGap1.setVisibility(View.GONE);
                                    }
                                    mBindLine.setVisibility(View.GONE);
                                }
                                resetGap();
                            } else {
                                ToastUtils.getInstance().showNetError(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showNetError(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.getInstance().showNetError(getActivity());
                    }
                });
    }

    /**
     * 是否已发送通信录
     */
    final void checkIfSendContacts() {

        // The response is handled by FindFriendFragmentClosure8, which receives this fragment.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.CONTACTS_STATUS,
                new FindFriendFragmentClosure8(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Not-logged-in layout: opens the login screen.
            case R.id.loading_layout:
                startActivity(new Intent(getActivity(), LogInActivity.class));
                break;
            case R.id.find_friend_bind_phone:
                Intent bindIntent = new Intent(getActivity(), BindPhoneActivity.class);
                // "openFrom" tells BindPhoneActivity it was opened for binding.
                bindIntent.putExtra("openFrom", "bindPhone");
                startActivity(bindIntent);
                break;
            case R.id.find_friend_upload_contact:
                // Declared final so the anonymous cancel listener can capture it and cancel the
                // same dialog; the confirm action goes to FindFriendFragmentClosure9 with this
                // fragment and the dialog.
                final DialogUtils dialogUtils = new DialogUtils(getActivity());
                dialogUtils.showDialog(getActivity().getString(R.string.find_friend_note),
                        new FindFriendFragmentClosure9(this, dialogUtils),
                        new DialogUtils.CancelClickListener() {
                            @Override
                            public void cancelClicked() {
                                dialogUtils.getDialog().cancel();
                            }
                        }
                );
                break;
            case R.id.find_friend_social_change:
                Animation socialRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotate);
                mSocialRefreshImg.startAnimation(socialRotate);
                //获取数据
                mStartIdx2 += mOnceNum;
                getSocialRecommend();
                break;
            case R.id.find_friend_recommend_change:
                Animation recoRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotate);
                mRecomRefreshImg.startAnimation(recoRotate);
                //获取数据
                mStartIdx1 += mOnceNum;
                getRecommendUser();
                break;
        }
    }

    /**
     * 动态修改三个大布局间距
     */
    final void resetGap() {
        // Two height choices for the gap views: 3 dp (small) and 10 dp (big), converted to pixels
        // for this screen.
        LinearLayout.LayoutParams smallParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px
                        (getActivity(), 3.0F));
        LinearLayout.LayoutParams bigParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px
                        (getActivity(), 10.0F));
        // Exactly one gap is small, chosen by what shows. Example: logged out with no social
        // results gives gap1 big, gap2 big, gap3 small; a visible prompt row makes gap1 small.
        if (mBindLayout.getVisibility() == View.VISIBLE || mUploadLayout.getVisibility() == View.VISIBLE) {
            //显示绑定手机或上传通讯录提示
            mGap1.setLayoutParams(smallParams);
            mGap2.setLayoutParams(bigParams);
            mGap3.setLayoutParams(bigParams);
        } else {
            if (mSocialLayout.getVisibility() == View.VISIBLE) {
                //有社交图谱
                mGap1.setLayoutParams(bigParams);
                mGap2.setLayoutParams(smallParams);
                mGap3.setLayoutParams(bigParams);
            } else {
                mGap1.setLayoutParams(bigParams);
                mGap2.setLayoutParams(bigParams);
                mGap3.setLayoutParams(smallParams);
            }
        }
    }

    @Override
    public void onEventMainThread(String event) {
        // String events; names not listed here are ignored.
        switch (event) {
            case "refresh":
                refresh();
                break;
            case "refreshFind":
                // Only a visible page scrolls to the top and auto-refreshes; autoRefresh runs
                // onRefreshBegin, which reloads the data.
                if (mIfVisible) {
                    mScrollView.scrollTo(0, 0);
                    mPtrLayout.autoRefresh(true);
                }
                break;
            case "bindPhoneSuccess":
                //绑定成功
                mBindLayout.setVisibility(View.GONE);
                if (mUploadLayout.getVisibility() == View.GONE) {
                    mGap1.setVisibility(View.GONE);
                }
                resetGap();
                break;
            case "uploadContactSuccess":
                uploadContactSuccess();
                break;
            case "webRecover":
                refresh();
                break;
        }
    }

    private void refresh() {
        if (BaseApp.state) {
            // All sections are first made visible; the callbacks then hide those not needed, and
            // checkIfBindPhone reads the upload row's visibility when its response arrives.
            mGap1.setVisibility(View.VISIBLE);
            mBindLine.setVisibility(View.VISIBLE);
            mBindLayout.setVisibility(View.VISIBLE);
            mUploadLayout.setVisibility(View.VISIBLE);
            mSocialLayout.setVisibility(View.VISIBLE);
            checkIfSendContacts();  //是否上传过通讯录
            checkIfBindPhone();     //是否绑定手机
            getSocialRecommend();
            getRecommendUser();
            // Hides the login prompt, in case it was shown during a logged-out state.
            mNotLogLayout.setVisibility(View.GONE);
        } else {
            //隐藏三个提示栏
            mGap1.setVisibility(View.GONE);
            mBindLayout.setVisibility(View.GONE);
            mUploadLayout.setVisibility(View.GONE);
            mSocialLayout.setVisibility(View.GONE);
            mNotLogLayout.setVisibility(View.VISIBLE);
            getRecommendUser();
            resetGap();
        }
    }

    private void uploadContactSuccess() {
        // Marks the upload button as done and makes it not clickable, so it cannot be tapped
        // again.
        mBtnUploadContact.setText("完成");
        mBtnUploadContact.setBackgroundResource(R.drawable.bg_have_attention);
        mBtnUploadContact.setTextColor(getActivity().getResources().getColor(R.color.contentColor));
        mBtnUploadContact.setClickable(false);
    }

    /**
     * Handles follow taps from the recommended-user adapter; position indexes mRecommendUserData's
     * list.
     */
    class RecommendUserAttentionListener implements RecommendUserAdapter.AttentionListener {
        @Override
        public void setAttention(int position, final TextView textView) {
            if (BaseApp.state) {
                // Already followed: asks for confirmation before unfollowing, through the closure
                // given the dialog and position; otherwise calls AttentionApi.changeAttention
                // directly with the user's uid.
                if (mRecommendUserData.getData().get(position).getIf_fans()) {
                    //有关注 点中取消关注
                    final DialogUtils dialogUtils = new DialogUtils(getActivity());
                    dialogUtils.showDialog(getString(R.string.if_cancel_attention_note),
                            new FindFriendFragmentRecommendUserAttentionListenerClosure(this, dialogUtils, position),
                            new FindFriendFragmentRecommendUserAttentionListenerClosure2(this, dialogUtils));
                } else {
                    //无关注
                    AttentionApi.changeAttention(mRecommendUserData.getData().get(position).getUid(),
                            false, new FindFriendFragmentRecommendUserAttentionListenerClosure3(this, position));
                }
            } else {
                // When BaseApp.state is false, LoginChecker sends the user to log in instead of
                // changing attention.
                LoginChecker.getInstance().toLogin(getActivity());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded for the "refreshFind" event in onEventMainThread.
        mIfVisible = isVisibleToUser;
    }
}
