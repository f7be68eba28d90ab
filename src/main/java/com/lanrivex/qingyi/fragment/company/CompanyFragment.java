/*
 * Builds the company tab: a toolbar with a custom action bar (avatar, fan count, message count,
 * search, message and action buttons) over a ViewPager of three child fragments with a sliding tab
 * strip. onCreateView fills the fragment and title lists, wires the action bar views, installs the
 * action bar, then defers adapter setup with a post. Page changes and global events travel over
 * EventBus as plain strings. Login state, user info, socket counts and the cached head bitmap are
 * read from static fields on BaseApp and MainActivity.
 */
package com.lanrivex.qingyi.fragment.company;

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
import com.lanrivex.qingyi.fragment.first.FirstFragment;
import com.lanrivex.qingyi.utils.c.h;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CompanyFragment extends BaseFragment implements View.OnClickListener {
	private View mAbLayout;//布局
	private CircleImageView mAbLogo;//头像
	private TextView mAbFansNum, //新的粉丝数量
			mMsgNumTv;

	private ViewPager mViewPager;

	/**
	 * Parallel to mTitle: index i in both lists is the same tab, so they must be filled in the
	 * same order.
	 */
	private List<Fragment> mFragments = new ArrayList<>();
	private List<String> mTitle = new ArrayList<>();
	/**
	 * Time of the last title-bar tap that did not complete a double tap; 0 means no pending first
	 * tap.
	 */
	private long mTabLastClickTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_company, container, false);

		// initData must run before setView, whose adapter takes these lists, and initView before
		// setActionBar, which needs mAbLayout already inflated.
		initData();
		initView(view);
		setActionBar(view);
		setView(view);

		return view;
	}

	private void initData() {
		// The lists are fields, so clearing them keeps tabs from being duplicated when the view is
		// created again on the same fragment instance.
		mFragments.clear();
		mTitle.clear();
		mFragments.add(new CompanySquareFragment());
		mFragments.add(new NearByFragment());
		mFragments.add(new CompanyAttentionFragment());
		mTitle.add(BaseApp.mContext.getString(R.string.company_square));
		mTitle.add(BaseApp.mContext.getString(R.string.near_by_user));
		mTitle.add(BaseApp.mContext.getString(R.string.my_attention));
	}

	private void initView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.fm_company_viewPager);
		// Inflated with no parent because it is attached later as the action bar's custom view in
		// setActionBar.
		mAbLayout = LayoutInflater.from(getActivity()).inflate(R.layout.main_actionbar_layout, null);
		mAbLogo = (CircleImageView) mAbLayout.findViewById(R.id.main_ab_userLogo);
		mAbFansNum = (TextView) mAbLayout.findViewById(R.id.main_ab_fans_num);
		mMsgNumTv = (TextView) mAbLayout.findViewById(R.id.main_ab_msg_num);
		//搜索 + 消息 + 加号
		mAbLayout.findViewById(R.id.main_ab_search_layout).setOnClickListener(this);
		mAbLayout.findViewById(R.id.main_ab_msg_layout).setOnClickListener(this);
		mAbLayout.findViewById(R.id.main_ab_action_layout).setOnClickListener(this);
		//双击标题栏回到顶部
		mAbLayout.findViewById(R.id.main_ab_rootView).setOnClickListener(this);

		//头像
		if (BaseApp.status && BaseApp.mUserInfo != null) {
			// The cached bitmap is used when present; otherwise the image URL is shown now, and
			// the "headImageHasLoad" event later swaps in MainActivity.headImage.
			if (MainActivity.headImage != null) {
				mAbLogo.setImageBitmap(MainActivity.headImage);
			} else {
				ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo,
						BaseApp.mUserHeadOptions);
				MainActivity.getUserImage();
			}
		}

		mViewPager.addOnPageChangeListener(new e() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 (company square) posts "pagerLeft"; the other two tabs post
				// "pagerOther".
				if (position == 0) {
					EventBus.getDefault().post("pagerLeft");
				} else {
					EventBus.getDefault().post("pagerOther");
				}
			}
		});

		// Posted once at setup because onPageSelected is not called for the page shown first.
		EventBus.getDefault().post("pagerLeft");

		//粉丝数
		setFansNum();
		FirstFragment.setMsgNum(mMsgNumTv);
	}

	//粉丝数
	private void setFansNum() {
		// A zero count or missing socket message leaves the badge untouched; hiding it is done by
		// "clearFansNum" or by refresh when logged out.
		if (BaseApp.mSocketMsg != null && BaseApp.mSocketMsg.getFans_num() != 0) {
			mAbFansNum.setVisibility(View.VISIBLE);
			// Counts above 100 collapse to "...": 101 shows "...", 100 shows "100".
			if (BaseApp.mSocketMsg.getFans_num() > 100) {
				mAbFansNum.setText("...");
			} else {
				mAbFansNum.setText("" + BaseApp.mSocketMsg.getFans_num());
			}
		}
	}

	//上bar
	private void setActionBar(View view) {
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);    //默认的icon
			actionBar.setDisplayHomeAsUpEnabled(false);         //返回icon
			actionBar.setDisplayShowCustomEnabled(true);          //自定义
			actionBar.setCustomView(mAbLayout);     //自定义布局
		}
	}

	private void setView(final View view) {
		// Posting defers adapter and tab setup until after the view is attached, so the child
		// fragment manager and tab strip work on a live hierarchy.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				f pagerAdapter = new f(getChildFragmentManager(), mFragments, mTitle);
				// With three pages a limit of 3 keeps every page alive instead of recreating them
				// on swipe.
				mViewPager.setOffscreenPageLimit(mFragments.size());
				mViewPager.setAdapter(pagerAdapter);
				PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.fm_company_tab);
				tabs.setViewPager(mViewPager);
				tabs.setIndicatorColor(BaseApp.mContext.getResources().getColor(R.color.myGreen));
				view.findViewById(R.id.fm_company_gap).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_ab_rootView: {
				// A second tap within 500 ms counts as a double tap: taps at 1000 and 1300 ms give
				// 300 < 500, so "gotoTop" is posted. The first tap compares against 0, so it only
				// records its time.
				if (System.currentTimeMillis() - mTabLastClickTime < 500) {
					// Reset so a third quick tap starts a new pair instead of firing again.
					mTabLastClickTime = 0;
					//通知当前tab回到顶部
					EventBus.getDefault().post("gotoTop");
				} else {
					mTabLastClickTime = System.currentTimeMillis();
				}
				break;
			}
			case R.id.main_ab_action_layout: {
				// Both action and message buttons require login; when logged out they defer to
				// h.a().a instead.
				if (BaseApp.status) {
					FirstFragment.showActionMenu(v, getActivity());
				} else {
					h.a().a(getActivity());
				}
				break;
			}
			case R.id.main_ab_msg_layout: {
				//消息页面
				if (BaseApp.status) {
					Intent intent = new Intent(getActivity(), MessageActivity.class);
					startActivity(intent);
				} else {
					h.a().a(getActivity());
				}
				break;
			}
			case R.id.main_ab_search_layout: {
				//搜索页面
				Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
				startActivity(searchIntent);
				break;
			}
		}
	}

	@Override
	public void onEventMainThread(String event) {
		// Strings are mapped to codes first, then dispatched; an unknown string keeps -1 and
		// matches no case. A view still null because an event arrives before onCreateView throws a
		// NullPointerException that the catch below prints.
		try {
			int code = -1;

			switch (event) {
				case "refresh":
					code = 1;
					break;
				case "refreshUserInfo":
					code = 2;
					break;
				case "clearFansNum":
					code = 3;
					break;
				case "headImageHasLoad":
					code = 4;
					break;
				case "openCompanySquare":
					code = 5;
					break;
				case "companyTab":
					code = 6;
					break;
				case "noMessage":
					code = 7;
					break;
				case "haveMessage":
					// "haveMessage" refreshes both badges, while "noMessage" and "readMessage"
					// refresh only the message count.
					code = 0;
					break;
				case "readMessage":
					code = 8;
					break;
			}

			switch (code) {
				case 1://刷新
					refresh();
					break;
				case 2://刷新用户信息
					refresh();
					break;
				case 3: //清除粉丝数
					mAbFansNum.setVisibility(View.GONE);
					break;
				case 4://头像已加载
					mAbLogo.setImageBitmap(MainActivity.headImage);
					break;
				case 5://跳转到广场
					mViewPager.setCurrentItem(0, false);
					break;
				case 6://通知当前页的位置
					// Lets another component ask which page is showing; it receives the same
					// strings onPageSelected posts.
					if (mViewPager != null) {
						if (mViewPager.getCurrentItem() == 0) {
							EventBus.getDefault().post("pagerLeft");
						} else {
							EventBus.getDefault().post("pagerOther");
						}
					}
					break;
				case 0:
					setFansNum();
					FirstFragment.setMsgNum(mMsgNumTv);
					break;
				case 7:
					FirstFragment.setMsgNum(mMsgNumTv);
					break;
				case 8:
					FirstFragment.setMsgNum(mMsgNumTv);
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refresh() {
		//头像
		if (BaseApp.status) {
			if (MainActivity.headImage != null) {
				mAbLogo.setImageBitmap(MainActivity.headImage);
			} else {
				ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mAbLogo,
						BaseApp.mUserHeadOptions);
				MainActivity.getUserImage();
			}
		} else {
			//头像
			mAbLogo.setImageResource(R.mipmap.default_leftbar_188);
			// Logged out: fans badge is removed from layout, while the message badge is made
			// INVISIBLE, so it keeps its space.
			mAbFansNum.setVisibility(View.GONE);
			mMsgNumTv.setVisibility(View.INVISIBLE);
		}
	}
}
