/*
 * A profile screen that shows either a logged-out layout or the current user's header, above four
 * tabbed child lists in a ViewPager. The header slides up as the active list scrolls. It stops
 * once only the tab strip is left showing, and its measured height is handed to each child so the
 * lists can leave room for it. Clicks open other activities or post the OPEN_SM string on the
 * default EventBus. String actions arriving through onEvent re-read the global user info,
 * re-measure the header or update single counters.
 */
package com.lanrivex.qingyi.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.MainActivity;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.TabPagerAdapter;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.UserHeadImageActivity;
import com.lanrivex.qingyi.activity.logAndSign.LogInActivity;
import com.lanrivex.qingyi.activity.logAndSign.SignActivity;
import com.lanrivex.qingyi.activity.logAndSign.SignNextActivity;
import com.lanrivex.qingyi.activity.sliding.MyAttentionActivity;
import com.lanrivex.qingyi.activity.sliding.MyFansActivity;
import com.lanrivex.qingyi.bean.UserInfo;
import com.lanrivex.qingyi.callback.ScrollCallback;
import com.lanrivex.qingyi.callback.SimplePageChangeListener;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.DensityUtil;
import com.lanrivex.qingyi.utils.PagerSlidingTabStrip;
import com.lanrivex.qingyi.utils.UserInfoStore;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements View.OnClickListener{

    public static final String OPEN_FOR = "open_for";
    public static final String OPEN_SM = "open_sliding_menu";
    public static final String USER_ID = "user_id";
    /**
     * First argument to FirstInnerFragment2.getInstances for the first three tabs, indexed by tab
     * position, so it must hold at least three entries.
     */
    private static int[] type = {0,2,3};
    View view;
    /**
     * Measured height of the header view; zero until getLimitHeight has run after a layout pass,
     * and getScrollY adds it once the list has passed its first row.
     */
    int mHeaderHeight;
    ViewPager mViewPager;
    List<Fragment> mFragments;
    PagerSlidingTabStrip mTabStrip;
    TabPagerAdapter mAdapter;
    View mHeader;
    private List<String> mTitle;
    /**
     * Most negative translation the header may take: the tab strip height minus the header height.
     * For example, a 600 px header with a 120 px strip gives -480, which leaves the strip on
     * screen.
     */
    int mMinHeaderTranslation;
    //页面不可见时刷新过，切换到个人页时需先重设头部高度
    boolean mSetHeadFlag = false;

    //头部用户信息所需
    private boolean mIfVisible = false;
    private ImageView mUserImg;
    private TextView mUserName,mAttentionNum,mIntroduction;
    TextView mFansNum;
    /**
     * Null until setUserInfo or a successful refreshFansNum sets it; the follow and fans clicks
     * check it before opening their screens.
     */
    UserInfo mUserInfo;
    private LinearLayout mNotLogLayout;
    private RelativeLayout mLogeedLayout;
    private Button mEditBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before initView because the adapter is built from mFragments and
        // mTitle, and setData needs the views that initView looks up.
        view = inflater.inflate(R.layout.fragment_person,container,false);
        initData();
        initView();
        setData();
        setListener();
        return view;
    }

    private void initData() {
        mFragments = new ArrayList<>();
        for(int i = 0; i< 3; i++){
            // The user id is read from the global user info only when BaseApp.state is set;
            // otherwise an empty id is passed.
            mFragments.add(FirstInnerFragment2.getInstances(type[i],i,((BaseApp.state)?(BaseApp.mUserInfo.getData().getId()):""),"personal_fm"));
        }
        // getLimitHeight casts entries 0 to 2 to FirstInnerFragment2 and entry 3 to
        // TFriendsAndCompanyFragment, so this order and count must stay in step with those casts.
        mFragments.add(TFriendsAndCompanyFragment.getInstances(3,4,""));

        mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.title_dynamic));
        mTitle.add(getString(R.string.title_travels));
        mTitle.add(getString(R.string.title_strategy));
        mTitle.add(getString(R.string.title_company));
    }

    private void initView() {
        mHeader = view.findViewById(R.id.header);

        mNotLogLayout = (LinearLayout) view.findViewById(R.id.fm_person_notIn);
        mLogeedLayout = (RelativeLayout) view.findViewById(R.id.fm_person_logged);

        mViewPager = (ViewPager) view.findViewById(R.id.fm_person_viewPager);
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.fm_person_tabStrip);
        mAdapter = new TabPagerAdapter(getChildFragmentManager(),mFragments,mTitle);
        mViewPager.setAdapter(mAdapter);
        // Setting the limit to the page count keeps every child fragment alive, whichever tab is
        // current.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.myGreen));

        mUserImg = (ImageView) view.findViewById(R.id.fm_person_userImg);
        mUserName = (TextView) view.findViewById(R.id.fm_person_userName);
        mAttentionNum = (TextView) view.findViewById(R.id.fm_person_attentionNum);
        mFansNum = (TextView) view.findViewById(R.id.fm_person_fansNum);
        mIntroduction = (TextView) view.findViewById(R.id.fm_person_introduction);
        mEditBtn = (Button) view.findViewById(R.id.fm_person_edit);

        //未登录
        view.findViewById(R.id.fm_person_openSm).setOnClickListener(this);
        //已登录
        view.findViewById(R.id.fm_person_open_Sm).setOnClickListener(this);
        view.findViewById(R.id.fm_person_logIn).setOnClickListener(this);//未登录
        view.findViewById(R.id.fm_person_sign).setOnClickListener(this);//未登录

        mUserImg.setOnClickListener(this);
        mAttentionNum.setOnClickListener(this);
        mFansNum.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new SimplePageChangeListener(){
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int currentItem = mViewPager.getCurrentItem();
                // Only acts while a drag is in progress; here position is the left-hand page of
                // the pair being shown.
                if(positionOffsetPixels > 0){
                    ScrollCallback scrollCallback ;
                    SparseArrayCompat<ScrollCallback> ref = mAdapter.getScrollCallbacks();
                    // Picks the page being moved toward. With current item 1, dragging toward 0
                    // gives position 0 < 1, so index 0 is used; dragging toward 2 gives position
                    // 1, so index 2 is used.
                    if(position < currentItem){
                        scrollCallback = ref.valueAt(position);
                    }else{
                        scrollCallback = ref.valueAt(position + 1);
                    }
                    float translationY =  mHeader.getTranslationY();
                    // Visible height of the header: its height plus its non-positive translation.
                    // A 600 px header translated by -200 gives 400, which the target list uses to
                    // line up with the header.
                    int host = (int)(mHeader.getHeight() + translationY);
                    scrollCallback.adjustScroll(host, mHeader.getHeight());
                }
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onPageSelected(int position) {
                SparseArrayCompat<ScrollCallback> ref = mAdapter.getScrollCallbacks();
                // Skips the adjustment until every page has a callback in the adapter, since
                // valueAt reads by index and relies on one entry per page in position order.
                if(ref != null && ref.size() == mFragments.size()){
                    ScrollCallback scrollCallback = ref.valueAt(position);
                    float translationY =  mHeader.getTranslationY();
                    int host = (int)(mHeader.getHeight() + translationY);
                    scrollCallback.adjustScroll(host, mHeader.getHeight());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setData() {
        if(BaseApp.state){//已登录的情况
            setUserInfo();
            getLimitHeight();
        }else{//未登录的情况
            mNotLogLayout.setVisibility(View.VISIBLE);
            mLogeedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the host activity to MainActivity, so this fragment only works inside that activity.
     * The callback's last argument is the page index of the list that scrolled.
     */
    private void setListener() {
        ((MainActivity) getActivity()).setScrollCallback(new ScrollCallback() {

            @Override
            public void adjustScroll(int scrollHeight, int headerHeight) {
            }

            @Override
            public void onListViewScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount,int i) {
                if(mViewPager.getCurrentItem() == i)//调整切换fragment时 头部视图不同高度的衔接
                    scrollHeader(getScrollY(listView));
            }
        });
    }

    /**
     * Work is posted to the header view so it runs after layout, when measured heights exist. It
     * records the header height and minimum translation, sizes the background image to
     * fm_person_header's height, and hands the header height to each child only when it is
     * non-zero.
     */
    final void getLimitHeight(){

        view.findViewById(R.id.fm_person_header).post(new Runnable() {
            @Override
            public void run() {
                int tabstripHeight = mTabStrip.getMeasuredHeight();
                int headerHeight = view.findViewById(R.id.fm_person_header).getMeasuredHeight();

                mHeaderHeight = view.findViewById(R.id.header).getMeasuredHeight();
                mMinHeaderTranslation = -mHeaderHeight + tabstripHeight;
                ImageView imgHeader = (ImageView)view.findViewById(R.id.fm_person_header_bg);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,headerHeight);
                imgHeader.setLayoutParams(layoutParams);

                if(mHeaderHeight != 0){
                    for(int i = 0;i<3;i++){
                        ((FirstInnerFragment2) mFragments.get(i)).setListHeaderHeight(mHeaderHeight);
                    }
                    ((TFriendsAndCompanyFragment) mFragments.get(3)).setListHeaderHeight(mHeaderHeight);
                }
            }
        });
    }

    /**
     * Sets the background image and fm_person_header to a fixed 204 dp, then sets fm_person_header
     * to wrap_content. The image keeps 204 dp until the next getLimitHeight resizes it.
     */
    final void setHeadBasicHeight(){
        ImageView imgHeader = (ImageView)view.findViewById(R.id.fm_person_header_bg);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(),204));
        imgHeader.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(),204));
        view.findViewById(R.id.fm_person_header).setLayoutParams(layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.fm_person_header).setLayoutParams(layoutParams2);
    }


    @Override
    public void onClick(View v) {
        // Both open-menu buttons, the logged-out one and the logged-in one, post the same OPEN_SM
        // string.
        Intent intent;
        switch (v.getId()){
            case R.id.fm_person_openSm://未登录
            case R.id.fm_person_open_Sm://已登录
                EventBus.getDefault().post(OPEN_SM);
                break;
            case R.id.fm_person_logIn:
                intent = new Intent(getActivity(), LogInActivity.class);
                startActivity(intent);
                break;
            case R.id.fm_person_sign:
                intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
                break;
            case R.id.fm_person_userImg:
                intent = new Intent(getActivity(), UserHeadImageActivity.class);
                // Passes the full-size image URL from the cached user info to the viewer, then
                // plays the custom open and close animations.
                intent.putExtra("userHeadImageUrl",mUserInfo.getData().getRawImg());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_open,R.anim.activity_close);
                break;
            case R.id.fm_person_attentionNum:
                if(mUserInfo != null){
                    intent = new Intent(getActivity(), MyAttentionActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fm_person_fansNum:
                if(mUserInfo != null){
                    intent = new Intent(getActivity(), MyFansActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fm_person_edit:
                intent = new Intent(getActivity(), SignNextActivity.class);
                // Opens the sign-up follow-up screen in edit-profile mode, with the current name
                // and avatar taken from the global user info.
                intent.putExtra("openType",4);//编辑资料
                intent.putExtra("userName",BaseApp.mUserInfo.getData().getName());
                intent.putExtra("userLogo",BaseApp.mUserInfo.getData().getUsercover());
                startActivity(intent);
                break;
        }
    }

    /**
     * Dispatch on plain string actions; "refresh" and "refreshUserInfo" run the same reload, and
     * unknown strings are ignored.
     */
    @Override
    public void onEvent(String action){
        switch (action){
            case "refreshUserInfo":
                refresh();
                break;
            case "refreshFansNum"://更新粉丝人数
                refreshFansNum();
                break;
            case "personalTab":
                if(BaseApp.state){
                    // After a 500 ms delay, resets the header to its base size if a refresh
                    // happened while the page was hidden. It then re-measures so the children get
                    // the current header height.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mSetHeadFlag){
                                setHeadBasicHeight();
                                mSetHeadFlag = false;
                            }
                            getLimitHeight();
                        }
                    },500);
                }
                break;
            case "refreshAttentionNum":
                // Reads the follow count from the global user info, not from mUserInfo, so the
                // global copy must already be updated.
                mAttentionNum.setText("关注(" + BaseApp.mUserInfo.getData().getFollowQty() + ")");
                break;
            case "refresh":
                refresh();
            default:
                break;
        }
    }

    /**
     * Fetches user info again. When status is 1, the response replaces both the global and the
     * local copy, is saved locally, and only the fans label is redrawn. Parse errors are printed
     * and dropped, and request failures do nothing.
     */
    private void refreshFansNum() {//重新请求接口，粉丝数变化
        if(BaseApp.state){
            httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.GET_USER_INFO, new RequestCallBack() {

                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    String result = responseInfo.result.toString();

                    try{
                        UserInfo userInfo = JSONObject.parseObject(result, UserInfo.class);
                        if(userInfo.getStatus() == 1){
                            BaseApp.mUserInfo = userInfo;
                            mUserInfo = userInfo;
                            //保存用户信息到本地
                            UserInfoStore.saveUserInfo(getActivity(),BaseApp.mUserInfo);
                            //刷新粉丝数
                            mFansNum.setText("粉丝(" + mUserInfo.getData().getFans_num() + ")");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    /**
     * The null check covers events that arrive before onCreateView has found the two layouts. The
     * view swap follows the current login state in BaseApp.state.
     */
    private void refresh() {
        if(mNotLogLayout != null && mLogeedLayout != null){
            if(BaseApp.state){
                mNotLogLayout.setVisibility(View.GONE);
                mLogeedLayout.setVisibility(View.VISIBLE);
                setUserInfo();
                // Re-measures 500 ms later so the limits reflect the header after the new user
                // info is shown.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLimitHeight();
                    }
                },500);

            }else{
                mNotLogLayout.setVisibility(View.VISIBLE);
                mLogeedLayout.setVisibility(View.GONE);
            }
            // When hidden, sets the flag so the next "personalTab" event resets the header size
            // before measuring again.
            if(!mIfVisible){
                mSetHeadFlag = true;
            }
        }
    }

    /**
     * Resets the header height first, then fills the header from BaseApp.mUserInfo, which must be
     * non-null here. An empty introduction shows a placeholder string; otherwise it is rendered as
     * HTML.
     */
    private void setUserInfo() {
        setHeadBasicHeight();
        mUserInfo = BaseApp.mUserInfo;
        ImageLoader.getInstance().displayImage(mUserInfo.getData().getUsercover(),mUserImg,BaseApp.mUserHeadOptions);
        mUserName.setText(mUserInfo.getData().getName());
        mAttentionNum.setText("关注("+mUserInfo.getData().getFollowQty()+")");
        mFansNum.setText("粉丝("+mUserInfo.getData().getFans_num()+")");
        if(TextUtils.isEmpty(mUserInfo.getData().getIntroduction())){
            mIntroduction.setText(R.string.introduction_nothing);
        }else{
            mIntroduction.setText(Html.fromHtml(mUserInfo.getData().getIntroduction()));
        }
    }

    /**
     * Tracks visibility so refresh can tell whether the header reset has to wait until the tab is
     * shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIfVisible = isVisibleToUser;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void scrollHeader(int scrollY){
        float translation = Math.max(-scrollY,mMinHeaderTranslation);
        mHeader.setTranslationY(translation);
    }


    /**
     * Estimates scroll distance on the assumption that every row is as tall as the first visible
     * child. An empty list returns 0. Once the first visible position is 1 or more, the header
     * height is added for the header row. For example, at position 3 with top -20, a row height of
     * 200 and a header of 600, the result is 20 + 600 + 600 = 1220.
     */
    final int getScrollY(AbsListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }
}
