/*
 * Shows a paged list of posts fetched over HTTP, with pull-to-refresh and load-more-on-scroll, and
 * opens a detail screen when a row is tapped. onCreate builds an empty list, hands that same list
 * object to the adapter, wires the views and requests the first page. Pull-to-refresh resets
 * paging and calls getData(true); reaching the bottom advances mStartIdx and calls getData(false).
 * The fields mStartIdx, mLoading and mLastFlag are shared between the scroll listener and the
 * request callbacks. A failed request rolls the offset back and goes through loadFail, which picks
 * between the placeholder layout and the list.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.h;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.firstPageAll.FirstPageAllData;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.ae;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.ce;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
* 描述: 我的故事
 */
public class MyStoryActivity extends BaseWithAbActivity implements View.OnClickListener, AbsListView.OnScrollListener
        ,AdapterView.OnItemClickListener{


    /**
     * 适配器
     */
    h mListAdapter;
    /**
     * PRT的layout
     */
    PtrClassicFrameLayout mPtrLayout;
    /**
     * 得到的列表数据
     */
    FirstPageAllData mListViewData;
    /**
     * Has a footer view added, so the list's item count is always one more than the number of
     * loaded posts.
     */
    private ListView mListView;
    /**
     * 网络没数据或者加载失败
     */
    LinearLayout mLoadingLayout;
    /**
     * 网络没数据或者加载失败
     */
    ImageView mLoadingImg;
    /**
     * 网络没数据或者加载失败
     */
    TextView mNothingText;
    /**
     * 脚
     */
    TextView mFooterText;
    /**
     * PTR动画
     */
    AnimationDrawable mPtrAnimation;
    /**
     * 动画
     */
    ImageView mAnimImg;
    /**
     * 下拉刷新加载中。。。
     */
    TextView mLoadingText;
    /**
     * 设定的开始从第一个文章开始
     */
    int mStartIdx=0;
    /**
     * 设定的请求文章条数
     */
    private int mOnceNum =20;
    /**
     * 正在加载
     */
    boolean mLoading =false;
    /**
     * 表示是不是最后一页
     */
    boolean mLastFlag =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView and initData, because both look up views by id
        // in this layout.
        setContentView(R.layout.activity_my_collection);
        initView(this, "我的收藏");
        // initData must come before initView, since initView passes mListAdapter to setAdapter and
        // it would still be null otherwise.
        initData();
        initView();
        //请求数据
        getData(true);
    }

    private void initData() {
        mListViewData =new FirstPageAllData();
        // The adapter keeps a reference to this exact list. Later code only clears and refills it,
        // never replaces it, so notifyDataSetChanged keeps the view in step.
        mListViewData.setData(new ArrayList<DataEntity>());
        mListAdapter=new h(mListViewData.getData(),mContext,2,"scenic",this);
    }

    /**
     * 初始化空间
     */
    public void initView() {
        mListView = (ListView) findViewById(R.id.my_collection_listView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mNothingText = (TextView) findViewById(R.id.nothing_text);
        mLoadingLayout.setOnClickListener(this);

        // The footer doubles as the load-more status line. onScroll and getData write "loading" or
        // "no more" text into mFooterText.
        View footer = getLayoutInflater().inflate(R.layout.footer_fm_fnt_list, null);
        footer.setOnClickListener(this);
        mFooterText = (TextView) footer.findViewById(R.id.footer_fm_fnt_list_text);
        mListView.addFooterView(footer);

        mListView.setAdapter(mListAdapter);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.bgGray)));
        mListView.setDividerHeight(10);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        initPtr();
    }

    /**
     * 初始化PTR刷新
     */
    private void initPtr() {
        // The refresh container starts hidden and is only shown once getData or loadFail has at
        // least one item to display.
        mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.my_collection_ptrLayout) ;
        mPtrLayout.setVisibility(View.GONE);
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        View loaderView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mAnimImg= (ImageView) loaderView.findViewById(R.id.anim_img);
        mLoadingText= (TextView) loaderView.findViewById(R.id.loading_text);
        mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mPtrLayout.setDurationToCloseHeader(1000);
        mPtrLayout.setDurationToClose(2000);
        mPtrLayout.setHeaderView(loaderView);
        // The header text switches to "release to refresh" while pulling. The animation starts
        // only once a refresh actually begins.
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                mLoadingText.setText(getString(R.string.release_refresh));
                // Pulling is allowed only when the list content is scrolled to its top, as decided
                // by the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingText.setText(getString(R.string.loading));
                mAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnimation = (AnimationDrawable) mAnimImg.getBackground();
                mPtrAnimation.start();
                //从头开始加载
                mPtrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The last-page flag and offset are reset so a refresh starts again from
                        // item 0 and re-enables load-more.
                        mLastFlag=false;
                        mStartIdx=0;
                        getData(true);
                        mPtrLayout.refreshComplete();
                    }
                }, 2000);
            }
        });
    }
    /**
     * 得到数据
     */
    public void getData(final boolean isRefresh) {
        // When ce.a().a returns false, no request is sent. A load-more call first undoes the
        // offset bump made in onScroll, so a failed page 20 puts mStartIdx back to 0.
        if(!ce.a().a(BaseApp.mContext)){
            if (!isRefresh)
                mStartIdx -= mOnceNum;
            loadFail();
            return;
        }
        // The full-screen loading placeholder appears only for a refresh with nothing loaded yet.
        // Refreshing a non-empty list keeps it visible.
        if (isRefresh&&mListViewData.getData().size()==0) {
            mLoadingLayout.setClickable(false);
            mLoadingImg.setVisibility(View.GONE);
            mNothingText.setText(getString(R.string.loading));
            mLoadingLayout.setVisibility(View.VISIBLE);
            mPtrLayout.setVisibility(View.GONE);
        }
        // The page is requested by appending the offset and page size to c.x. The second page, for
        // example, asks for startidx=20&num=20.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, c.x + "startidx=" + mStartIdx + "&num=" + mOnceNum, new RequestCallBack() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
                FirstPageAllData fpd = ae.a((String) responseInfo.result,false);
                // A null parse result or any status other than 1 is treated as a failure, handled
                // like a network error.
                if (fpd != null&&fpd.getStatus()==1) {
                    //返回了数据
                    if (fpd.getData().size() != 0) {
                        // A refresh replaces the list contents, while load-more appends to them.
                        if (isRefresh) {
                            mListViewData.getData().clear();
                            mListViewData.getData().addAll(fpd.getData());
                        } else {
                            mListViewData.getData().addAll(fpd.getData());
                        }
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        // An empty refresh clears the list. An empty load-more marks the end, so
                        // onScroll stops requesting further pages.
                        if (isRefresh)
                            mListViewData.getData().clear();
                        else {
                            mFooterText.setText(getString(R.string.no_more));
                            mLastFlag = true;
                        }
                    }
                    //如果解析json出来的空间没有东西
                    if (mListViewData.getData().size() == 0) {
                        // Runs whenever the list ends up empty after a successful response,
                        // replacing the list with the empty-state image and text.
                        mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                        mNothingText.setText("您还没有收藏过文章");
                        mLoadingImg.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mPtrLayout.setVisibility(View.GONE);
                    } else {
                        mLoadingLayout.setVisibility(View.GONE);
                        mPtrLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    //解析json失败
                    if (!isRefresh)
                        mStartIdx -= mOnceNum;
                    loadFail();
                }
                // Success always stops the refresh animation, restores the static header image and
                // clears mLoading, so the next scroll may load again.
                if (mPtrAnimation != null)
                    mPtrAnimation.stop();
                mAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
                mLoading = false;
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                //请求失败
                if (!isRefresh)
                    mStartIdx -= mOnceNum;
                loadFail();
            }
        });
    }
    /**
     * Shared by both failure paths. Clearing mLoading lets scrolling retry, and making the
     * placeholder clickable lets a tap call getData(true) through onClick.
     */
    final void loadFail() {
        // 请求失败
        mLoading =false;
        mLoadingLayout.setClickable(true);
        // With no items loaded, the placeholder is shown. Otherwise the existing list stays on
        // screen and only a toast reports the failure.
        if(mListViewData ==null|| mListViewData.getData().size()==0){
            noWeb();
        }else{
            mLoadingLayout.setVisibility(View.GONE);
            mPtrLayout.setVisibility(View.VISIBLE);
        }

        // The message depends on ce.a().a: when it returns true the failure is reported as a busy
        // service, otherwise as a connection error.
        if (ce.a().a(mContext)) {
            ca.a().a(getString(R.string.service_busy));
            mNothingText.setText(R.string.service_busy);
        } else {
            ca.a().a(getString(R.string.link_error));
            mNothingText.setText(R.string.no_web_show);
        }
    }
    /**
     * 没网络
     */
    private void noWeb() {
        // Only swaps the image and visibility; loadFail sets the text after calling this.
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPtrLayout.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the placeholder retries as a refresh, which also shows the loading text.
            case R.id.loading_layout:
                mNothingText.setText(getString(R.string.loading));
                getData(true);
                break;
            case R.id.common_ab_back:
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips the calls made before the list has any rows.
        if (totalItemCount == 0)
            return;
        //内容不足一屏时清空脚的文字
        if (visibleItemCount == totalItemCount) {
            // When every row, footer included, fits on screen, the footer text is cleared and no
            // next page is requested.
            mFooterText.setText("");
        } else {
            // The next page loads only when the last row (the footer) is visible, the end was not
            // reached and no load is running. With 20 posts plus footer, totalItemCount is 21, so
            // first 15 plus visible 6 triggers the load.
            if (!mLastFlag&&firstVisibleItem + visibleItemCount == totalItemCount && !mLoading) {
                //滑到底部，加载下一页
                mLoading = true;
                // The offset is advanced before the request. getData's failure paths subtract
                // mOnceNum again to undo this step.
                mStartIdx += mOnceNum;
                mFooterText.setText(getString(R.string.loading));
                getData(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //如果不是转发的文章
        if(mListViewData.getData().get(position).getRef_pid().equals("-1")){
            // A ref_pid of "-1" marks an original post, opened by its own id. Any other value
            // opens the forwarded view with both the referenced post's id and this post's id.
            Intent i=new Intent(this,PostDetailActivity.class);
            i.putExtra("post_id",mListViewData.getData().get(position).getPId());
            startActivity(i);
        }else{
            Intent trans=new Intent(this,TransDetailActivity.class);
            trans.putExtra("refPid",mListViewData.getData().get(position).getRef_post().getPId());
            trans.putExtra("pid",mListViewData.getData().get(position).getPId());
            startActivity(trans);
        }
    }
}
