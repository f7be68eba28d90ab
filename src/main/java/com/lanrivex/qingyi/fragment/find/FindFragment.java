/*
 * Runs a four-page ViewPager of child fragments under a custom action bar that shows the user's
 * avatar, fan count and message count, plus search, message and action buttons. onCreateView fills
 * the fragment and title lists first, then builds the views, then installs the toolbar, because
 * setActionBar needs the mAbLayout that initView creates. The pager adapter is bound later, in a
 * posted Runnable. Page changes and EventBus string events tell other components which page is
 * showing ("pagerLeft" for page 0, "pagerOther" otherwise) and redraw the header from static state
 * in BaseApp and MainActivity.
 */
package com.lanrivex.qingyi.fragment.find;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.a.f;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.message.MessageActivity;
import com.lanrivex.qingyi.activity.search.SearchActivity;
import com.lanrivex.qingyi.c.e;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.fragment.find.question.QaSquareCommonFragment;
import com.lanrivex.qingyi.fragment.find.question.QaSquareFragment;
import com.lanrivex.qingyi.fragment.first.FirstFragment;
import com.lanrivex.qingyi.utils.c.h;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Posted on EventBus when the header root view is clicked twice within 500 ms.
     */
    public static final String GO_TO_TOP="gotoTop";
    /**
     * Static request flag, so it can be set before this fragment exists. The posted pager setup
     * reads it once and clears it, and so does the "openQaSquare" event.
     */
    public static boolean openQaSquare = false;
    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitle;
    /**
     * Must match the index of QaSquareFragment in initData: it is the fourth add, so index 3.
     */
    public static final int QA_POSITION = 3;
    private View mAbLayout;
    private CircleImageView mAbLogo;
    private TextView mAbFansNum;
    private TextView mMsgNumTv ;
    /**
     * Time in milliseconds of the previous header click. 0 means no first click is pending.
     */
    private long mTabLastClickTime = 0 ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_find,container,false);
        // initData must run before initView, because the Runnable that initView posts builds the
        // adapter from mFragments and mTitle.
        initData();
        initView(inflate);
        setActionBar(inflate);
        return inflate;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getChildFragmentManager().e();
    }

    /**
     * The order of the adds fixes the page indices, and titles pair with fragments index by index,
     * so both lists must change together.
     */
    private void initData(){
        mFragments.add(new FindFeedsFragment());
        mFragments.add(new FindAroundFragment());
        mFragments.add(new FindFriendFragment());
        mFragments.add(new QaSquareFragment());

        mTitle = new ArrayList<>();
        mTitle.add("推荐热点");
        mTitle.add("驿友精选");
        mTitle.add("发现好友");
        mTitle.add("问答广场");
    }
    public void initView(final View mParent){
        mViewPager = (ViewPager) mParent.findViewById(R.id.fm_find_viewPager);

        //创建自定义View
        mAbLayout = LayoutInflater.from(getActivity()).inflate(R.layout.main_actionbar_layout,null);
        mAbLogo = (CircleImageView) mAbLayout.findViewById(R.id.main_ab_userLogo);
        mAbFansNum = (TextView) mAbLayout.findViewById(R.id.main_ab_fans_num);
        mMsgNumTv = (TextView) mAbLayout.findViewById(R.id.main_ab_msg_num);

        //添加监听器
        mAbLayout.findViewById(R.id.main_ab_search_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_msg_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_action_layout).setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_rootView).setOnClickListener(this);
        // The avatar is set only when logged in with user info present. A cached
        // MainActivity.headImage is preferred; otherwise the image is loaded from its URL and a
        // fetch is started, whose "headImageHasLoad" event later swaps in the bitmap.
        if(BaseApp.status && BaseApp.mUserInfo != null){
            if(MainActivity.headImage != null)
                mAbLogo.setImageBitmap(MainActivity.headImage);
            else{
                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo, BaseApp.mUserHeadOptions);
                //头像尚未加载时进行获取
                MainActivity.getUserImage();
            }
        }

        mViewPager.addOnPageChangeListener(new e(){
            @Override
            public void onPageSelected(int position) {
                // Page 0 posts "pagerLeft" and every other page posts "pagerOther", so subscribers
                // can tell whether the leftmost page is showing.
                if(position == 0)
                    EventBus.getDefault().post("pagerLeft");
                else
                    EventBus.getDefault().post("pagerOther");

                // Selecting the Q&A page marks it as opened and posts "firstLoad" on every
                // selection.
                if(position == FindFragment.QA_POSITION){
                    //标记打开的问答广场.
                    QaSquareCommonFragment.OPENED_THIS_PAGE = true;
                    EventBus.getDefault().post("firstLoad");
                }
            }
        });
        // The fan badge is shown only when there is a nonzero count; otherwise it keeps its layout
        // visibility.
        setFansNum();
        //设置粉丝消息数量
        FirstFragment.setMsgNum(mMsgNumTv);

        // Adapter and tab setup is deferred to a later turn of the main thread's message queue
        // instead of running inside onCreateView.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                f adapter = new f(getChildFragmentManager(), mFragments, mTitle);
                //将fragment全部缓存起来
                mViewPager.setOffscreenPageLimit(mFragments.size());
                mViewPager.setAdapter(adapter);

                //创建PagerSlidingTab
                PagerSlidingTabStrip mPagerSlidingTabStrip = (PagerSlidingTabStrip) mParent.findViewById(R.id.fm_find_tab);
                mPagerSlidingTabStrip.setViewPager(mViewPager);
                mPagerSlidingTabStrip.setIndicatorColor(BaseApp.mContext.getResources().getColor(R.color.myGreen));
                mParent.findViewById(R.id.fm_find_gap).setVisibility(View.VISIBLE);

                // A pending request jumps straight to page 3 without animation and is cleared so
                // it fires only once. Otherwise "pagerLeft" announces the default first page.
                if(openQaSquare){
                    //打开问答广场
                    mViewPager.setCurrentItem(QA_POSITION,false);
                    openQaSquare = false;
                    EventBus.getDefault().post("pagerOther");
                }else{
                    EventBus.getDefault().post("pagerLeft");
                }
            }
        });
    }
    /**
     * Puts the fragment's own toolbar in place as the activity's support action bar and replaces
     * its title area with mAbLayout.
     */
    private void setActionBar(View mParent){
        //修改ToolBar为自定义
        Toolbar mToolbar = (Toolbar) mParent.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbLayout);
        }

    }
    ///////////////////////////EventBus////////////////////////////////
    @Override
    public void onEventMainThread(String event){
        // Exceptions from any branch are printed and swallowed, so a failing event does not reach
        // the EventBus poster.
        try {
            switch (event) {
                case "refresh":
                    refresh();
                    break;
                case "refreshUserInfo":
                    refresh();
                    break;
                case "webRecover":
                    //从网络环境中恢复
                    refresh();
                    break;
                case "clearFansNum":
                    //清除粉丝数量
                    mAbFansNum.setVisibility(View.GONE);
                    break;
                case "headImageHasLoad":
                    mAbLogo.setImageBitmap(MainActivity.headImage);
                    break;
                // Both cases fall through to the same badge refresh.
                case "readMessage": //更新了信息数量
                case "noMessage":   //已经读完所有信息
                    FirstFragment.setMsgNum(mMsgNumTv);
                    break;
                // New messages may also change the fan count, so both badges are redrawn.
                case "haveMessage": //有未读的信息
                    setFansNum();
                    FirstFragment.setMsgNum(mMsgNumTv);
                    break;
                case "openQaSquare":
                    //打开问答广场
                    mViewPager.setCurrentItem(QA_POSITION,false);
                    openQaSquare = false;
                    break;
                // Re-announces the current page so subscribers can resync. It does nothing before
                // the pager view exists.
                case "findTab" :{
                    if(mViewPager != null){
                        if(mViewPager.getCurrentItem() == 0){
                            EventBus.getDefault().post("pagerLeft");
                        }else{
                            EventBus.getDefault().post("pagerOther");
                        }

                    }
                    break ;
                }
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //////////////////////////自定义函数///////////////////////////////
    private void setFansNum(){
        // Counts up to 100 are shown as digits and anything above as "...": 100 shows "100", 101
        // shows "...". A zero count or missing socket data leaves the badge as it was.
        if(BaseApp.mSocketMsg != null && BaseApp.mSocketMsg.getFans_num() != 0){
            mAbFansNum.setVisibility(View.VISIBLE);

            if(BaseApp.mSocketMsg.getFans_num() > 100){
                mAbFansNum.setText("...");
            }else{
                mAbFansNum.setText((BaseApp.mSocketMsg.getFans_num()) + "");
            }
        }
    }
    /**
     * Shared by "refresh", "refreshUserInfo" and "webRecover". When logged in it redraws the
     * avatar the same way initView does. When logged out it resets the avatar to the default and
     * hides both badges.
     */
    private void refresh(){
        if(BaseApp.status){
            if(MainActivity.headImage != null)
                mAbLogo.setImageBitmap(MainActivity.headImage);
            else {
                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo, BaseApp.mUserHeadOptions);
                //头像尚未加载时进行获取
                MainActivity.getUserImage();
            }
        }else{
            mAbLogo.setImageResource(R.mipmap.default_leftbar_188);
            mAbFansNum.setVisibility(View.GONE);
            mMsgNumTv.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_ab_search_layout:{
                Intent intentSearch = new Intent(getActivity(),SearchActivity.class);
                startActivity(intentSearch);
                break;
            }
            case R.id.main_ab_msg_layout:{
                // Opening messages and the action menu both need a login; without one, the
                // activity is passed to h.a().a instead.
                if(BaseApp.status){
                    Intent intentMsg = new Intent(getActivity(),MessageActivity.class);
                    startActivity(intentMsg);
                }else{
                    h.a().a(getActivity());
                }
                break;
            }
            case R.id.main_ab_action_layout:{
                if(BaseApp.status){
                    FirstFragment.showActionMenu(v, getActivity());
                }else{
                    h.a().a(getActivity());
                }
                break;
            }
            case R.id.main_ab_rootView:{
                //双击标题栏回到顶部
                if(System.currentTimeMillis() - mTabLastClickTime < 500){
                    mTabLastClickTime = 0 ;
                    EventBus.getDefault().post(GO_TO_TOP);
                }else{
                    mTabLastClickTime = System.currentTimeMillis();
                }
                break;
            }
        }
    }
}
