/*
 * Shows a paged, pull-to-refresh list of routes for a user, a scenic spot or a saved-items
 * collection, and reports the list's scrolling to its host activity so the host can move a shared
 * header. Arguments from getInstances are read in initData, and initView builds the list with a
 * placeholder header and a loading/empty footer. Loading starts once the page is visible
 * (firstLoadData), on a pull, on a footer tap, when the list is scrolled to its end, or on an
 * onEvent message. Each load goes getData, getPath, the HTTP request, then getDataSuccess or
 * loadFail. The flags mFlag, mLastFlag and mLoading, together with mStartIdx, carry the paging
 * state between these calls.
 */
package com.lanrivex.qingyi.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.adapter.route.RouteListAdapter;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.bean.route.RouteListBean;
import com.lanrivex.qingyi.bean.route.RouteStoreBean;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/*
行程页Fragment
*/
public class RoutePageFragment extends ScrollHeadFragment implements  View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListViewScrollCallback {

    /**
     * Bundle keys: the first three are filled by getInstances, and HEADER_HEIGHT is used only in
     * saved instance state.
     */
    private static final String POSITION = "position";
    private static final String USER_OR_SCENIC_ID = "userOrScenicId";
    private static final String HEADER_HEIGHT = "headerHeight";
    private static final String OPEN_FROM = "route_page_open_type";
    private View rootView;

    private LinearLayout mLoadingLayout;
    private PtrClassicFrameLayout mPtrLayout;
    /**
     * Set to the host activity in onAttach, or left null when the host does not implement the
     * callback; onScroll checks for null before forwarding.
     */
    private ListViewScrollCallback mScrollListener;

    /**
     * mListHeader is an empty placeholder row whose height follows the host's header. mFillView is
     * a spacer in the footer that pads a short list.
     */
    private View mListHeader,mListFooter,mFillView;
    private TextView mFooterTv , mLoadingTv , mPtrText ;
    private LayoutInflater mInflater;
    private ImageView mLoadingImg,mPtrImg;
    private AnimationDrawable mLoadingAnim,mPtrAnim;

    private ViewStub mLoadingVs;

    /**
     * True means the next response replaces the list (first page or refresh), and false means it
     * is appended. In scenic mode, true also selects the recommended-routes request.
     */
    private boolean mFlag = true;
    /**
     * Set while a request is in flight so onScroll does not start a second load-more; loadDone and
     * the login-expired path clear it.
     */
    private boolean mLoading = false ;
    /**
     * Set when a later page comes back empty, which stops further load-more until initFlag resets
     * it.
     */
    private boolean mLastFlag = false;
    /**
     * firstLoad makes firstLoadData fire at most once per instance. mIfVisible mirrors the last
     * setUserVisibleHint value.
     */
    private boolean mIfVisible = false , firstLoad = false ;

    /**
     * Offset and page size for paged requests; for example, after two successful 20-item pages
     * mStartIdx is 40.
     */
    private int mStartIdx = 0, mOnceNum = 20,mPosition;
    private int mHeadHeight = 0;
    private String mId,mPath ,mPostId;
    private RouteListAdapter mListAdapter;
    private RouteListBean mListViewData;
    private int mOpenFrom ;
    /**
     * Mode values that choose the endpoint in getPath, whether rows open details, and whether the
     * adapter gets a relate listener.
     */
    public static final int OPEN_FROM_PERSONAL = 1 , OPEN_FROM_SCENIC = 2 , OPEN_FROM_ROUTE_PUBLISH = 3 , OPEN_FROM_ROUTE_STORE = 4 , OPEN_FROM_ROUTE_ADD_PUBLISH = 5 ;

