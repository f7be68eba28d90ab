/*
 * Builds the home screen as a tabbed pager of four child pages, with a custom action-bar view
 * holding the user avatar, a search button, a write button and a fan-count badge. onCreateView
 * fills the page and title lists first, then builds the pager and the action-bar view, and last
 * installs that view as the toolbar's custom view, so the three calls must keep that order. Page
 * changes and EventBus string events keep the avatar, the badge and other listeners in step with
 * the login state in BaseApp and the shared bitmap in MainActivity.
 */
package com.lanrivex.qingyi.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.MainActivity;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.FragmentTabsAdapter;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.mainPage.ChooseEditTypeActivity;
import com.lanrivex.qingyi.activity.mainPage.SearchActivity;
import com.lanrivex.qingyi.listener.SimplePageChangeListener;
import com.lanrivex.qingyi.utils.PagerSlidingTabStrip;
import com.lanrivex.qingyi.utils.LoginChecker;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FirstFragment extends BaseFragment implements View.OnClickListener{
    private List<Fragment> mFragments;
    private List<String> mTitle;
    /**
     * Type values handed to the three FirstInnerFragment pages, in order; initData reads indices 0
     * to 2, so the array needs at least three entries.
     */
    private static int[] type = {0,2,3};
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;

    private Toolbar mToolbar;
    private View mAbLayout;
    private CircleImageView mAbLogo;
    private ImageView mAbSearch,mAbWrite;
    private TextView mAbFansNum;

    /**
     * Time of the last tap on the action-bar root; 0 means no tap is waiting for a second one.
     */
    private long mTabLastClickTime = 0;

    /**
     * Event string that makes the logo show MainActivity.avatarBitmap; because it is a constant it
     * can also serve as a switch label in onEventMainThread.
     */
    public static final String HEAD_IMANG_LOADED = "headImageHasLoad";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_page,container,false);
        initData();
        initView(view);
        setActionBar(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getChildFragmentManager().e();
    }

    /**
     * The page list comes out as [type 0, company, type 2, type 3], because the company page is
     * inserted right after the first loop pass; this order must match the four titles added below.
     */
    private void initData() {
        mFragments = new ArrayList<>();
        for(int i = 0;i<3;i++){
            FirstInnerFragment fragment = new FirstInnerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type",type[i]);
            bundle.putString("fafm_open_type","first_fm");
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            if(i==0){
                mFragments.add(new FirstCompanyFragment());
            }
        }

        mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.title_all));
        mTitle.add(getString(R.string.title_company));
        mTitle.add(getString(R.string.title_travels));
        mTitle.add(getString(R.string.title_strategy));
    }

    public void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.firstPage_viewPager);

        FragmentTabsAdapter fragmentTabsAdapter =
                new FragmentTabsAdapter(getChildFragmentManager(), mFragments,mTitle);
        // With the limit equal to the page count (4), every page stays alive off screen, so
        // switching tabs does not rebuild a page.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(fragmentTabsAdapter);

        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.firstPage_tab);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.myGreen));

        // Inflated with no parent; setActionBar attaches it later through setCustomView.
        mAbLayout = LayoutInflater.from(getActivity()).inflate(R.layout.main_actionbar_layout, null);
        mAbLogo = (CircleImageView) mAbLayout.findViewById(R.id.main_ab_userLogo);
        mAbSearch = (ImageView) mAbLayout.findViewById(R.id.main_ab_search);
        mAbWrite = (ImageView) mAbLayout.findViewById(R.id.main_ab_write);
        mAbFansNum = (TextView) mAbLayout.findViewById(R.id.main_ab_fans_num);

        mAbSearch.setOnClickListener(this);
        mAbWrite.setOnClickListener(this);
        mAbLayout.findViewById(R.id.main_ab_rootView).setOnClickListener(this);

        // When logged in, a cached avatar bitmap is used if present; otherwise the image is loaded
        // from its URL and MainActivity.loadUserAvatar is called. refresh repeats this same logic.
        if(BaseApp.state&&BaseApp.mUserInfo!=null){
            if(MainActivity.avatarBitmap!=null){
                mAbLogo.setImageBitmap(MainActivity.avatarBitmap);
            }else{
                ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo, BaseApp.mUserHeadOptions);
                MainActivity.loadUserAvatar();
            }
        }

        // Tells other listeners whether the first page (position 0) or any other page is now
        // showing.
        mViewPager.addOnPageChangeListener(new SimplePageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    EventBus.getDefault().post("firstPage");
                }else{
                    EventBus.getDefault().post("otherPage");
                }
            }
        });

        setFansNum();
    }

    /**
     * Needs initView to have run first, because it installs mAbLayout as the custom view.
     */
    private void setActionBar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = (((AppCompatActivity)getActivity()).getSupportActionBar());
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAbLayout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_ab_rootView:
                // a second tap within 500 ms scrolls the list back to the top
                if((System.currentTimeMillis()-mTabLastClickTime)<500){
                    // Resetting to 0 stops a third quick tap from counting as a second double tap.
                    // Example: taps at t=1000 and t=1300 differ by 300 ms, so gotoTop is posted; a
                    // tap at t=1600 then only stores 1600.
                    mTabLastClickTime = 0;
                    EventBus.getDefault().post("gotoTop");
                }else{
                    mTabLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.main_ab_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.main_ab_write:
                // Writing requires a login; when BaseApp.state is false, the login prompt is shown
                // instead.
                if(BaseApp.state){
                    startActivity(new Intent(getActivity(), ChooseEditTypeActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_open,R.anim.activity_close);
                }else
                    LoginChecker.getInstance().showLogin(getActivity());
                break;
        }
    }

    /**
     * Handles string events on the main thread. "refresh", "refreshUserInfo" and "webRecover" all
     * rerun refresh; "clearFansNum" hides the badge.
     */
    @Override
    public void onEventMainThread(String event) {
        switch (event){
            case "haveMessage":
                setFansNum();
                break;
            case "refresh":
                refresh();
                break;
            case "refreshUserInfo":
                refresh();
                break;
            case "webRecover":
                refresh();
                break;
            case "clearFansNum":
                mAbFansNum.setVisibility(View.GONE);
                break;
            case HEAD_IMANG_LOADED:
                mAbLogo.setImageBitmap(MainActivity.avatarBitmap);
                break;
            // Posts the current page's identity again, the same way the page-change listener does.
            case "firstTab":
                if(mViewPager.getCurrentItem() == 0){
                    EventBus.getDefault().post("firstPage");
                }else{
                    EventBus.getDefault().post("otherPage");
                }
                break;
        }
    }

    /**
     * The badge is shown only for a non-null message with a nonzero count. For example, 5 shows
     * "5", 100 shows "100" and 101 shows "...". A zero or null count leaves the visibility as it
     * already was.
     */
    private void setFansNum() {
        if (BaseApp.mSocketMsg != null && BaseApp.mSocketMsg.getFans_num() != 0) {
            mAbFansNum.setVisibility(View.VISIBLE);
            if(BaseApp.mSocketMsg.getFans_num()>100){
                mAbFansNum.setText("...");
                return;
            }
            mAbFansNum.setText(BaseApp.mSocketMsg.getFans_num()+"");
        }
    }

    /**
     * When logged in, reloads the avatar and refreshes LoginChecker. When logged out, it restores
     * the default logo and hides the fan badge.
     */
    private void refresh() {
        if(BaseApp.state){
            if(BaseApp.mUserInfo!=null){
                if(MainActivity.avatarBitmap!=null){
                    mAbLogo.setImageBitmap(MainActivity.avatarBitmap);
                }else{
                    ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo, BaseApp.mUserHeadOptions);
                    MainActivity.loadUserAvatar();
                }
            }

            LoginChecker.getInstance().refresh();
        }else{
            mAbLogo.setImageResource(R.mipmap.default_leftbar_188);
            mAbFansNum.setVisibility(View.GONE);
        }
    }
}
