/*
 * Shows a paged list of comment messages aimed at the user, fetched from the getCommentToMe
 * endpoint in pages addressed by a startidx offset that advances by 20. On creation a cached first
 * page, if any, is shown at once; then the paging state is reset and a fresh first page is
 * requested. Pull-to-refresh, an external "refresh" event and tapping the empty layout also start
 * requests, while scrolling to the bottom appends the next page. The flags mFlag, mLastFlag and
 * mLoading decide whether a response replaces or extends the list, whether more pages may be
 * requested and whether a new request may start. Each response has its JSON parent field decoded
 * per item and is filtered to product types 1, 2, 3 and 8, which are the types the item click
 * handler opens.
 */
package com.lanrivex.qingyi.fragment.message;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.adapter.message.MessageCommentAdapter;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewData;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class DemandComFragment extends BaseFragment implements View.OnClickListener ,AbsListView.OnScrollListener{

    /**
     * These match the parent_type values that parseParent checks as literals: "1" decodes a
     * comment parent, and "2" decodes a product parent chosen by product_type.
     */
    public static final String PARENT_IS_COMMENT = "1";
    public static final String PARENT_IS_PRODUCT = "2";

    private PtrClassicFrameLayout mPtrLayout;
    private ListView mListView;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    private TextView mFooterTv;

    private AnimationDrawable mLoadAnim;
    /**
     * When true, a successful response replaces the list as a refresh; onScroll sets it false so
     * the next page is appended instead.
     */
    private boolean mFlag = true ;
    /**
     * Set once an appended page comes back empty; it stops onScroll from requesting more pages
     * until initFlag clears it.
     */
    private boolean mLastFlag = false ;
    /**
     * True while a request is outstanding; getData sets it and only loadDone clears it, which
     * keeps scrolling and tapping from starting a second request.
     */
    private boolean mLoading = false ;
    /**
     * Offset sent as startidx; each successful page adds 20, so pages are requested at 0, 20, 40
     * and so on.
     */
    private int mStartIdx = 0 ;
    private ProductCommentData mCommentData;
    private MessageCommentAdapter mDemComListAdapter;
    private ImageView mPtrAnimImg;
    private AnimationDrawable mPtrAnim;
    private TextView mPtrTv;
    private SpinKitView mProgressView;

    /**
     * Stores the count under "newDemandNum" in the arguments, where initData reads it for the
     * adapter.
     */
    public static DemandComFragment getInstances(int newNum){
        DemandComFragment demandComFragment = new DemandComFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("newDemandNum", newNum);
        demandComFragment.setArguments(bundle);
        return demandComFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demand_com, container, false);
        // initData must run first, because initView attaches the adapter it creates and
        // getSavePage adds to its list.
        initData();
        initView(view);
        getSavePage();

        //是否需要联网获取信息
        if(mCommentData.getData().size()==0){
            getData();
        }else {
            mProgressView.setVisibility(View.VISIBLE);
            initFlag();
            getData();
        }

        return view;
    }

    private void initData() {
        int newDemandNum=getArguments().getInt("newDemandNum",0);

        mCommentData=new ProductCommentData();
        mCommentData.setData(new ArrayList<ProductCommentData.DataEntity>());

        // The adapter is given the list that addToList fills and getDataSuccess clears, and each
        // of those changes is followed by notifyDataSetChanged.
        mDemComListAdapter= new MessageCommentAdapter(mCommentData.getData(), getActivity(),newDemandNum);
    }

    private void initView(View view) {
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.demand_com_ptrLayout);
        mListView = (ListView) view.findViewById(R.id.demand_com_listView);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.up_load_layout);
        mLoadingImg= (ImageView) view.findViewById(R.id.loading_img);
        mLoadingTv= (TextView) view.findViewById(R.id.loading_text);

        mProgressView= (SpinKitView)view.findViewById(R.id.demand_com_progress) ;

        setView();
        initPtr();
    }

    private void setView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //footer不需要跳转
                if(position==mCommentData.getData().size()){
                    return;
                }
                Intent intent;

