/*
 * Shows the user's private-message conversations in a paged list, with pull-to-refresh, load-more
 * on scroll, open on tap and delete on long press. Every load goes through getData, which asks for
 * mOnceNum items from offset mStartIdx. mFlag tells getData whether the reply replaces the rows
 * (refresh) or is appended to them (paging), and mLastFlag stops further paging once an empty page
 * arrives. loadFail rolls back the offset of a failed page and shows a retry screen when the list
 * is empty, while loadDone clears mLoading and resets the pull header. Returning from the detail
 * screen patches the tapped row in place, while writing or deleting a letter reloads from the
 * start.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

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

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.DataListAdapter;
import com.lanrivex.qingyi.activity.BaseActivity;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.bean.message.LetterData;
import com.lanrivex.qingyi.listener.PtrUiHandlerAdapter;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lanrivex.qingyi.utils.NetworkUtils;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * @describe : 我的私信
 */
public class LetterListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Owns the list the adapter was built on, so getData clears and refills this same list instead
     * of replacing it.
     */
    LetterData mLetterData;
    private Toolbar mToolbar;
    private View mAbLayout;

    PtrClassicFrameLayout mPtrLayout;
    ImageView mAnimImg;
    TextView mLoadingText;
    private ListView mListView;

    DataListAdapter mListAdapter;

    TextView mFooterText;
    LinearLayout mLoadingLayout;
    ImageView mLoadingImg;
    TextView mNothingText;

    /**
     * Offset of the next page request. It moves by mOnceNum per page (0, 30, 60…) and is reset to
     * 0 on refresh, after writing a letter and after a delete.
     */
    int mStartIdx = 0;
    private int mOnceNum = 30;
    /**
     * Row tapped last; onActivityResult writes the returned latest message into this row.
     */
    private int mClickedPosition;
    //用来标志是不是刷新时候请求数据
    boolean mFlag = true;

    /**
     * True while a load-more request is pending, so onScroll and a tap on the loading screen do
     * not start another; loadDone clears it.
     */
    private boolean mLoading = false;
    AnimationDrawable mPtrAnimation;

    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult.
     */
    public static final int WRITE_LETTER = 135;
    public static final int LETTER_DETAIL = 136;

    /**
     * Set when a page comes back empty, which stops onScroll from paging until a refresh or a
     * non-empty page clears it.
     */
    boolean mLastFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_list);

        // The order matters: initData must build mListAdapter before setView attaches it, and
        // getData needs the views from initView and the pull layout from initPtr.
        initData();
        initView();
        setView();
        getData();
    }

    private void initData() {
        mLetterData = new LetterData();
        mLetterData.setData(new ArrayList<LetterData.DataEntity>());

        // The adapter keeps this list, so any change to it needs notifyDataSetChanged to show.
        mListAdapter = new DataListAdapter(mLetterData.getData(), mContext);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mListView = (ListView) findViewById(R.id.letter_listView);
        mAbLayout = getLayoutInflater().inflate(R.layout.letter_ab_layout, null);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
    }

    private void setView() {
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mAbLayout.findViewById(R.id.letter_ab_back).setOnClickListener(this);
        mAbLayout.findViewById(R.id.letter_ab_write_letter).setOnClickListener(this);

        mLoadingLayout.setOnClickListener(this);
        View footerView = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        footerView.setOnClickListener(this);
        mFooterText = (TextView) footerView.findViewById(R.id.footer_fm_fnt_list_text);

        // The footer is added after the data rows, so ListView counts it in totalItemCount in
        // onScroll.
        mListView.addFooterView(footerView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(this);

        initActionBar();
        initPtr();
        initSystemBar();
    }

    private void initPtr() {
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.letter_ptrLayout);

        View headView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg = (ImageView) headView.findViewById(R.id.anim_img);
        mLoadingText = (TextView) headView.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        mPtrLayout.setHeaderView(headView);
        // The handler allows a pull only when the list is scrolled to its top, and starts the
        // reload once the user releases past the refresh offset.
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();

                // The reload runs one second later while the header animates; it resets mFlag,
                // mLastFlag and the offset so the reply replaces all rows from offset 0.
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFlag = true;
                        mLastFlag = false;
                        mStartIdx = 0;
                        getData();
                    }
                }, 1000);
            }
        });
        mPtrLayout.addPtrUIHandler(new PtrUiHandlerAdapter() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                mLoadingText.setText(R.string.pull_continue);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame,
                                           boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // While the header shows the loading text, pulling does not overwrite it;
                // otherwise the text and image flip each time the pull crosses the refresh offset.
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

    private void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        //Enable the custom view to get full control over the customization
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbLayout);
        }
    }

    /**
     * @describe 获取私信列表
     */
    final void getData() {
        // With no connection no request is sent and loadFail runs at once, which also undoes the
        // offset step of a paging call.
        if (!NetworkUtils.getInstance().isConnected(BaseApp.mContext)) {
            loadFail();
            return;
        }
        // The full-screen loading view appears only for a refresh into an empty list; paging, and
        // refreshes over existing rows, keep the list visible.
        if (mFlag && mLetterData.getData().size() == 0) {
            mLoadingLayout.setClickable(false);
            mLoadingImg.setVisibility(View.GONE);
            mNothingText.setText(getString(R.string.loading));
            mLoadingLayout.setVisibility(View.VISIBLE);
            mPtrLayout.setVisibility(View.GONE);
        }
        // With the defaults, the first request ends in startidx=0&num=30 and the second page in
        // startidx=30&num=30.
        String url = ApiUrls.GET_LETTER_LIST + "startidx=" + mStartIdx + "&num=" + mOnceNum;
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String info = responseInfo.result.toString();
                try {
                    // A parse error is caught below and handled like a failed request.
                    LetterData data = com.alibaba.fastjson.JSONObject.parseObject(info, LetterData.class);
                    if (data != null && data.getStatus() == 1) {
                        // A non-empty page replaces the rows when mFlag is set and is appended
                        // otherwise; either way paging may go on.
                        if (data.getData().size() != 0) {
                            if (mFlag) {
                                mLetterData.getData().clear();
                                mLetterData.getData().addAll(data.getData());
                            } else {
                                mLetterData.getData().addAll(data.getData());
                            }
                            mListAdapter.notifyDataSetChanged();
                            mLastFlag = false;
                        } else {
                            // An empty page means there are no more rows; on a refresh it also
                            // empties the list, so the last deleted conversation disappears.
                            if (mFlag) {
                                mLetterData.getData().clear();
                                mListAdapter.notifyDataSetChanged();
                            }
                            mFooterText.setText(R.string.no_more);
                            mLastFlag = true;
                        }

                        // With no rows left, the empty-state image and text are shown while the
                        // pull layout stays visible, so the user can still pull to refresh.
                        if (mLetterData.getData().size() == 0) {
                            mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                            mLoadingImg.setVisibility(View.VISIBLE);
                            mNothingText.setText(R.string.no_one);
                            mLoadingLayout.setVisibility(View.VISIBLE);
                            mPtrLayout.setVisibility(View.VISIBLE);
                        } else {
                            mLoadingLayout.setVisibility(View.GONE);
                            mPtrLayout.setVisibility(View.VISIBLE);
                        }

                        loadDone(true);
                        // The string event "readMessage" is posted on the default EventBus after
                        // each successful load, whether it refreshed or paged.
                        EventBus.getDefault().post("readMessage");
                    } else {
                        loadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadFail();
            }
        });
    }

    /**
     * @describe 加载失败
     */
    final void loadFail() {
        // A failed page undoes the step made in onScroll, for example 30 back to 0, so the next
        // scroll asks for the same page again.
        if (!mFlag) {
            mStartIdx = mStartIdx - mOnceNum;
        }
        loadDone(false);
        // The loading screen becomes clickable again, so a tap on it retries through onClick.
        mLoadingLayout.setClickable(true);
        if (mLetterData.getData().size() == 0) {
            noWeb();
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }
        // The text depends on the connection state: online means the server failed, and offline
        // means a link error, shown with the no-network image from noWeb when the list is empty.
        if (NetworkUtils.getInstance().isConnected(mContext)) {
            ToastUtils.getInstance().show(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ToastUtils.getInstance().show(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }

    private void noWeb() {
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }

    /**
     * @describe 完成刷新
     */
    final void loadDone(boolean isSuccess) {
        // Runs on both outcomes: it lets onScroll page again, closes the pull header and sets its
        // idle image back.
        mLoading = false;
        mPtrLayout.refreshComplete();

        if (isSuccess) {
            mLoadingText.setText(R.string.refresh_success);
        } else {
            mLoadingText.setText(R.string.refresh_fail);
        }
        if (mPtrAnimation != null) {
            mPtrAnimation.stop();
        }
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout:
                // A retry from the loading screen reloads with mFlag set, so the reply replaces
                // the rows. It is skipped while a page load is pending.
                if (!mLoading) {
                    mFlag = true;
                    getData();
                }
                break;
            case R.id.letter_ab_back:
                // The toolbar back button acts like the system back key: it posts "freshMessage"
                // and returns RESULT_OK.
                EventBus.getDefault().post("freshMessage");
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.letter_ab_write_letter:
                Intent intent = new Intent(this, LetterChooseUserActivity.class);
                startActivityForResult(intent, WRITE_LETTER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == LETTER_DETAIL) {
                //私信列表返回刷新
                BaseApp.checkMessage(false);
                //更新最后一条信息和时间
                String latest = data.getStringExtra("latestMsg");
                String time = data.getStringExtra("latestMsgTime");
                // The tapped row is updated only when both extras are non-empty, and its unread
                // count is set to "0"; no request is made.
                if (!TextUtils.isEmpty(latest) && !TextUtils.isEmpty(time)) {
                    mLetterData.getData().get(mClickedPosition).setContent(latest);
                    mLetterData.getData().get(mClickedPosition).setTime(time);
                    mLetterData.getData().get(mClickedPosition).setUnread_msg_num("0");
                    mListAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == WRITE_LETTER) {
                // A new letter reloads from the first page and scrolls to the top.
                mFlag = true;
                mLastFlag = false;
                mStartIdx = 0;
                mListView.setSelection(0);
                getData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved so that onActivityResult knows which row to update when the detail screen returns.
        mClickedPosition = position;

        Intent intent = new Intent(this, LetterDetailActivity.class);
        intent.putExtra("name", mLetterData.getData().get(position).getUser_name());
        intent.putExtra("letterId", mLetterData.getData().get(position).getLetter_id());
        intent.putExtra("userId", mLetterData.getData().get(position).getUid());
        intent.putExtra("userImg", mLetterData.getData().get(position).getUserthumb());

        startActivityForResult(intent, LETTER_DETAIL);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips calls made while the list has no items at all.
        if (totalItemCount == 0) {
            return;
        }
        // When every item fits on screen, the footer text is cleared. Otherwise, reaching the last
        // item with more pages possible and no load running asks for the next page: with 31 items,
        // 5 visible from index 26, 26 + 5 = 31 triggers it.
        if (visibleItemCount == totalItemCount) {
            mFooterText.setText("");
        } else if (!mLastFlag && !mLoading && (firstVisibleItem + visibleItemCount) == totalItemCount) {
            if (NetworkUtils.getInstance().isConnected(BaseApp.mContext)) {
                mLoading = true;
                // The offset is stepped before the request and mFlag is cleared so the reply is
                // appended; loadFail steps the offset back if the request fails.
                mStartIdx = mStartIdx + mOnceNum;
                mFlag = false;
                mFooterText.setText(getString(R.string.loading));
                getData();
            } else {
                ToastUtils.getInstance().show(getString(R.string.link_error));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Confirming closes the dialog and then deletes. Returning true consumes the long press,
        // so no tap follows.
        final DialogUtils dialogUtils = new DialogUtils(mContext);
        dialogUtils.showDialog("确定删除此对话吗？",
                new DialogUtils.DialogSureListener() {
                    @Override
                    public void sureClicked() {
                        dialogUtils.getDialog().cancel();
                        deleteLetter(position);
                    }
                },
                new DialogUtils.CancelClickListener() {

                    @Override
                    public void cancelClicked() {
                        dialogUtils.getDialog().cancel();
                    }
                });
        return true;
    }

    /**
     * @param position 删除的位置
     * @describe 删除私信
     */
    final void deleteLetter(int position) {
        String url = ApiUrls.DELETE_LETTER;
        // Posts the row's letter id. On status 1 the list reloads from offset 0 rather than
        // removing the row locally; an empty reply or a JSON error shows nothing.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url,
                ParamsUtils.getParams("letter", mLetterData.getData().get(position).getLetter_id(), ""),
                new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String info = responseInfo.result.toString();
                if (!TextUtils.isEmpty(info)) {
                    try {
                        JSONObject object = new JSONObject(info);
                        if (object.getInt("status") == 1) {
                            ToastUtils.getInstance().show("删除成功");
                            mStartIdx = 0;
                            mFlag = true;
                            getData();
                        } else {
                            ToastUtils.getInstance().show("删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.getInstance().show("删除失败");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back key so the caller gets RESULT_OK, and "freshMessage" is
        // posted before the screen closes.
        EventBus.getDefault().post("freshMessage");
        setResult(RESULT_OK);
        finish();
    }
}
