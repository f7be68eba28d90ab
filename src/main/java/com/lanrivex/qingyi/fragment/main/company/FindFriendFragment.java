/*
 * Shows a "find friend" screen: a pull-to-refresh ListView of recommended users, whose header
 * holds a phone-binding row, a contact-upload row, a small social recommendation list and a panel
 * that opens LoginActivity. Setup is deferred until the view exists and the fragment is visible.
 * It then runs once and issues the header checks and the first page request. Paging is driven by
 * onScroll through mStartIdx1, mFlag, mLastFlag and mLoading. Each response toggles header rows,
 * and resetGap then resizes three spacer views to match. String events from onEventMainThread can
 * reset the header rows, start a full reload or start a pull refresh.
 */
package com.lanrivex.qingyi.fragment.main.company;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.loginAndSign.BindPhoneActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.adapter.listener.OnAttentionViewListener;
import com.lanrivex.qingyi.adapter.user.FriendUserAdapter;
import com.lanrivex.qingyi.adapter.user.RecommendUserAdapter2;
import com.lanrivex.qingyi.bean.other.BindData;
import com.lanrivex.qingyi.bean.other.SocialRecommendUserData;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;
import com.lanrivex.qingyi.bean.recommenduser.RecommendUserData;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ContactFlags;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 找朋友
 */

