/*
 * Shows a paged list of letter conversations with pull-to-refresh, load-more on scroll, tap to
 * open a conversation and long-press to delete one. getData requests one page using mStartIdx and
 * mOnceNum. mFlag decides whether the response replaces the list or is appended to it. mLoading
 * keeps scroll-triggered loads from overlapping, and mLastFlag stops paging once an empty page
 * arrives. onResume, pull-to-refresh and a RESULT_OK return all reset the index to 0 and mFlag to
 * true before calling getData, while loadFail rolls the index back when a load-more request fails.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.t;
import com.lanrivex.qingyi.bean.message.LetterData;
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

import de.greenrobot.event.EventBus;

import org.json.JSONException;

import java.util.ArrayList;

public class LetterListActivity
        extends BaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    //  所有用到的常量
    public final static int WRITE_LETTER = 135;
    /**
     * Request code for the conversation screen; on RESULT_OK, onActivityResult also calls
     * BaseApp.checkMessage for this code.
     */
    public final static int LETTER_DETAIL = 136;
    /**
     * Advanced by mOnceNum on each load-more, so after two scroll loads it is 40 and the request
     * asks for items 40 to 59.
     */
    int mStartIdx = 0;    //  拿取数据的起始位置
    private int mOnceNum = 20;    //  一次拿取的数量
    /**
     * When true, a successful response clears the list before adding. When false, the page is
     * appended. Together with an empty list it also selects the full-screen loading state.
     */
    boolean mFlag = true;    //  默认是第一次加载,下拉刷新设置为true
    /**
     * Set true only in onScroll and cleared by both onSuccess and loadFail; loadFail checks it
     * with !mFlag to undo the index advance.
     */
    boolean mLoading = false;    //加载状态，用于点击文字加载之后标识状态
    /**
     * Set when the server returns an empty page; onScroll stops requesting while it is true. A
     * successful delete does not clear it.
     */
    boolean mLastFlag = false;    //  已加载到最后一页

    /*   *   *   *   *   *   *   *   数据   *   *   *   *   *   *   */
    LetterData mLetterData;
    /**
     * Built over the same list instance that mLetterData holds, so getData updates that list in
     * place with clear and addAll, then calls notifyDataSetChanged.
     */
    t mListAdapter;
    PtrClassicFrameLayout mPtrLayout;    //  下拉刷新控件

    /*   *   *   *   *   *   *   *   *控件   *   *   *   *   *   *   *   */
    private ListView mListView;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    /**
     * Stays null until the first pull-to-refresh, which is why onSuccess checks it before stopping
     * it.
     */
    AnimationDrawable mPtrAnimation;
    private View mAbLayout;
    LinearLayout mLoadingLayout;
    ImageView mLoadingImg;
    ImageView mAnimImg;
    TextView mFooterText;
    TextView mNothingText;
    TextView mLoadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_list);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first launch right after onCreate and on every return to the foreground, so the
        // first page is fetched here rather than in onCreate.
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
        getData();
    }

    //  初始化数据
    private void initData() {
        mLetterData = new LetterData();
        // The empty list is set before the adapter is built so that both share one list object.
        mLetterData.setData(new ArrayList<LetterData.DataEntity>());
        mListAdapter = new t(mLetterData.getData(), mContext);
    }

    //  初始化视图
    private void initView() {
        mListView = (ListView) findViewById(R.id.letter_listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        /* 自定义actionBar */
        mAbLayout = getLayoutInflater().inflate(R.layout.letter_ab_layout, null);
        mAbLayout.findViewById(R.id.letter_ab_back).setOnClickListener(this);
        mAbLayout.findViewById(R.id.letter_ab_write_letter).setOnClickListener(this);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
        // Tapping the placeholder retries the load; getData disables the click during a first load
        // and loadFail enables it again.
        mLoadingLayout.setOnClickListener(this);

        View footerView = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        footerView.setOnClickListener(this);
        mFooterText = (TextView) footerView.findViewById(R.id.footer_fm_fnt_list_text);
        // On older platform versions addFooterView must come before setAdapter. The footer text
        // shows the loading and no-more states.
        mListView.addFooterView(footerView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(this);
        initActionBar();
        initPtr();
        initSystemBar();
    }

    // 初始化下拉刷新控件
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
                // Updates the header label each time the library checks whether a pull may start.
                mLoadingText.setText(getString(R.string.release_refresh));
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                // After a 1000 ms delay, reloads from page 0. refreshComplete runs as soon as the
                // request is sent, so the header closes while the response is still pending;
                // onSuccess stops the animation.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFlag = true;
                        mLastFlag = false;
                        mStartIdx = 0;
                        getData();
                        mPtrLayout.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    //  初始化自定义的ActionBar
    private void initActionBar() {
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);                          //隐藏原本位置
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mAbLayout);
    }

    /*  *  *  *  *  *  *  *  *   网络请求   *  *  *  *  *  *  * */

    //拿取数据
    final void getData() {
        // When ce.a().a(BaseApp.mContext) returns false, no request is sent and loadFail handles
        // the display.
        if (!ce.a().a(BaseApp.mContext)) {
            loadFail();
        } else {
            // The full-screen loading state appears only for a reset load with no items yet; a
            // refresh over existing items keeps the list visible.
            if (mFlag && mLetterData.getData().size() == 0) {
                mLoadingLayout.setClickable(false);
                mLoadingImg.setVisibility(View.GONE);
                mNothingText.setText(getString(R.string.loading));
                mLoadingLayout.setVisibility(View.VISIBLE);
                mPtrLayout.setVisibility(View.GONE);
            }
            // With mStartIdx at 20 the query part is "startidx=20&num=20", appended to c.O.
            httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.O + "startidx="
                    + mStartIdx + "&num=" + mOnceNum, new d() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.d data) {
                    String json = data.a.toString();
                    try {
                        LetterData letterData = JSONObject.parseObject(json, LetterData.class);
                        // Only status 1 counts as success; a null result or any other status goes
                        // to loadFail.
                        if (letterData != null && letterData.getStatus() == 1) {
                            if (letterData.getData().size() != 0) {
                                if (mFlag) {
                                    mLetterData.getData().clear();
                                    mLetterData.getData().addAll(letterData.getData());
                                } else {
                                    mLetterData.getData().addAll(letterData.getData());
                                }
                                mListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page during a reset means there are no letters, so the
                                // old items are cleared. In both cases paging is marked as
                                // finished.
                                if (mFlag) {
                                    mLetterData.getData().clear();
                                    mListAdapter.notifyDataSetChanged();
                                }
                                mFooterText.setText(getString(R.string.no_more));
                                mLastFlag = true;
                            }
                            // When the merged list is empty, the loading layout is left showing
                            // the empty placeholder image and text.
                            if (mLetterData.getData().size() == 0) {
                                mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                                mLoadingImg.setVisibility(View.VISIBLE);
                                mNothingText.setText(getString(R.string.no_one));
                                mPtrLayout.setVisibility(View.VISIBLE);
                            } else {
                                mLoadingLayout.setVisibility(View.GONE);
                                mPtrLayout.setVisibility(View.VISIBLE);
                            }
                            // Posted to the default EventBus after every status-1 response,
                            // whether or not the page had items.
                            EventBus.getDefault().post("readMessage");
                        } else {
                            loadFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadFail();
                    }
                    // Runs after both success and failure inside onSuccess, so mLoading is
                    // released and the header image is restored either way.
                    mLoading = false;
                    if (mPtrAnimation != null) {
                        mPtrAnimation.stop();
                    }
                    mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    loadFail();
                }
            });
        }
    }

    //  拿取数据失败
    final void loadFail() {
        // Undoes only the advance made by a scroll load. For example, a failed request at 40 sets
        // the index back to 20, and the next scroll asks for 40 again.
        if (mLoading && !mFlag) {
            mStartIdx -= mOnceNum;
        }
        mLoading = false;
        mLoadingLayout.setClickable(true);
        // With no items the no-network placeholder replaces the list; otherwise the existing items
        // stay visible.
        if (mLetterData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }

        // When ce.a().a(mContext) is true, the service-busy message is used; otherwise the
        // link-error toast and the no-network text are used.
        if (ce.a().a(mContext)) {
            ca.a().a(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ca.a().a(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    //  没有网络
    private void noWeb() {
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    @Override
    public void onEventMainThread(String event) {
        switch (event) {
            case "haveMessage":
                if (BaseApp.mSocketMsg.getInbox_num() != 0) {
                    getData();
                }
                break;
        }
    }

    /*  *  *  *  *  *  *  *  *   点击事件   *  *  *  *  *  *  *   */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // The retry is ignored while a scroll load is in flight.
                if (!mLoading) {
                    getData();
                }
                break;
            case R.id.letter_ab_back:
                // Gives the caller RESULT_OK, the same as onBackPressed.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.letter_ab_write_letter:
                startActivityForResult(new Intent(this, LetterChooseUserActivity.class), WRITE_LETTER);
                break;
        }
    }

    @Override
    //页面跳转之后的回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK return reloads from page 0, since a new letter or a reply can change the
        // list.
        if (resultCode == RESULT_OK) {
            mFlag = true;
            mLastFlag = false;
            mStartIdx = 0;
            getData();
            if (requestCode == LETTER_DETAIL) {
                BaseApp.checkMessage();
            }
        }
    }

    //  点击进入回复
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mLetterData directly because the only extra row is the footer after the
        // data rows.
        Intent intent = new Intent(this, LetterDetailActivity.class);
        intent.putExtra("name", mLetterData.getData().get(position).getUser_name());
        intent.putExtra("letterId", mLetterData.getData().get(position).getLetter_id());
        intent.putExtra("userId", mLetterData.getData().get(position).getUid());
        intent.putExtra("userImg", mLetterData.getData().get(position).getUserthumb());
        startActivityForResult(intent, LETTER_DETAIL);
    }

    //  滚动监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer row.
        if (totalItemCount == 0) {
            return;
        }
        // When everything fits on screen, for example five letters plus the footer giving six
        // items, the footer is blanked and no page is requested.
        if (visibleItemCount == totalItemCount) {
            mFooterText.setText("");
        } else if (!mLastFlag && firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!mLoading) {
                mLoading = true;
                // The index is advanced before the request; loadFail rolls it back if the request
                // fails.
                mStartIdx += mOnceNum;
                mFlag = false;
                mFooterText.setText(getString(R.string.loading));
                getData();
            }
        }
    }

    // 长按删除对话
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final s dialogUtils = new s(mContext);
        // The letter is deleted only after the user confirms; cancelling just closes the dialog.
        dialogUtils.a("确定删除此对话吗？", new s.b() {
            @Override
            public void sureClicked() {
                dialogUtils.a().cancel();
                deleteLetter(position);
            }
        }, new s.a_2() {
            @Override
            public void cancelClicked() {
                dialogUtils.a().cancel();
            }
        });
        // Returning true consumes the long press so that onItemClick does not also fire.
        return true;
    }

    //  调取删除方法
    final void deleteLetter(int position) {
        // POSTs the letter id of the pressed row to c.R, using parameters built by bl.b.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST,
                c.R, bl
                        .b("letter", mLetterData.getData().get(position).getLetter_id(), ""), new d() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d data) {
                        String json = data.a.toString();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                                // On status 1 the list reloads from page 0 in replace mode; any
                                // other status shows the failure toast.
                                if (jsonObject.getInt("status") == 1) {
                                    ca.a().a("删除成功");
                                    mStartIdx = 0;
                                    mFlag = true;
                                    getData();
                                } else {
                                    ca.a().a("删除失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ca.a().a("删除失败");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK so the caller can react to letters read or deleted here.
        setResult(RESULT_OK);
        finish();
    }
}
