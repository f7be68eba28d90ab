/*
 * Hosts the discovery screen as three child pages in a ViewPager with a tab strip. When the page
 * changes, when the adapter is first installed, and when a "findTab" event arrives, it posts
 * "pagerLeft" on the default EventBus if page 0 is current and "pagerOther" otherwise. Selecting
 * the page at QA_POSITION also sets QaSquareCommonFragment.OPENED_THIS_PAGE and posts "firstLoad",
 * which that fragment uses to start its deferred load. The static openQaSquare flag asks for the
 * Q&A page before the pager is built.
 */
package com.lanrivex.qingyi.fragment.main.find;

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
import com.lanrivex.qingyi.fragment.main.find.question.QaSquareCommonFragment;
import com.lanrivex.qingyi.fragment.find.question.QaSquareFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseMainFragment {
    //打开时跳到问答广场
    public static boolean openQaSquare = false;
    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitle;
    /**
     * Index of QaSquareFragment in mFragments, where initData adds it third; reordering the pages
     * there means changing this value too.
     */
    public static final int QA_POSITION = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces the child fragment transactions queued so far to run now instead of on a later
        // main-thread pass.
        getChildFragmentManager().executePendingTransactions();
    }

    private void initData() {
        // Cleared first because onCreateView can run again on the same instance, and without this
        // the list would grow to six pages.
        mFragments.clear();
        mFragments.add(new FindFeedsFragment());
        mFragments.add(new FindAroundFragment());
        mFragments.add(new QaSquareFragment());

        mTitle = new ArrayList<>();
        mTitle.add("推荐热点");
        mTitle.add("驿友精选");
        mTitle.add("问答广场");
    }

    public void initView(final View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.fm_find_viewPager);
        initHead(view);
        mViewPager.addOnPageChangeListener(new ViewPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is the only "left" page, so listeners get exactly one of the two strings
                // on every selection.
                if (position == 0) {
                    //先调用 左右滑适配
                    EventBus.getDefault().post("pagerLeft");
                } else {
                    EventBus.getDefault().post("pagerOther");
                }
                // The flag must be set before "firstLoad" is posted, because in wait mode
                // QaSquareCommonFragment only starts loading when it sees the flag set.
                if (position == QA_POSITION) {
                    QaSquareCommonFragment.OPENED_THIS_PAGE = true;
                    EventBus.getDefault().post("firstLoad");
                }
            }
        });
        // Adapter setup is deferred to a message posted on the pager, so it runs after
        // onCreateView has returned.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), mFragments, mTitle);
                // A limit equal to the page count, 3, keeps every page alive once created, so
                // switching tabs does not rebuild them.
                mViewPager.setOffscreenPageLimit(mFragments.size());
                mViewPager.setAdapter(adapter);
                PagerSlidingTabStrip mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.fm_find_tab);
                mPagerSlidingTabStrip.setViewPager(mViewPager);
                mPagerSlidingTabStrip.setIndicatorColor(BaseApp.mContext.getResources().getColor(R.color.myGreen));
                view.findViewById(R.id.fm_find_gap).setVisibility(View.VISIBLE);
                // Consumes the one-shot request by jumping to the Q&A page without animation,
                // clearing the flag, and announcing a page other than the first.
                if (openQaSquare) {
                    mViewPager.setCurrentItem(QA_POSITION, false);
                    openQaSquare = false;
                    EventBus.getDefault().post("pagerOther");

                } else {
                    EventBus.getDefault().post("pagerLeft");
                }
            }
        });
    }

    @Override
    public void onEventMainThread(String s) {
        super.onEventMainThread(s);
        try {
            switch (s) {
                case "openQaSquare":
                    // Switches pages at once and clears the static flag, so the deferred adapter
                    // setup does not jump a second time.
                    mViewPager.setCurrentItem(QA_POSITION, false);
                    openQaSquare = false;
                    break;
                case "findTab":
                    //先调用 左右滑适配
                    if (mViewPager != null) {
                        // Repeats the same left-or-other announcement as the page listener, based
                        // on whichever page is current.
                        if (mViewPager.getCurrentItem() == 0) {
                            EventBus.getDefault().post("pagerLeft");
                        } else {
                            EventBus.getDefault().post("pagerOther");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
