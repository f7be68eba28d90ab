/*
 * Shows a feed list in a pull-to-refresh ListView, built lazily the first time the fragment is
 * both visible and has its view. On start it fills the list from two cached JSON pages, a feeds
 * page and a history page, then requests the feeds page; that response chains into a request for
 * the first history page, and scrolling to the bottom requests further history pages by offset.
 * mListData backs the adapter and is rebuilt from mFeedsTemp followed by mHistoryTemp, with the
 * flags mLoading, mNoMore, mFirstGet, mLastIsFeeds and mCompareOld ordering the requests. The
 * newest and oldest seen timestamps live in BaseApp.mStateSp and are sent with each feeds request.
 */
package com.lanrivex.qingyi.fragment.find;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.f.d;
import com.lanrivex.qingyi.bean.find.EditorHotData;
import com.lanrivex.qingyi.bean.find.FindFeedsTopicModel;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.quarantine.a.a_2;
import com.lanrivex.qingyi.utils.b.i;
import com.lanrivex.qingyi.utils.c.k;
import com.lanrivex.qingyi.utils.other.m;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class FindFeedsFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private View mRootView;
	private LayoutInflater mInflater;
	private ListView mListView;
	private d mAdapter;

	private View mLoadingLayout;
	private ImageView mLoadingImg;
	private TextView mLoadingTv;

	/**
	 * The inner list of mListData is passed to the adapter in setView and is afterwards only
	 * changed with clear and addAll.
	 */
	private EditorHotData mListData;
	/**
	 * mFeedsTemp holds the last feeds page and mHistoryTemp the last history page; when the list
	 * is rebuilt, feeds items come first.
	 */
	private EditorHotData mFeedsTemp;
	private EditorHotData mHistoryTemp;
	private TextView mRefreshTv;

	private View mFooterLayout;
	private TextView mFooterTv;
	private AnimationDrawable mLoadAnim;

	private PtrClassicFrameLayout mPtrLayout;
	private View mPtrContentLayout;
	private ImageView mPtrIv;
	private TextView mPtrTv;
	private AnimationDrawable mPtrAnim;

	/**
	 * Keys in BaseApp.mStateSp for the two seen-timestamp bounds.
	 */
	private final String SAVE_POST_FEEDS_LATEST_TIME = "postFeedsLatestTime";
	private final String SAVE_POST_FEEDS_EARLIEST_TIME = "postFeedsEarliestTime";

	private final int FEEDS_COUNT = 8;
	private String mSaveFeedsStr = "";
	private Animation mActionAniIn;
	private Animation mActionAniOut;

	/**
	 * Offset for the next history request: it starts at FEEDS_COUNT (8) and grows by mOnceNum (20)
	 * per loaded page, e.g. 8, 28, 48; getOldData may reset it to 0.
	 */
	private int mStartIdx = FEEDS_COUNT;
	private int mOnceNum = 20;

	private boolean mLoading = false;
	private boolean mNoMore = false;

	private boolean mIfVisible = false;
	/**
	 * Set when a feeds response arrives, so that the next history response rebuilds the list with
	 * the feeds items first.
	 */
	private boolean mLastIsFeeds;
	/**
	 * Stays true only while every history response has started with a different cover than the
	 * current list head; on first load it decides whether the new-items banner appears.
	 */
	private boolean mCompareOld = true;
	private boolean mFirstGet = true;

	private boolean mHaveInit = false;

	private boolean mFirstLoad = true;

	/**
	 * Timestamps are in seconds (setNewItemNum multiplies by 1000 before comparing with
	 * currentTimeMillis); 0 means nothing seen yet.
	 */
	private long feedsLatestTime;

	private long feedsEarliestTime=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_find_feeds, container, false);
		mInflater = inflater;
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		init();
	}

	/**
	 * The visibility hint can come before or after onCreateView, so init is retried here once the
	 * view exists; mHaveInit keeps it from running twice.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIfVisible = isVisibleToUser;
		if (mRootView != null && mInflater != null)
			init();
	}

	/**
	 * Order matters: setView needs the views found by initView and creates mAdapter, which
	 * getSaveData uses, and its startAnim sets mLoadAnim, which loadDone stops when a request
	 * ends.
	 */
	public void init() {
		if (mIfVisible && !mHaveInit){
			mHaveInit = true;
			initData();
			initView();
			setView();
			getSaveData();
			firstLoadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Writes the bounds again, covering changes made since the last onGet.
		BaseApp.mStateSp.edit().putLong(SAVE_POST_FEEDS_LATEST_TIME, feedsLatestTime).apply();
		BaseApp.mStateSp.edit().putLong(SAVE_POST_FEEDS_EARLIEST_TIME, feedsEarliestTime).apply();
	}

	private void initData() {
		feedsLatestTime = BaseApp.mStateSp.getLong(SAVE_POST_FEEDS_LATEST_TIME, 0);
		feedsEarliestTime=BaseApp.mStateSp.getLong(SAVE_POST_FEEDS_EARLIEST_TIME,0);
		mListData = new EditorHotData();
		mListData.setData(new ArrayList<EditorHotData.DataEntity>());
		mFeedsTemp = new EditorHotData();
		mFeedsTemp.setData(new ArrayList<EditorHotData.DataEntity>());
		mHistoryTemp = new EditorHotData();
		mHistoryTemp.setData(new ArrayList<EditorHotData.DataEntity>());
		// mActionAniIn slides from a negative vertical offset down to rest and mActionAniOut from
		// a positive offset up to rest; both last 500 ms and do not keep their end state.
		mActionAniIn = new TranslateAnimation(Animation.ABSOLUTE, 0.0F,
				Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
				-com.lanrivex.qingyi.utils.c.d.a(getActivity(), 50.0F), Animation.ABSOLUTE, 0.0F);
		mActionAniIn.setFillAfter(false);
		mActionAniIn.setDuration(500);
		mActionAniIn.setRepeatCount(0);
		mActionAniOut = new TranslateAnimation(Animation.ABSOLUTE, 0.0F,
				Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE,
				com.lanrivex.qingyi.utils.c.d.a(getActivity(), 50.0F), Animation.ABSOLUTE, 0.0F);
		mActionAniOut.setFillAfter(false);
		mActionAniOut.setDuration(500);
		mActionAniOut.setRepeatCount(0);
	}

	private void initView() {
		mListView = (ListView) mRootView.findViewById(R.id.fm_find_feeds_listView);
		mPtrLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.fm_find_feeds_ptrLayout);
		mPtrContentLayout = mRootView.findViewById(R.id.fm_find_feeds_ptrContent);
		mLoadingLayout = mRootView.findViewById(R.id.up_load_layout);
		mLoadingImg = (ImageView) mRootView.findViewById(R.id.loading_img);
		mLoadingTv = (TextView) mRootView.findViewById(R.id.loading_text);
		mRefreshTv = (TextView) mRootView.findViewById(R.id.fm_find_feeds_newItem);
		mFooterLayout = mInflater.inflate(R.layout.base_footer_load_layout, null);
		mFooterTv = (TextView) mFooterLayout.findViewById(R.id.base_footer_load_text);
		initPtr();
	}

	private void setView() {
		startAnim();
		mLoadingLayout.setVisibility(View.VISIBLE);
		mPtrContentLayout.setVisibility(View.GONE);
		mLoadingLayout.setOnClickListener(this);
		mRefreshTv.setOnClickListener(this);
		mAdapter = new d(mListData.getData(), getActivity());
		// Tracks the newest and oldest feed timestamps the user has seen
		class CreateItemView implements d.b{

			@Override
			public void onGet(int position) {
				// Positions outside mListData are ignored. Latest keeps the largest timestamp and
				// earliest the smallest non-zero one: after items stamped 300, 100 and 0, latest
				// is 300 and earliest 100.
				if(position<0||position>=mListData.getData().size())
					return;
				if(feedsLatestTime==0){
					feedsLatestTime=mListData.getData().get(position).getTimestamp();
				}else{
					feedsLatestTime=mListData.getData().get(position).getTimestamp()>feedsLatestTime?mListData.getData().get(position).getTimestamp():feedsLatestTime;
				}
				if(mListData.getData().get(position).getTimestamp()!=0){
					if(feedsEarliestTime==0){
						feedsEarliestTime=mListData.getData().get(position).getTimestamp();
					}else{
						feedsEarliestTime=mListData.getData().get(position).getTimestamp()<feedsEarliestTime?mListData.getData().get(position).getTimestamp():feedsEarliestTime;
					}
				}
				BaseApp.mStateSp.edit().putLong(SAVE_POST_FEEDS_LATEST_TIME, feedsLatestTime).apply();
				BaseApp.mStateSp.edit().putLong(SAVE_POST_FEEDS_EARLIEST_TIME, feedsEarliestTime).apply();
			}

		}
		// The second listener scrolls to the top and starts an automatic refresh, which runs
		// onRefreshBegin.
		mAdapter.a(new CreateItemView());
		mAdapter.a(new d.a_2() {
			@Override
			public void onClicked() {
				mListView.setSelection(0);
				mPtrLayout.autoRefresh();
			}
		});
		// The footer is added before setAdapter because older ListView versions accept footers
		// only before an adapter is set.
		mListView.addFooterView(mFooterLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
	}

	@SuppressLint("InflateParams")
	private void initPtr() {
		mPtrLayout.setDurationToCloseHeader(500);
		mPtrLayout.setDurationToClose(500);
		View ptrHead = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
		mPtrIv = (ImageView) ptrHead.findViewById(R.id.anim_img);
		mPtrTv = (TextView) ptrHead.findViewById(R.id.up_load_text);
		mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
		mPtrLayout.setHeaderView(ptrHead);
		mPtrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
											 View header) {
				// A pull is allowed only when the list is empty or scrolled exactly to the top,
				// with the first child's top at 0.
				return mListView.getChildCount() == 0
						|| mListView.getChildCount() > 0
						&& mListView.getFirstVisiblePosition() == 0
						&& mListView.getChildAt(0).getTop() == 0;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mPtrTv.setText(R.string.loading);
				mLoadingLayout.setVisibility(View.GONE);
				mPtrIv.setBackgroundResource(R.drawable.refresh_anim);
				mPtrAnim = (AnimationDrawable) mPtrIv.getBackground();
				mPtrAnim.start();

				// Resets the history offset to 8 and clears mNoMore, so the history request
				// chained after the feeds response starts from the beginning again.
				initFlag();
				getFeedsData();
			}
		});
		mPtrLayout.addPtrUIHandler(new com.lanrivex.qingyi.c.d(mPtrTv, mPtrIv));
		// Pulling stays disabled until loadDone runs once, so no pull can start during the first
		// load.
		mPtrLayout.setEnabled(false);

	}

	private void getSaveData() {
		String feeds = a_2.b().getFindPageFeeds();
		// A parse failure leaves the empty placeholder from initData, and a null result is
		// replaced further down.
		if (!TextUtils.isEmpty(feeds)) {
			mSaveFeedsStr = feeds;
			try {
				mFeedsTemp = JSONObject.parseObject(feeds,EditorHotData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String history = a_2.b().getFindPageRecommendHot();
		if (!TextUtils.isEmpty(history)) {
			try {
				mHistoryTemp = JSONObject.parseObject(history, EditorHotData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// t gathers the cached feeds items, then the cached history items; only status 1 pages
		// with data are used.
		EditorHotData t = new EditorHotData();
		t.setData(new ArrayList<EditorHotData.DataEntity>());
		if (mFeedsTemp != null && mFeedsTemp.getStatus() == 1
				&& mFeedsTemp.getData() != null) {
			if (mFeedsTemp.getData().size() != 0) {
				t.getData().addAll(mFeedsTemp.getData());
			}
			mAdapter.a(mFeedsTemp.getData().size());
		}

		if (mHistoryTemp != null && mHistoryTemp.getStatus() == 1
				&& mHistoryTemp.getData() != null
				&& mHistoryTemp.getData().size() != 0) {
			t.getData().addAll(t.getData().size(), mHistoryTemp.getData());
			// A cached history page counts as loaded, so the offset moves from 8 to 28 and the
			// next page is requested next.
			mStartIdx += mOnceNum;
		}

		if (mFeedsTemp == null)
			mFeedsTemp = new EditorHotData();
		if (mFeedsTemp.getData() == null)
			mFeedsTemp.setData(new ArrayList<EditorHotData.DataEntity>());
		if (mHistoryTemp == null)
			mHistoryTemp = new EditorHotData();
		if (mHistoryTemp.getData() == null)
			mHistoryTemp.setData(new ArrayList<EditorHotData.DataEntity>());

		if (t.getData().size() != 0) {
			mListData.getData().addAll(t.getData());
			mAdapter.notifyDataSetChanged();
		}
	}

	private void firstLoadData() {
		if (mFirstLoad && mIfVisible) {
			mFirstLoad = false;
			if (mListData.getData().size() == 0) {
				getFeedsData();
				getHotTopic();
			} else {
				// Cached rows may have moved mStartIdx to 28, so initFlag resets it before
				// fetching.
				initFlag();
				getFeedsData();
				getHotTopic();
			}
		}
	}

	private void getHotTopic() {
		i.a(httpCanceler, new i.a_2() {
			@Override
			public void getTopicSuccess(FindFeedsTopicModel model) {
				mAdapter.a(model);
			}
		});
	}

	private void getFeedsData() {
		// mLoading is set first so onScroll starts no second request. When the check on
		// BaseApp.mContext fails, loadFail runs with no request.
		mLoading = true;
		if (!m.a().a(BaseApp.mContext)) {
			loadFail();
			return;
		}
		mLoadingTv.setText(R.string.loading);
		// Both bounds go in the query string and are 0 when none is recorded; the returned handle
		// replaces the one held in httpCanceler.
		httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(
				com.lanrivex.qingyi.quarantine.http.a.a_2.a(HttpUrl.EDITOR_HOT_FEEDS+"?latest_view_post_col_time="+feedsLatestTime+"&earliest_view_post_col_time="+feedsEarliestTime,
						new com.lanrivex.qingyi.quarantine.http.d() {
							@Override
							public void onSuccess(String json) {
								getDataSuccess(json, true);
							}

							@Override
							public void onFailure() {
								loadFail();
							}
						}));
	}

	private void getOldData() {
		mLoading = true;
		if (!m.a().a(BaseApp.mContext)) {
			loadFail();
			return;
		}
		mLoadingTv.setText(R.string.loading);
		mFooterTv.setText(R.string.loading);
		// When the first history page is due, the offset becomes 0 if there are no feeds items or
		// the first one is over 86400 seconds old; e.g. now 1,000,000 and timestamp 900,000 gives
		// 100,000, so the request starts at 0.
		if (mStartIdx == FEEDS_COUNT)
			if (mFeedsTemp.getData().size() == 0
					|| ((System.currentTimeMillis() / 1000 - mFeedsTemp.getData()
					.get(0).getTimestamp()) > 86400))
				mStartIdx = 0;
		httpCanceler = com.lanrivex.qingyi.quarantine.http.a_2.a(
				com.lanrivex.qingyi.quarantine.http.a.a_2.a(HttpUrl.EDITOR_HOT + mStartIdx + "&num="
						+ mOnceNum, new com.lanrivex.qingyi.quarantine.http.d() {
					@Override
					public void onSuccess(String json) {
						getDataSuccess(json, false);
					}

					@Override
					public void onFailure() {
						loadFail();
					}
				}));
	}

	/**
	 * type true marks a feeds response and false a history response. A feeds response only stores
	 * its items and then chains into getOldData, so the list is updated when the history response
	 * arrives.
	 */
	private void getDataSuccess(String json, boolean type) {
		try {
			EditorHotData t = JSONObject.parseObject(json, EditorHotData.class);
			if (t != null) {
				if (t.getStatus() == 1) {

					if (type) {
						mLastIsFeeds = true;
						// The feeds page is cached unless this is the first response and a cached
						// copy exists with new data, so that the cached copy stays while the
						// banner offers a refresh.
						if (!mFirstGet
								|| TextUtils.isEmpty(mSaveFeedsStr)
								|| t.getData().size() == 0) {
							saveFeedsPage(json);
							mAdapter.a(t.getData().size());
						}

						mFeedsTemp.getData().clear();
						mFeedsTemp.getData().addAll(t.getData());
					} else {
						if (t.getData().size() != 0) {
							// Only the first history page, at offset 8 or 0, is cached; later
							// pages just replace mHistoryTemp and advance the offset.
							if (mStartIdx == FEEDS_COUNT || mStartIdx == 0) {
								saveHistoryPage(json);
							}
							mHistoryTemp.getData().clear();
							mHistoryTemp.getData().addAll(t.getData());
							mStartIdx += mOnceNum;
						} else {
							mFooterTv.setText(R.string.no_more);
							mNoMore = true;
						}

						// t is reused to hold the rows to show: the feeds items only when a feeds
						// response came just before, then the history page.
						t.getData().clear();
						if (mLastIsFeeds)
							t.getData().addAll(mFeedsTemp.getData());
						t.getData()
								.addAll(t.getData().size(), mHistoryTemp.getData());

						mCompareOld = mCompareOld
								&& mListData.getData().size() != 0
								&& t.getData().size() != 0
								&& !TextUtils.equals(mListData.getData().get(0)
										.getHybrid_cover_std(), t.getData()
										.get(0).getHybrid_cover_std());

						// On first load with cached rows on screen and fresh feeds, the list is
						// left unchanged. Otherwise a preceding feeds response clears the list and
						// hides the banner before the new rows are appended.
						if (mFirstGet && mListData.getData().size() != 0
								&& mFeedsTemp.getData().size() != 0) {
							if (mLastIsFeeds)
								mLastIsFeeds = false;
						} else {
							if (mLastIsFeeds) {
								mLastIsFeeds = false;
								mListData.getData().clear();
								if (mRefreshTv.getVisibility() == View.VISIBLE) {
									mRefreshTv.setVisibility(View.GONE);
									mPtrLayout.startAnimation(mActionAniOut);
								}
							}

							mListData.getData().addAll(t.getData());
						}

						if (mListData.getData().size() != 0) {
							if (mFirstGet) {
								mFirstGet = false;
								// If the fresh head differs from the cached one and feeds exist,
								// the banner is shown with a count instead of refreshing the list.
								if (mCompareOld) {
									mCompareOld = false;
									if (mFeedsTemp != null
											&& mFeedsTemp.getData() != null
											&& mFeedsTemp.getData().size() != 0) {
										setNewItemNum();
										mPtrLayout
												.startAnimation(mActionAniIn);
										mRefreshTv.setVisibility(View.VISIBLE);
									} else {
										mAdapter.notifyDataSetChanged();
									}
								} else {
									mAdapter.notifyDataSetChanged();
								}
							} else {
								mAdapter.notifyDataSetChanged();
							}
						}

						// An empty result keeps the loading layout but switches it to the empty
						// image and text.
						if (mListData.getData().size() == 0) {
							mLoadingImg
									.setBackgroundResource(R.mipmap.default_img_scenic);
							mLoadingTv.setText(R.string.nothing);
						} else {
							mLoadingLayout.setVisibility(View.GONE);
							mPtrContentLayout.setVisibility(View.VISIBLE);
						}
						loadDone(true);

					}
					// Every successful feeds response is followed by a request for history;
					// mLoading stays true meanwhile.
					if (type) {
						getOldData();
					}
				} else {
					loadFail();
				}
			} else {
				loadFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFail();
		}
	}

	private void setNewItemNum() {
		// If the newest seen item is over a day old, the count is the feeds items newer than it,
		// falling back to all of them when none is; with 8 items of which 3 are newer, the banner
		// shows 3. Otherwise it shows the full feeds count.
		if((System.currentTimeMillis()-feedsLatestTime*1000)>24*60*60*1000){
			int num=0;
			for(int i=0;i<mFeedsTemp.getData().size();i++){
				if(mFeedsTemp.getData().get(i).getTimestamp()>feedsLatestTime){
					num++;
				}
			}
			if(num==0)
				num=mFeedsTemp.getData().size();
			mRefreshTv.setText("有" + num + "条新内容，等待你刷新");
		}else{
			mRefreshTv.setText("有" + mFeedsTemp.getData().size() + "条新内容，等待你刷新");
		}

	}

	private void saveFeedsPage(String json) {
		// Writes only when the stored string differs, then passes the field's key to a_2.a.
		if (!TextUtils.equals(a_2.b().getFindPageFeeds(), json)) {
			a_2.b().setFindPageFeeds(json);
			a_2.a(new String[]{"findPageFeeds"});
		}
	}

	private void saveHistoryPage(String json) {
		if (!TextUtils.equals(a_2.b().getFindPageRecommendHot(), json)) {
			a_2.b().setFindPageRecommendHot(json);
			a_2.a(new String[]{"findPageRecommendHot"});
		}
	}

	private void loadFail() {
		loadDone(false);
		// With no rows the error placeholder is shown; otherwise the existing list stays visible.
		if (mListData.getData().size() == 0) {
			nothing();
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			mPtrContentLayout.setVisibility(View.VISIBLE);
		}

		// Chooses between the service_busy and link_error messages using the same check that gates
		// requests.
		if (m.a().a(getActivity())) {
			k
					.a()
					.a(BaseApp.mContext.getString(R.string.service_busy));
		} else {
			k.a().a(BaseApp.mContext.getString(R.string.link_error));
		}
		// If the first history page fails while rows are shown, the offset still moves forward (8
		// to 28 or 0 to 20), so the next scroll asks for the following page.
		if ((mStartIdx == FEEDS_COUNT || mStartIdx == 0)
				&& mListData.getData().size() != 0) {
			mStartIdx += mOnceNum;
		}
	}

	private void nothing() {
		mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
		if (m.a().a(getActivity())) {
			mLoadingTv.setText(R.string.service_busy);
		} else {
			mLoadingTv.setText(R.string.no_web_show);

		}
		mLoadingLayout.setVisibility(View.VISIBLE);
		mPtrContentLayout.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0)
			return;
		// totalItemCount includes the footer; when every row fits on screen the footer text is
		// cleared and nothing loads. The next page is requested once the last row is visible,
		// unless a request is running or the pages are exhausted.
		if (visibleItemCount == totalItemCount) {
			mFooterTv.setText("");
		} else if (!mNoMore
				&& !mLoading
				&& (firstVisibleItem + visibleItemCount) == totalItemCount) {
			mFooterTv.setText(R.string.loading);
			getOldData();
		}
	}

	private void loadDone(boolean type) {
		// Clearing mFirstGet here means any later feeds response replaces the list rather than
		// waiting behind the banner.
		mLoading = false;
		mFirstGet = false;
		mPtrLayout.refreshComplete();
		mLoadAnim.stop();
		if (type) {
			mPtrTv.setText(R.string.refresh_success);
		} else {
			mPtrTv.setText(R.string.refresh_fail);
		}
		if (mPtrAnim != null)
			mPtrAnim.stop();
		mPtrIv.setBackgroundResource(R.mipmap.refresh_img_01);
		// Enabling the layout allows pulls and lets refreshFind events act.
		mPtrLayout.setEnabled(true);
	}

	private void initFlag() {
		mStartIdx = FEEDS_COUNT;
		mNoMore = false;
	}

	private void startAnim() {
		mLoadingTv.setText(R.string.loading);
		mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
		mLoadAnim.start();
	}

	@Override
	public void onEventMainThread(String msg) {
		try {
			switch (msg) {
				case "refreshFind":
					// The refresh runs only when visible, idle, attached and past the first load;
					// exceptions while handling the event are only printed.
					if (mIfVisible && !mLoading && isAdded() && mPtrLayout.isEnabled()) {
						mListView.setSelection(0);
						mPtrLayout.autoRefresh();
					}
					break;
				case "gotoTop":
					if (mIfVisible) {
						mListView.setSelection(0);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fm_find_feeds_newItem:
				loadLocal();
				break;
			case R.id.up_load_layout:
				// A tap on the error layout retries the feeds request when nothing is loading,
				// restarting the spinner.
				if (!mLoading) {
					initFlag();
					startAnim();
					getFeedsData();
				}
				break;
		}
	}

	private void loadLocal() {
		mListView.setSelection(0);
		// The hide and the fetch are posted so they run after the list has applied the scroll to
		// the top.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mRefreshTv.setVisibility(View.GONE);
				mPtrLayout.startAnimation(mActionAniOut);
				initFlag();
				getFeedsData();
			}
		});

	}
}
