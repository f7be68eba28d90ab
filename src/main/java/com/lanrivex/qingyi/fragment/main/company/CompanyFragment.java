/*
 * Hosts three child tabs in a ViewPager with a sliding tab strip. It tells the rest of the app
 * which tab is showing by posting "pagerLeft" for the first tab and "pagerOther" for any other, on
 * page changes and when asked with "companyTab". "openCompanySquare" jumps back to the first tab.
 */
package com.lanrivex.qingyi.fragment.main.company;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.FragmentListPagerAdapter;
import com.lanrivex.qingyi.listener.ViewPageChangeAdapter;
import com.lanrivex.qingyi.fragment.common.BaseMainFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CompanyFragment extends BaseMainFragment {

    /**
     * mFragments and mTitle are parallel lists: the title at index i labels the fragment at index
     * i.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitle = new ArrayList<>();
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_company, container, false);
        initData();
        initView(rootView);
        return rootView;
    }

    private void initData() {
        // onCreateView can run again on the same instance, so the lists are cleared first to avoid
        // duplicate tabs.
        mFragments.clear();
        mTitle.clear();
        mFragments.add(new CompanySquareFragment());
        mFragments.add(new FindFriendFragment());
        mFragments.add(new NearByUserFragment());
        mTitle.add(BaseApp.mContext.getString(R.string.company_square));
        mTitle.add(BaseApp.mContext.getString(R.string.find_friends));
        mTitle.add(BaseApp.mContext.getString(R.string.near_by_user));
    }

    private void initView(final View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.fm_company_viewPager);
        initHead(rootView);
        mViewPager.addOnPageChangeListener(new ViewPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0)
                    EventBus.getDefault().post("pagerLeft");
                else
                    EventBus.getDefault().post("pagerOther");
            }
        });
        // onPageSelected is not called for the starting page, so the first-tab event is posted
        // here directly.
        EventBus.getDefault().post("pagerLeft");
        // The adapter and tab strip are set up in a posted runnable, which runs after onCreateView
        // has returned the view.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), mFragments, mTitle);
                // A limit equal to the tab count keeps all three child fragments alive while
                // switching tabs.
                mViewPager.setOffscreenPageLimit(mFragments.size());
                mViewPager.setAdapter(adapter);
                PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.fm_company_tab);
                tabStrip.setViewPager(mViewPager);
                tabStrip.setIndicatorColor(BaseApp.mContext.getResources().getColor(R.color.myGreen));
                rootView.findViewById(R.id.fm_company_gap).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onEventMainThread(String event) {
        // The base class gets each event first; this class only adds handling for the two events
        // below.
        super.onEventMainThread(event);
        try {
            switch (event) {
                case "openCompanySquare":
                    // false switches tabs without the scroll animation.
                    mViewPager.setCurrentItem(0, false);
                    break;
                case "companyTab":
                    // The event can arrive before onCreateView has assigned the pager.
                    if (mViewPager == null) return;
                    if (mViewPager.getCurrentItem() == 0)
                        EventBus.getDefault().post("pagerLeft");
                    else
                        EventBus.getDefault().post("pagerOther");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