public class FindFriendFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Kept so setUserVisibleHint can tell whether the view exists yet, and so
     * setNotLogLayoutHeight can read the screen height.
     */
    private View rootView;
    /**
     * Stored because init may run later from setUserVisibleHint, and initView and initPtr still
     * need an inflater for the header, footer and pull header.
     */
    private LayoutInflater mInflater;
    /**
     * Three spacer views in the list header whose heights resetGap sets to 3dp or 10dp.
     */
    private View mGap1, mGap2, mGap3;
    private View mBindLine;
    private RelativeLayout mBindLayout, mUploadLayout;
    private LinearLayout mSocialLayout;
    private LinearLayout mQingYiLayout;
    private LinearLayout mNotLogLayout;
    private PtrClassicFrameLayout mPtrLayout;
    private ListView mQYCommendList;
    /**
     * Built over mQyCommendUserData.getData(); responses edit that list in place and then call
     * notifyDataSetChanged on this adapter.
     */
    private FriendUserAdapter mQyAdapter;
    private RecommendUserAdapter2 mSrAdapter;
    private RecommendUserData mQyCommendUserData;
    private SocialRecommendUserData mSocialUserData;
    private TextView mFooterTv;
    private TextView mUploadContactBtn;
    private TextView mLoadingTv;
    private ImageView mAnimImg, mSocialRefreshImg;
    private AnimationDrawable mRocketAnim;

    /**
     * Start offset sent with the main recommendation request. onScroll sets it to the current list
     * size before loading a further page, and initFlag sets it back to 0.
     */
    private int mStartIdx1 = 0;
    /**
     * Start offset of the social batch; each "change" click advances it by mOnceNum, and initFlag
     * does not touch it.
     */
    private int mStartIdx2 = 0;
    /**
     * Size of one social batch, sent as num and used as the step for mStartIdx2.
     */
    private int mOnceNum = 6;
    private boolean mIfVisible = false;
    /**
     * True means the next main-list response replaces the list, false means it is appended;
     * onScroll sets it false, initFlag sets it true.
     */
    private boolean mFlag = true;
    /**
     * Set while a main-list request is in flight so onScroll does not start a second, overlapping
     * page load.
     */
    private boolean mLoading = false;
    /**
     * Set once a page comes back empty; it blocks further load-more calls until initFlag clears
     * it.
     */
    private boolean mLastFlag = false;
    /**
     * Makes init run its setup only once, whichever of onViewCreated or setUserVisibleHint reaches
     * it with the fragment visible.
     */
    private boolean mHaveInit = false;
    /**
     * Time of the last upload-button click; checkIfSendContacts skips its request for 10 seconds
     * after it, and 0 means no click yet.
     */
    private long mUploadContactTime = 0;

    /**
     * Event strings handled by onEventMainThread.
     */
    public final static String BIND_PHONE_SUCCESS = "bindPhoneSuccess";
    public final static String UPLOAD_CONTACT_SUCCESS = "uploadContactSuccess";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_find_friend, container, false);
        mInflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Covers the case where the visibility hint arrived before the view existed; init does
        // nothing unless mIfVisible is already true.
        init();
    }

    /**
     * Can be called before onCreateView. For example, a hint of true with rootView still null only
     * records mIfVisible, and onViewCreated later runs init.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        if (rootView == null) {
            return;
        }
        if (mInflater == null) {
            return;
        }
        init();
    }

    public void init() {
        if (!mIfVisible || mHaveInit) {
            return;
        }
        mHaveInit = true;
        // Order matters: initData creates the adapters that initView attaches, and initView and
        // initPtr create the views that getData and its callbacks change.
        initData();
        initView();
        initPtr();
        getData();

    }

    private void initData() {
        mQyCommendUserData = new RecommendUserData();
        // Empty lists are set up front so the adapters and the response handlers can call clear
        // and addAll without null checks.
        mQyCommendUserData.setData(new ArrayList<DataEntity>());
        mSocialUserData = new SocialRecommendUserData();
        mSocialUserData.setData(new ArrayList<SocialRecommendUserData.DataEntity>());
        mQyAdapter = new FriendUserAdapter(mQyCommendUserData.getData(), getActivity());
        mQyAdapter.setAttentionListener(new RecommendUserAttentionListener());
        mSrAdapter = new RecommendUserAdapter2(mSocialUserData.getData(), getActivity());
    }

    private void getData() {
        // When BaseApp.status is true, the bind, upload and social sections are fetched; otherwise
        // they are hidden and only the login panel and the main list are shown.
        if (BaseApp.status) {
            checkIfSendContacts();
            checkIfBindPhone();
            getSocialRecommend();
        } else {
            mGap1.setVisibility(View.GONE);
            mBindLine.setVisibility(View.GONE);
            mBindLayout.setVisibility(View.GONE);
            mUploadLayout.setVisibility(View.GONE);
            mSocialLayout.setVisibility(View.GONE);
            mNotLogLayout.setVisibility(View.VISIBLE);
            // Sizes the login panel once layout has measured the views.
            setNotLogLayoutHeight();
        }
        // Called now for the current visibility; each header callback calls it again after
        // changing rows.
        resetGap();
        // The main recommendation list is requested in both branches.
        getRecommendUser();
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.find_friend_ptr);
        mQYCommendList = (ListView) rootView.findViewById(R.id.find_friend_listView_user);
        //list head
        View listHead = mInflater.inflate(R.layout.find_friend_list_head, null);
        mGap1 = listHead.findViewById(R.id.find_friend_gap1);
        mGap2 = listHead.findViewById(R.id.find_friend_gap2);
        mGap3 = listHead.findViewById(R.id.find_friend_gap3);
        mBindLine = listHead.findViewById(R.id.find_friend_bind_line);
        mUploadContactBtn = (TextView) listHead.findViewById(R.id.find_friend_upload_contact);
        mBindLayout = (RelativeLayout) listHead.findViewById(R.id.find_friend_bind_layout);
        mUploadLayout = (RelativeLayout) listHead.findViewById(R.id.find_friend_upload_layout);
        mSocialLayout = (LinearLayout) listHead.findViewById(R.id.find_friend_social);
        mQingYiLayout = (LinearLayout) listHead.findViewById(R.id.find_friend_qingYi);
        mNotLogLayout = (LinearLayout) listHead.findViewById(R.id.up_load_layout);
        BaseListView socailRecommendList = (BaseListView) listHead.findViewById(R.id.find_friend_social_recommend);
        mSocialRefreshImg = (ImageView) listHead.findViewById(R.id.find_friend_social_changeImg);

        //list footer
        View listFooter = mInflater.inflate(R.layout.list_footer_layout, null);
        listFooter.setOnClickListener(this);
        mFooterTv = (TextView) listFooter.findViewById(R.id.footer_fm_list_text);

        // Header and footer are added before setAdapter, which older Android versions require for
        // header and footer views.
        mQYCommendList.addHeaderView(listHead);
        mQYCommendList.addFooterView(listFooter);
        mQYCommendList.setAdapter(mQyAdapter);
        socailRecommendList.setAdapter(mSrAdapter);
        mQYCommendList.setOnScrollListener(this);
        mQYCommendList.setFocusable(false);
        socailRecommendList.setFocusable(false);

        listHead.findViewById(R.id.find_friend_bind_phone).setOnClickListener(this);
        mUploadContactBtn.setOnClickListener(this);
        mNotLogLayout.setOnClickListener(this);
        listHead.findViewById(R.id.find_friend_social_change).setOnClickListener(this);

        mQYCommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the single header view, so data index is position - 1. For
                // example, the third row tapped (position 3) opens the user at index 2.
                if (position != 0) {
                    Intent intent = new Intent(getActivity(), PersonalActivity.class);
                    intent.putExtra("userName",mQyCommendUserData.getData().get(position-1).getName());
                    intent.putExtra("user_id", mQyCommendUserData.getData().get(position - 1).getUid());
                    startActivity(intent);
                }
            }
        });

        // This list has no header, so position indexes mSocialUserData directly.
        socailRecommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                // The user extras are added only when user_info is present; a markName extra is
                // added only for a reason of type 4 with a non-empty name.
                if (mSocialUserData.getData().get(position).getUser_info() != null) {
                    intent.putExtra("userName", mSocialUserData.getData().get(position).getUser_info().getName());
                    intent.putExtra("user_id", mSocialUserData.getData().get(position).getUser_info().getUid());
                }
                if (mSocialUserData.getData().get(position).getReason() != null) {
                    String markName = mSocialUserData.getData().get(position).getReason().getName();
                    if (mSocialUserData.getData().get(position).getReason().getType() == 4 && !TextUtils.isEmpty(markName))
                        intent.putExtra("markName", markName);
                }
                startActivity(intent);
            }
        });
    }

    private void initPtr() {
        // Both header close animations take 500 ms.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        View header = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) header.findViewById(R.id.anim_img);
        mLoadingTv = (TextView) header.findViewById(R.id.up_load_text);
        // Static first frame, shown until a refresh swaps in the animated drawable.
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content cannot scroll further up, which in practice
                // means the list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingTv.setText(R.string.loading);
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mRocketAnim = (AnimationDrawable) mAnimImg.getBackground();
                mRocketAnim.start();
                // Resets paging before the request so the response replaces the list from offset 0
                // instead of being appended.
                initFlag();
                getRecommendUser();
                if (BaseApp.status) {
                    checkIfSendContacts();
                    checkIfBindPhone();
                    getSocialRecommend();
                }
                mPtrLayout.refreshComplete();
                mRocketAnim.stop();
                mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mLoadingTv, mAnimImg));
    }

    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx1 = 0;
    }

    /**
     * Requests a page of the main list from mStartIdx1, with offset=20 in the query. An empty page
     * marks the end; otherwise the page either replaces or extends the list, depending on mFlag.
     */
    public void getRecommendUser() {
        mLoading = true;
        // httpCanceler is reassigned by every request method in this class, so it holds the
        // wrapper of whichever request started last.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(ApiUrls.recommendUserUrl + "?startidx=" + mStartIdx1 + "&offset=20", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    RecommendUserData data = JSONObject.parseObject(response, RecommendUserData.class);
                    if (data != null && data.getStatus() == 1) {
                        // An empty reply during a refresh (mFlag true) also empties the shown
                        // list, and in both modes the footer switches to the "no more" text.
                        if (data.getData().size() == 0) {
                            if (mFlag) {
                                mQyCommendUserData.getData().clear();
                                mQyAdapter.notifyDataSetChanged();
                            }
                            mLastFlag = true;
                            mFooterTv.setText(getString(R.string.no_more));
                        } else {
                            if (mFlag) {
                                mQyCommendUserData.getData().clear();
                            }
                            // In append mode, a first page of 20 users followed by a second of 20
                            // gives 40 items, and the next onScroll then asks from startidx=40.
                            mQyCommendUserData.getData().addAll(data.getData());
                            mQyAdapter.notifyDataSetChanged();
                            loadSuccess();
                            // The list height has changed, so the login panel is sized again.
                            setNotLogLayoutHeight();
                        }
                    }else {
                        ToastUtil.getInstance().showRequestError(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(getActivity());
                }
                // Cleared on every path through onSuccess, including errors, so onScroll can try
                // again.
                mLoading = false;
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(getActivity());
                mLoading = false;
            }
        }));
        // When no canceller is returned, mLoading is cleared here so load-more is not left
        // blocked.
        if (httpCanceler == null)
            mLoading = false;
    }

    /**
     * Reveals the list only from INVISIBLE; a GONE list is left as it is.
     */
    private void loadSuccess() {
        if (mQYCommendList.getVisibility() == View.INVISIBLE)
            mQYCommendList.setVisibility(View.VISIBLE);
    }

    private void setNotLogLayoutHeight() {
        // Posted so it runs after a layout pass, when getMeasuredHeight returns real sizes.
        mQingYiLayout.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNotLogLayout.getLayoutParams();
                int qingYiHeight = mQingYiLayout.getMeasuredHeight();
                // Height is the root height minus the header block, capped at the header block's
                // height and floored at 200dp. Example: root 1600px and block 500px give 1100,
                // capped to 500, then raised to 600 at a density where 200dp is 600px.
                int height = rootView.getMeasuredHeight() - qingYiHeight;
                if (height > qingYiHeight) {
                    height = qingYiHeight;
                }
                int noLogMinHeight = DensityUtils.dp2px(getActivity(), 200);
                if (height < noLogMinHeight) {
                    height = noLogMinHeight;
                }
                params.height = height;
                mNotLogLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Fetches one batch of mOnceNum social recommendations from mStartIdx2; each batch replaces
     * the previous one instead of being appended.
     */
    private void getSocialRecommend() {
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.tripsocial.example/recommend/autoRecommendUser?startidx=" + mStartIdx2 + "&num=" + mOnceNum, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // If the login-expired handler takes the response, nothing else is done with it.
                if(LoginExpiredChecker.handleLoginExpired(response))return;
                try {
                    SocialRecommendUserData data = JSONObject.parseObject(response, SocialRecommendUserData.class);
                    if ("1".equals(data.getStatus())) {
                        mSocialUserData.getData().clear();
                        mSocialUserData.getData().addAll(data.getData());
                        // Attention states are set up from the new list before the adapter is
                        // notified.
                        mSrAdapter.initAttentionStates();
                        // An empty batch hides the whole social section; the adapter is only
                        // notified when there is something to show.
                        if (mSocialUserData.getData().size() == 0) {
                            mSocialLayout.setVisibility(View.GONE);
                        } else {
                            mSrAdapter.notifyDataSetChanged();
                            mSocialLayout.setVisibility(View.VISIBLE);
                        }
                        loadSuccess();
                        // Gap layout depends on whether the social section is visible, so it is
                        // recomputed.
                        resetGap();
                    }else{
                        ToastUtil.getInstance().showRequestError(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(getActivity());
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(getActivity());
            }
        }));
    }

    /**
     * Shows the bind-phone row only when the account has no valid phone. Because it reads
     * mUploadLayout's visibility, its result depends on whether checkIfSendContacts has already
     * answered.
     */
    private void checkIfBindPhone() {
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.tripsocial.example/setting/getAccountInfo", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if(LoginExpiredChecker.handleLoginExpired(response))return;
                try {
                    BindData data = JSONObject.parseObject(response, BindData.class);
                    if ("1".equals(data.getStatus())) {
                        if (AppUtil.isValidValue(data.getData().getBasic_info().getPhone())) {
                            mBindLayout.setVisibility(View.GONE);
                            // The first spacer is hidden only when both rows above the social
                            // section are gone.
                            if (mUploadLayout.getVisibility() == View.GONE) {
                                mGap1.setVisibility(View.GONE);
                            }
                            mBindLine.setVisibility(View.GONE);
                        } else {
                            mBindLayout.setVisibility(View.VISIBLE);
                            // The divider between the two rows is needed only when both are
                            // visible.
                            if (mUploadLayout.getVisibility() == View.VISIBLE) {
                                mBindLine.setVisibility(View.VISIBLE);
                            } else {
                                mBindLine.setVisibility(View.GONE);
                            }
                        }
                        resetGap();
                    }else{
                        ToastUtil.getInstance().showRequestError(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(getActivity());
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(getActivity());
            }
        }));
    }

    /**
     * Asks whether contacts need uploading and shows or hides the upload row; mBindLayout's
     * visibility decides the spacer and the divider.
     */
    private void checkIfSendContacts() {
        if (mUploadContactTime != 0) {
            // Skipped for 10 s after an upload click. For example, a refresh 4 s after the click
            // leaves the row as it is, "完 成" button included.
            if (System.currentTimeMillis() - mUploadContactTime < 10000) {
                return;
            }
        }
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("https://www.tripsocial.example/setting/lastUploadContacts", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if(LoginExpiredChecker.handleLoginExpired(response))return;
                try {
                    org.json.JSONObject result = new org.json.JSONObject(response);
                    if (result.getInt("status") == 1) {
                        // The data field is read as a string and parsed a second time to reach
                        // needUpload.
                        String info = result.getString("data");
                        org.json.JSONObject infoObj = new org.json.JSONObject(info);
                        if (!infoObj.getBoolean("needUpload")) {
                            mUploadLayout.setVisibility(View.GONE);
                            if (mBindLayout.getVisibility() == View.GONE) {
                                mGap1.setVisibility(View.GONE);
                            } else {
                                mBindLine.setVisibility(View.GONE);
                            }
                            // The divider is hidden whether or not the bind row is visible, since
                            // only one row remains.
                            mBindLine.setVisibility(View.GONE);
                        } else {
                            mUploadLayout.setVisibility(View.VISIBLE);
                            if (mBindLayout.getVisibility() == View.VISIBLE) {
                                mBindLine.setVisibility(View.VISIBLE);
                            }
                            // A visible upload row always gets its button back in the clickable "验
                            // 证" state.
                            setUploadContactView(false);
                        }
                        resetGap();
                    } else {
                        // Here the parsed JSON object is passed to the toast, unlike the other
                        // handlers, which pass the activity.
                        ToastUtil.getInstance().showResponseError(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(getActivity());
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(getActivity());
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_friend_social_change:
                Animation rotateAimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotate);
                mSocialRefreshImg.startAnimation(rotateAimation);
                // Moves to the next batch before requesting. With mOnceNum 6, the first click asks
                // from 6, the next from 12.
                mStartIdx2 += mOnceNum;
                getSocialRecommend();
                break;
            case R.id.find_friend_bind_phone:
                Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                intent.putExtra("openFrom", "bindPhone");
                startActivity(intent);
                break;
            case R.id.find_friend_upload_contact:
                uploadContact();
                break;
            // This id belongs to mNotLogLayout, the login panel.
            case R.id.up_load_layout:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    private void uploadContact() {
        // Recorded before the network check, so the 10 s window starts even when the device is
        // offline.
        mUploadContactTime = System.currentTimeMillis();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ContactFlags.uploadRequested = true;
            ((MainActivity) MainActivity.sContext).checkContactsPermission();
        } else {
            ToastUtil.getInstance().showRequestError(getActivity());
        }
    }

    /**
     * Exactly one of the three spacers gets the 3dp height and the other two get 10dp. The bind
     * and upload rows take priority, then the social section, then the list section below. New
     * LayoutParams replace any earlier ones on these views.
     */
    private void resetGap() {
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getActivity(), 3)
                );

        LinearLayout.LayoutParams paramsWhite = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getActivity(), 10)
        );

        if (mBindLayout.getVisibility() == View.VISIBLE || mUploadLayout.getVisibility() == View.VISIBLE) {
            mGap1.setLayoutParams(paramsLine);
            mGap2.setLayoutParams(paramsWhite);
            mGap3.setLayoutParams(paramsWhite);
        } else if (mSocialLayout.getVisibility() == View.VISIBLE) {
            mGap1.setLayoutParams(paramsWhite);
            mGap2.setLayoutParams(paramsLine);
            mGap3.setLayoutParams(paramsWhite);
        } else {
            mGap1.setLayoutParams(paramsWhite);
            mGap2.setLayoutParams(paramsWhite);
            mGap3.setLayoutParams(paramsLine);
        }
    }

    @Override
    public void onEventMainThread(String event) {
        // Events can arrive before init has run, while the view fields are still null; the catch
        // keeps any such exception from propagating.
        try {
            switch (event) {
                case BIND_PHONE_SUCCESS:
                    // Hides the bind row locally, without asking the server again.
                    mBindLayout.setVisibility(View.GONE);
                    if (mUploadLayout.getVisibility() == View.GONE) {
                        mGap1.setVisibility(View.GONE);
                    }
                    resetGap();
                    break;
                case UPLOAD_CONTACT_SUCCESS:
                    // Switches the button to its finished state and leaves the upload row visible.
                    setUploadContactView(true);
                    break;
                case "refresh":
                case "webRecover":
                    refresh();
                    break;
                case "refreshCompany":
                    // Runs only when the fragment is visible and attached; autoRefresh leads to
                    // onRefreshBegin, which reloads everything.
                    if (mIfVisible&&isAdded()) {
                        mQYCommendList.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refresh() {
        initFlag();
        mQYCommendList.setSelection(0);
        if (BaseApp.status) {
            // When BaseApp.status is true, every header row is shown first; the three checks then
            // hide what their responses say is not needed, and each calls resetGap.
            mGap1.setVisibility(View.VISIBLE);
            mBindLine.setVisibility(View.VISIBLE);
            mBindLayout.setVisibility(View.VISIBLE);
            mUploadLayout.setVisibility(View.VISIBLE);
            mSocialLayout.setVisibility(View.VISIBLE);
            checkIfSendContacts();
            checkIfBindPhone();
            getSocialRecommend();
            getRecommendUser();
            mNotLogLayout.setVisibility(View.GONE);
        } else {
            mGap1.setVisibility(View.GONE);
            mBindLine.setVisibility(View.GONE);
            mBindLayout.setVisibility(View.GONE);
            mUploadLayout.setVisibility(View.GONE);
            mSocialLayout.setVisibility(View.GONE);
            mNotLogLayout.setVisibility(View.VISIBLE);
            // In this branch no header check runs, so resetGap is called directly.
            getRecommendUser();
            resetGap();
        }
    }

    private void setUploadContactView(boolean finished) {
        if (finished) {
            // Finished state: a grey "done" look and not clickable, so the upload cannot be
            // started again from this button.
            mUploadContactBtn.setText("完 成");
            mUploadContactBtn.setBackgroundResource(R.drawable.bg_have_attention);
            mUploadContactBtn.setTextColor(BaseApp.mContext.getResources().getColor(R.color.contentColor));
            mUploadContactBtn.setClickable(false);
        } else {
            mUploadContactBtn.setText("验 证");
            mUploadContactBtn.setBackgroundResource(R.drawable.bg_send_letter);
            mUploadContactBtn.setTextColor(BaseApp.mContext.getResources().getColor(R.color.white));
            mUploadContactBtn.setClickable(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * totalItemCount includes the header and the footer.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != 0) {
            // When everything fits on screen the footer text is cleared and no further page is
            // requested, even if the server has more.
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText("");
                return;
            }
            // Loads more when the last item is visible. For example, header, 20 users and footer
            // make 22 items; first visible 15 plus 7 visible equals 22, so mStartIdx1 becomes 20
            // and the next page is appended.
            if (!mLastFlag && !mLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
                mFlag = false;
                mFooterTv.setText(this.getString(R.string.loading));
                mStartIdx1 = mQyCommendUserData.getData().size();
                getRecommendUser();
            }
        }
    }

    /**
     * Follow button handler for main-list rows; position here is the data index, with no header
     * offset.
     */
    private class RecommendUserAttentionListener implements OnAttentionViewListener {

        @Override
        public void setAttention(final int position, TextView view) {
            if (BaseApp.status) {
                // Passes the user's current if_fans value with the uid; on success the value is
                // flipped locally instead of being fetched again.
                UserActions.followWithPrompt(mQyCommendUserData.getData().get(position).getUid(),
                        mQyCommendUserData.getData().get(position).getIf_fans(), true, getActivity(), new UserActions.ResultCallback() {
                            @Override
                            public void onRequest(boolean success) {
                                if (success) {
                                    if (mQyCommendUserData.getData().get(position).getIf_fans()) {
                                        mQyCommendUserData.getData().get(position).setIf_fans(false);
                                    } else {
                                        mQyCommendUserData.getData().get(position).setIf_fans(true);
                                    }
                                    mQyAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            } else {
                // When BaseApp.status is false, the login prompt is shown and no follow request is
                // made.
                LoginPrompt.getInstance().show(getActivity());
            }
        }
    }
}
