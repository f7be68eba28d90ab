/*
 * Shows friend recommendations: a paged list of recommended users, topped by a header with a
 * phone-binding prompt, a contact-upload prompt, a block of social recommendations and a prompt
 * that opens LoginActivity. Setup is lazy and runs once, when the fragment is visible and its view
 * exists. Server callbacks fill lists that two adapters share, and switch header sections on or
 * off; resetGap then recomputes the separator heights from the new visibility. Pull-to-refresh,
 * EventBus string events and scrolling to the bottom all start reloads, and mStartIdx1, mFlag,
 * mLastFlag and mLoading together decide whether a response replaces or extends the list.
 */
package com.lanrivex.qingyi.fragment.find;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.y;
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
import com.lanrivex.qingyi.a.k.c;
import com.lanrivex.qingyi.a.k.g;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.loginAndSign.BindPhoneActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.other.BindData;
import com.lanrivex.qingyi.bean.other.SocialRecommendUserData;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;
import com.lanrivex.qingyi.bean.recommenduser.RecommendUserData;
import com.lanrivex.qingyi.c.d;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.http.a.a_2;
import com.lanrivex.qingyi.utils.c.e;
import com.lanrivex.qingyi.utils.c.h;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.b;
import com.lanrivex.qingyi.utils.other.m;
import com.lanrivex.qingyi.widget.BaseListView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FindFriendFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private View rootView;
    /**
     * Built over the very list held by mQyCommendUserData, so changing that list and calling
     * notifyDataSetChanged is how new users reach the screen.
     */
    private c mQyAdapter;
    private g mSrAdapter;
    private ListView mQYCommendList;
    /**
     * Created once in initData and never replaced; responses are copied in with clear and addAll
     * so that both adapters keep pointing at the same lists.
     */
    private RecommendUserData mQyCommendUserData;
    private SocialRecommendUserData mSocialUserData;

    private LinearLayout mQingYiLayout;
    private LinearLayout mNotLogLayout;

    /**
     * Paging offset for the main list. initFlag resets it to 0, and onScroll sets it to the
     * current list size. For example, after 20 users are loaded the next request sends
     * startidx=20.
     */
    private int mStartIdx1 = 0;
    /**
     * Paging offset for the social block, advanced by mOnceNum on each "change" tap; initFlag does
     * not reset it.
     */
    private int mStartIdx2 = 0;
    /**
     * Used for the social request's num and as the step of mStartIdx2; the main list asks for a
     * fixed 20 instead.
     */
    private int mOnceNum = 6;//推荐列表每次请求数量

    private View mGap1;
    private View mGap2;
    private View mGap3;
    private View mBindLine;
    /**
     * Mirrors setUserVisibleHint, and init checks it before doing anything.
     */
    private boolean mIfVisible = false;
    /**
     * When true, the next non-empty recommended-user response replaces the list; when false, it is
     * appended.
     */
    private boolean mFlag = true;
    /**
     * Set while a recommended-user request is outstanding, so onScroll, which fires many times per
     * gesture, does not send duplicates.
     */
    private boolean mLoading = false;//是否正在加载
    /**
     * Set when the server returns an empty page; it stops onScroll from paging until initFlag
     * clears it.
     */
    private boolean mLastFlag = false;//是否已是最后一页
    private boolean mHaveInit = false;//是否初始化过程方法

    private TextView mFooterTv;
    private TextView mLoadingTv;
    private ImageView mAnimImg;
    private ImageView mSocialRefreshImg;
    private PtrClassicFrameLayout mPtrLayout;
    private AnimationDrawable mRocketAnim;

    private TextView mUploadContactBtn;
    private RelativeLayout mBindLayout;
    private RelativeLayout mUploadLayout;
    private LinearLayout mSocialLayout;

    private LayoutInflater mInflater;

    public static final String BIND_PHONE_SUCCESS = "bindPhoneSuccess";
    public static final String UPLOAD_CONTACT_SUCCESS = "uploadContactSuccess";
    /**
     * Time of the last contact upload in milliseconds; 0 means none in this fragment's life, and
     * checkIfSendContacts then always asks the server.
     */
    private long mUploadContactTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both the root view and the inflater are kept because init needs them, and
        // setUserVisibleHint tests both before calling it.
        rootView = inflater.inflate(R.layout.fragment_find_friend, container, false);
        mInflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @y Bundle savedInstanceState) {
        // Covers the case where the visibility hint arrived before the view existed; init still
        // waits for mIfVisible.
        init();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
        // The hint can come before onCreateView, when rootView is still null; init is then left to
        // onViewCreated.
        if (null != rootView && mInflater != null) {
            init();
        }
    }

    public void init() {
        // mHaveInit makes the body run once. The order matters: initView hands the adapters from
        // initData to the lists, and getData touches header views that initView looks up.
        if (mIfVisible && !mHaveInit) {
            mHaveInit = true;
            initData();
            initView();
            initPtr();
            getData();
        }
    }

    private void initData() {
        mQyCommendUserData = new RecommendUserData();
        // Empty lists give the adapters non-null data before any response comes back.
        mQyCommendUserData.setData(new ArrayList<DataEntity>());

        mSocialUserData = new SocialRecommendUserData();
        mSocialUserData.setData(new ArrayList<SocialRecommendUserData.DataEntity>());

        mQyAdapter = new c(mQyCommendUserData.getData(), getActivity());
        // Lets follow buttons in the main list reach RecommendUserAttentionListener.
        mQyAdapter.a(new RecommendUserAttentionListener());

        mSrAdapter = new g(mSocialUserData.getData(), getActivity());

    }

    private void getData() {
        // When BaseApp.status is false, the bind, upload and social sections are hidden and the
        // login prompt is sized to fill space; recommended users are loaded either way.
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
            setNotLogLayoutHeight();
        }
        resetGap();
        getRecommendUser();
    }

    private void initView() {
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.find_friend_ptr);
        mQYCommendList = (ListView) rootView.findViewById(R.id.find_friend_listView_user);

        // The header is inflated without a parent and added through addHeaderView, so it takes
        // adapter position 0 in the main list.
        View view = mInflater.inflate(R.layout.find_friend_list_head, null);
        mGap1 = view.findViewById(R.id.find_friend_gap1);
        mGap2 = view.findViewById(R.id.find_friend_gap2);
        mGap3 = view.findViewById(R.id.find_friend_gap3);
        mBindLine = view.findViewById(R.id.find_friend_bind_line);
        mUploadContactBtn = (TextView) view.findViewById(R.id.find_friend_upload_contact);
        mBindLayout = (RelativeLayout) view.findViewById(R.id.find_friend_bind_layout);
        mUploadLayout = (RelativeLayout) view.findViewById(R.id.find_friend_upload_layout);
        mSocialLayout = (LinearLayout) view.findViewById(R.id.find_friend_social);
        mQingYiLayout = (LinearLayout) view.findViewById(R.id.find_friend_qingYi);
        mNotLogLayout = (LinearLayout) view.findViewById(R.id.up_load_layout);
        BaseListView socialRecommend = (BaseListView) view.findViewById(R.id.find_friend_social_recommend);
        mSocialRefreshImg = (ImageView) view.findViewById(R.id.find_friend_social_changeImg);

        View footView = mInflater.inflate(R.layout.list_footer_layout, null);
        footView.setOnClickListener(this);
        mFooterTv = (TextView) footView.findViewById(R.id.footer_fm_list_text);

        // Header and footer are added before setAdapter, which older ListView versions require.
        mQYCommendList.addHeaderView(view);
        mQYCommendList.addFooterView(footView);
        mQYCommendList.setAdapter(mQyAdapter);
        socialRecommend.setAdapter(mSrAdapter);

        mQYCommendList.setOnScrollListener(this);

        mQYCommendList.setFocusable(false);
        socialRecommend.setFocusable(false);

        view.findViewById(R.id.find_friend_bind_phone).setOnClickListener(this);
        mUploadContactBtn.setOnClickListener(this);
        mNotLogLayout.setOnClickListener(this);
        rootView.findViewById(R.id.find_friend_social_change).setOnClickListener(this);

        mQYCommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header, so the data index is position - 1. For example,
                // tapping position 3 opens the user at index 2.
                if (position != 0) {
                    Intent intent = new Intent(getActivity(), PersonalActivity.class);
                    intent.putExtra("userName", mQyCommendUserData.getData().get(position - 1).getName());
                    intent.putExtra("user_id", mQyCommendUserData.getData().get(position - 1).getUid());
                    startActivity(intent);
                }
            }
        });
        // The social list has no header view, so position indexes its data directly.
        socialRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PersonalActivity.class);
                // Name and id are sent only when user_info is present; otherwise the activity
                // starts without them.
                if (mSocialUserData.getData().get(position).getUser_info() != null) {
                    intent.putExtra("userName", mSocialUserData.getData().get(position).getUser_info().getName());
                    intent.putExtra("user_id", mSocialUserData.getData().get(position).getUser_info().getUid());
                }

                if (mSocialUserData.getData().get(position).getReason() != null) {
                    String type = mSocialUserData.getData().get(position).getReason().getName();
                    // markName is added only when the reason has type 4 and a non-empty name.
                    if (mSocialUserData.getData().get(position).getReason().getType() == 4 && !TextUtils.isEmpty(type)) {
                        intent.putExtra("markName", type);
                    }
                }
                startActivity(intent);
            }
        });
    }

    private void initPtr() {
        // Both close animations take 500 ms.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        View header = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) header.findViewById(R.id.anim_img);
        mLoadingTv = (TextView) header.findViewById(R.id.up_load_text);
        // Static frame shown while idle; onRefreshBegin swaps in the animation and restores this
        // frame afterwards.
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingTv.setText(R.string.loading);
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mRocketAnim = (AnimationDrawable) mAnimImg.getBackground();
                mRocketAnim.start();
                // Resets paging first, so the coming response replaces the list instead of
                // appending to it.
                initFlag();

                getRecommendUser();
                if (BaseApp.status) {
                    checkIfSendContacts();
                    checkIfBindPhone();
                    getSocialRecommend();
                }
                // The requests are asynchronous, so the header closes and the animation stops as
                // soon as they are sent; their results arrive later through their callbacks.
                mPtrLayout.refreshComplete();
                mRocketAnim.stop();
                mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
            }
        });
        mPtrLayout.addPtrUIHandler(new d(mLoadingTv, mAnimImg));

    }

    /**
     * Puts the main list back at its first page: replace mode, paging re-enabled, offset 0.
     */
    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx1 = 0;
    }

    public void getRecommendUser() {
        // Set before sending so onScroll cannot start a second page request. Every outcome clears
        // it: both callbacks and a null handle below. httpCanceler is also assigned by the other
        // three request methods, so it holds whichever request started last.
        mLoading = true;
        // The first request reads startidx=0&offset=20; later pages change only startidx.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(a_2.a(HttpUrl.RECOMMEND_USER + "?startidx=" + mStartIdx1 + "&offset=" + 20, new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String response) {
                try {
                    RecommendUserData cData = JSONObject.parseObject(response, RecommendUserData.class);

                    if (cData != null) {
                        if (cData.getStatus() == 1) {
                            // An empty page marks the end and shows the "no more" text without
                            // touching the list. A null data list throws inside the try and ends
                            // in the catch.
                            if (cData.getData().size() != 0) {
                                // mFlag is true after initFlag (first load or refresh) and false
                                // after onScroll, which decides between replacing and appending.
                                if (mFlag) {
                                    mQyCommendUserData.getData().clear();//重新载入清空以前的数据
                                }
                                mQyCommendUserData.getData().addAll(cData.getData());
                                mQyAdapter.notifyDataSetChanged();
                                loadSuccess();
                                // The list height changes with new rows, so the login prompt's
                                // height is computed again.
                                setNotLogLayoutHeight();
                            } else {
                                mLastFlag = true;
                                mFooterTv.setText(getString(R.string.no_more));
                            }
                        } else {
                            // A status other than 1, a null parse result, an exception and
                            // onFailure all end in the same k.a().a(getActivity()) call.
                            k.a().a(getActivity());
                        }
                    } else {
                        k.a().a(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    k.a().a(getActivity());
                }
                // Cleared after every onSuccess path, including the empty-page and error ones, so
                // paging can resume.
                mLoading = false;
            }

            @Override
            public void onFailure() {
                k.a().a(getActivity());
                mLoading = false;
            }
        }));

        // A null handle clears mLoading here, so onScroll is not blocked by a request that never
        // started.
        if (httpCanceler == null) {
            mLoading = false;
        }
    }

    private void loadSuccess() {
        // Only an INVISIBLE list is revealed; a list that is GONE or already visible is left as it
        // is.
        if (mQYCommendList.getVisibility() == View.INVISIBLE) {
            mQYCommendList.setVisibility(View.VISIBLE);
        }
    }

    private void setNotLogLayoutHeight() {
        // Posted so the measured heights come from a finished layout pass; read at once, they
        // could still be 0.
        mQingYiLayout.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNotLogLayout.getLayoutParams();

                int height1 = mQingYiLayout.getMeasuredHeight();
                // The height is the space left under mQingYiLayout, capped at that layout's own
                // height and raised to the floor below. For example, root 1800 and layout 600 give
                // 1200, capped to 600; root 1000 and layout 900 give 100, raised to the floor.
                int newHeight = rootView.getMeasuredHeight() - height1;

                if (newHeight > height1) {
                    newHeight = height1;
                }

                int min = com.lanrivex.qingyi.utils.c.d.a(getActivity(), 200);
                if (newHeight < min) {
                    newHeight = min;
                }

                params.height = newHeight;
                mNotLogLayout.setLayoutParams(params);
            }
        });
    }

    private void getSocialRecommend() {
        // After two "change" taps the request reads startidx=12&num=6.
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(a_2.a(HttpUrl.AUTO_RECOMMEND_USER + "?startidx=" + mStartIdx2 + "&num=" + mOnceNum,
                new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String response) {
                // When com.lanrivex.qingyi.utils.b.a_2.a returns true for the response, the
                // callback does nothing at all.
                if (!com.lanrivex.qingyi.utils.b.a_2.a(response)) {
                    try {
                        SocialRecommendUserData data = JSONObject.parseObject(response, SocialRecommendUserData.class);
                        // Status is compared as the string "1" here, while getRecommendUser
                        // compares it as the int 1.
                        if ("1".equals(data.getStatus())) {
                            // Each batch replaces the previous one; nothing is appended.
                            mSocialUserData.getData().clear();
                            mSocialUserData.getData().addAll(data.getData());
                            mSrAdapter.a();

                            // An empty batch hides the whole social block, and resetGap then moves
                            // the short separator.
                            if (mSocialUserData.getData().size() == 0) {
                                mSocialLayout.setVisibility(View.GONE);
                            } else {
                                mSrAdapter.notifyDataSetChanged();
                                mSocialLayout.setVisibility(View.VISIBLE);
                            }

                            loadSuccess();
                            resetGap();
                        } else {
                            k.a().a(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        k.a().a(getActivity());
                    }
                }
            }

            @Override
            public void onFailure() {
                k.a().a(getActivity());
            }
        }));
    }

    private void checkIfBindPhone() {
        httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(a_2.a(HttpUrl.GET_ACCOUNT_INFO, new com.lanrivex.qingyi.quarantine.http.d() {
            @Override
            public void onSuccess(String response) {
                if (!com.lanrivex.qingyi.utils.b.a_2.a(response)) {
                    try {
                        BindData bindData = JSONObject.parseObject(response, BindData.class);
                        if ("1".equals(bindData.getStatus())) {
                            // When b.i accepts the account's phone value, the bind prompt is
                            // hidden; gap1 is hidden too if the upload prompt is also gone. A null
                            // in the getData().getBasic_info() chain throws and is caught below.
                            if (b.i(bindData.getData().getBasic_info().getPhone())) {
                                mBindLayout.setVisibility(View.GONE);
                                if (mUploadLayout.getVisibility() == View.GONE) {
                                    mGap1.setVisibility(View.GONE);
                                }
                                mBindLine.setVisibility(View.GONE);
                            } else {
                                mBindLayout.setVisibility(View.VISIBLE);
                                // The line between the two prompts is shown only while both are
                                // visible.
                                if (mUploadLayout.getVisibility() == View.VISIBLE) {
                                    mBindLine.setVisibility(View.VISIBLE);
                                } else {
                                    mBindLine.setVisibility(View.GONE);
                                }
                            }
                            resetGap();
                        } else {
                            k.a().a(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        k.a().a(getActivity());
                    }
                }
            }

            @Override
            public void onFailure() {
                k.a().a(getActivity());
            }
        }));
    }

    /**
     * 检查是否已经上传通信录
     */
    private void checkIfSendContacts() {
        // 0 always passes. For example, after an upload at time t, a check at t+4 s is skipped and
        // one at t+10 s goes ahead.
        boolean needSend = mUploadContactTime == 0 || System.currentTimeMillis() - mUploadContactTime >= 10 * 1000;
        //上传通信录后10秒内不再检查
        if (needSend) {
            httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(a_2.a(HttpUrl.CHECK_IF_SEND_CONTACTS, new com.lanrivex.qingyi.quarantine.http.d() {

                @Override
                public void onSuccess(String response) {
                    if (!com.lanrivex.qingyi.utils.b.a_2.a(response)) {
                        try {
                            // Parsed with org.json rather than fastjson. The data field is read as
                            // text and parsed a second time to get needUpload.
                            org.json.JSONObject object = new org.json.JSONObject(response);
                            if (object.getInt("status") == 1) {
                                String data = object.getString("data");
                                org.json.JSONObject dataJson = new org.json.JSONObject(data);
                                boolean needUpload = dataJson.getBoolean("needUpload");
                                // Without an upload prompt the bind line ends hidden whichever
                                // branch runs, and gap1 is hidden as well when the bind prompt is
                                // also gone.
                                if (!needUpload) {
                                    mUploadLayout.setVisibility(View.GONE);

                                    if (mBindLayout.getVisibility() == View.GONE) {
                                        mGap1.setVisibility(View.GONE);
                                    } else {
                                        mBindLine.setVisibility(View.GONE);
                                    }
                                    mBindLine.setVisibility(View.GONE);
                                } else {
                                    mUploadLayout.setVisibility(View.VISIBLE);
                                    if (mBindLayout.getVisibility() == View.VISIBLE) {
                                        mBindLine.setVisibility(View.VISIBLE);
                                    }
                                    // Puts the button back in its clickable state, undoing an
                                    // earlier "done" display.
                                    setUploadContactView(false);
                                }
                                resetGap();
                            } else {
                                k.a().a(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            k.a().a(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure() {
                    k.a().a(getActivity());
                }
            }));
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.find_friend_bind_phone:
                intent = new Intent(getActivity(), BindPhoneActivity.class);
                intent.putExtra("openFrom", "bindPhone");
                startActivity(intent);
                break;

            case R.id.find_friend_social_change:
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_rotate);
                mSocialRefreshImg.startAnimation(animation);
                // The offset moves forward before the request. For example, the first tap goes
                // from 0 to 6.
                mStartIdx2 += mOnceNum;
                getSocialRecommend();
                break;

            case R.id.find_friend_upload_contact:
                // The second callback cancels the dialog it is given and then starts
                // uploadContact; the third only cancels it.
                new e(getActivity()).a(BaseApp.mContext.getString(R.string.find_friend_note), new e.b() {
                    @Override
                    public void sureClicked(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                        uploadContact();
                    }
                }, new e.a_2() {
                    @Override
                    public void cancelClicked(androidx.appcompat.app.AlertDialog dialog) {
                        dialog.cancel();
                    }
                });
                break;

            case R.id.up_load_layout:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            default:
                break;
        }
    }

    private void uploadContact() {
        // Stamped before the upload is tried, and whether or not it succeeds, so the next 10
        // seconds of checkIfSendContacts calls are skipped either way.
        mUploadContactTime = System.currentTimeMillis();
        if (m.a().a(getActivity())) {
            // A delay of 0 runs the task at once on the Timer's own thread. The EventBus post
            // reaches onEventMainThread on the main thread, where UPLOAD_CONTACT_SUCCESS switches
            // the button to its done state.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(UPLOAD_CONTACT_SUCCESS);
                    com.lanrivex.qingyi.utils.b.c.a(getActivity(), false);
                }
            }, 0);
        } else {
            k.a().a(getActivity());
        }
    }

    /**
     * 根据几个布局的情况处理间隔栏的高宽度
     */
    private void resetGap() {
        // Two heights come from d.a with 3 and 10, and each of gap1, gap2 and gap3 is given one of
        // them. Only heights change here; visibility is set by the callers.
        LinearLayout.LayoutParams gPParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.lanrivex.qingyi.utils.c.d.a(getActivity(), 3));
        LinearLayout.LayoutParams gPParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.lanrivex.qingyi.utils.c.d.a(getActivity(), 10));
        // If a prompt is visible, gap1 is short. Otherwise, if the social block shows, gap2 is
        // short; else gap3 is. The other two gaps get the tall height.
        if (mBindLayout.getVisibility() == View.VISIBLE || mUploadLayout.getVisibility() == View.VISIBLE) {//有一个控件可见
            mGap1.setLayoutParams(gPParams1);
            mGap2.setLayoutParams(gPParams2);
            mGap3.setLayoutParams(gPParams2);
        } else {
            if (mSocialLayout.getVisibility() == View.VISIBLE) {
                mGap1.setLayoutParams(gPParams2);
                mGap2.setLayoutParams(gPParams1);
                mGap3.setLayoutParams(gPParams2);
            } else {
                mGap1.setLayoutParams(gPParams2);
                mGap2.setLayoutParams(gPParams2);
                mGap3.setLayoutParams(gPParams1);
            }
        }
    }

    @Override
    public void onEventMainThread(String string) {
        try {
            // Any exception in these cases is caught and printed; for example, a "refresh" that
            // arrives before init finds the list still null.
            switch (string) {
                case "refresh":
                    initFlag();
                    mQYCommendList.setSelection(0);
                    if (BaseApp.status) {
                        // Every section is shown first, and the check responses hide whatever does
                        // not apply.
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
                        getRecommendUser();
                        resetGap();
                    }
                    break;
                case "refreshFind":
                    // autoRefresh drives the same path as a manual pull, through onRefreshBegin.
                    if (mIfVisible && isAdded()) {
                        mQYCommendList.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case BIND_PHONE_SUCCESS://绑定手机成功
                    // Only the bind prompt and gap1 change here; resetGap then re-sizes the gaps.
                    mBindLayout.setVisibility(View.GONE);
                    if (mUploadLayout.getVisibility() == View.GONE) {
                        mGap1.setVisibility(View.GONE);
                    }
                    resetGap();
                    break;
                case UPLOAD_CONTACT_SUCCESS://上传通信录成功
                    setUploadContactView(true);
                    break;
                case "webRecover"://网络恢复
                    // Reloads through the same steps as the "refresh" case.
                    refresh();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refresh() {//刷新推荐用户信息
        initFlag();
        mQYCommendList.setSelection(0);
        // Since initFlag has just run, getRecommendUser replaces the list. When logged out, the
        // sections are hidden directly and only the main list is reloaded.
        if (BaseApp.status) {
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
            getRecommendUser();
            resetGap();
        }
    }

    /**
     * 设置上传通信录的一些控件的显示文字颜色等以及可点击状态
     *
     * @param done 是否已经点击过上传
     */
    private void setUploadContactView(boolean done) {
        // true shows the finished style and disables further taps; false restores the active style
        // and makes the button clickable again.
        if (done) {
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
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header and footer too. If everything fits on screen, the
        // footer is blanked and no page is requested.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterTv.setText("");
            } else if (!mLastFlag && !mLoading) {// 即非获取的最后一页 且当前没有在请求数据时
                // Fires when the last row is on screen. For example, with 20 users the total is 22
                // (header and footer), so first 15 plus visible 7 equals 22 and a request for
                // startidx=20 goes out in append mode.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mFlag = false;
                    mFooterTv.setText(getString(R.string.loading));
                    mStartIdx1 = mQyCommendUserData.getData().size();
                    getRecommendUser();
                }
            }
        }
    }

    /**
     * Handles follow taps from the main adapter. Position indexes the data list directly, because
     * these positions come from the adapter and not from the ListView with its header.
     */
    private class RecommendUserAttentionListener implements com.lanrivex.qingyi.a.b.b {

        @Override
        public void setAttention(final int position, final TextView view) {
            if (BaseApp.status) {
                // The call gets the user's uid, the current if_fans value and true.
                com.lanrivex.qingyi.b.e.a(mQyCommendUserData.getData().get(position).getUid(),
                        mQyCommendUserData.getData().get(position).getIf_fans(), true,
                        getActivity(), new com.lanrivex.qingyi.b.e.a_2() {
                            @Override
                            public void onRequest(boolean isSuccess) {
                                if (isSuccess) {
                                    // On success, if_fans is flipped locally instead of reloading,
                                    // and the adapter redraws the row.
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
                // Taken when BaseApp.status is false; no request is made.
                h.a().a(getActivity());
            }
        }
    }
}
