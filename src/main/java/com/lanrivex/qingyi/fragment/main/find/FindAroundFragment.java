/*
 * Shows a pull-to-refresh list of recommended posts, topped by a header of up to three hot topics,
 * each with a title and a pager of its posts. Setup runs once, the first time the fragment has
 * both a view and visibility: init builds the models and views, fills them from the page cache,
 * then starts a network load. getData drives every load; a refresh also fetches hot topics and
 * replaces the list, while scrolling to the bottom appends a page starting at the current list
 * size. Success and failure both end in loadDone, which clears mLoading, closes the pull header
 * and stops the animations. mStartIdx, mNoMore and mLoading are the shared paging state, and
 * initFlag resets the first two before each refresh.
 */
package com.lanrivex.qingyi.fragment.main.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicSquareActivity;
import com.lanrivex.qingyi.adapter.post.FindTopicPagerAdapter;
import com.lanrivex.qingyi.adapter.post.RecommendAdapter;
import com.lanrivex.qingyi.bean.find.FindFeedsTopicModel;
import com.lanrivex.qingyi.bean.find.Recommend;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class FindAroundFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private View rootView;
	private LayoutInflater mInflater;

	private PtrClassicFrameLayout mPtrLayout;
	private ListView mListView;
	private LinearLayout mLoadingLayout;
	private ImageView mLoadingImg;
	private TextView mLoadingText;
	private AnimationDrawable mLoadAnim, mPtrAnim;
	private View mListHeader, mListFooter;
	private TextView mFooterText;
	private SpinKitView mProgressView;

	private ImageView mPtrImg;
	private TextView mPtrText;

	/**
	 * Offset sent as startidx. It is 0 for a refresh and is set to the current row count before an
	 * append; savePage caches only responses fetched at 0.
	 */
	private int mStartIdx =0;
	/**
	 * Set at the start of getData and cleared only in loadDone. While true it blocks scroll
	 * paging, the retry tap and the refreshFind event.
	 */
	private boolean mLoading = false;
	/**
	 * Set once a page comes back empty, and stops scroll paging until initFlag clears it.
	 */
	private boolean mNoMore = false;
	private boolean mIfVisible = false;
	/**
	 * Guards firstLoadData so it runs once, separately from mHaveInit, which guards all of init.
	 */
	private boolean mFirstLoad = false;
	private boolean mHaveInit = false;

	//热门话题
	private TextView mHttTv1,mHttTv2,mHttTv3;
	private ViewPager mHttViewPager1,mHttViewPager2,mHttViewPager3;

	private RecommendAdapter mAdapter;

	private FindFeedsTopicModel mHotTopicData;
	/**
	 * The adapter is built on this object's list, so rows must be changed in place and then
	 * notified; replacing the list would leave the adapter showing the old one.
	 */
	private Recommend mOtherListData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_find_now_topic, container,false);
		mInflater = inflater;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		init();
	}

	/**
	 * The hint can arrive before onCreateView, while rootView is still null. In that case
	 * onViewCreated runs init later, and mHaveInit stops a second run from either path.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIfVisible = isVisibleToUser;
		if (rootView != null && mInflater != null) {
			init();
		}
	}

	/**
	 * The order matters: initData creates the adapter before setView attaches it, getSavePage
	 * needs the views from initView, and firstLoadData runs after the cache so it can see whether
	 * cached rows are already shown.
	 */
	public void init() {
		if ( !mIfVisible || mHaveInit)
			return;
		mHaveInit = true;
		initData();
		initView();
		setView();
		getSavePage();
		firstLoadData();
	}

	private void initData() {
		// Starting both models with empty lists means their getData lists are never null for the
		// rest of this class.
		mOtherListData = new Recommend(new ArrayList<>());
		mAdapter =  new RecommendAdapter(mOtherListData.getData(), getActivity());
		mHotTopicData = new FindFeedsTopicModel();
		mHotTopicData.setData(new ArrayList<>());
	}

	private void initView() {
		mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fm_fnt_ptrLayout);
		mListView = (ListView) rootView.findViewById(R.id.fm_fnt_listView);
		mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
		mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
		mLoadingText = (TextView) rootView.findViewById(R.id.loading_text);
		mProgressView = (SpinKitView) rootView.findViewById(R.id.fm_fnt_progress);

		//热门话题
		mListHeader = mInflater.inflate(R.layout.hot_topic_head_layout, null);
		mHttTv1 = (TextView) mListHeader.findViewById(R.id.item_hot_topic_title1);
		mHttTv2 = (TextView) mListHeader.findViewById(R.id.item_hot_topic_title2);
		mHttTv3 = (TextView) mListHeader.findViewById(R.id.item_hot_topic_title3);
		mHttViewPager1 = (ViewPager) mListHeader.findViewById(R.id.item_hot_topic_viewPager1);
		mHttViewPager2 = (ViewPager) mListHeader.findViewById(R.id.item_hot_topic_viewPager2);
		mHttViewPager3 = (ViewPager) mListHeader.findViewById(R.id.item_hot_topic_viewPager3);

		mListFooter = mInflater.inflate(R.layout.list_footer_layout,null);
		mFooterText = (TextView) mListFooter.findViewById(R.id.footer_fm_list_text);
	}

	private void setView() {
		mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
		mLoadAnim.start();
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setOnClickListener(this);
		mLoadingText.setText(R.string.loading);
		//热门话题
		mHttTv1.setOnClickListener(this);
		mHttTv2.setOnClickListener(this);
		mHttTv3.setOnClickListener(this);
		mListHeader.findViewById(R.id.hot_topic_more).setOnClickListener(this);

		// The header is added before setAdapter and takes position 0, which is why onItemClick
		// subtracts one.
		mListView.addHeaderView(mListHeader);
		mListView.addFooterView(mListFooter);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(new ColorDrawable(BaseApp.mContext.getResources().getColor(R.color.bgGray)));
		mListView.setDividerHeight(DensityUtils.dp2px(getActivity(),4.0F));
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListFooter.setOnClickListener(this);
		initPtr();
	}

	@SuppressLint("InflateParams")
	private void initPtr(){
		mPtrLayout.setDurationToCloseHeader(500);
		mPtrLayout.setDurationToClose(500);
		View header = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout,null);
		mPtrImg = (ImageView) header.findViewById(R.id.anim_img);
		mPtrText = (TextView) header.findViewById(R.id.up_load_text);
		mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
		mPtrLayout.disableWhenHorizontalMove(true);
		mPtrLayout.setHeaderView(header);
		mPtrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list is empty or scrolled fully to the top with its
				// first child's top at 0; otherwise the gesture scrolls the list.
				return (mListView.getChildCount() == 0) ||
						(mListView.getChildCount() > 0) && (mListView.getFirstVisiblePosition() == 0) &&
								(mListView.getChildAt(0).getTop() == 0);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mPtrText.setText(R.string.loading);
				mLoadingLayout.setVisibility(View.GONE);
				mPtrImg.setBackgroundResource(R.drawable.refresh_anim);
				mPtrAnim = (AnimationDrawable) mPtrImg.getBackground();
				mPtrAnim.start();
				initFlag();
				getData(true);
			}
		});
		mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrText,mPtrImg));
	}

	private void initFlag() {
		mStartIdx = 0;
		mNoMore = false;
	}

	/**
	 * Fills both areas from cached JSON so something appears before the network answers. Parse
	 * errors are only printed. Hot topics need an integer status of 1, while the list needs the
	 * string "1" and at least one row. The lists are empty here because init runs once.
	 */
	private void getSavePage() {
		String pageHotTopic = PageCacheManager.getCommonModel().getFindPageTopic();
		if (!TextUtils.isEmpty(pageHotTopic)){
			try {
				FindFeedsTopicModel data = JSONObject.parseObject(pageHotTopic, FindFeedsTopicModel.class);
				if (data != null &&  data.getStatus() ==1 && data.getData() != null){
					FeedDataUtils.removeEmptyPosts(data);
					mHotTopicData.getData().addAll(data.getData());
					setHotTopic();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String pageOtherList = PageCacheManager.getCommonModel().getFindPageAround();
		if (!TextUtils.isEmpty(pageOtherList)){
			try {
				Recommend data = JSONObject.parseObject(pageOtherList, Recommend.class);
				if (data != null && "1".equals(data.getStatus())){
					if (data.getData() != null && data.getData().size() != 0){
						mOtherListData.getData().addAll(data.getData());
						mAdapter.notifyDataSetChanged();
						mLoadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no cached rows, the full-screen loading layout stays up during the load. With cached
	 * rows, only the small progress view shows over them, and the refresh then replaces them.
	 */
	private void firstLoadData() {
		if (mFirstLoad || !mIfVisible){
			return;
		}
		mFirstLoad = true;
		if (mOtherListData.getData().size() == 0){
			getData(true);
		}else {
			mProgressView.setVisibility(View.VISIBLE);
			initFlag();
			getData(true);
		}
	}

	/**
	 * @param refresh 是否刷新（替换已有列表并重新获取热门话题）
	 */
	public void getData(final boolean refresh){
		// Set even when offline, because loadFail reaches loadDone, which clears it again.
		mLoading = true;
		if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)){
			loadFail();
			return;
		}
		mLoadingText.setText(R.string.loading);

		// Hot topics load only on refresh, in their own request alongside the list request.
		if (refresh){
			getHotTopic();
		}
		// Pages hold 20 rows; with 40 rows already shown, the next request carries startidx=40.
		String url = "http://www.app.example/recommend/getBestNoteAndRoadmap" + "?startidx=" + mStartIdx + "&num=" + 20;//加载数量
		httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
			@Override
			public void onSuccess(String result) {
				getDataSuccess(result,refresh);
			}

			@Override
			public void onFailure() {
				loadFail();
			}
		}));
	}

	private void getDataSuccess(String result,boolean refresh){
		try {
			Recommend otherList = JSONObject.parseObject(result, Recommend.class);
			// A null body or any status other than "1" counts as a failure; an exception from
			// parsing or from a missing data list also ends in loadFail below.
			if (otherList == null || !"1".equals(otherList.getStatus())){
				loadFail();
				return;
			}
			// Runs before the row check, so an empty first page is cached as well.
			savePage(result);
			if (otherList.getData().size() != 0){
				if (refresh){
					mOtherListData.getData().clear();
					mOtherListData.getData().addAll(otherList.getData());
				}else {
					mOtherListData.getData().addAll(otherList.getData());
				}
				mAdapter.notifyDataSetChanged();
			}else {
				if (refresh){
					mOtherListData.getData().clear();
					mAdapter.notifyDataSetChanged();
				}
				mFooterText.setText(R.string.no_more);
				mNoMore = true;
			}

			// With no rows at all, the loading layout switches to the empty image and text;
			// otherwise the list replaces it.
			if (mOtherListData.getData().size() == 0){
				mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
				mLoadingText.setText(R.string.nothing);
			}else {
				mLoadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			loadDone(true);
		} catch (Exception e) {
			e.printStackTrace();
			loadFail();
		}
	}

	private void savePage(String result) {
		// Only the first page is cached, since that is what getSavePage shows on the next start.
		// The equality check skips rewriting an unchanged cache.
		if (mStartIdx != 0)
			return;
		if (!TextUtils.equals(PageCacheManager.getCommonModel().getFindPageAround(), result)){
			PageCacheManager.getCommonModel().setFindPageAround(result);
			PageCacheManager.updateCommonModel(new String[]{"findPageAround"});
		}
	}

	private void getHotTopic(){
		String url = "http://www.app.example/topic/getHotTopicPosts" +"?startidx=" + 3 + "&num=" + 3;
		httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					FindFeedsTopicModel data = JSONObject.parseObject(result, FindFeedsTopicModel.class);
					// A failure here also calls loadFail, which closes the pull header with the
					// fail text and shows a toast whatever the list request returns.
					if (data == null || data.getStatus() != 1 || data.getData() == null){
						loadFail();
						return;
					}
					// The raw response is cached before removeEmptyPosts, so the cache holds the
					// unfiltered JSON and getSavePage filters it again when read.
					if (!TextUtils.equals(PageCacheManager.getCommonModel().getFindPageTopic(), result)){
						PageCacheManager.getCommonModel().setFindPageTopic(result);
						PageCacheManager.updateCommonModel(new String[]{"findPageTopic"});
					}
					FeedDataUtils.removeEmptyPosts(data);
					mHotTopicData.getData().clear();
					mHotTopicData.getData().addAll(data.getData());
					setHotTopic();
				} catch (Exception e) {
					e.printStackTrace();
					loadFail();
				}
			}

			@Override
			public void onFailure() {
				loadFail();
			}
		}));
	}

	/**
	 * Binds the three fixed slots to indices 0 to 2. A slot whose index is past the list keeps its
	 * old content; with two topics, the third slot is left as it was.
	 */
	private void setHotTopic() {
		doSetHotTopic(mHttTv1,mHttViewPager1,0);
		doSetHotTopic(mHttTv2,mHttViewPager2,1);
		doSetHotTopic(mHttTv3,mHttViewPager3,2);
	}

	private void doSetHotTopic(TextView tv, ViewPager viewPager1,final int position) {
		if (mHotTopicData.getData().size() <= position)
			return;
		tv.setText(mHotTopicData.getData().get(position).getName());
		// Replaces the fragment-wide listener set in setView, so once a slot is bound its title
		// clicks go here rather than to onClick.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),TopicActivity.class);
				intent.putExtra("topic_id",mHotTopicData.getData().get(position).getTopic_id());
				startActivity(intent);
			}
		});
		viewPager1.setPageMargin(DensityUtils.dp2px(getActivity(),11.0F));
		// Keeps two pages on each side alive, with 11dp between pages.
		viewPager1.setOffscreenPageLimit(2);
		// A new adapter is built on each bind, so a refresh shows the new posts of that topic.
		FindTopicPagerAdapter pagerAdapter = new FindTopicPagerAdapter(getActivity(),mHotTopicData.getData().get(position).getPosts(), FindTopicPagerAdapter.MODE_SHOW_EMPTY);
		pagerAdapter.setTopicId(mHotTopicData.getData().get(position).getTopic_id());
		viewPager1.setAdapter(pagerAdapter);
	}

	/**
	 * With no rows, noWeb shows the full-screen error screen; otherwise the existing rows stay
	 * visible. The toast text depends on the network state: service busy when connected, link
	 * error when not.
	 */
	private void loadFail(){
		loadDone(false);
		if (mOtherListData.getData().size() == 0){
			noWeb();
		}else {
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		if (NetworkUtils.isNetworkAvailable(getActivity())){
			ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.service_busy));
		}else {
			ToastUtil.getInstance().showToast(BaseApp.mContext.getString(R.string.link_error));
		}
	}

	/**
	 * The layout shown here is the one whose tap is handled in onClick, so it also serves as a
	 * retry button.
	 */
	private void noWeb() {
		mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
		if (NetworkUtils.isNetworkAvailable(getActivity())){
			mLoadingText.setText(R.string.service_busy);
		}else {
			mLoadingText.setText(R.string.no_web_show);
		}
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	private void loadDone(boolean success){
		mLoading = false;
		// Ends both kinds of loading: the pull header and the full-screen animation.
		mPtrLayout.refreshComplete();
		mLoadAnim.stop();
		if (success){
			mPtrText.setText(R.string.refresh_success);
		}else {
			mPtrText.setText(R.string.refresh_fail);
		}
		// mPtrAnim is null until the first pull starts it.
		if (mPtrAnim != null){
			mPtrAnim.stop();
		}
		mProgressView.setVisibility(View.GONE);
		mPtrImg.setBackgroundResource(R.mipmap.refresh_img_01);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Retries only when no load is running. The animation is restarted because loadDone
			// stopped it and noWeb replaced the background.
			case R.id.up_load_layout:
				if (!mLoading){
					initFlag();
					mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
					mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
					mLoadAnim.start();
					getData(true);
				}
				break;
			//热门话题
			case R.id.hot_topic_more:
				startActivity(new Intent(getActivity(), TopicSquareActivity.class));
				break;
			case R.id.item_hot_topic_title1:
				// These cases only run for titles not yet rebound by doSetHotTopic; the size
				// checks skip slots that have no topic.
				if (mHotTopicData.getData().size() > 0){
					Intent intent = new Intent(getActivity(),TopicActivity.class);
					intent.putExtra("topic_id",mHotTopicData.getData().get(0).getTopic_id());
					startActivity(intent);
				}
				break;
			case R.id.item_hot_topic_title2:
				if (mHotTopicData.getData().size() > 1){
					Intent intent = new Intent(getActivity(),TopicActivity.class);
					intent.putExtra("topic_id",mHotTopicData.getData().get(1).getTopic_id());
					startActivity(intent);
				}
				break;
			case R.id.item_hot_topic_title3:
				if (mHotTopicData.getData().size() > 2){
					Intent intent = new Intent(getActivity(),TopicActivity.class);
					intent.putExtra("topic_id",mHotTopicData.getData().get(2).getTopic_id());
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0){
			return;
		}
		// When every item fits on screen, the footer text is blanked and no next page is
		// requested.
		if (visibleItemCount == totalItemCount){
			mFooterText.setText("");
		}else if (!mNoMore && !mLoading && (firstVisibleItem+visibleItemCount == totalItemCount)){
			mStartIdx = mOtherListData.getData().size();
			mFooterText.setText(R.string.loading);
			getData(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shifts past the header at position 0; a tap on the header itself is ignored.
		int realPos = position - 1;
		if (realPos < 0)
			return;
		Intent intent = new Intent(getActivity(), PostDetailActivity.class);
		intent.putExtra("post_id", mOtherListData.getData().get(realPos).getPid());
		intent.putExtra("openType","openTypeFind");
		startActivity(intent);
	}

	/**
	 * Handles string events. refreshFind scrolls to the top and starts a pull refresh, which leads
	 * to onRefreshBegin; it runs only when the fragment is visible, not loading and added. gotoTop
	 * only scrolls while visible. Exceptions are printed and not rethrown.
	 */
	@Override
	public void onEventMainThread(String msg) {
		try {
			switch (msg) {
				case "refreshFind":
					if (mIfVisible && !mLoading && isAdded()) {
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
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