    /**
     * The post id is stored under a literal key; it is sent by postRelateRoute and set as the
     * adapter's owner id in add-publish mode.
     */
    public static RoutePageFragment getInstances(int position , String userOrScenicId , int openFrom , String postId){
        RoutePageFragment instances = new RoutePageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(POSITION, position);
        arguments.putString(USER_OR_SCENIC_ID, userOrScenicId);
        arguments.putInt(OPEN_FROM , openFrom);
        arguments.putString("post_id" ,postId);
        instances.setArguments(arguments);
        return instances;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement ListViewScrollCallback, the cast throws, the exception is
        // printed and the field stays null.
        try {
            mScrollListener = (ListViewScrollCallback) context ;
        }  catch (ClassCastException e){
             e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        mScrollListener = null ;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stored so that onCreateView can read it back and onResume can reapply it after the view
        // is recreated.
        bundle.putInt(HEADER_HEIGHT,mHeadHeight);
        super.onSaveInstanceState(bundle);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Zero means no header height has been received yet, so the placeholder keeps its layout
        // height.
        if (mHeadHeight!=0) {
            setHeader(mHeadHeight);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_route_page,container,false);
        mInflater = inflater ;
        initData();
        initView();
        firstLoadData();
        // Read after the first load is started; the height is applied in onResume, which runs
        // after view creation.
        if (savedInstanceState!=null) mHeadHeight = savedInstanceState.getInt(HEADER_HEIGHT);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may be called before the view exists; then only the flag is kept and the
        // firstLoadData call in onCreateView starts the load.
        mIfVisible = isVisibleToUser;
        if (rootView!=null&&mInflater!=null) firstLoadData();
    }


    //初始化数据
    private void initData(){
        // Assumes the arguments bundle created by getInstances is present.
        mPosition = getArguments().getInt(POSITION);
        mOpenFrom = getArguments().getInt(OPEN_FROM);
        mId = getArguments().getString(USER_OR_SCENIC_ID);
        mPostId = getArguments().getString("post_id");

        mListViewData = new RouteListBean();
        mListViewData.setData(new ArrayList<RouteDetailModel.DataBean>());
        // The adapter is given the same list object that getDataSuccess clears and fills, so later
        // code mutates that list in place and then calls notifyDataSetChanged.
        mListAdapter = new RouteListAdapter(mListViewData.getData(),getActivity(),mOpenFrom);
        // Only the publish and store pickers let a row be related to the post; choosing one calls
        // postRelateRoute.
        if(OPEN_FROM_ROUTE_PUBLISH == mOpenFrom||OPEN_FROM_ROUTE_STORE == mOpenFrom) {
            mListAdapter.setRelateListener(new RouteListAdapter.RelateListener() {
                @Override
                public void relate(String routeId) {
                    postRelateRoute(routeId);
                }
            });
        }
        if(OPEN_FROM_ROUTE_ADD_PUBLISH == mOpenFrom) mListAdapter.setOwnerId(mPostId);
        mListAdapter.setMeasureListener(new OnMeasuredListener() {
            @Override
            public void onMeasured(int height) {
                // Spacer height is the root height minus 87dp minus the measured content height.
                // For example, a 1200px root, 261px for 87dp at 3x density and 600px of rows give
                // 339px. A negative result hides the spacer.
                int measureHeight = rootView.getMeasuredHeight()- DensityUtils.dp2px(getActivity(),87) - height;
                if(measureHeight<0) mFillView.setVisibility(View.GONE);
                else {
                    mFillView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams  layoutParam = (LinearLayout.LayoutParams)mFillView.getLayoutParams();
                    layoutParam.height = measureHeight;
                    mFillView.setLayoutParams(layoutParam);
                }
                // Re-measures the footer after its spacer height changed.
                mListFooter.measure(0,0);
            }

        });

    }

    private void initView(){
        mPtrLayout = (PtrClassicFrameLayout)rootView.findViewById(R.id.route_common_page_ptrLayout);
        mListView = (ListView)rootView.findViewById(R.id.route_common_page_listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setFocusable(false);
        mListFooter = mInflater.inflate(R.layout.list_footer_layout, mListView ,false);
        mFooterTv = (TextView) mListFooter.findViewById(R.id.footer_fm_list_text);
        mLoadingVs = (ViewStub)mListFooter.findViewById(R.id.viewStub_footer_loading);
        // The stub is inflated at once so the loading image, text and spacer can be found by id on
        // the next lines.
        mLoadingVs.inflate();
        mLoadingLayout = (LinearLayout) mListFooter.findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) mListFooter.findViewById(R.id.loading_img);
        mLoadingTv = (TextView) mListFooter.findViewById(R.id.loading_text);
        mFillView = (View)mListFooter.findViewById(R.id.footer_fm_list_fill);
        mLoadingLayout.setOnClickListener(this);
        // Footer and header are added before setAdapter, which older ListView versions require.
        // The header placeholder becomes position 0, so data rows start at position 1.
        mListView.addFooterView(mListFooter);
        mListHeader = mInflater.inflate(R.layout.header_placeholder,mListView,false);
        mListView.addHeaderView(mListHeader);
        mListView.setAdapter(mListAdapter);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadingAnim = (AnimationDrawable)mLoadingImg.getBackground();
        // The loading animation runs until loadDone stops it.
        mLoadingAnim.start();
        mLoadingTv.setText(R.string.loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFooterTv.setVisibility(View.GONE);

        // Posted so it runs after the root has been measured; the loading area is made as tall as
        // the root minus 137dp so the empty or loading state fills the visible space.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLoadingVs.getLayoutParams();
                layoutParams.height = rootView.getMeasuredHeight() - DensityUtils.dp2px(getActivity(),50+87);
                mLoadingVs.setLayoutParams(layoutParams);
            }
        });

