/*
 * Hosts two QaSquareCommonFragment pages in a ViewPager with a tab strip, with the waiting tab at
 * index 0 and the sift tab at index 1. The pages are built only once, the first time this fragment
 * both has its view and is visible, which either setUserVisibleHint or onViewCreated can trigger.
 * The static openLeftOrRight string picks the starting page and is cleared once used, and later
 * FOR_SIFT or FOR_WAIT events switch pages.
 */
package com.lanrivex.qingyi.fragment.find.question;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.FragmentListPagerAdapter;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.fragment.main.find.question.QaSquareCommonFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题广场页面.
 */
public class QaSquareFragment extends BaseFragment {

    //外部标识传参
    public static final String OPEN_QA_SQUARE = "openQaSquare";
    //打开时要切换到的页面
    public static String openLeftOrRight = "";

    private View mRootView;

    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitle = new ArrayList<>();

    private boolean mIfVisible = false;

    /**
     * Keeps init from adding the two pages a second time when both the hint and onViewCreated call
     * it.
     */
    private boolean mHaveInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_question_square, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.mIfVisible = isVisibleToUser;

        // The hint may arrive before onCreateView; in that case onViewCreated calls init itself.
        if (mRootView != null) {
            init();
        }
    }

    private void init() {

        if (mIfVisible && !mHaveInit) {
            mHaveInit = true;

            initData();
            setView();
        }
    }

    private void initData() {
        // The add order sets the page indices used below, waiting at 0 and sift at 1, and the
        // titles are added in the same order.
        mFragments.add(QaSquareCommonFragment.getInstances(QaSquareCommonFragment.FOR_WAIT));
        mFragments.add(QaSquareCommonFragment.getInstances(QaSquareCommonFragment.FOR_SIFT));
        mTitle.add(BaseApp.mContext.getString(R.string.wait_question));
        mTitle.add(BaseApp.mContext.getString(R.string.sift_question));
    }

    private void setView() {

        mRootView.findViewById(R.id.fm_find_question_gap).setVisibility(View.VISIBLE);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.fm_find_question_viewPager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentListPagerAdapter ad = new FragmentListPagerAdapter(getChildFragmentManager(), mFragments, mTitle);
        //预加载全部页面
        mViewPager.setOffscreenPageLimit(mFragments.size());
        // With the offscreen limit equal to the page count, both pages stay alive and keep their
        // lists and scroll positions when switching.
        mViewPager.setAdapter(ad);

        PagerSlidingTabStrip mPagerTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.fm_find_question_tab);
        mPagerTabs.setViewPager(mViewPager);
        mPagerTabs.setIndicatorColor(BaseApp.mContext.getResources().getColor(R.color.transparent));

        // Any value other than the two tab ids leaves the pager on its default page, index 0.
        if (TextUtils.equals(openLeftOrRight, QaSquareCommonFragment.FOR_SIFT))
            mViewPager.setCurrentItem(1, false);
        else if (TextUtils.equals(openLeftOrRight, QaSquareCommonFragment.FOR_WAIT))
            mViewPager.setCurrentItem(0, false);

        // Cleared so a later creation does not reuse the same choice.
        openLeftOrRight = "";

    }

    /**
     * Switches tab on a FOR_SIFT or FOR_WAIT event and clears any pending openLeftOrRight.
     */
    @Override
    public void onEventMainThread(String msg) {

        try {
            switch (msg) {
                case QaSquareCommonFragment.FOR_SIFT:
                    mViewPager.setCurrentItem(1, false);
                    openLeftOrRight = "";
                    break;
                case QaSquareCommonFragment.FOR_WAIT:
                    mViewPager.setCurrentItem(0, false);
                    openLeftOrRight = "";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