//                product_type  1 公司  2 问答  3 路线  8 景区点评
                switch (mCommentData.getData().get(position).getProduct_type()){
                    case "1":
                        intent=new Intent(getActivity(),CompanyDetailActivity.class);
                        intent.putExtra("companyId",mCommentData.getData().get(position).getProduct_id());
                        startActivity(intent);
                        break;
                    case "2":
                        intent=new Intent(getActivity(),AnswerDetailActivity.class);
                        intent.putExtra("answerId",mCommentData.getData().get(position).getProduct_id());
                        startActivity(intent);
                        break;
                    case "3":
                        intent=new Intent(getActivity(),RouteDetailActivity.class);
                        intent.putExtra("routeId",mCommentData.getData().get(position).getProduct_id());
                        startActivity(intent);
                        break;
                    case "8":
                        intent=new Intent(getActivity(),ScenicReviewActivity.class);
                        intent.putExtra("scenicReviewId",mCommentData.getData().get(position).getProduct_id());
                        startActivity(intent);
                        break;
                }
            }
        });
        mLoadingLayout.setOnClickListener(this);

        // 设置footer
        View footer = getActivity().getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        mFooterTv = (TextView) footer.findViewById(R.id.footer_fm_list_text);
        mListView.addFooterView(footer);

        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();

        // Until the first data arrives, the loading layout is shown in place of the list.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        //设置滚动监听
        mListView.setOnScrollListener(this);
        mListView.setDivider(new ColorDrawable(BaseApp.mContext.getResources().getColor(R.color.bgGray)));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mDemComListAdapter);
    }

    private void initPtr() {
        mPtrLayout.setDurationToCloseHeader(500);//刷新结束后收起头布局
        mPtrLayout.setDurationToClose(500);//刷新时收起头布局

        View header = getActivity().getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
        mPtrAnimImg= (ImageView) header.findViewById(R.id.anim_img);
        mPtrTv= (TextView) header.findViewById(R.id.up_load_text);
        mPtrAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);

        mPtrLayout.setHeaderView(header);

        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoadingLayout.setVisibility(View.GONE);
                mPtrTv.setText(R.string.loading);
                mPtrAnimImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable) mPtrAnimImg.getBackground();
                mPtrAnim.start();

                // A pull resets paging so that the response replaces the list from offset 0.
                initFlag();
                getData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv,mPtrAnimImg));//位置更新监听

    }

    /**
     * Returns paging to a first-page refresh: replace mode, more pages allowed and offset 0.
     */
    private void initFlag() {
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0;
    }

    /**
     * 获取第一页缓存
     */
    private void getSavePage() {
        // The cache holds the raw JSON of the last first page stored by saveFirstPage; a parse
        // error is logged and the list stays empty.
        String commentString= PageCacheManager.getUserModel().getMsgCommentMeOther();
        if (!TextUtils.isEmpty(commentString)){
            try {
                ProductCommentData data= JSONObject.parseObject(commentString,ProductCommentData.class);
                parseParent(data);
                if(data.getStatus()==1&&data.getData().size()!=0){
                    addToList(data);
                    mDemComListAdapter.notifyDataSetChanged();
                    if (mCommentData.getData().size()!=0){
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // Moves the offset past the cached page, so without a later initFlag a
                        // scroll would request offset 20.
                        mStartIdx+=20;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 联网获取信息列表
     */
    private void getData() {
        // Set before the network check, so the failure path through loadFail and loadDone clears
        // it again.
        mLoading = true;
        if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
            loadFail();
            return;
        }

        mLoadingTv.setText(R.string.loading);
        // startidx carries the current offset. The returned handle is kept in httpCanceler, and a
        // null handle is treated as a failed request.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.app.example/comment/getCommentToMe?startidx=" + mStartIdx   + "&host_type=1",
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        //防止LoginExpired了，但缓冲完毕后回到这个界面
                        if (LoginExpiredChecker.handleLoginExpired(result)) {
                            return;
                        }
                        getDataSuccess(result);
                    }

                    @Override
                    public void onFailure() {
                        loadFail();
                    }
                })
        );
        if (httpCanceler == null) {
            loadFail();
        }
    }

    /**
     * 获取数据成功
     * @param result
     */
    private void getDataSuccess(String result) {
        try {
            ProductCommentData data = JSONObject.parseObject(result, ProductCommentData.class);
            parseParent(data);
            if (data.getStatus() == 1) {
                // Called before the offset is advanced, so only a response for offset 0 gets
                // cached.
                saveFirstPage(result);
                // An empty page while appending marks the end, so mLastFlag then blocks further
                // scroll loads; an empty page in refresh mode instead clears the list and still
                // adds 20. Example: a refresh returns 12 items, the list becomes those that pass
                // the type filter, and the offset goes from 0 to 20; the next scroll asks for 20,
                // gets 0 items, and mLastFlag becomes true.
                if (data.getData().size() == 0 && !mFlag) {
                    mFooterTv.setText(R.string.no_more);
                    mLastFlag = true;
                } else {
                    if(mFlag){
                        mCommentData.getData().clear();
                    }
                    addToList(data);
                    mDemComListAdapter.notifyDataSetChanged();
                    mStartIdx += 20;
                }
                mLoadAnim.stop();
                // If the list is empty after filtering, the nothing-found image and text take the
                // place of the list.
                if (mCommentData.getData().size() == 0) {
                    mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    mLoadingTv.setText(R.string.nothing);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                // User info is synced only after a refresh, not after an appended page.
                if (mFlag){
                    UserInfoSync.syncUserInfo(false);
                }
                loadDone(true);
            } else {
                loadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * 缓存第一页
     * @param result
     */
    private void saveFirstPage(String result) {
        // Only the first page is cached, and the stored copy is rewritten only when the text
        // differs, which avoids a needless model update.
        if(mStartIdx!=0){
            return;
        }
        if(!TextUtils.equals(PageCacheManager.getUserModel().getMsgCommentMeOther(), result)){
            PageCacheManager.getUserModel().setMsgCommentMeOther(result);
            PageCacheManager.updateUserModel("msgCommentMeOther");
        }
    }

    /**
     * 解析父级内容
     */
    private void parseParent(ProductCommentData data) {
        // parent holds a JSON string whose shape depends on parent_type and, for type "2", on
        // product_type; each item is decoded into the matching typed field. A decoding error is
        // logged and leaves that item's parent unset without stopping the loop, and items with
        // other types are left untouched.
        for (int i = 0; i < data.getData().size(); i++) {
            if ("1".equals(data.getData().get(i).getParent_type())){
                try {
                    ProductCommentData.CommentParent parent= JSONObject.parseObject(data.getData().get(i).getParent(), ProductCommentData.CommentParent.class);
                    data.getData().get(i).setCommentParent(parent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if ("2".equals(data.getData().get(i).getParent_type())){
                switch (data.getData().get(i).getProduct_type()){
//                              product_type  1 公司  2 问答  3 路线  8 景区点评
                    case "1":
                        try {
                            CompanyDetailData.DataEntity parent=JSONObject.parseObject(data.getData().get(i).getParent(),CompanyDetailData.DataEntity.class);
                            data.getData().get(i).setCompanyParent(parent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case "2":
                        try {
                            ProductCommentData.AnswerParent parent=JSONObject.parseObject(data.getData().get(i).getParent(), ProductCommentData.AnswerParent.class);
                            data.getData().get(i).setAnswerParent(parent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case "3":
                        try {
                            RouteDetailModel.DataBean parent=JSONObject.parseObject(data.getData().get(i).getParent(),RouteDetailModel.DataBean.class);
                            data.getData().get(i).setRouteParent(parent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case "8":
                        try {
                            ScenicReviewData.DataBean.ScenicReviewBean parent=JSONObject.parseObject(data.getData().get(i).getParent(),ScenicReviewData.DataBean.ScenicReviewBean.class);
                            data.getData().get(i).setScenicReviewParent(parent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }


    /**
     * 去除不是公司、问答、路线、景区点评类型的互动消息，并添加到集合中
     */
    private void addToList(ProductCommentData data) {
        // Keeps items of product types 1, 2, 3 and 8 and appends them in order; it does not remove
        // duplicates, so clearing the list before a refresh is left to getDataSuccess.
        for (int i = 0; i < data.getData().size(); i++) {
            if("1".equals(data.getData().get(i).getProduct_type())||
                    "2".equals(data.getData().get(i).getProduct_type())||
                    "3".equals(data.getData().get(i).getProduct_type())||
                    "8".equals(data.getData().get(i).getProduct_type())){
                mCommentData.getData().add(data.getData().get(i));
            }
        }
    }

    /**
     * 加载失败
     * 模拟空布局
     */
    private void loadFail() {
        // Clears mLoading and resets the header first, so that a retry can start.
        loadDone(false);//回复默认松手刷新
        // Existing items stay visible on failure; only an empty list switches to the network-error
        // image.
        if (mCommentData == null||mCommentData.getData().size() == 0) {
            mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else {
            mLoadingLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // The message depends on connectivity at the moment of failure: with a network the
        // service-busy text is shown, and without one a link error is shown.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * 加载完成
     * （设mLoading）
     */
    private void loadDone(boolean flag){
        // Single place that ends a request, reached from both the success path and the failure
        // path.
        mLoading = false;
        mPtrLayout.refreshComplete();//刷新完毕
        mLoadAnim.stop();

        if (flag){
            mPtrTv.setText(R.string.refresh_success);
        }else {
            mPtrTv.setText(R.string.refresh_fail);
        }
        // mPtrAnim is assigned only once a pull has begun, hence the null check.
        if (mPtrAnim!=null){
            mPtrAnim.stop();
        }
        mProgressView.setVisibility(View.GONE);
        // Restores the static header image for the next pull.
        mPtrAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
    }


    /**
     * 点击空布局时重新加载
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_load_layout:
                // Ignored while a request is running. Otherwise the loading animation, which
                // loadDone stopped, is restarted; the paging flags are not reset, so the request
                // uses the current offset and mode.
                if (mLoading) return;
                mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
                mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
                mLoadAnim.start();

                getData();
                break;
        }
    }

    @Override
    public void onEvent(String type) {
        switch (type){
            case "refresh" :
                // Runs only when BaseApp.status is true, and then reloads from the first page.
                if (!BaseApp.status)return;
                initFlag();
                getData();
                break;
        }
    }

    /**
     * ListView滑动监听
     */
    // firstVisibleItem      当前第一个可见的item（可见列表中的第一个子项）
    // visibleItemCount      当前可见的item个数
    // totalItemCount        item 的总数
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so it is non-zero once the adapter is set.
        if (totalItemCount != 0) {
            //处理不满一屏，滚动到底部，刷新footer提示已经到最后
            if(visibleItemCount == totalItemCount) {
                mFooterTv.setText(R.string.no_more);
                return;
            }
            //以上判断不能触发底部自动刷新
            if (mLastFlag|| mLoading) return;
            // Fires when the last visible row is the last row. Example: 20 items plus the footer
            // make 21 rows; with the first visible row at 12 and 9 rows visible, 12 + 9 = 21, so
            // the next page is requested in append mode.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {//是否滚到最底部
                mFlag = false;
                mFooterTv.setText(R.string.loading);
                // An offset still at 0 is replaced by 20, so appending never requests the first
                // page again.
                mStartIdx = mStartIdx == 0 ? 20 : mStartIdx;
                getData();
            }
        }
    }

    /**
     * ListView触摸状态监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
