/*
 * Shows a paged list of Q&A timeline items, set up lazily the first time the fragment becomes
 * visible. init runs once per created view, behind the visibility flag and mHaveInit. It builds
 * the views, shows the cached first-page JSON when BaseApp.status is true, then requests offset 0
 * from the server. mStartIdx is the request offset and grows by mOnceNum after each non-empty
 * result. Pull-to-refresh, retry taps and EventBus messages reset it and replace the list, while
 * scrolling to the bottom appends. A full-screen loading layout also serves as the error,
 * not-logged-in and empty-state view, and loadDone and loadFail restore animations and visibility
 * after each request.
 */
package com.lanrivex.qingyi.fragment.main.first;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import com.lanrivex.qingyi.adapter.list.QuestionSiftAdapter;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.question.QuestionAnswerListData;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.fragment.common.BaseFragment;
import com.lanrivex.qingyi.fragment.main.find.FindFragment;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 首页问答
 */
@SuppressWarnings("unused")
public class FirstQaFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Null until onCreateView runs, and setUserVisibleHint checks it because the hint can arrive
	 * before the view exists.
	 */
	private View rootView;
	private LayoutInflater mInflater;
	// view
	private LinearLayout mLoadingLayout;
	private ImageView mLoadingImg;
	private TextView mLoadingTv;
	private TextView mGotoQsTv;
	private PtrClassicFrameLayout mPtrLayout;
	private ListView mContentLv;
	private SpinKitView mProgressView;
	private View mListFootView;
	private TextView mFootTv;
	// list_footer_jump
	private LinearLayout mGotoQsLayout;
	//adapter
	private QuestionSiftAdapter mQaAdapter;
	// data
	private QuestionAnswerListData mListData;
	// flag : 正在请求数据，没有更多数据
	private boolean mLoading, mNoMore = false;
	//anim
	// 加载中的动画，ptr刷新动画
	private AnimationDrawable mLoadingAnim, mPtrAnim;
	// ptr头部图片
	private ImageView mPtrHeaderIv;
	// 加载中, 下拉刷新,释放刷新,刷新失败
	private TextView mPtrHeaderTv;
	// 是否已初始化，是否已首次加载
	private boolean mHaveInit, firstLoad;
	/**
	 * Last value passed to setUserVisibleHint; init and firstLoadData do nothing while it is
	 * false.
	 */
	private boolean mIfVisible;
	//flag
	private int mStartIdx = 0;
	/**
	 * Page size, sent as num and added to mStartIdx after each appended page.
	 */
	private int mOnceNum = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_first_qa, container, false);
		mInflater = inflater;
		// Both flags are cleared with each new view, so init builds again against the new rootView
		// and loads once more.
		mHaveInit = false;
		firstLoad = false;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Covers the case where the fragment was already marked visible before its view existed.
		init();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIfVisible = isVisibleToUser;
		if (rootView != null && mInflater != null) {
			init();
		}
	}

	/**
	 * The order matters: the adapter from initData is attached in setView, and showLoadView runs
	 * in setView before getSavePage, so cached data can hide the loading layout before the first
	 * request starts.
	 */
	private void init() {
		if (!mIfVisible) {
			return;
		}
		if (mHaveInit) return;
		mHaveInit = true;
		initData();
		initView();
		setView();
		getSavePage();
		firstLoadData();
	}

	private void initData() {
		mListData = new QuestionAnswerListData();
		mListData.setData(new ArrayList<QuestionAnswerData.DataEntity>());
		// The adapter shares the list returned by mListData.getData(). The code only clears and
		// fills that same list and then notifies, so the adapter stays in sync.
		mQaAdapter = new QuestionSiftAdapter(mListData.getData(), getActivity(), "fromFirstPage");
	}

	private void initView() {
		// load
		mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.up_load_layout);
		mLoadingImg = (ImageView) rootView.findViewById(R.id.loading_img);
		mLoadingTv = (TextView) rootView.findViewById(R.id.loading_text);
		mGotoQsTv = (TextView) rootView.findViewById(R.id.goto_qa_square);
		//ptr
		mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.first_qa_ptrLayout);
		//list
		mContentLv = (ListView) rootView.findViewById(R.id.first_qa_list);
		mProgressView = (SpinKitView) rootView.findViewById(R.id.first_qa_progress);
		mListFootView = mInflater.inflate(R.layout.list_footer_layout, null);
		ViewStub stub = (ViewStub) mListFootView.findViewById(R.id.viewStub_footer_jump);
		// The stub must be inflated first, or list_footer_jump and jump_btn would not be found in
		// the footer.
		stub.inflate();
		mFootTv = (TextView) mListFootView.findViewById(R.id.footer_fm_list_text);
		mGotoQsLayout = (LinearLayout) mListFootView.findViewById(R.id.list_footer_jump);
		((TextView) mListFootView.findViewById(R.id.jump_btn)).setText(BaseApp.mContext.getString(R.string.qa_square));
	}

	private void setView() {
		mContentLv.addFooterView(mListFootView);
		mContentLv.setAdapter(mQaAdapter);
		mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the data size belong to the footer view and are ignored.
				if (position < mListData.getData().size()) {
					// Type "0" opens the question page and type "1" opens the answer page, both
					// with qa_id; any other type does nothing.
					if (String.valueOf(0).equals(mListData.getData().get(position).getType())) {
						// 问题类型问答
						Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
						intent.putExtra("mQuestionId", mListData.getData().get(position).getQa_id());
						startActivity(intent);
					} else if (String.valueOf(1).equals(mListData.getData().get(position).getType())) {
						// 回答类型问答
						Intent intent = new Intent(getActivity(), AnswerDetailActivity.class);
						intent.putExtra("answerId", mListData.getData().get(position).getQa_id());
						startActivity(intent);
					}
				}
			}
		});
		mContentLv.setOnScrollListener(this);
		mLoadingLayout.setOnClickListener(this);
		mGotoQsTv.setOnClickListener(this);
		mListFootView.findViewById(R.id.jump_btn).setOnClickListener(this);
		((TextView) mListFootView.findViewById(R.id.jump_text)).setText(R.string.go_qa_square_want_more);
		// ptr
		showLoadView();// 首次进入应用显示加载页面（加载和重新加载显示的加载动画不同）
		initPtr();
	}

	private void initPtr() {
		mPtrLayout.setDurationToCloseHeader(500);
		mPtrLayout.setDurationToClose(500);
		View headView = mInflater.inflate(R.layout.fm_fnt_ptrhead_layout, null);
		mPtrHeaderIv = (ImageView) headView.findViewById(R.id.anim_img);
		mPtrHeaderTv = (TextView) headView.findViewById(R.id.up_load_text);
		mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
		mPtrLayout.setHeaderView(headView);
		mPtrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list is empty or scrolled fully to the top,
				// with the first row's top at 0; otherwise the pull scrolls the list.
				return mContentLv.getChildCount() == 0 ||
						mContentLv.getChildCount() > 0 &&
								mContentLv.getFirstVisiblePosition() == 0 &&
								mContentLv.getChildAt(0).getTop() == 0;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mLoadingLayout.setVisibility(View.GONE);
				mPtrHeaderTv.setText(R.string.loading);
				mPtrHeaderIv.setBackgroundResource(R.drawable.refresh_anim);
				mPtrAnim = (AnimationDrawable) mPtrHeaderIv.getBackground();
				mPtrAnim.start();
				// The offset is reset before getData(true), so the refresh asks for the first page
				// again.
				initFlag();
				getData(true);
			}
		});
		mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrHeaderTv, mPtrHeaderIv));
	}

	private void initFlag() {
		mStartIdx = 0;
		mNoMore = false;
	}

	private void getSavePage() {
		// The cache is only read when BaseApp.status is true.
		if (!BaseApp.status) return;
		String firstPage = PageCacheManager.getUserModel().getFirstPageQa();
		if (!TextUtils.isEmpty(firstPage)) {
			try {
				QuestionAnswerListData data = JSONObject.parseObject(firstPage, QuestionAnswerListData.class);
				// The cached page is used only if it parses with status 1 and has items, and it
				// moves mStartIdx to 20. firstLoadData then resets the offset and refreshes it
				// from the network. A parse error is printed and the cache is ignored.
				if (null != data && data.getStatus() == 1 && data.getData().size() != 0) {
					mListData.getData().addAll(data.getData());
					mQaAdapter.notifyDataSetChanged();
					mLoadingLayout.setVisibility(View.GONE);
					mContentLv.setVisibility(View.VISIBLE);
					mStartIdx += mOnceNum;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showLoadView() {
		mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
		mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
		mLoadingAnim.start();
		mLoadingTv.setText(R.string.loading);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mContentLv.setVisibility(View.GONE);
	}

	/**
	 * 第一次加载数据（用firstLoad防止重复加载）
	 */
	private void firstLoadData() {
		if (!firstLoad && mIfVisible) {
			firstLoad = true;//不用每次都加载网络
			if (BaseApp.status) {
				// With an empty list, the full-screen loading animation stays up. With cached
				// items shown, only the progress view appears over them.
				if (mListData.getData().size() == 0) {
					// 空的页面，覆盖加载动画
					getData(true);
				} else {
					// 已显示缓存的第一页数据，显示进度条并刷新
					mProgressView.setVisibility(View.VISIBLE);
					initFlag();
					getData(true);
				}
			} else {//没有登录，显示没有登录页面(没有请求网络，mLoading一直为false)
				notLog();
			}
		}
	}

	private void getData(final boolean isRefresh) {
		// Undoes the empty-state styling first, so every outcome below starts from the plain
		// loading look.
		resetLoadingLayout();// 初始化或重置加载动画
		if (!BaseApp.status) {// 需要在公共的ui之后判断，有可能为 加载中
			loadDone(false);
			notLog();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(BaseApp.mContext)) {
			loadFail();
			return;
		}
		mLoadingTv.setText(R.string.loading);
		// While true, onScroll will not request another page, and the refreshFirstPage and
		// webRecover events are ignored.
		mLoading = true;
		// Offsets step by page size: the first request uses startidx 0 and num 20, the next 20,
		// then 40.
		String url = "https://www.travelapp.example/user/getQaTimeline?startidx=" + mStartIdx + "&num=" + mOnceNum;
		httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
			@Override
			public void onSuccess(String result) {
				// A login-expired response ends the load without parsing the result.
				if (LoginExpiredChecker.handleLoginExpired(result)) {
					loadDone(false);
					return;
				}
				getSuccess(result, isRefresh);
			}

			@Override
			public void onFailure() {
				loadFail();
			}
		}));
	}

	private void getSuccess(String result, boolean isRefresh) {
		try {
			QuestionAnswerListData returnData = JSONObject.parseObject(result, QuestionAnswerListData.class);
			if (null != returnData && returnData.getStatus() == 1) {
				// Called before mStartIdx grows, so saveFirstPage can still tell that this was the
				// offset-0 page.
				saveFirstPage(result);
				// An empty load-more result sets mNoMore and shows the jump footer. An empty
				// refresh instead takes the else branch, clears the list and falls into the empty
				// state below.
				if (returnData.getData().size() == 0 && !isRefresh) {
					// 没有数据，显示提醒，没有更多
					mGotoQsLayout.setVisibility(View.VISIBLE);
					mFootTv.setVisibility(View.GONE);
					mNoMore = true;//开关
				} else {
					if (isRefresh) {
						mListData.getData().clear();
					}
					mListData.getData().addAll(returnData.getData());
					mQaAdapter.notifyDataSetChanged();
					// The offset grows by a full page even when fewer items came back, for example
					// from 0 to 20.
					mStartIdx += mOnceNum;
					mGotoQsLayout.setVisibility(View.GONE);
					mFootTv.setVisibility(View.VISIBLE);
				}
				// 如果第一页的数据为空，则显示跳转页面（全覆盖）
				if (mListData.getData().size() == 0) {
					mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
					mLoadingTv.setText(R.string.go_qa_square_note);
					mLoadingTv.setBackgroundResource(R.drawable.bg_no_company_note);
					mLoadingTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					mLoadingLayout.setVisibility(View.VISIBLE);
					mGotoQsTv.setVisibility(View.VISIBLE);
					mContentLv.setVisibility(View.GONE);
				} else {
					mLoadingLayout.setVisibility(View.GONE);
					mContentLv.setVisibility(View.VISIBLE);
				}
				loadDone(true);
			} else {
				loadFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFail();
		}
	}

	// 缓存第一页
	private void saveFirstPage(String result) {
		// Only the offset-0 response is cached, and it is written only when it differs from the
		// stored string.
		if (mStartIdx != 0) return;
		if (!TextUtils.equals(PageCacheManager.getUserModel().getFirstPageQa(), result)) {
			PageCacheManager.getUserModel().setFirstPageQa(result);
			PageCacheManager.updateUserModel("firstPageQa");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goto_qa_square:
			case R.id.jump_btn:
				// The static flag is set before the event is posted, so whoever handles
				// "openQaSquare" can read it.
				FindFragment.openQaSquare = true;
				EventBus.getDefault().post("openQaSquare");
				break;
			case R.id.up_load_layout:
				// Tapping the full-screen layout retries from offset 0 when BaseApp.status is
				// true; otherwise it opens the login screen.
				if (BaseApp.status) {
					mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
					mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
					mLoadingAnim.start();
					initFlag();
					getData(true);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
		}
	}

	private void loadFail() {
		loadDone(false);
		mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
		// Items already loaded stay visible after a failure; the error layout covers the screen
		// only when the list is empty.
		if (mListData.getData().size() == 0) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mContentLv.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			mContentLv.setVisibility(View.VISIBLE);
		}
		// Network access is checked again to choose the message: reachable means a server-side
		// error, otherwise a connection error.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
			mLoadingTv.setText(R.string.service_busy);
		} else {
			ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
			mLoadingTv.setText(R.string.no_web_show);
		}
	}

	private void loadDone(boolean haveData) {
		mLoading = false;
		mPtrLayout.refreshComplete();
		// mLoadingAnim is created in showLoadView during setView, so this needs init to have run
		// first.
		mLoadingAnim.stop();
		if (haveData) {
			mPtrHeaderTv.setText(R.string.refresh_success);
		} else {
			mPtrHeaderTv.setText(R.string.refresh_fail);
		}
		// mPtrAnim stays null until the first pull-to-refresh has started.
		if (null != mPtrAnim) {
			mPtrAnim.stop();
		}
		mProgressView.setVisibility(View.GONE);
		mPtrHeaderIv.setBackgroundResource(R.mipmap.refresh_img_01);
	}

	private void notLog() {
		resetLoadingLayout();
		mLoadingAnim.stop();
		mLoadingLayout.setVisibility(View.VISIBLE);
		mContentLv.setVisibility(View.GONE);
		mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
		mLoadingTv.setText(R.string.not_log_note);
	}

	private void resetLoadingLayout() {
		mLoadingTv.setBackgroundResource(R.color.transparent);
		mGotoQsTv.setVisibility(View.GONE);
		mLoadingTv.setTextSize(16);
	}

	/**
	 * 处理EventBus发送的事件
	 */
	@Override
	@SuppressWarnings("all")
	public void onEventMainThread(String message) {
		try {
			switch (message) {
				case "refresh":
				case "refreshUserInfo":
				case "refreshFirstPageGlobal":
					refreshPostList();
					break;
				case "refreshFirstPage":
					// Runs only when BaseApp.status is true, the page is visible, no request is
					// running and the fragment is attached. It scrolls to the top, and autoRefresh
					// then goes through onRefreshBegin.
					if (BaseApp.status && mIfVisible && !mLoading && isAdded()) {
						mContentLv.setSelection(0);
						mPtrLayout.autoRefresh();
					}
					break;
				case "webRecover":
					// 如果网络恢复了，之前没有加载完网络，则进行重新加载
					if (mLoadingLayout.getVisibility() == View.VISIBLE && !mLoading && isAdded()) {
						refreshPostList();
					}
					break;
				case "gotoTop":
					if (mIfVisible) {
						mContentLv.setSelection(0);
					}
					break;
				case "publishQuestion":
				case "publishAnswer":
					if (isAdded() && isAdded()) {
						mContentLv.setSelection(0);
						mPtrLayout.autoRefresh();
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 刷新页面
	private void refreshPostList() {
		if (BaseApp.status) {
			// 请求数据
			initFlag();
			getData(true);
		} else {
			notLog();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer view.
		if (totalItemCount == 0) return;
		// 全部内容在一页显示
		if (visibleItemCount == totalItemCount) {
			mFootTv.setVisibility(View.GONE);
			if (mListData.getData().size() == 0) {
				mGotoQsLayout.setVisibility(View.GONE);
			} else {
				mGotoQsLayout.setVisibility(View.VISIBLE);
			}
		} else if (!mNoMore && !mLoading) {
			// 滑到底部时加载下一页
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// Set at once because onScroll fires repeatedly at the bottom, and this stops
				// duplicate page requests before getData runs.
				mLoading = true;
				mFootTv.setVisibility(View.VISIBLE);
				mFootTv.setText(R.string.loading);
				// If the offset is still 0, for example after a failed refresh, it jumps to 20 so
				// the first page is not fetched again as the next page.
				mStartIdx = mStartIdx == 0 ? mOnceNum : mStartIdx;
				getData(false);
			}
		}
	}


}
