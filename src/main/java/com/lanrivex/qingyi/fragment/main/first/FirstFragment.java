/*
 * Builds the home page's four-tab pager: initData creates the child fragments and their titles,
 * and initView wires a ViewPager and a tab strip to them. Every page change is mirrored onto the
 * EventBus as "pagerLeft" for the first page or "pagerOther" for any other. An incoming "firstTab"
 * event re-posts the message for the current page. The adapter, tab strip and gap view are set up
 * in a runnable posted to the pager, so they appear after the view has been attached.
 */
package com.lanrivex.qingyi.fragment.main.first;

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
import com.lanrivex.qingyi.fragment.first.FirstCommonFragment;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FirstFragment extends BaseMainFragment {
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mIndicator;
	/** 主页分页fragment */
	private List<Fragment> mFragments;
	private List<String> mTitle;
	public static final String HEAD_IMAGE_LOADED = "headImageHasLoad";
	public static final String GOTO_FIRST_ITEM = "gotoFirstItem";
	/** 帖子的type */
	private static int[] type = {1, 2, 3};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_first_page, container, false);
		initData();
		initView(view);
		return view;
	}

	// 初始化数据
	private void initData() {
		mFragments = new ArrayList<>();
		// The loop builds four pages in the order type 1, type 2, FirstQaFragment, type 3, because
		// the Q&A page is inserted right after index 1. That order matches the four titles added
		// below.
		for (int i = 0; i < 3; i++) {
			mFragments.add(FirstCommonFragment.getInstances(type[i]));
			if (1 == i) {
				mFragments.add(new FirstQaFragment());
			}
		}
		// Titles are paired with fragments by index in the adapter, so their count and order must
		// stay in step with mFragments.
		mTitle = new ArrayList<>();
		mTitle.add(BaseApp.mContext.getString(R.string.title_all));
		mTitle.add(BaseApp.mContext.getString(R.string.title_travels));
		mTitle.add(BaseApp.mContext.getString(R.string.title_question));
		mTitle.add(BaseApp.mContext.getString(R.string.title_strategy));
	}

	// 初始化布局
	public void initView(final View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.firstPage_viewPager);
		initHead(view);
		mViewPager.addOnPageChangeListener(new ViewPageChangeAdapter() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					EventBus.getDefault().post("pagerLeft");
				} else {
					EventBus.getDefault().post("pagerOther");
				}
			}
		});
		// Posted once at setup because onPageSelected is not called for the initial page 0.
		EventBus.getDefault().post("pagerLeft");
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), mFragments, mTitle);
				// With the limit set to the page count, every page stays alive when the user
				// swipes away from it.
				mViewPager.setOffscreenPageLimit(mFragments.size());
				mViewPager.setAdapter(adapter);
				mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.firstPage_tab);
				mIndicator.setViewPager(mViewPager);
				mIndicator.setIndicatorColor(BaseApp.mContext.getResources().getColor(R.color.myGreen));
				view.findViewById(R.id.firstPage_gap).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onEventMainThread(String message) {
		super.onEventMainThread(message);
		// Exceptions from any branch are caught and printed, so they never leave the event
		// handler.
		try {
			switch (message) {
				case GOTO_FIRST_ITEM:
					mViewPager.setCurrentItem(0);
					break;
				case "firstTab":
					// The pager is null until onCreateView has run, so an early event is ignored.
					if (null != mViewPager) {
						if (mViewPager.getCurrentItem() == 0) {
							EventBus.getDefault().post("pagerLeft");
						} else {
							EventBus.getDefault().post("pagerOther");
						}
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
