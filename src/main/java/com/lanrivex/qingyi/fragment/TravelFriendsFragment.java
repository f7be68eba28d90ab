/*
 * Shows a paged list of users for the sid passed in the fragment arguments, fetched 20 at a time
 * from HttpUrl.FAMILIAR_SCENIC_USER. A first load, a pull-to-refresh, a tap on the placeholder and
 * scrolling to the bottom all go through getData. Its callback either replaces the shared list or
 * appends to it, chosen by mFlag, and loadFail handles every failure. mStartIdx, mFlag, mLoading
 * and mLastFlag are the paging state shared by onScroll, the refresh handler, getData and
 * loadFail. Rows can follow or unfollow a user by POST. Every scroll reports whether the list is
 * at the top to the host activity, which onAttach must store before any scroll event arrives.
 */
package com.lanrivex.qingyi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.adapter.listener.OnAttentionViewListener;
import com.lanrivex.qingyi.adapter.user.FamiliarUserAdapter;
import com.lanrivex.qingyi.bean.other.FimiliarUserData;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;

import java.util.ArrayList;

public class TravelFriendsFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    LinearLayout mLoadingLayout;
    ImageView mLoadingImg;
    TextView mLoadingText;
    AnimationDrawable mLoadingAnimation;
    PtrClassicFrameLayout mPtrLayout;
    ListView mListView;
    FamiliarUserAdapter mAdapter;
    TextView mFooterText;
    ImageView mPtrImg;
    TextView mPtrText;
    AnimationDrawable mPtrAnimation;
    /**
     * The adapter is built from this object's list, and getData and changeAttentionUser change
     * that list in place and then call notifyDataSetChanged, so calling setData with a new list
     * afterwards would stop the adapter from seeing changes.
     */
    FimiliarUserData mTravelFriendsData;
    /**
     * Argument key under which the caller must supply the sid; if it is missing, getString returns
     * null and the request URL carries "sid=null".
     */
    public static final String SID = "sid";
    private String mSid;
    /**
     * True makes the next successful response replace the list (first load or refresh); false
     * makes it append a page.
     */
    boolean mFlag = true;
    /**
     * Stops onScroll from starting a second page request while one is still running; getData's
     * success path and loadFail clear it.
     */
    boolean mLoading = false;
    /**
     * Set when an appended page comes back empty, which stops further paging until a
     * pull-to-refresh resets it.
     */
    boolean mLastFlag = false;
    /**
     * Offset sent as startidx: onScroll advances it by mOnceNum before a page request, and
     * loadFail rolls it back if that request fails.
     */
    int mStartIdx = 0;
    private int mOnceNum = 20;
    /**
     * Assigned in onAttach; onScroll calls it unconditionally, so it must be set before the list
     * scrolls.
     */
    private FirstInnerFragment2.OnListViewIsTop onListViewIsTop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_travel_friends, container, false);
        initView(view, inflater);
        // Read after initView but before getData, because getData puts mSid into the URL; a null
        // arguments Bundle throws here.
        mSid = getArguments().getString(SID);
        getData();
        return view;
    }

    /**
     * 初始化View
     */
    private void initView(View view, LayoutInflater inflater) {

        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.fm_tf_ptrLayout);
        mListView = (ListView) view.findViewById(R.id.fm_tf_listView);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) view.findViewById(R.id.loading_img);
        mLoadingText = (TextView) view.findViewById(R.id.nothing_text);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        // The cast holds only while loading_anim is an animation-list drawable.
        mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadingAnimation.start();
        mLoadingText.setText(getString(R.string.loading));
        mLoadingLayout.setVisibility(View.VISIBLE);
        // Tapping the placeholder retries the load through onClick.
        mLoadingLayout.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setFocusable(false);
        View footerView = inflater.inflate(R.layout.footer_fm_fnt_list, null);
        mFooterText = (TextView) footerView.findViewById(R.id.footer_fm_fnt_list_text);
        mListView.addFooterView(footerView);
        View headerView = inflater.inflate(R.layout.first_inner_list_header_layout, null);
        // The header takes adapter position 0, so list click positions are one ahead of data
        // indexes, and the footer sits at size + 1.
        mListView.addHeaderView(headerView);
        mTravelFriendsData = new FimiliarUserData();
        mTravelFriendsData.setData(new ArrayList<FimiliarUserData.DataEntity>());
        mAdapter = new FamiliarUserAdapter(mTravelFriendsData.getData(), getActivity());
        mAdapter.setAttentionListener(new OnAttentionViewListener() {
            @Override
            public void setAttention(final int position, TextView view) {
                if (BaseApp.status) {
                    if (mTravelFriendsData.getData().get(position).getIf_fans()) {
                        DialogUtils builder = new DialogUtils(getActivity());
                        final AlertDialog dialog = builder.getDialog();
                        builder.showDialog(getString(R.string.if_cancel_attention_note), new DialogUtils.ClickSure() {
                            @Override
                            public void sureClicked() {
                                dialog.cancel();
                                changeAttentionUser(position, mTravelFriendsData.getData().get(position).getIf_fans());
                            }
                        }, new DialogUtils.ClickCancel() {
                            @Override
                            public void cancelClicked() {
                                dialog.cancel();
                            }
                        });
                    } else {
                        changeAttentionUser(position, mTravelFriendsData.getData().get(position).getIf_fans());
                    }
                } else {
                    LoginPrompt.getInstance().show(getActivity());
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (mTravelFriendsData.getData().size() != 0 && position > 0 && position <= mTravelFriendsData.getData().size()) {
                    Intent intent = new Intent(getActivity(), PersonalActivity.class);
                    intent.putExtra("user_id", mTravelFriendsData.getData().get(position - 1).getUid());
                    intent.putExtra("userName", mTravelFriendsData.getData().get(position - 1).getName());
                    startActivity(intent);
                }
            }
        });
        initPtr(inflater);
    }

    /**
     * 初始化下拉刷新header
     */
    private void initPtr(LayoutInflater inflater) {

        View header = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrImg = (ImageView) header.findViewById(R.id.anim_img);
        mPtrText = (TextView) header.findViewById(R.id.loading_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        // The header takes 1000 ms to close after a refresh and 2000 ms to close otherwise.
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        mPtrLayout.setHeaderView(header);
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // Sets the prompt text on every check, then lets the list be pulled down only when
                // it is scrolled to its top.
                mPtrText.setText(getString(R.string.release_refresh));
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                mPtrText.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mPtrImg.getBackground();
                mLoadingText.setText(getString(R.string.loading));
                mPtrAnimation.start();
                // Resetting the paging state makes the coming response replace the list from
                // offset 0 and re-enables paging after a "no more" end.
                mFlag = true;
                mLastFlag = false;
                mStartIdx = 0;
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getData();
                    }
                }, 1000);
                // Closes the header after 2 s even if the request is still running; getData's
                // callback also calls refreshComplete, so whichever comes first closes it.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mPtrLayout.refreshComplete();
                    }
                }, 2000);
            }
        });
    }

    /**
     * 获取旅友数据
     */
    final void getData() {

        // When there is no network the request is never sent and loadFail runs straight away.
        if (NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            // The URL carries the current paging state; for example, the second page gives
            // "?startidx=20&num=20&sid=…&os=android".
            httpHandler = httpUtils.send(getActivity(), HttpRequest.HttpMethod.GET, HttpUrl.FAMILIAR_SCENIC_USER + "?startidx=" + mStartIdx + "&num=" + mOnceNum + "&sid=" + mSid + "&os=android", new RequestCallBack() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {

                    String result = responseInfo.result.toString();
                    try {
                        FimiliarUserData data = JSONObject.parseObject(result, FimiliarUserData.class);
                        // Only status "1" counts as success. A null status or unparsable JSON
                        // throws and lands in the catch block, which also calls loadFail.
                        if (data.getStatus().equals("1")) {
                            if (data.getData().size() != 0) {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                // Both branches add the page; only a refresh or first load clears
                                // the old rows first.
                                if (mFlag) {
                                    mTravelFriendsData.getData().clear();
                                    mTravelFriendsData.getData().addAll(data.getData());
                                } else {
                                    mTravelFriendsData.getData().addAll(data.getData());
                                }
                            } else {
                                // An empty first page shows the placeholder, while an empty later
                                // page marks the end in the footer and sets mLastFlag so onScroll
                                // stops asking.
                                if (mFlag) {
                                    mTravelFriendsData.getData().clear();
                                    mLoadingLayout.setVisibility(View.VISIBLE);
                                    mLoadingText.setText(getString(R.string.no_one));
                                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                } else {
                                    mFooterText.setText(getString(R.string.no_more));
                                    mLastFlag = true;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            loadFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFail();
                    }
                    // Runs after every parsed outcome, including loadFail, to stop both
                    // animations, close the refresh header and free mLoading for the next page.
                    if (mPtrAnimation != null) {
                        mPtrAnimation.stop();
                    }
                    mPtrLayout.refreshComplete();
                    mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
                    mLoading = false;
                    mLoadingAnimation.stop();
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    loadFail();
                }
            });
        } else {
            loadFail();
        }
    }

    /**
     * 获取数据失败
     */
    final void loadFail() {

        // Undoes onScroll's advance for a failed page load. For example, the offset went from 20
        // to 40, the request failed, so it goes back to 20 and the next scroll asks for 40 again.
        // A refresh or first load already uses offset 0 and is not rolled back.
        if (!mFlag) {
            mStartIdx -= mOnceNum;
        }
        mLoading = false;
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.refreshComplete();
        // The full-screen placeholder appears only when nothing has loaded; otherwise the rows
        // already shown stay visible.
        if (mTravelFriendsData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // The toast tells a server problem (network up) apart from a lost connection.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.getInstance().show(getResources().getString(R.string.service_busy));
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
        }
    }

    /**
     * 显示无网络或服务繁忙
     */
    private void noWeb() {

        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mLoadingText.setText(R.string.service_busy);
        } else {
            mLoadingText.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * 为用户添加/取消关注某人
     */
    final void changeAttentionUser(final int position, final boolean ifFans) {

        // The verb prefix for every toast in this call is picked from the current follow state.
        final String action = ifFans ? "取消" : "添加";
        // The current ifFans value picks the action: "unset" when the user is already followed,
        // "set" otherwise.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.FOLLOW, ParamsUtils.getSetFollowParams(ifFans ? "unset" : "set", mTravelFriendsData.getData().get(position).getUid()), new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {

                String result = responseInfo.result;
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    // On status 1 the local flag is flipped, so the row redraws without a reload,
                    // and the "refreshAttentionNum" event is posted on the default EventBus.
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtil.getInstance().show(action + "关注成功");
                        EventBus.getDefault().post("refreshAttentionNum");
                        if (ifFans) {
                            mTravelFriendsData.getData().get(position).setIf_fans(false);
                        } else {
                            mTravelFriendsData.getData().get(position).setIf_fans(true);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Any other status shows the whole response object through ToastUtil.
                        ToastUtil.getInstance().show(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(action + "关注失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.getInstance().show(action + "关注失败");
            }
        });
    }

    /**
     * Required by AbsListView.OnScrollListener; paging is driven only from onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // totalItemCount includes the header and footer rows. When every row fits on screen, the
        // footer text is cleared and no further page is requested.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else {
                // Fires when the last row is visible. For example, 20 users plus header and footer
                // give 22 rows, so first 10 with 12 visible reaches 22 and starts a page request.
                if (!mLastFlag && firstVisibleItem + visibleItemCount == totalItemCount && !mLoading) {
                    mLoading = true;
                    mStartIdx += mOnceNum;
                    mFlag = false;
                    mFooterText.setText(getString(R.string.loading));
                    getData();
                }
            }
        }
        // Reports on every scroll callback, including while a page is loading.
        if (firstVisibleItem == 0) {
            onListViewIsTop.isTop(true);
        } else {
            onListViewIsTop.isTop(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            // The host activity must implement FirstInnerFragment2.OnListViewIsTop; otherwise
            // attaching fails with a ClassCastException carrying a message.
            onListViewIsTop = (FirstInnerFragment2.OnListViewIsTop) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IndexListener");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Restarts the loading animation and reloads using the current mFlag and mStartIdx; no
            // paging state is reset here.
            case R.id.loading_layout:
                mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                mLoadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
                mLoadingAnimation.start();
                mLoadingText.setText(getString(R.string.loading));
                getData();
                break;
        }
    }

}
