/*
 * Shows a paged list of the users who follow a given user, with pull-to-refresh, loading of
 * further pages on scroll, and a per-row menu to follow or unfollow, edit a remark, or open that
 * user's personal page. onCreate resolves the user id, initData builds the list model and adapter,
 * initView wires the views, and getData fetches the first page. Pull-to-refresh and onScroll call
 * getData again after changing mStartIdx, mFlag and mLastFlag. mLoading is set by scroll-triggered
 * loads and follow changes and cleared when they finish; while it is set, scroll loading, retry
 * taps and further follow changes are skipped.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.drawable.AnimationDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.j;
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
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.ad;
import com.lanrivex.qingyi.bean.MyAttentionUser;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.ah;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.bp;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.ce;
import com.lanrivex.qingyi.utils.s;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * my fans activity
 */

public class MyFansActivity extends BaseWithAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra keys read in onCreate: the id whose fans are listed and the name used in the
     * title.
     */
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";

    private String mUId;
    private ListView mFansListView;
    MyAttentionUser mFansData;
    ad mListAdapter;
    LinearLayout mLoadingLayout;
    PtrClassicFrameLayout mPtrLayout;
    ImageView mLoadingImg, mAnimImg;
    TextView mNothingText;
    boolean mIfSelf;
    TextView mFooterText, mLoadingText;
    /**
     * Paging state: mStartIdx is the offset of the page being requested and mOnceNum its size.
     * mFlag true means the next result replaces the list (first load or refresh), false means it
     * is appended. mLastFlag is set once the server returns an empty page and stops further scroll
     * loading.
     */
    int mStartIdx = 0;
    private int mOnceNum = 20;
    boolean mFlag = true;
    boolean mLoading = false, mLastFlag = false;
    AnimationDrawable mPtrAnimation;

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        mUId = getIntent().getStringExtra(USER_ID);
        // With BaseApp.state true and no id passed, the current user's own list is shown and
        // mIfSelf becomes true, which later selects the self-specific empty text and menu rules.
        // Otherwise the title is built from the USER_NAME extra.
        if (BaseApp.state && mUId == null) {
            mUId = BaseApp.mUserInfo.getData().getId();
            initView(this, "我的粉丝");
            mIfSelf = true;
        } else {
            initView(this, getIntent().getStringExtra(USER_NAME) + " 的粉丝");
            mIfSelf = false;
        }
        // initData must run before initView, because initView hands mListAdapter to the ListView.
        initData();
        initView();
        getData();
    }


    /**
     * init data
     */
    private void initData() {
        mFansData = new MyAttentionUser();
        mFansData.setData(new ArrayList<MyAttentionUser.DataEntity>());
        mListAdapter = new ad(mFansData.getData(), mContext, "myFans");
        // A click reported by the adapter for a row goes straight to the follow/unfollow flow for
        // that position.
        mListAdapter.a(new ad.a_2() {
            @Override
            public void onClicked(int position) {
                checkIfShowCancelDialog(position);
            }
        });
    }

    /**
     * init view
     */
    private void initView() {
        mFansListView = (ListView) findViewById(R.id.my_fans_listView);
        mFansListView.setOnItemClickListener(this);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
        mLoadingLayout.setOnClickListener(this);

        View footerView = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        footerView.setOnClickListener(this);
        mFooterText = (TextView) footerView.findViewById(R.id.footer_fm_fnt_list_text);
        // The footer is added before setAdapter, the order older ListView versions require. Its
        // text shows loading progress, the no-more notice, or nothing.
        mFansListView.addFooterView(footerView);
        mFansListView.setAdapter(mListAdapter);
        mFansListView.setOnScrollListener(this);
        initPtr();
    }


    /**
     * initPtr
     */
    private void initPtr() {

        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.letter_ptrLayout);
        View headView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headView.findViewById(R.id.anim_img);
        mLoadingText = (TextView) headView.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        // Both durations are in milliseconds.
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        mPtrLayout.setHeaderView(headView);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // This runs on each pull check, so the header shows the release hint until
                // onRefreshBegin replaces it.
                mLoadingText.setText(getString(R.string.release_refresh));
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                // After a 2000 ms delay the paging state is reset to a fresh first page: offset 0,
                // replace mode, and mLastFlag cleared so scroll loading works again.
                // refreshComplete closes the header right after the request starts, without
                // waiting for the response.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFlag = true;
                        mLastFlag = false;
                        mStartIdx = 0;
                        getData();
                        mPtrLayout.refreshComplete();
                    }
                }, 2000);
            }
        });


    }

    /**
     * get data
     */

    final void getData() {
        // When ce.a().a(BaseApp.mContext) is false, no request is made and the failure path runs.
        if (!ce.a().a(BaseApp.mContext)) {
            loadFail();
        } else {
            // The full-screen loading view replaces the list only on the first fill (replace mode
            // with an empty list). A refresh over existing rows keeps them visible.
            if (mFlag && mFansData.getData().size() == 0) {
                mLoadingLayout.setClickable(false);
                mLoadingImg.setVisibility(View.GONE);
                mNothingText.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mPtrLayout.setVisibility(View.GONE);
            }
            // For example, the second scroll page requests "startidx=20&num=20&user_id=" plus
            // mUId, appended to c.I.
            String url = c.I + "startidx=" + mStartIdx + "&num=" + mOnceNum + "&user_id=" + mUId;
            httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, url, new d() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                    String json = responseInfo.a.toString();
                    if (!json.isEmpty()) {
                        MyAttentionUser user = JSONObject.parseObject(json, MyAttentionUser.class);
                        if (user != null && user.getStatus() == 1) {
                            // An empty page leaves the list as it is, whether in replace or append
                            // mode, and marks the end of the data.
                            if (user.getData().size() != 0) {
                                if (mFlag) {
                                    mFansData.getData().clear();
                                    mFansData.getData().addAll(user.getData());
                                } else {
                                    mFansData.getData().addAll(user.getData());
                                }
                                mListAdapter.notifyDataSetChanged();
                            } else {
                                mFooterText.setText(getString(R.string.no_more));
                                mLastFlag = true;
                            }
                            // This decision uses the merged list, not the page just received. If
                            // there are no fans at all, the empty placeholder is shown with text
                            // that depends on whose list it is.
                            if (mFansData.getData().size() == 0) {
                                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                if (mIfSelf) {
                                    mNothingText.setText(R.string.no_fans_self);
                                } else {
                                    mNothingText.setText(R.string.no_fans_other);
                                }
                                mLoadingImg.setVisibility(View.VISIBLE);
                                mLoadingLayout.setVisibility(View.VISIBLE);
                                mPtrLayout.setVisibility(View.GONE);
                            } else {
                                mLoadingLayout.setVisibility(View.GONE);
                                mPtrLayout.setVisibility(View.VISIBLE);
                            }
                            EventBus.getDefault().post("clearFansNum");
                        } else {
                            loadFail();
                        }
                    } else {
                        loadFail();
                    }
                    // These resets also run after the loadFail branches above, so the guard and
                    // the header image are restored on every response that reaches onSuccess.
                    mLoading = false;
                    if (mPtrAnimation != null) {
                        mPtrAnimation.stop();
                    }
                    mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    loadFail();
                }
            });
        }
    }

    /**
     * on load fail
     */
    final void loadFail() {
        // This undoes the offset advance made in onScroll, so the failed page is requested again.
        // For example, a failed load at offset 20 (mFlag false) drops back to 0, and the next
        // scroll to the bottom asks for offset 20 again. In replace mode the offset stays 0.
        if (!mFlag && mStartIdx >= mOnceNum) {
            mStartIdx = mStartIdx - mOnceNum;
        }
        mLoading = false;
        mLoadingLayout.setClickable(true);
        // A failure keeps any rows already loaded visible. The placeholder appears only when the
        // list is empty, and it is clickable so a tap retries through onClick.
        if (mFansData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
        // The toast and placeholder text depend on a second ce.a().a check. mNothingText is
        // updated even when the placeholder is hidden.
        if (ce.a().a(mContext)) {
            ca.a().a(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ca.a().a(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    /**
     * no web warning
     */

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // A retry tap is skipped while mLoading is set.
                if (!mLoading) {
                    getData();
                }
                break;
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    /**
     * list view item click
     *
     * @param parent   listView
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        View listDialogView = getLayoutInflater().inflate(R.layout.my_fans_menu, null);
        // The menu dialog is 80% as wide as com.lanrivex.qingyi.constant.a_2.k.
        final j listDialog = new j.a_2(mContext, R.style.transparent_dialog).b(listDialogView).b();
        Window window = listDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (com.lanrivex.qingyi.constant.a_2.k * 0.8);
        window.setAttributes(params);
        TextView remark = (TextView) listDialogView.findViewById(R.id.my_fans_menu_remark);
        TextView attention = (TextView) listDialogView.findViewById(R.id.my_fans_menu_attention);
        TextView detail = (TextView) listDialogView.findViewById(R.id.my_fans_menu_detail);
        // A row counts as followed when either getIf_fans or getFollowFlag is true. Followed rows
        // get remark and unfollow entries; other rows hide the remark entry and its divider and
        // offer follow.
        if (mFansData.getData().get(position).getIf_fans() || mFansData.getData().get(position).getFollowFlag()) {
            remark.setText("备注");
            attention.setText("取消关注");
        } else {
            listDialogView.findViewById(R.id.my_fans_menu_line1).setVisibility(View.GONE);
            remark.setVisibility(View.GONE);
            attention.setBackgroundResource(R.drawable.bg_dialog_top);
            attention.setText("关注");
        }
        // When the row is the current user in someone else's list, or BaseApp.state is false, only
        // the personal-page entry remains, and both dividers are hidden.
        if ((!mIfSelf && BaseApp.state &&
                mFansData.getData().get(position).getId().equals(BaseApp.mUserInfo.getData().getId())) || !BaseApp.state) {
            remark.setVisibility(View.GONE);
            attention.setVisibility(View.GONE);
            detail.setBackgroundResource(R.drawable.bg_dialog_just_one);
            listDialogView.findViewById(R.id.my_fans_menu_line1).setVisibility(View.GONE);
            listDialogView.findViewById(R.id.my_fans_menu_line2).setVisibility(View.GONE);
        }
        detail.setText("查看个人页");
        remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.cancel();
                remark(position);
            }
        });
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.cancel();
                checkIfShowCancelDialog(position);
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.cancel();
                Intent intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("userName", mFansData.getData().get(position).getName());
                intent.putExtra("user_id", mFansData.getData().get(position).getId());
                startActivity(intent);
            }
        });
        listDialog.show();
    }

    /**
     * check if show cancel dialog
     *
     * @param position item position
     */
    final void checkIfShowCancelDialog(final int position) {
        // Unfollowing needs a confirmation from the dialog built by s. Following happens directly
        // when BaseApp.state is true; otherwise ah.a().a(mContext) is called and nothing changes.
        if (mFansData.getData().get(position).getIf_fans() || mFansData.getData().get(position).getFollowFlag()) {
            s utils = new s(mContext);
            final j dialog = utils.a();
            utils.a(getString(R.string.if_cancel_attention_note), new s.b() {
                @Override
                public void sureClicked() {
                    changeAttention(position);
                    dialog.cancel();
                }
            }, new s.a_2() {
                @Override
                public void cancelClicked() {
                    dialog.cancel();
                }
            });
        } else {
            if (BaseApp.state) {
                changeAttention(position);
            } else {
                ah.a().a(mContext);
            }
        }
    }

    /**
     * change attention
     *
     * @param position position
     */

    final void changeAttention(final int position) {
        if (!mLoading) {
            // The action word is taken before the request, because on success the row's flags flip
            // and the word must still describe what was done. The same flag test picks "set" or
            // "unset" for the request body.
            final String action = !mFansData.getData().get(position).getIf_fans() &&
                    !mFansData.getData().get(position).getFollowFlag() ? "添加" : "取消";
            mLoading = true;
            httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.z, bl.c(
                    !mFansData.getData().get(position).getIf_fans() &&
                            !mFansData.getData().get(position).getFollowFlag() ? "set" : "unset", mFansData.getData().get(position).getId()), new d() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                    String json = responseInfo.a.toString();
                    try {
                        org.json.JSONObject object = new org.json.JSONObject(json);
                        if (object.getInt("status") == 1) {
                            ca.a().a(action + "关注成功");
                            EventBus.getDefault().post("refreshAttentionNum");
                            // On success the row's two flags are flipped locally without reloading
                            // the list. A newly followed user with an empty remark opens the
                            // remark editor straight away.
                            if (mFansData.getData().get(position).getIf_fans() || mFansData.getData().get(position).getFollowFlag()) {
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
                        } else {
                            // A status other than 1 leaves the row unchanged and passes the whole
                            // response object to ca.a().a.
                            ca.a().a(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ca.a().a(action + "关注失败");
                    }
                    mLoading = false;
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ca.a().a(action + "关注失败");
                    mLoading = false;
                }
            });
            // If httpUtils.a returns null, the guard is reset at once. Otherwise mLoading would
            // stay true and block later follow changes, retries and scroll loading.
            if (httpHandler == null) {
                mLoading = false;
            }
        }
    }

    @Override
    public void onEventMainThread(String s) {
        if (s.equals("refresh")) {
            // A "refresh" event triggers the same pull-to-refresh path as a manual pull.
            mPtrLayout.autoRefresh(true);
        }
    }

    /**
     * remark
     *
     * @param position position
     */

    final void remark(final int position) {
        // The row's id, name and current remark are passed to bp.a. Only a successful edit updates
        // the row in place.
        bp.a(mContext, mFansData.getData().get(position).getId(), mFansData.getData().get(position).getName(), mFansData.getData().get(position).getRemark(), new bp.a_2() {
            @Override
            public void onRemarkSuccess(String remark) {
                mFansData.getData().get(position).setRemark(remark);
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // totalItemCount includes the footer. If every item is visible, nothing more is loaded and
        // the footer is cleared. Otherwise, when the last item becomes visible, the next page is
        // requested in append mode. For example, firstVisibleItem 15 plus 6 visible equals 21
        // items (20 rows and the footer), which requests offset 20.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else if (!mLastFlag) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!mLoading) {
                        mLoading = true;
                        mStartIdx = mStartIdx + mOnceNum;
                        mFlag = false;
                        mFooterText.setText(getString(R.string.loading));
                        getData();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // -1 is Activity.RESULT_OK.
        setResult(-1);
        super.onDestroy();
    }
}
