/*
 * Shows a paged list of a user's fans with pull-to-refresh, load-more on scroll and a per-row menu
 * for remark, follow or unfollow, and opening the personal page. onCreate picks whose fans to
 * show, initData builds the adapter over an empty list, initView wires the list and header, and
 * getData then requests pages of mOnceNum entries starting at mStartIdx. The fields mFlag,
 * mLoading, mLastFlag and mStartIdx are shared paging state: pull-to-refresh resets them through
 * initFlag before calling getData, while onScroll clears mFlag so the next page is appended. Every
 * success or failure ends in loadDone, which clears mLoading and stops the refresh header.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.RemarkDialog;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.adapter.user.MyAttentionUserAdapter;
import com.lanrivex.qingyi.bean.other.MyAttentionUser;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MyFansActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    public static final String USER_ID = "userId"; // 未传入且已登录时显示当前登录用户的粉丝列表
    public static final String USER_NAME = "userName";
    /**
     * Read only when the list belongs to someone other than the logged-in user, for the title
     * count; it defaults to 0 when the extra is absent.
     */
    public static final String FANS_NUM = "fansNum";

    private String mUId;
    /**
     * Chooses the empty-list message and feeds the menu's check for whether the tapped fan is the
     * logged-in user.
     */
    private boolean mIfSelf;

    private ListView mFansListView;
    /**
     * The list inside is filled only by clear and addAll in getData and changed per item by the
     * follow and remark callbacks; it is never reassigned after initData.
     */
    private MyAttentionUser mFansData;
    private MyAttentionUserAdapter mListAdapter;

    private TextView mFooterText;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingIv;
    private TextView mLoadingTv;
    private AnimationDrawable mPtrAnimation;
    private PtrClassicFrameLayout mPtrLayout;
    private ImageView mPtrIv;
    private TextView mPtrTv;

    /**
     * True means the next successful response replaces the whole list and resets the fans badge;
     * false means the response is appended as the next page.
     */
    private boolean mFlag = true;
    /**
     * Set at the start of getData and cleared only in loadDone, so onScroll and the retry tap
     * cannot start a second request while one is pending.
     */
    private boolean mLoading = false;
    /**
     * Set once a page comes back empty; it stops further scroll loading until initFlag runs again.
     */
    private boolean mLastFlag = false;
    /**
     * Offset sent as startidx. It grows by mOnceNum after each non-empty page, so after two pages
     * of 20 the next request asks for startidx=40.
     */
    private int mStartIdx = 0;
    private int mOnceNum = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);

        mUId = getIntent().getStringExtra(USER_ID);

        // A logged-in user opened without a user id sees their own list, titled with the cached
        // fans count; in every other case the title comes from the intent extras.
        if (BaseApp.status && mUId == null) {
            mUId = BaseApp.mUserInfo.getData().getId();
            initView(this, "我的粉丝(" + BaseApp.mUserInfo.getData().getFans_num() + ")");

            mIfSelf = true;
        } else {
            initView(this, getIntent().getStringExtra(USER_NAME) + " 的粉丝(" + getIntent().getIntExtra(FANS_NUM, 0) + ")");

            mIfSelf = false;
        }

        // initData must run first because initView hands mListAdapter to the ListView, and that
        // field is null until initData has built it.
        initData();
        initView();

        // The first load runs with mFlag true and an empty list, so getData shows the full-screen
        // loading layout instead of the list.
        getData();
    }

    private void initData() {
        mFansData = new MyAttentionUser();
        mFansData.setData(new ArrayList<MyAttentionUser.DataEntity>());
        mListAdapter = new MyAttentionUserAdapter(mFansData.getData(), mContext, "myFans");
        // Routes the adapter's per-row follow button into the same confirm-and-toggle flow that
        // the menu uses.
        mListAdapter.setAttentionListener(new OnAttentionListener() {
            @Override
            public void setAttention(int position) {
                checkIfShowCancelDialog(position);
            }
        });
    }

    private void initView() {
        mFansListView = (ListView) findViewById(R.id.my_fans_listView);
        mFansListView.setOnItemClickListener(this);
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingIv = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mLoadingLayout.setOnClickListener(this);

        View footerLayout = getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        footerLayout.setOnClickListener(this);
        mFooterText = (TextView) footerLayout.findViewById(R.id.footer_fm_list_text);
        // The footer is added before setAdapter, which older ListView versions require; its text
        // shows the loading or no-more state during paging.
        mFansListView.addFooterView(footerLayout);
        mFansListView.setAdapter(mListAdapter);
        mFansListView.setOnScrollListener(this);

        initPtr();
    }

    private void initPtr() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.my_fans_ptrLayout);
        // Durations are in milliseconds for the header to close after refreshComplete.
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);

        View headView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrIv = (ImageView) headView.findViewById(R.id.anim_img);
        mPtrTv = (TextView) headView.findViewById(R.id.up_load_text);
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setHeaderView(headView);

        mPtrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrTv.setText(getString(R.string.loading));
                mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mPtrIv.getBackground();
                mPtrAnimation.start();

                // Resets the paging state so the refresh fetches from offset 0 and replaces the
                // list; since the list is usually non-empty here, progress shows in the header
                // rather than in the full-screen layout.
                initFlag();
                getData();
            }
        });

        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv, mPtrIv));
    }

    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    private void getData() {
        mLoading = true;

        // When offline no request is sent; loadFail still runs loadDone, so mLoading is cleared
        // and a later retry is possible.
        if (!NetworkUtils.isConnected(BaseApp.mContext)) {
            loadFail();
            return;
        }

        // The blocking loading screen appears only for a first-page load with nothing on screen
        // yet; making it unclickable keeps a tap from starting a retry while the request is
        // pending.
        if (mFlag && mFansData.getData().size() == 0) {
            mLoadingLayout.setClickable(false);
            mLoadingIv.setVisibility(View.GONE);
            mLoadingTv.setText(getString(R.string.loading));
            mLoadingLayout.setVisibility(View.VISIBLE);
            mPtrLayout.setVisibility(View.GONE);
        }

        httpCanceler = RequestCanceller.wrap(RequestHelper.get("http://www.fansapp.example/user/getFansList?startidx="
                + mStartIdx + "&num=" + mOnceNum + "&user_id=" + mUId, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // A login-expired reply is handled by LoginExpiredChecker and then treated as a
                // failed load.
                if (LoginExpiredChecker.handleLoginExpired(json)) {
                    loadFail();
                    return;
                }

                try {
                    MyAttentionUser attentionUser = JSONObject.parseObject(json, MyAttentionUser.class);
                    if (attentionUser != null && attentionUser.getStatus() == 1) {
                        // An empty page marks the end of the list; if it was a first-page load,
                        // any rows left over from before the refresh are cleared, because the
                        // server now reports no fans.
                        if (attentionUser.getData().size() == 0) {
                            if (mFlag) {
                                mFansData.getData().clear();
                                mListAdapter.notifyDataSetChanged();
                            }
                            mFooterText.setText(getString(R.string.no_more));
                            mLastFlag = true;
                        } else {
                            // A non-empty first page replaces the old rows and later pages are
                            // appended. The offset always grows by mOnceNum, so a short page of 12
                            // still moves startidx from 20 to 40.
                            if (mFlag) {
                                mFansData.getData().clear();
                            }
                            mFansData.getData().addAll(attentionUser.getData());
                            mListAdapter.notifyDataSetChanged();

                            mStartIdx += mOnceNum;
                        }

                        // After a success with no rows at all, the layout switches to the
                        // empty-state image and text, worded for one's own list or for another
                        // user's.
                        if (mFansData.getData().size() == 0) {
                            mLoadingIv.setBackgroundResource(R.mipmap.default_img_scenic);
                            if (mIfSelf) {
                                mLoadingTv.setText(R.string.no_fans_self);
                            } else {
                                mLoadingTv.setText(R.string.no_fans_other);
                            }
                            mLoadingIv.setVisibility(View.VISIBLE);
                            mLoadingLayout.setVisibility(View.VISIBLE);
                            mPtrLayout.setVisibility(View.GONE);
                        } else {
                            mLoadingLayout.setVisibility(View.GONE);
                            mPtrLayout.setVisibility(View.VISIBLE);
                        }

                        loadDone(true);
                        // Each successful first-page load zeroes the fans count in
                        // BaseApp.mSocketMsg and posts "clearFansNum" on EventBus, whether or not
                        // the list is the logged-in user's own.
                        if (mFlag) {
                            BaseApp.mSocketMsg.setFans_num(0);
                            EventBus.getDefault().post("clearFansNum");
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the parse returns null, the status is not 1, or parsing throws.
                loadFail();
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
    }

    private void loadFail() {
        loadDone(false);
        // Making the layout clickable again lets a tap retry through onClick. An empty list shows
        // the network image; otherwise the rows already loaded stay visible.
        mLoadingLayout.setClickable(true);
        if (mFansData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }

        // Connectivity is checked again at failure time to choose the message: a busy-service
        // message if online, a link error if offline.
        if (NetworkUtils.isConnected(mContext)) {
            ToastUtil.getInstance().showToast(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().showToast(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    private void noWeb() {
        mLoadingIv.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    /**
     * Shared end step for both outcomes; it must run on every path that leaves getData so that
     * mLoading never stays true.
     */
    private void loadDone(boolean ifSuccess) {
        mLoading = false;

        mPtrLayout.refreshComplete();
        if (ifSuccess) {
            mPtrTv.setText(R.string.refresh_success);
        } else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        // mPtrAnimation stays null until the first pull-to-refresh, so loads started from
        // onCreate, the retry tap or scrolling skip the stop call.
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.up_load_layout:
                // Ignores taps while a request is pending.
                if (!mLoading) {
                    getData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every item, footer included, fits on screen, there is nothing to scroll to, so the
        // footer text is cleared and no page is requested.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else {
                if (!mLastFlag && !mLoading) {
                    // Loads the next page when the last item is visible. With 20 rows plus the
                    // footer, totalItemCount is 21, and firstVisibleItem 15 plus visibleItemCount
                    // 6 reaches 21, which triggers the load.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // Clearing mFlag makes the response append to the list instead of
                        // replacing it.
                        mFlag = false;
                        mFooterText.setText(getString(R.string.loading));
                        getData();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Row taps are ignored while mMoveState is set.
        if (mMoveState) {
            return;
        }

        View dialogView = getLayoutInflater().inflate(R.layout.my_fans_menu, null);
        final AlertDialog menuDialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog)
                .setView(dialogView).create();

        TextView remarkText = (TextView) dialogView.findViewById(R.id.my_fans_menu_remark);
        TextView attentionText = (TextView) dialogView.findViewById(R.id.my_fans_menu_attention);
        TextView detailText = (TextView) dialogView.findViewById(R.id.my_fans_menu_detail);

        // A row counts as followed when either if_fans or followFlag is true; such rows offer a
        // remark and an unfollow, while other rows hide the remark entry and its divider and offer
        // a follow.
        if (mFansData.getData().get(position).getIf_fans() || mFansData.getData().get(position).getFollowFlag()) {
            remarkText.setText("备注");
            attentionText.setText("取消关注");
        } else {
            dialogView.findViewById(R.id.my_fans_menu_line2).setVisibility(View.GONE);
            remarkText.setVisibility(View.GONE);
            attentionText.setBackgroundResource(R.drawable.bg_dialog_bottom);
            attentionText.setText("关注");
        }

        // 未登录或点击的是登录用户本人时,只显示查看个人页
        if ((!mIfSelf && BaseApp.status &&
                TextUtils.equals(mFansData.getData().get(position).getId(), BaseApp.mUserInfo.getData().getId())) || !BaseApp.status) {
            // Leaves only the personal-page entry, with the single-item background and no
            // dividers.
            remarkText.setVisibility(View.GONE);
            attentionText.setVisibility(View.GONE);
            detailText.setBackgroundResource(R.drawable.bg_dialog_just_one);
            dialogView.findViewById(R.id.my_fans_menu_line1).setVisibility(View.GONE);
            dialogView.findViewById(R.id.my_fans_menu_line2).setVisibility(View.GONE);
        }

        detailText.setText("查看个人页");

        remarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.cancel();
                remark(position);
            }
        });
        attentionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.cancel();
                checkIfShowCancelDialog(position);
            }
        });
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.cancel();
                Intent gotoPersonIntent = new Intent(mContext, PersonalActivity.class);
                gotoPersonIntent.putExtra("userName", mFansData.getData().get(position).getName());
                gotoPersonIntent.putExtra("user_id", mFansData.getData().get(position).getId());
                startActivity(gotoPersonIntent);
            }
        });

        // Width is set after show and becomes 80 percent of the screen width, for example 864 px
        // on a 1080 px screen.
        menuDialog.show();
        Window window = menuDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = (int) (BaseApp.screenWidth * 0.8);
            window.setAttributes(wlp);
        }
    }

    /**
     * Reads the current follow state from if_fans or followFlag and passes it to
     * UserActions.promptFollowChange. A user who is not logged in gets the login prompt instead.
     */
    private void checkIfShowCancelDialog(final int position) {
        if (BaseApp.status) {
            UserActions.promptFollowChange(mFansData.getData().get(position).getId(),
                    mFansData.getData().get(position).getIf_fans()
                            || mFansData.getData().get(position).getFollowFlag(), true,
                    mContext, new UserActions.ResultCallback() {
                        @Override
                        public void onRequest(boolean success) {
                            // On success both flags are flipped together so the adapter and the
                            // menu agree on the new state; a new follow with no remark opens the
                            // remark dialog at once.
                            if (success) {
                                if (mFansData.getData().get(position).getIf_fans()
                                        || mFansData.getData().get(position).getFollowFlag()) {
                                    mFansData.getData().get(position).setIf_fans(false);
                                    mFansData.getData().get(position).setFollowFlag(false);
                                    mListAdapter.notifyDataSetChanged();
                                } else {
                                    mFansData.getData().get(position).setIf_fans(true);
                                    mFansData.getData().get(position).setFollowFlag(true);
                                    if (TextUtils.isEmpty(mFansData.getData().get(position).getRemark())) {
                                        remark(position);
                                    }
                                }

                                mListAdapter.notifyDataSetChanged();
                            }
                        }
                    }, mFansData.getData().get(position).getIf_fans()
                            || mFansData.getData().get(position).getFollowFlag());
        } else {
            LoginPrompt.getInstance().showLoginDialog(mContext);
        }
    }

    @Override
    public void onEventMainThread(String str) {
        // A "refresh" event reloads the list through autoRefresh, which goes through
        // onRefreshBegin, but only while a user is logged in.
        if (TextUtils.equals(str, "refresh")) {
            if (BaseApp.status) {
                mPtrLayout.autoRefresh();
            }
        }
    }


    /**
     * Opens RemarkDialog with the current remark prefilled; when it succeeds, only the local row
     * is updated and redrawn, without reloading the list.
     */
    private void remark(final int position) {
        RemarkDialog.showRemarkDialog(mContext, mFansData.getData().get(position).getId(),
                null, mFansData.getData().get(position).getRemark(), new RemarkDialog.RemarkCallback() {
                    @Override
                    public void onRemarkSuccess(String remark) {
                        mFansData.getData().get(position).setRemark(remark);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
    }
}