        initPtr();
        // Add-publish mode is treated as visible straight away, so its first load starts without
        // waiting for a visibility hint.
        if(mOpenFrom == OPEN_FROM_ROUTE_ADD_PUBLISH) {
            setUserVisibleHint(true);
        }
    }

    //下拉刷新初始化
    private void initPtr(){
        mPtrLayout.setDurationToCloseHeader(500);
        mPtrLayout.setDurationToClose(500);
        mPtrImg = (ImageView) mListHeader.findViewById(R.id.anim_img);
        mPtrText = (TextView) mListHeader.findViewById(R.id.up_load_text);
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        // The pull layout's own header is replaced by an empty view; the pull indicator is the
        // image and text inside the list's placeholder header, driven by PullRefreshUiHandler.
        mPtrLayout.setHeaderView(mInflater.inflate(R.layout.ptr_empty_layout,null));
        mPtrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list has no rows or its first row sits exactly
                // at the top.
                return mListView.getChildCount() == 0 || mListView.getChildCount() > 0 && mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                mPtrText.setText(R.string.loading);
                mLoadingLayout.setVisibility(View.GONE);
                mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
                mPtrAnim = (AnimationDrawable)mPtrImg.getBackground();
                mLoadingTv.setText(R.string.loading);
                mPtrAnim.start();
                // A pull resets paging so the first page replaces the list.
                initFlag();
                getData();
            }
        });
        mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText,mPtrImg));
    }

    /**
     * Returns paging to the first-page state: replace on next response, not at end, offset 0.
     */
    private void initFlag(){
        mFlag = true;
        mLastFlag = false;
        mStartIdx = 0 ;
    }

    private void firstLoadData(){
        // Both conditions are needed: the view must be visible, and this must be the first time.
        if (!firstLoad&&mIfVisible){
            firstLoad = true ;
            initFlag();
            getData();
        }
    }

    private void getData(){
        // Set before the network check so the offline path, which goes through loadFail and
        // loadDone, also clears it.
        mLoading = true ;
        if (!NetworkUtils.isNetworkConnected(BaseApp.mContext)) loadFail();
        else {
            mLoadingTv.setText(R.string.loading);
            // getPath reads mFlag and mStartIdx, so those must already be set for this load.
            getPath();
            // The wrapped request is kept in httpCanceler; its callbacks route to getDataSuccess
            // or loadFail.
            httpCanceler = RequestCanceller.wrap(RequestHelper.get2(mPath, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    getDataSuccess(response);
                }

                @Override
                public void onFailure() {
                    loadFail();
                }
            }));
        }
    }

    private void getDataSuccess(String response){
        // On an expired login, only the loading flag is cleared; refresh and loading animations
        // are left as they are.
        if(LoginExpiredChecker.handleLoginExpired(response)){
            mLoading = false ;
            return ;
        }
        try {
            RouteListBean routeListData ;
            // Store responses wrap each route, so the details are copied into a RouteListBean and
            // the code below handles every mode alike. An empty store result leaves data null and
            // takes the no-more branch.
            if(OPEN_FROM_ROUTE_STORE == mOpenFrom) {
                routeListData = new RouteListBean();
                RouteStoreBean storeBean = JSONObject.parseObject(response, RouteStoreBean.class);
                routeListData.setStatus(storeBean.getStatus());
                routeListData.setMsg(storeBean.getMsg());
                if(storeBean.getData()==null||storeBean.getData().size() == 0) ;
                else {
                    routeListData.setData(new ArrayList<RouteDetailModel.DataBean>());
                    for (int i = 0; i < storeBean.getData().size(); i++)
                        routeListData.getData().add(storeBean.getData().get(i).getDetail());
                }
            } else routeListData = JSONObject.parseObject(response, RouteListBean.class);
            // Status 1 marks success; any other status, a null bean or a parse exception ends in
            // loadFail.
            if(routeListData!=null&&routeListData.getStatus() == 1){
                // Null data, or an empty later page, marks the end. An empty first page takes the
                // else branch instead and clears the list.
                if(routeListData.getData()==null||(routeListData.getData().size()==0&&!mFlag)){
                    mFooterTv.setText(R.string.no_more);
                    mLastFlag = true;
                } else {
                    if (mFlag) mListViewData.getData().clear();
                    mListViewData.getData().addAll(routeListData.getData());
                    // The offset grows by one page, except after the scenic recommended request,
                    // which is not paged. For example, the first personal page moves it from 0 to
                    // 20, so the next request asks for offset 20.
                    if (!(OPEN_FROM_SCENIC == mOpenFrom && mFlag)) mStartIdx += mOnceNum;
                }
                // Store mode makes one fixed request of 10 items with no paging, so the footer
                // always reads no-more.
                if(OPEN_FROM_ROUTE_STORE == mOpenFrom) mFooterTv.setText(R.string.no_more);
                if(mListViewData.getData().size()==0){
                    // 加载完数据没有数据的情况
                    if(!(OPEN_FROM_SCENIC == mOpenFrom && mFlag)) mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
                    if(OPEN_FROM_SCENIC == mOpenFrom)mLoadingTv.setText(R.string.nothing);
                    else if(OPEN_FROM_ROUTE_STORE == mOpenFrom)mLoadingTv.setText("还没有收藏过行程，请先收藏想要关联的行程。");
                    else mLoadingTv.setText(R.string.not_edit);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mFillView.setVisibility(View.GONE);
                    mFooterTv.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mFooterTv.setVisibility(View.VISIBLE);
                }
                // In scenic mode the recommended list is shown first, and the paged regular list
                // is then requested as an append. The adapter is told how many leading rows belong
                // to the recommended group; the request is asynchronous, so the size here is the
                // recommended count only.
                if(OPEN_FROM_SCENIC == mOpenFrom&&mFlag){
                    mFlag = false;
                    getData();
                    mListAdapter.setFirstGroupType(mListViewData.getData().size());
                }
                mListAdapter.notifyDataSetChanged();
                loadDone(true);
            } else loadFail();
        } catch (Exception e){
            e.printStackTrace();
            loadFail();
        }
    }

    private void getPath(){
        // Personal, publish and add-publish modes list one user's routes; scenic mode uses a
        // recommended request first and then a paged one; store mode uses one fixed request. In
        // any other mode mPath keeps its previous value.
        if(OPEN_FROM_PERSONAL==mOpenFrom||OPEN_FROM_ROUTE_PUBLISH==mOpenFrom||OPEN_FROM_ROUTE_ADD_PUBLISH==mOpenFrom)
            mPath = "http://www.travelapp.example/route/get_list?user_id=" + mId + "&status=0&offset=" + mStartIdx
                    + "&num=" + mOnceNum;
        else if(OPEN_FROM_SCENIC==mOpenFrom){
            if(mFlag) mPath = "http://www.travelapp.example/scenic/get_rec_route?scenic_id=" + mId;
            else mPath = "http://www.travelapp.example/scenic/get_route?scenic_id=" + mId + "&offset=" + mStartIdx
                    + "&num=" + mOnceNum;
        } else if(OPEN_FROM_ROUTE_STORE == mOpenFrom) mPath = "http://www.travelapp.example/post/getEnshrine?content_type=3&num=10";
    }

    /**
     * Sends the chosen route id with mPostId; on status 1 it returns the route id to the calling
     * activity as RESULT_OK and closes that activity.
     */
    private void postRelateRoute(final String routeId) {
        RequestHelper.postWithParams("http://www.travelapp.example/post/add_route", HttpParams.buildRoutePostParams(routeId,mPostId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if(LoginExpiredChecker.handleLoginExpired(response)) return ;
                try {
                    org.json.JSONObject responseJson = new org.json.JSONObject(response);
                    if (responseJson.getInt("status") == 1) {
                        ToastUtil.getInstance().show("关联行程成功");
                        Intent intent = new Intent();
                        intent.putExtra("routeId", routeId);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else ToastUtil.getInstance().show(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(getActivity());
                }
            }

            @Override
            public void onFailure() {
                 ToastUtil.getInstance().show(getActivity());
            }
        });
    }

    //请求fail
    private void loadFail(){
        // Rows already shown are kept on failure; only an empty list switches to the network or
        // busy screen.
        loadDone(false);
        if(mListViewData.getData().size()==0) noWeb();
        else {
            mLoadingLayout.setVisibility(View.GONE);
            mFooterTv.setVisibility(View.VISIBLE);
        }
        ToastUtil.getInstance().show(getActivity());
    }

    //网络情况
    private void noWeb(){
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        // With a connection the message blames the service; without one it reports being offline.
        if(NetworkUtils.isNetworkConnected(getActivity())) mLoadingTv.setText(R.string.service_busy);
        else mLoadingTv.setText(R.string.no_web_show);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFillView.setVisibility(View.GONE);
        mFooterTv.setVisibility(View.GONE);
    }


    /**
     * Ends the pull, stops both animations and resets the pull image. mPtrAnim stays null until
     * the first pull, hence the check.
     */
    private void loadDone(boolean ifSuccess){
        mLoading = false ;
        mPtrLayout.refreshComplete();
        mLoadingAnim.stop();
        if(ifSuccess)mPtrText.setText(R.string.refresh_success);
        else mPtrText.setText(R.string.refresh_fail);
        if(mPtrAnim!=null) mPtrAnim.stop();
        mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
        mListHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception while handling an event is printed and ignored.
     */
    @Override
    public void onEvent(String event) {
        try {
            switch (event) {
                case "refreshPerson":
                    // Only the visible page reacts, and only when BaseApp.status holds;
                    // autoRefresh plays the pull animation and reaches onRefreshBegin, which
                    // reloads.
                    if (mIfVisible && BaseApp.status) {
                        mListView.setSelection(0);
                        mPtrLayout.autoRefresh();
                    }
                    break;
                case "refresh":
                    initFlag();
                    getData();
                    break;
                case "refreshUserInfo":
                    // Reloads only when the event concerns the user whose routes this page shows.
                    if(BaseApp.status&&  TextUtils.equals(BaseApp.mUserInfo.getData().getId(),mId)){
                        initFlag();
                        getData();
                    }
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer rows. When every row fits on screen the
        // footer reads no-more; otherwise, reaching the last row while not loading and not at the
        // end appends the next page. Store mode never pages.
        if (totalItemCount!=0){
            if (visibleItemCount==totalItemCount){
                mFooterTv.setText(R.string.no_more);
            }else  if(!mLastFlag&&!mLoading&&firstVisibleItem+visibleItemCount==totalItemCount&&OPEN_FROM_ROUTE_STORE != mOpenFrom) {
                mFlag = false ;
                mFooterTv.setText(R.string.loading);
                getData();
            }
        }
        // Every scroll is forwarded with mPosition so the host knows which page scrolled.
        if(mScrollListener!=null) mScrollListener.onListViewScroll(view,firstVisibleItem,visibleItemCount, totalItemCount,mPosition);
    }

    @Override
    public void onClick(View v) {
        // Tapping the loading or empty area restarts the animation and reloads from the first
        // page.
        if (v.getId()==R.id.up_load_layout){
            mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
            mLoadingAnim = (AnimationDrawable)mLoadingImg.getBackground();
            mLoadingAnim.start();
            initFlag();
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only personal and scenic modes open route details; the picker modes use the adapter's
        // relate action instead.
        if(!(OPEN_FROM_PERSONAL==mOpenFrom||OPEN_FROM_SCENIC==mOpenFrom)) return ;
        // Position 0 is the header placeholder and size+1 is the footer, so with 3 rows only
        // positions 1 to 3 pass, mapping to items 0 to 2.
        if(position > mListViewData.getData().size() || position == 0) return ;
        Intent intent = new Intent(getActivity(), RouteDetailActivity.class);
        intent.putExtra("routeId",mListViewData.getData().get(position-1).getRoute_id());
        startActivity(intent);
    }

    @Override
    public void adjustScroll(int headerHeight, int duration) {
        if(mListView==null) return ;
        if(headerHeight==0&&mListView.getFirstVisiblePosition()>=1) return ;
        mListView.setSelectionFromTop(1,headerHeight);
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {

    }

    @Override
    public void setListHeaderHeight(int headerHeight) {
        // Before the view exists the call is ignored, and the height is not stored either.
        if (mListHeader!=null) {
            setHeader(headerHeight);
            mHeadHeight = headerHeight;
        }
    }

    private void setHeader(int headerHeight){
        // A width of -1 is MATCH_PARENT; only the height follows the host header.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, headerHeight);
        mListHeader.setLayoutParams(layoutParams);
    }

}
