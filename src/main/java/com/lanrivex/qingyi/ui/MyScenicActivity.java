/*
 * Shows the spots the user follows as a paged list and lets the user unfollow one. getData is the
 * single loader: mStartIdx sets the offset, mFlag chooses between replacing and appending,
 * mLoading blocks overlapping scroll loads, and mLastFlag records that an empty page came back.
 * Pull-to-refresh, an OK activity result and a successful unfollow each reset these fields to the
 * first page before calling getData, while onScroll sets them for the next page. The loading
 * layout is a status panel that retries on click, or opens SearchActivity once mLastFlag is set.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.ah;
import com.lanrivex.qingyi.bean.MyScenicData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.ce;
import com.lanrivex.qingyi.utils.s;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;

import java.util.ArrayList;

public class MyScenicActivity extends BaseWithAbActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

    /**
     * mFooterText belongs to the list footer and shows loading, no-more or blank. mLoadingText
     * belongs to the pull-to-refresh header.
     */
    TextView mFooterText,mLoadingText,mNothingText;
    ImageView mLoadingImg,mAnimImg;
    LinearLayout mLoadingLayout;
    private ListView mListView;
    ah mListAdapter;

    MyScenicData mMyScenicData;

    /**
     * Offset sent as startidx: 0 for the first page, otherwise the current list size. For example,
     * with 20 rows loaded the next request asks for startidx=20&num=20.
     */
    int mStartIdx = 0;
    private int mOnceNum = 20;
    /**
     * When true, the next successful response replaces the list contents. When false, it appends
     * them.
     */
    boolean mFlag = true;
    /**
     * Set by onScroll before a page request so that further scroll events do not start another. It
     * is cleared on a successful response or in loadFail.
     */
    boolean mLoading = false;
    /**
     * Set when the server returns an empty page. It stops scroll paging and turns a click on the
     * loading layout into opening search.
     */
    boolean mLastFlag = false;

    PtrClassicFrameLayout mPtrLayout;
    /**
     * Stays null until the first pull-to-refresh starts the animation.
     */
    AnimationDrawable mPtrAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_scenic);
        initView(this, "我的景点");
        initData();
        // Must run after initData, because it sets the adapter created there on the list.
        initView();
        getData();
    }

    private void initData() {
        mMyScenicData = new MyScenicData();
        mMyScenicData.setData(new ArrayList<MyScenicData.DataEntity>());
        // The adapter is given the same list object that mMyScenicData holds. Editing that list
        // and calling notifyDataSetChanged therefore updates the rows.
        mListAdapter = new ah(mMyScenicData.getData(), mContext);
        mListAdapter.a(new ah.a_2() {
            @Override
            public void cancelAttention(int _position) {
                showCancelAttentionDialog(_position);
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.my_scenic_listView);
        mListView.setOnItemClickListener(this);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
        mLoadingLayout.setOnClickListener(this);

        LayoutInflater inflater = getLayoutInflater();
        View footer = inflater.inflate(R.layout.footer_fm_fnt_list, null);
        footer.setOnClickListener(this);
        mFooterText = (TextView) footer.findViewById(R.id.footer_fm_fnt_list_text);
        mListView.addFooterView(footer);

        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(this);

        initPtr();
    }

    private void initPtr() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.fm_fnt_ptrLayout);
        // Hidden until data arrives; getData and loadFail decide when to show it.
        mPtrLayout.setVisibility(View.GONE);
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headerView.findViewById(R.id.anim_img);
        mLoadingText = (TextView) headerView.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setDurationToCloseHeader(1000); //收缩header的时间
        mPtrLayout.setDurationToClose(2000);  //回滚移动的时间
        mPtrLayout.setHeaderView(headerView); //头视图
        //监听 checkCanDoRefresh 拖动
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Runs on every drag check, so the label switches to the release prompt. Refresh
                // may start only when the content is scrolled to its top.
                mLoadingText.setText(getString(R.string.release_refresh));
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                // After a 2000 ms delay, paging is reset to the first page and reloaded.
                // refreshComplete closes the header right after the request is sent, without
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

    final void getData() {
        // With no connection, no request is made and loadFail shows the network panel if the list
        // is empty.
        if (!ce.a().a(BaseApp.mContext)) {
            loadFail();
            return;
        }

        // The full-screen loading panel is used only for a first-page load with nothing on screen.
        // A refresh over existing rows keeps them visible.
        if (mFlag&&mMyScenicData.getData().size() == 0) {
            mLoadingLayout.setClickable(false);
            mLoadingImg.setVisibility(View.GONE);
            mNothingText.setText(getString(R.string.loading));
            mLoadingLayout.setVisibility(View.VISIBLE);
            mPtrLayout.setVisibility(View.GONE);
        }
        // Query parameters are appended to c.w. For example, mStartIdx 40 gives
        // "startidx=40&num=20".
        httpUtils.a(HttpRequest.HttpMethod.GET, c.w+"startidx=" + mStartIdx + "&num=" + mOnceNum,
                new d() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                        String res = responseInfo.a.toString();
                        if (!TextUtils.isEmpty(res)) {
                            MyScenicData data = JSONObject.parseObject(res, MyScenicData.class);
                            if (data != null && data.getStatus() == 1) {
                                // An empty page marks the end of the data and leaves the list
                                // unchanged.
                                if (data.getData().size() == 0) {
                                    mFooterText.setText(getString(R.string.no_more));
                                    mLastFlag = true;
                                } else {
                                    // A first-page load clears the list before adding, so a
                                    // refresh drops stale rows.
                                    if (mFlag) {
                                        mMyScenicData.getData().clear();
                                        mMyScenicData.getData().addAll(data.getData());
                                    } else {
                                        mMyScenicData.getData().addAll(data.getData());
                                    }
                                    mListAdapter.notifyDataSetChanged();
                                }
                                // An empty list shows the "no followed spots" panel and makes it
                                // clickable. For example, if the first page returns zero items,
                                // mLastFlag is true and tapping the panel opens SearchActivity.
                                if (mMyScenicData.getData().size() == 0) {
                                    mLoadingImg.setVisibility(View.VISIBLE);
                                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                    mNothingText.setText(R.string.no_scenic_attention);
                                    mLoadingLayout.setVisibility(View.VISIBLE);
                                    mLoadingLayout.setClickable(true);
                                    mPtrLayout.setVisibility(View.GONE);
                                } else {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    mPtrLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                loadFail();
                            }
                        } else {
                            loadFail();
                        }
                        // Stops the pull animation and restores the static frame on every success
                        // path, including a bad status.
                        if (mPtrAnimation !=null)
                        {mPtrAnimation.stop();}
                        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                        mLoading = false;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // loadFail also clears mLoading, so scrolling can retry the page.
                        loadFail();
                    }
                });
    }

    /**
     * Clears mLoading and makes the panel clickable for a retry. An empty list gets the network
     * panel, while existing rows stay shown. The toast and panel text depend on connectivity at
     * this moment: connected means service busy, otherwise a link error.
     */
    final void loadFail() {
        mLoading = false;
        mLoadingLayout.setClickable(true);
        if (mMyScenicData == null||mMyScenicData.getData().size()==0) {
            noWeb();
        }else{
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
        if (ce.a().a(mContext)) {
            ca.a().a(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ca.a().a(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    private void noWeb() {
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    /**
     * position indexes mMyScenicData's list and names the spot in the prompt. Both buttons dismiss
     * the dialog; only confirm goes on to cancelAttention.
     */
    final void showCancelAttentionDialog(final int position) {
        final s dialog = new s(mContext);
        dialog.a("确定取消关注“" + mMyScenicData.getData().get(position).getSceneName() + "” 吗?", new s.b() {
                    @Override
                    public void sureClicked() {
                        dialog.a().cancel();
                        cancelAttention(position);
                    }
                },new s.a_2() {
                    @Override
                    public void cancelClicked() {
                        dialog.a().cancel();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // After an empty page, the panel opens search for adding a spot. ADD_SCENIC_CODE
                // makes an OK result reload the list. Otherwise the click retries the load with
                // the loading text.
                if(mLastFlag){
                    Intent intent = new Intent(mContext,SearchActivity.class);
                    intent.putExtra("openForAddScenic","openForAddScenic");
                    intent.putExtra("addScenic",ADD_SCENIC);
                    startActivityForResult(intent, ADD_SCENIC_CODE);
                }else {
                    mLoadingImg.setVisibility(View.GONE);
                    mNothingText.setText(getString(R.string.loading));
                    getData();
                }
                break;
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the spot's detail with its name and id. It uses the same request code, so an OK
        // result there also reloads from the first page.
        Intent intent = new Intent(this, ScenicActivity.class);
        intent.putExtra("scenicName",mMyScenicData.getData().get(position).getSceneName());
        intent.putExtra("scenic_id",mMyScenicData.getData().get(position).getSceneId());
        startActivityForResult(intent, ADD_SCENIC_CODE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. When every row fits on screen, the footer text is
        // cleared and no paging happens. Otherwise the next page loads when the last row becomes
        // visible. For example, 20 rows plus the footer make 21; with the first visible at 12 and
        // 9 visible, 12 + 9 = 21 triggers a load with mStartIdx 20.
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {
                mFooterText.setText("");
            } else if (!mLastFlag
                    && firstVisibleItem + visibleItemCount == totalItemCount
                    && !mLoading) {
                mLoading = true;
                mStartIdx = mMyScenicData.getData().size();
                mFlag = false;
                mFooterText.setText(getString(R.string.loading));
                getData();
            }
        }
    }

    /**
     * 取消关注景点
     */
    final void cancelAttention(final int position) {
        // Posts the spot id with "unset" to c.y. A status of 1 removes the row locally for
        // immediate feedback, then reloads from the first page so later offsets match the server.
        // A reply that is not JSON is only printed, with no toast.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.y,
                bl.c("unset", mMyScenicData.getData().get(position).getSceneId()),
                new d<String>() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                        String res = responseInfo.a;
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(res);
                                if (jsonObject.getInt("status") == 1) {
                                    mMyScenicData.getData().remove(position);
                                    mListAdapter.notifyDataSetChanged();
                                    ca.a().a("取消关注成功");
                                    mFlag =true;
                                    mStartIdx =0;
                                    getData();
                                } else {
                                    ca.a().a("取消关注失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ca.a().a("取消关注失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ca.a().a("取消关注失败");
                    }
                });
    }

    /**
     * ADD_SCENIC is sent as an extra to search. ADD_SCENIC_CODE is the request code shared by
     * search and the detail screen.
     */
    public static final String ADD_SCENIC ="addScenic";
    public static final int ADD_SCENIC_CODE = 140;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for ADD_SCENIC_CODE reloads the first page. Clearing mLastFlag lets
        // scroll paging resume.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case ADD_SCENIC_CODE:
                    mFlag = true;
                    mLastFlag = false;
                    mStartIdx = 0;
                    getData();
                    break;
            }
        }
    }
}
