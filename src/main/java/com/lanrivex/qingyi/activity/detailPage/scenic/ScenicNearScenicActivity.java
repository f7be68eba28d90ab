/*
 * Shows a grid of places near a scenic spot, whose id is taken from the intent, in a single
 * request. onCreate builds the shared list and adapter, finds and wires the views, shows the
 * loading overlay, then calls getData. A successful response appends rows to the adapter's list.
 * Every outcome reaches loadDone, which clears mLoading and chooses between the grid and the
 * overlay. Tapping the overlay retries when no request is running; the scroll callbacks do
 * nothing, so no further pages are fetched.
 */
package com.lanrivex.qingyi.activity.detailPage.scenic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.adapter.NearbyScenicAdapter;
import com.lanrivex.qingyi.bean.scenic.ScenicNearbyScenicBean;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import java.util.ArrayList;

public class ScenicNearScenicActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private GridView mGridView;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingIv;
    private TextView mLoadingTv;
    private NearbyScenicAdapter mAdapter;
    /**
     * Its inner list is the one the adapter holds, so rows are appended into it directly.
     */
    private ScenicNearbyScenicBean mListData;//  适配器数据源

    private String mScenicId;
    private boolean mLoading=false;
    /**
     * Only assigned here, so every request asks for the first mOnceNum items.
     */
    private int mStartIdx=0;//  起始idx
    private int mOnceNum=20;//  一次取的数量

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_scenic_near_scenic);

        initView(this, "周边旅行地");

        initData();
        initView();
        // setView uses the views found by initView, and it shows the loading overlay before
        // getData runs.
        setView();

        getData();
    }

    private void initData() {
        mScenicId=this.getIntent().getStringExtra("scenic_id");// 这个ID是周边地点的主ID

        // 数据源和适配器
        mListData=new ScenicNearbyScenicBean();
        mListData.setData(new ArrayList<ScenicNearbyScenicBean.DataBean>());
        mAdapter=new NearbyScenicAdapter(mListData.getData(),mContext);
    }

    private void initView() {
        mGridView= (GridView) findViewById(R.id.scenic_near_scenic_gridview);
        mLoadingLayout= (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingIv= (ImageView) findViewById(R.id.loading_img);
        mLoadingTv= (TextView) findViewById(R.id.loading_text);
    }

    private void setView() {
        mGridView.setOnScrollListener(this);
        mLoadingLayout.setOnClickListener(this);

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the data and taps while mMoveState is set are ignored; otherwise
                // the tapped place's sid opens ScenicActivity.
                if (position>=mListData.getData().size() || mMoveState) return;

                Intent intent=new Intent(mContext,ScenicActivity.class);
                intent.putExtra("scenic_id",mListData.getData().get(position).getSid());
                startActivity(intent);
            }
        });

        // The overlay is not clickable during the first load, so a tap can't start a second
        // request; loadDone makes it clickable again.
        mLoadingLayout.setClickable(false);
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setText(getString(R.string.loading));
        mLoadingLayout.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
    }

    /**
     * 获取周边旅行地
     */
    private void getData() {
        mLoading=true;


        String url= "http://www.travel.example/scenic/get_nearby_scenics?sid="+mScenicId+"&offset="+mStartIdx+"&num="+mOnceNum;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    ScenicNearbyScenicBean bean=JSONObject.parseObject(response,ScenicNearbyScenicBean.class);
                    // A status of 1 with a non-null data list is a success even when the list is
                    // empty; that case reaches loadDone(true) and shows the empty placeholder.
                    if (bean.getStatus()==1 && bean.getData()!=null){
                        if (bean.getData().size()!=0){
                            mLoadingLayout.setVerticalGravity(View.GONE);
                            mGridView.setVisibility(View.VISIBLE);
                            // Rows are appended, not replaced. The retry overlay is shown only
                            // while the list is empty, so a retry always starts from an empty
                            // list.
                            mListData.getData().addAll(bean.getData());
                            mAdapter.notifyDataSetChanged();
                        }
                        loadDone(true);
                    }else
                        loadDone(false);
                }catch (Exception e){
                    e.printStackTrace();
                    loadDone(false);
                }
            }

            @Override
            public void onFailure() {
                loadDone(false);
            }
        }));
        // A null request handle is treated as a failed start, so the overlay turns retryable at
        // once.
        if (httpCanceler == null)
            loadDone(false);
    }

    /**
     * With an empty list, it shows the scenic placeholder image on success and the network image
     * on failure. On failure it then replaces the overlay text with a busy or no-connection
     * message, chosen by current connectivity, and shows a toast.
     */
    private void loadDone(boolean status) {
        mLoading=false;
        mLoadingLayout.setClickable(true);
        if (mListData.getData().size()==0){
            if (status)
                mLoadingIv.setBackgroundResource(R.mipmap.default_img_scenic);
            else
                mLoadingIv.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingIv.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mLoadingTv.setText("暂无周边旅行地！");
        }else {
            mLoadingLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }

        if (!status){
            if (NetworkUtils.isNetworkAvailable(mContext)){
                ToastUtil.getInstance().show(getString(R.string.service_busy));
                mLoadingTv.setText(R.string.service_busy);
            }else {
                ToastUtil.getInstance().show(getString(R.string.link_error));
                mLoadingTv.setText(R.string.no_web_show);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.up_load_layout:
                // The mLoading check keeps a retry tap from overlapping a running request.
                if (!mLoading)
                    getData();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The listener is registered in setView, but nothing is loaded on scroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
