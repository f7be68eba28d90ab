/*
 * Lists the praises the user has received, fetched from the server 20 at a time, with
 * pull-to-refresh and load-more on scroll. On create it first shows the cached first page if there
 * is one, then always fetches page one again. getData starts a request, and getDataSuccess parses
 * it, merges the supported entry types into the shared list and advances the offset. Success and
 * failure both end in loadDone, which stops the animations. mFlag marks a first-page load that
 * replaces the list, mLastFlag stops paging after an empty later page, mLoading blocks overlapping
 * scroll and retry loads, and mStartIdx is the server offset of the next request.
 */
package com.lanrivex.qingyi.activity.message;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.adapter.message.PraiseMeAdapter;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.bean.message.PraiseMeModel;
import com.lanrivex.qingyi.listener.PullRefreshUiHandler;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.LinkedList;

public class MsgPraiseActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private ListView mListView;
	private PtrClassicFrameLayout mPtrLayout;
	private PraiseMeModel mPraiseData;
	private PraiseMeAdapter mListAdapter;
	private ImageView mLoadingImg;
	private LinearLayout mLoadingLayout;
	private AnimationDrawable mLoadingAnim;
	private TextView mLoadingTv;
	private ImageView mPtrAnimImg;
	private TextView mPtrTv;
	private AnimationDrawable mPtrAnim;
	private TextView mFooterTv;
	/**
	 * True while the next load is the first page, whose result replaces the list instead of being
	 * appended; only load-more in onScroll sets it false, and initFlag sets it back.
	 */
	private boolean mFlag = true;
	/**
	 * Set once a later page comes back empty, which stops onScroll from requesting more until
	 * initFlag resets it.
	 */
	private boolean mLastFlag = false;
	private boolean mLoading = false;

	/**
	 * The server offset for the next request; it grows by 20 for each successful page, no matter
	 * how many entries addToList keeps.
	 */
	private int mStartIdx = 0;
	private SpinKitView mProgressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_praise);
		initView(this,"点赞我的");
		initData();
		initView();
		getSavePage();
		// Both branches fetch the first page. When getSavePage has already filled the list from
		// cache, that list stays visible and only the small progress view marks the reload.
		if (mPraiseData.getData().size() == 0) {
			getData();
		} else {//有即时缓存
			mProgressView.setVisibility(View.VISIBLE);
			// getSavePage advanced mStartIdx to 20 for the cached page, so it is reset to 0 here
			// so that offset 0 is fetched again and replaces the cache rows.
			initFlag();
			getData();
		}
	}

	private void initData(){
		mPraiseData = new PraiseMeModel();

		// The adapter holds this same list object, so later changes only need
		// notifyDataSetChanged.
		mPraiseData.setData(new LinkedList<PraiseMeModel.DataEntity>());
		mListAdapter = new PraiseMeAdapter(mPraiseData.getData(), mContext);
	}

	private void initView() {
		mPtrLayout = (PtrClassicFrameLayout) findViewById(R.id.praise_me_ptrLayout);
		mListView = (ListView) findViewById(R.id.praise_me_listView);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mLoadingTv = (TextView) findViewById(R.id.loading_text);
		mLoadingImg = (ImageView) findViewById(R.id.loading_img);
		mProgressView = (SpinKitView) findViewById(R.id.praise_me_progress);
		setView();
		initPtr();
	}

	private void setView() {
		View footer = getLayoutInflater().inflate(R.layout.list_footer_layout, null);
		mFooterTv = (TextView) footer.findViewById(R.id.footer_fm_list_text);
		mListView.addFooterView(footer);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// With no header views the footer sits at the position equal to the data size, so
				// a click on it is ignored, as is any click while mMoveState is set.
				if (position == mPraiseData.getData().size() || mMoveState) return;
				// Type 0 opens the praised article, and type 1 opens the article that the praised
				// comment belongs to, through post_id. Types 2, 3 and 8 open answer, route and
				// scenic review screens by object id, and any other type does nothing.
				switch (mPraiseData.getData().get(position).getObject_type()) {
					case 0://文章
						UserActions.openPostDetail(mContext, mPraiseData.getData().get(position).getObject_id());
						break;
					case 1://评论
						UserActions.openPostDetail(mContext, mPraiseData.getData().get(position).getPost_id());
						break;
					case 2://问答
						Intent intent = new Intent(mContext, AnswerDetailActivity.class);
						intent.putExtra("answerId", mPraiseData.getData().get(position).getObject_id());
						mContext.startActivity(intent);
						break;
					case 3://日程
						Intent routeDetail = new Intent(mContext, RouteDetailActivity.class);
						routeDetail.putExtra("routeId", mPraiseData.getData().get(position).getObject_id());
						startActivity(routeDetail);
						break;
					case 8://景区点评点赞
						Intent reviewDetail = new Intent(mContext, ScenicReviewActivity.class);
						reviewDetail.putExtra("scenicReviewId", mPraiseData.getData().get(position).getObject_id());
						startActivity(reviewDetail);
						break;
				}

			}
		});
		mLoadingLayout.setOnClickListener(this);
		// The screen starts in the loading state, with the list hidden until a load succeeds or
		// cached rows are shown.
		mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
		mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
		mLoadingAnim.start();
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mListView.setOnScrollListener(this);
		mListView.setDivider(new ColorDrawable(BaseApp.mContext.getResources().getColor(R.color.bgGray)));
		mListView.setDividerHeight(1);

		mListView.setAdapter(mListAdapter);
	}

	private void initPtr() {
		// 设置header
		mPtrLayout.setDurationToCloseHeader(500);
		mPtrLayout.setDurationToClose(500);
		View frameView = getLayoutInflater().inflate(R.layout.fm_fnt_ptrhead_layout, null);
		mPtrAnimImg = (ImageView) frameView.findViewById(R.id.anim_img);
		mPtrTv = (TextView) frameView.findViewById(R.id.up_load_text);
		mPtrAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
		mPtrLayout.setHeaderView(frameView);

		mPtrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mLoadingLayout.setVisibility(View.GONE);
				mPtrTv.setText(R.string.loading);
				mPtrAnimImg.setBackgroundResource(R.drawable.refresh_anim);
				mPtrAnim = (AnimationDrawable) mPtrAnimImg.getBackground();
				mPtrAnim.start();
				// A pull always restarts paging from offset 0, so its result replaces the whole
				// list.
				initFlag();
				getData();
			}
		});
		// 设置handler调整偏移
		mPtrLayout.addPtrUIHandler(new PullRefreshUiHandler(mPtrTv, mPtrAnimImg));
	}

	private void initFlag() {
		mFlag = true;
		mLastFlag = false;
		mStartIdx = 0;
	}

	//读取缓存的首页数据
	private void getSavePage() {
		// Holds the raw JSON of the last first-page response, written by saveFirstPage.
		String pageContent = PageCacheManager.getUserModel().getMsgPrasieList();
		if (!TextUtils.isEmpty(pageContent)) {
			try {
				PraiseMeModel praiseData = JSONObject.parseObject(pageContent, PraiseMeModel.class);
				// Only a cached page with status 1 and at least one entry is shown. A parse error
				// is printed and ignored, which leaves the list empty and the loading view up.
				if (praiseData != null && praiseData.getStatus() == 1 && praiseData.getData().size() != 0) {
					addToList(praiseData);//加入数据到mPraiseData
					mListAdapter.notifyDataSetChanged();//刷新adapter

					mLoadingLayout.setVisibility(View.GONE);//显示
					mListView.setVisibility(View.VISIBLE);
					// Counts the cached page as loaded, so the next page offset is 20 until
					// onCreate calls initFlag.
					mStartIdx += 20;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getData() {
		// Set before the network check, so that loadFail's call to loadDone clears it on both
		// paths.
		mLoading = true;
		if (!NetworkUtils.isNetworkAvailable(this)) {
			loadFail();
		} else {
			mLoadingTv.setText(R.string.loading);
			String url = "http://www.app-server.example/praise/getPraiseMe?startidx=" + mStartIdx + "&num=20";

			httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
				@Override
				public void onSuccess(String content) {
					// When handleLoginExpired returns true, the response is dropped here and not
					// processed any further.
					if (LoginExpiredChecker.handleLoginExpired(content)) return;
					getDataSuccess(content);
				}

				@Override
				public void onFailure() {
					loadFail();
				}
			}));
			// A null canceller is handled the same way as a failed request.
			if (httpCanceler == null) loadFail();
		}
	}

	private void getDataSuccess(String pageContent) {
		try {
			PraiseMeModel praiseData = JSONObject.parseObject(pageContent, PraiseMeModel.class);
			if (praiseData.getStatus() == 1) {
				//获取数据成功
				saveFirstPage(pageContent);//判断是否应该缓存首页
				// An empty later page ends paging. An empty first page falls into the else branch,
				// which clears the list, so the empty placeholder appears below.
				if (praiseData.getData().size() == 0 && !mFlag) {//没有数据
					mFooterTv.setText(R.string.no_more);
					mLastFlag = true;
				} else {//有数据
					if (mFlag) {//是否是首次
						mPraiseData.getData().clear();
					}
					addToList(praiseData);//将符合类型的数据加入列表
					mListAdapter.notifyDataSetChanged();//刷新
					// Offsets run 0, 20, 40 and so on. The step stays 20 even when addToList
					// dropped entries, because the offset counts server rows.
					mStartIdx += 20;
				}

				// The "nothing" placeholder replaces the list only when no rows are left after the
				// merge.
				if (mPraiseData.getData().size() == 0){
					mLoadingImg.setBackgroundResource(R.mipmap.default_img_scenic);
					mLoadingTv.setText(R.string.nothing);
					mLoadingLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {//改变状态
					mLoadingLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}

				if (mFlag) {
					// User info is synced only on first-page loads, not on load-more.
					UserInfoSync.syncUserInfo(false);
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

	private void addToList(PraiseMeModel praiseData) {
		for (int i = 0; i < praiseData.getData().size(); i++) {
			// Keeps only types 0, 1, 2, 3 and 8, the ones the item click handler can open, so one
			// page can add fewer than 20 rows.
			if (praiseData.getData().get(i).getObject_type() == 0 //文章点赞
					|| praiseData.getData().get(i).getObject_type() == 1 //评论点赞
					|| praiseData.getData().get(i).getObject_type() == 2 //问答点赞
					|| praiseData.getData().get(i).getObject_type() == 3 //大家的安排点赞
					|| praiseData.getData().get(i).getObject_type() == 8) { //景区点评点赞
				mPraiseData.getData().add(praiseData.getData().get(i));
			}
		}
	}

	private void saveFirstPage(String pageContent) {
		// Only the first page is cached, and an unchanged response is not written again.
		if (mStartIdx != 0) return;
		if (!TextUtils.equals(PageCacheManager.getUserModel().getMsgPrasieList(), pageContent)) {
			PageCacheManager.getUserModel().setMsgPrasieList(pageContent);
			PageCacheManager.updateUserModel("msgPraiseList");
		}
	}

	private void loadFail() {
		loadDone(false);
		// With no rows, the network placeholder replaces the list. With rows, the list stays, so a
		// failed refresh keeps the old content on screen.
		if (mPraiseData == null || mPraiseData.getData().size() == 0) {//没有缓存
			mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {//有缓存
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		// 根据网络状态给出不同提示
		if (NetworkUtils.isNetworkAvailable(this)) {
			ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.service_busy));
			mLoadingTv.setText(R.string.service_busy);
		} else {
			ToastUtil.getInstance().show(BaseApp.mContext.getString(R.string.link_error));
			mLoadingTv.setText(R.string.no_web_show);
		}
	}

	private void loadDone(boolean success) {
		mLoading = false;
		// refreshComplete runs on every load, so the pull header closes whether or not a pull
		// started the load.
		mPtrLayout.refreshComplete();
		mLoadingAnim.stop();
		if (success) {
			mPtrTv.setText(R.string.refresh_success);
		} else {
			mPtrTv.setText(R.string.refresh_fail);
		}
		// mPtrAnim stays null until the first pull creates it.
		if (mPtrAnim != null) mPtrAnim.stop();
		mProgressView.setVisibility(View.GONE);
		mPtrAnimImg.setBackgroundResource(R.mipmap.refresh_img_01);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_ab_back://关闭操作
				finish();
				break;
			case R.id.loading_layout:
				// A retry is ignored while a load runs. It restarts the loading animation that
				// loadDone stopped and reuses the current paging state without calling initFlag.
				if (!mLoading) {//正在下载的话忽略，否则刷新
					mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
					mLoadingAnim = (AnimationDrawable) mLoadingImg.getBackground();
					mLoadingAnim.start();
					getData();
				}
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The counts include the footer view.
		if (totalItemCount != 0) {
			// When everything fits on screen, for example 5 rows plus the footer giving 6 visible
			// of 6, the footer shows no more and nothing is requested.
			if (visibleItemCount == totalItemCount) {
				mFooterTv.setText(R.string.no_more);
			} else if (!mLastFlag&&!mLoading&&(firstVisibleItem + visibleItemCount) == totalItemCount){
				mFlag = false;
				mFooterTv.setText(R.string.loading);
				// Keeps a load-more from asking for offset 0 again, which would repeat the first
				// page.
				mStartIdx = mStartIdx == 0?20:mStartIdx;
				getData();
			}
		}
	}

	@Override
	public void onEvent(String event) {
		switch (event) {
			case "refresh":
				// The list reloads from the first page, but only while BaseApp.status is true.
				if (BaseApp.status) {
					initFlag();
					getData();
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Posted before super.onDestroy so that "freshMessage" subscribers can refresh the
		// messages as this screen closes.
		EventBus.getDefault().post("freshMessage");//通知刷新消息
		super.onDestroy();
	}
}
