/*
 * Shows a repost page by chaining three requests: the repost itself, then the post it references,
 * then the first page of its comments. Each request starts from the previous one's success
 * callback. Any bad status, parse exception or failed request ends in loadFail, which replaces the
 * list with a tappable panel that restarts the chain through getTransData. mCommentList,
 * mStartIdx, mHaveComFlag and mCommentGetting are shared by the scroll listener, getCommentData
 * and the comment edit and delete paths. mCurrentPosition records which comment a dialog or an
 * edit result applies to. Most actions are gated on login (BaseApp.status) and on mGetDataSuccess.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.adapter.post.CommentAdapter;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.bean.post.PostInfo;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.app.ReportDialog;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 转帖详情页
 */
public class TransDetailActivity extends BaseGestureAbActivity implements OnClickListener,
		OnScrollListener {

	/**
	 * Intent extra key for the referenced post id. It is optional: setTransPost falls back to the
	 * loaded post's ref_pid when this extra is empty.
	 */
	public static final String REF_PID = "refPid";
	/**
	 * Intent extra key for the repost's own id. That id is used for the detail request, storing,
	 * praising, reporting and the share link.
	 */
	public static final String POST_ID = "pid";

	private String mPid;
	private String mRefId;
	private ListView mListView;

	/**
	 * The footer holds mAddMoreTv. onScrollStateChanged checks whether that view is on screen to
	 * decide when to load more comments.
	 */
	private View mFooterView;
	/**
	 * The header carries both posts and the comment count. It is inflated in initView and attached
	 * to the list in setView.
	 */
	private View mHeaderView;

	// 底部动态栏
	private TextView mAddMoreTv;
	private TextView mTransNumTv;
	private ImageView mPraiseIv;
	private TextView mLikerNumTv;
	private View mMoreLayout;
	/**
	 * Flipped only when a store request reports success. It decides whether the menu item reads as
	 * stored or not.
	 */
	private boolean mStoreFlag = false;

	// 动态头部
	private TextView mCommentTv;
	private CircleImageView mUserImg;
	private TextView mUserNameTv;
	private TextView mMarkNameTv;
	private TextView mPostTimeTv;
	private TextView mAddAttBtn;
	private CircleImageView mRefUserImg;
	private TextView mRefNameTv;
	private TextView mRefMarkNameTv;
	private TextView mRefTimeTv;
	private TextView mRefTitleTv;
	private TextView mRefContentTv;
	private ImageView mRefIv;
	private TextView mCommentNumTv;
	private PostInfo mRefInfo;

	// 评论列表
	private boolean mHaveComFlag = true; // 评论是否还有更多
	/**
	 * The adapter's backing list. It is only mutated in place (clear, add, set, remove) and
	 * followed by notifyDataSetChanged, so the adapter keeps seeing the same instance.
	 */
	private List<PostCommentData.DataEntity> mCommentList;
	private CommentAdapter mCommentAdapter;
	/**
	 * Set by onScrollStateChanged before a load-more request so that further scroll events cannot
	 * start a second one. It is cleared in both callbacks and when no request object was created.
	 */
	private boolean mCommentGetting = false; // 正在获取评论

	/**
	 * Server offset for the next load-more page. It grows by mOnceNum per page and by 1 per
	 * comment inserted at the head, and shrinks by 1 per deletion. Example: 20 after the first
	 * page, 21 after a new comment, back to 20 after a delete.
	 */
	private int mStartIdx = 0; // 获取评论时的起始位置
	private int mOnceNum = 20; // 一次请求的评论数

	/**
	 * Shared by praisePost and commentPraise, so a post praise still in flight also blocks a
	 * comment praise, and the reverse.
	 */
	private boolean mPraising = false; // 是否正在点赞，防止多次请求

	private PostInfo mPostInfo;
	/**
	 * Set once the comment request succeeds, including an empty page. Most click handlers do
	 * nothing until then because they read mPostInfo.
	 */
	private boolean mGetDataSuccess = false;

	private LinearLayout mLoadingLayout;
	private ImageView mLoadingIv;
	private TextView mLoadingTv;

	private PopupWindow mMoreWindow;
	private TextView mStoreTv;
	/**
	 * True while the more popup is open. It is cleared 200 ms after dismissal by the listener set
	 * in initMoreMenu.
	 */
	private boolean mMoreMenuShowing = false;

	private int mCurrentPosition = 0; // 处理评论时记录所选位置，保证异步线程结束时操作正确

	/**
	 * The four share fields are filled by setShare and stay empty strings until the repost loads.
	 */
	private String mTitleStr = "";
	private String mUrlStr = "";
	private String mContentStr = "";
	private String mShareImage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before setView, because setView attaches the adapter that initData
		// creates. getTransData goes last so that every listener is in place before results
		// arrive.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_detail);
		// Base-class setup with the page title. It provides abRightIcon and mMoveState, which are
		// used later.
		initView(this, "正文页");

		initData();
		initView();
		setView();
		getTransData();
	}

	private void initData() {
		// Both ids come straight from the intent and may be null. mRefId may be filled later in
		// setTransPost.
		mPid = getIntent().getStringExtra(POST_ID);
		mRefId = getIntent().getStringExtra(REF_PID);

		mCommentList = new ArrayList<>();
		// The adapter wraps the same list object that all the comment paths change.
		mCommentAdapter = new CommentAdapter(mCommentList, mContext);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.trans_detail_listView);

		mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
		mLoadingIv = (ImageView) findViewById(R.id.loading_img);
		mLoadingTv = (TextView) findViewById(R.id.loading_text);

		mTransNumTv = (TextView) findViewById(R.id.trans_detail_transNum);
		mPraiseIv = (ImageView) findViewById(R.id.trans_detail_praiseImg);
		mLikerNumTv = (TextView) findViewById(R.id.trans_detail_likerNum);
		mMoreLayout = findViewById(R.id.trans_detail_store_layout);

		// Inflated without a parent. It only becomes part of the list when setView adds it as a
		// header.
		mHeaderView = getLayoutInflater().inflate(R.layout.trans_header_layout, null);
		mCommentTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_comment);
		mUserImg = (CircleImageView) mHeaderView.findViewById(R.id.trans_detail_userImg);
		mUserNameTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_userName);
		mMarkNameTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_markName);
		mPostTimeTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_time);
		mAddAttBtn = (TextView) mHeaderView.findViewById(R.id.trans_detail_addAttention);
		mRefUserImg = (CircleImageView) mHeaderView.findViewById(R.id.trans_detail_ref_userImg);
		mRefNameTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_ref_name);
		mRefMarkNameTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_ref_markName);
		mRefTimeTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_ref_time);
		mRefTitleTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_ref_title);
		mRefContentTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_ref_content);
		mRefIv = (ImageView) mHeaderView.findViewById(R.id.trans_detail_ref_img);
		mCommentNumTv = (TextView) mHeaderView.findViewById(R.id.trans_detail_comment_head);

		mFooterView = getLayoutInflater().inflate(R.layout.trans_footer_layout, null);
		mAddMoreTv = (TextView) mFooterView.findViewById(R.id.trans_footer_more);
	}

	private void setView() {
		// The action bar's right icon becomes the share button. Its clicks are handled in onClick
		// under common_ab_rightIcon.
		abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);

		mHeaderView.findViewById(R.id.trans_detail_ref_post).setOnClickListener(this);
		mHeaderView.findViewById(R.id.trans_detail_ref_user_layout).setOnClickListener(this);
		mUserImg.setOnClickListener(this);
		mUserNameTv.setOnClickListener(this);
		mMarkNameTv.setOnClickListener(this);
		mPostTimeTv.setOnClickListener(this);
		mAddAttBtn.setOnClickListener(this);
		mLoadingLayout.setOnClickListener(this);

		findViewById(R.id.trans_detail_trans_Layout).setOnClickListener(this);
		findViewById(R.id.trans_detail_praise_layout).setOnClickListener(this);
		findViewById(R.id.trans_detail_comment_layout).setOnClickListener(this); // 评论
		mMoreLayout.setOnClickListener(this); // 更多

		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mFooterView);

		mListView.setAdapter(mCommentAdapter);
		// Row callbacks: type 0 opens the comment menu, type 1 only records the position, type 2
		// praises the comment. Other types are ignored.
		mCommentAdapter.setListener(new PostDetailAdapter.OnItemClickListener() {

			@Override
			public void clicked(int position, int type, ImageView praiseView, TextView praiseNumTv) {
				switch (type) {
				case 0: // 点击评论
					comItemClicked(position, praiseView, praiseNumTv);
					break;
				case 1: // 点击头像
					mCurrentPosition = position;
					break;
				case 2: // 点赞
					commentPraise(position, praiseView, praiseNumTv);
					break;
				default:
					break;
				}
			}
		});
		mListView.setOnScrollListener(this);

		initMoreMenu();
	}

	private void initMoreMenu() {
		// The popup is fixed at 120dp wide. showMoreMenu uses that width to right-align the popup
		// with the more button.
		mMoreWindow = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.post_detail_more_menu, null);
		TextView correlationTv = (TextView) view.findViewById(R.id.post_more_correlation);
		mStoreTv = (TextView) view.findViewById(R.id.post_more_store);

		mMoreWindow.setWidth(DensityUtils.dp2px(mContext, 120));
		mMoreWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background is set so that outside touches can dismiss the popup on older platform
		// versions.
		mMoreWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		mMoreWindow.setContentView(view);
		mMoreWindow.setOutsideTouchable(true);

		// 隐藏关联、修改及分隔线
		view.findViewById(R.id.post_action_correlation).setVisibility(View.GONE);
		view.findViewById(R.id.post_action_de_correlation).setVisibility(View.GONE);
		view.findViewById(R.id.post_more_modify).setVisibility(View.GONE);
		view.findViewById(R.id.post_more_gap1).setVisibility(View.GONE);
		view.findViewById(R.id.post_more_gap2).setVisibility(View.GONE);
		view.findViewById(R.id.post_more_gap3).setVisibility(View.GONE);
		// The correlation label stays visible but does not respond to clicks, and it is drawn in
		// the time colour.
		correlationTv.setClickable(false);
		correlationTv.setTextColor(getResources().getColor(R.color.timeColor));

		mStoreTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The label set in showMoreMenu matches this branch: the author's own post gets
				// delete, other posts get store or unstore. A logged-out user gets the login
				// prompt instead.
				mMoreWindow.dismiss();
				if (BaseApp.status) {
					if (TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mPostInfo.getData().getUser_id())) {
						deletePost();
					} else {
						storePost();
					}
				} else {
					LoginPrompt.getInstance().show(mContext);
					return;
				}
			}
		});

		mMoreWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// A tap on the more button while the popup is open first dismisses it through the
				// outside touch, then reaches onClick. Keeping mMoreMenuShowing true for 200 ms
				// lets onClick consume that tap instead of reopening the menu.
				mLoadingLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						mMoreMenuShowing = false;
					}
				}, 200L);
			}
		});
	}

	// 获取转帖正文
	public void getTransData() {
		// The panel is made non-clickable while loading, so tapping it cannot start a second
		// chain. loadFail makes it clickable again.
		mLoadingLayout.setClickable(false);
		mLoadingIv.setVisibility(View.GONE);
		mLoadingTv.setText(R.string.loading);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		String url = "http://www.travel-app.example/post/app_detail?pid=" + mPid;
		// httpCanceler is the base-class slot for the current request. Each request assigns it, so
		// it always refers to the latest request.
		httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {

			@Override
			public void onSuccess(String resultString) {
				try {
					PostInfo postInfo = JSONObject.parseObject(resultString, PostInfo.class);
					// Only status 1 with non-null data counts as loaded. Any other status, and any
					// exception while parsing or filling views, goes to loadFail.
					if (postInfo.getStatus() == 1 && postInfo.getData() != null) {
						mPostInfo = postInfo;
						// setTransPost must run before getRefPostData, because it fills mRefId
						// from the post's ref_pid when the intent did not supply one.
						setTransPost();
						getRefPostData();
						setShare();
					} else {
						loadFail();
					}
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
		// A null wrapper means no request was issued, so it is handled the same way as a failed
		// response.
		if (httpCanceler == null) {
			loadFail();
		}
	}

	private void setTransPost() {
		// The adapter gets the post author and pid so that comment rows can be rendered relative
		// to this post.
		mCommentAdapter.setUserInfo(mPostInfo.getData().getUser_id(), mPid);

		// 设置头像
		ImageLoader.getInstance().displayImage(mPostInfo.getData().getUserthumb(), mUserImg,
				BaseApp.mUserHeadOptions);

		// 设置昵称
		UserNameUtil.setUserName(mUserNameTv, mPostInfo.getData().getUser_name(), mPostInfo.getData().getIs_kol(),
				mPostInfo.getData().getIs_cert());

		if (!TextUtils.isEmpty(mPostInfo.getData().getRemark())) {
			// The remark is shown in full-width parentheses after its HTML is stripped. An empty
			// remark leaves the view unchanged.
			mMarkNameTv.setText("（" + AppUtil.stripHtml(mPostInfo.getData().getRemark()) + "）");
		}
		mPostTimeTv.setText(TimeFormatter.formatRelativeShort(mPostInfo.getData().getTime()));

		// The status string is compared with "0". Any other value, including null, shows the
		// deleted-post text instead of the content.
		if (!String.valueOf(0).equals(mPostInfo.getData().getStatus())) {
			mCommentTv.setText(R.string.post_have_delete2);
		} else {
			LinkCheckUtil.setLinkText(mPostInfo.getData().getContent(), mCommentTv);
		}

        mCommentTv.setOnTouchListener(new LinkTouchListener());

		// 设置转帖数
		int num = AppUtil.parseInt(mPostInfo.getData().getRepost_cnt());
		if (num <= 0) {
			mTransNumTv.setText("");
		} else {
			AppUtil.setCountText(mTransNumTv, num);
		}

		// 判断是否已赞
		if (mPostInfo.getData().getIf_praise()
				|| (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mPostInfo.getData()
						.getUser_id()))) {
			mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
		}
		num = AppUtil.parseInt(mPostInfo.getData().getPraise_cnt());
		if (num >= 5) {
			mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
		}
		if (num <= 0) {
			mLikerNumTv.setText("");
		} else {
			AppUtil.setCountText(mLikerNumTv, num);
		}

		// The raw comment_cnt string is shown as is, for example "全部评论(12)".
		mCommentNumTv.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");

		// The fallback id comes from the repost data, so getRefPostData can work when the intent
		// gave only a pid.
		if (TextUtils.isEmpty(mRefId)) {
			mRefId = mPostInfo.getData().getRef_pid();
		}

		// The follow button is hidden for the viewer's own post or when the viewer already follows
		// the author. Otherwise its layout default is kept.
		if (BaseApp.status
				&& TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
			mAddAttBtn.setVisibility(View.GONE);
		} else {
			if (mPostInfo.getData().getIf_fans()) {
				mAddAttBtn.setVisibility(View.GONE);
			}
		}
	}

	private void setShare() {
		mTitleStr = mPostInfo.getData().getTitle();
		// The share link is built from mPid, the repost id, not the referenced post's id.
		mUrlStr = "http://www.travel-app.example/post/" + mPid;
		mContentStr = mPostInfo.getData().getSummary();

		if (!TextUtils.isEmpty(mContentStr)) {
			// Each newline becomes a space, then the loop halves runs of spaces until none remain.
			// Example: "a\n\n  b" becomes "a    b", then "a  b", then "a b".
			mContentStr = mContentStr.replaceAll("\\n", " ");
			while (mContentStr.contains("  ")) {
				mContentStr = mContentStr.replaceAll("  ", " ");
			}
			// Face images are stripped to text before truncation, so the 100-character cap counts
			// the text that is actually shared.
			mContentStr = FaceTextHelper.stripImagesToText(mContentStr);
			if(mContentStr.length()>100){
				mContentStr = mContentStr.substring(0, 100);
			}

		}
		mShareImage = mPostInfo.getData().getPostcover();
	}

	// 加载失败
	private void loadFail() {
		// Making the panel clickable again lets a tap on up_load_layout retry the whole chain.
		mLoadingLayout.setClickable(true);
		mLoadingIv.setBackgroundResource(R.mipmap.default_img_network);
		mLoadingIv.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		// The toast and the panel text are chosen by current connectivity: service busy when
		// connected, a link error otherwise.
		if (NetworkUtils.isNetworkConnected(mContext)) {
			// 网络正常
			ToastUtil.getInstance().show(getString(R.string.service_busy));
			mLoadingTv.setText(R.string.service_busy);
		} else {
			// 没有网络
			ToastUtil.getInstance().show(getString(R.string.link_error));
			mLoadingTv.setText(R.string.no_web_show);
		}
	}

	// 获取被转载的正文数据
	public void getRefPostData() {
		// Uses mRefId, which setTransPost may have just filled from the repost data.
		String url = "http://www.travel-app.example/post/app_detail?pid=" + mRefId;
		httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {

			@Override
			public void onSuccess(String resultString) {
				try {
					PostInfo postInfo = JSONObject.parseObject(resultString, PostInfo.class);
					if (postInfo.getStatus() == 1 && postInfo.getData() != null) {
						mRefInfo = postInfo;
						setRefContent();
						// The first comment page (type 0) is requested only after the referenced
						// post is shown. Its success finally hides the loading panel through
						// loadSuccess.
						getCommentData(0);
					} else {
						loadFail();
					}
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

	private void setRefContent() {
		// 设置头像
		ImageLoader.getInstance().displayImage(mRefInfo.getData().getUserthumb(), mRefUserImg,
				BaseApp.mUserHeadOptions);

		// 设置昵称
		UserNameUtil.setUserName(mRefNameTv, mRefInfo.getData().getUser_name(), mRefInfo.getData().getIs_kol(),
				mRefInfo.getData().getIs_cert());

		if (!TextUtils.isEmpty(mRefInfo.getData().getRemark())) {
			mRefMarkNameTv.setText("（" + AppUtil.stripHtml(mRefInfo.getData().getRemark()) + "）");
		}
		mRefTimeTv.setText(TimeFormatter.formatRelativeShort(mRefInfo.getData().getTime()));
		// An empty title hides the title view. Otherwise the title is rendered as HTML.
		if (TextUtils.isEmpty(mRefInfo.getData().getTitle())) {
			mRefTitleTv.setVisibility(View.GONE);
		} else {
			mRefTitleTv.setText(Html.fromHtml(mRefInfo.getData().getTitle()));
		}
		String content = mRefInfo.getData().getSummary();
		if (!TextUtils.isEmpty(content)) {
			// Newlines are removed outright here, whereas setShare replaces them with spaces.
			content = content.replaceAll("\\n", "");
		}
		// For a referenced post whose status is not "0", the content view shows the deleted text
		// and the image is hidden.
		if (!String.valueOf(0).equals(mRefInfo.getData().getStatus())) {
			mRefContentTv.setText(getString(R.string.post_have_delete2));
			mRefIv.setVisibility(View.GONE);
		} else {
			// Content that is empty or only whitespace hides the content view. The image is still
			// chosen below.
			if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
				mRefContentTv.setVisibility(View.GONE);
			}else{
                LinkCheckUtil.setLinkText(content, mRefContentTv);
                mRefContentTv.setOnTouchListener(new LinkTouchListener());
			}
			// poststd is preferred, postcover is the fallback, and with neither the image view is
			// hidden.
			if (!TextUtils.isEmpty(mRefInfo.getData().getPoststd())) {
				ImageLoader.getInstance().displayImage(mRefInfo.getData().getPoststd(), mRefIv, BaseApp.mGrayOptions);
			} else if (!TextUtils.isEmpty(mRefInfo.getData().getPostcover())) {
				ImageLoader.getInstance()
						.displayImage(mRefInfo.getData().getPostcover(), mRefIv, BaseApp.mGrayOptions);
			} else {
				mRefIv.setVisibility(View.GONE);
			}
		}
	}

	// 获取评论数据：0 首次加载，1 修改，2/3 新增，4 加载更多
	public void getCommentData(final int type) {

		String url = "http://www.travel-app.example/comment/getCommentByPost?";
		// Types 0, 2 and 3 fetch from the start of the list; types 2 and 3 use only the first
		// item, as the newest comment. Type 1 fetches from mCurrentPosition and uses the first
		// item to replace that row. Every other type, in practice 4, fetches the page at
		// mStartIdx.
		switch (type) {
		case 0:
		case 2:
		case 3:
			url += "id=" + mPostInfo.getData().getPid();
			break;
		case 1:
			url += "id=" + mPostInfo.getData().getPid() + "&startidx=" + mCurrentPosition;
			break;
		default:
			url += "id=" + mPostInfo.getData().getPid() + "&startidx=" + mStartIdx;
			break;
		}

		httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {

			@Override
			public void onSuccess(String resultString) {
				try {
					PostCommentData dataBean = JSONObject.parseObject(resultString, PostCommentData.class);
					if (dataBean.getStatus() == 1) {
						// An empty page still reveals the list on the first load. It marks that
						// there are no more comments and sets the footer to empty or to no-more
						// text.
						if (dataBean.getData().size() == 0) {
							if (type == 0) {
								loadSuccess();
							}
							mHaveComFlag = false;
							checkIfHaveComment();
						} else {
							switch (type) {
							case 0:
								// The first page replaces the list and advances the offset by
								// mOnceNum. mStartIdx is only reset by the refresh event.
								mCommentList.clear();
								mCommentList.addAll(dataBean.getData());
								mStartIdx += mOnceNum;
								loadSuccess();
								break;
							case 2:
							case 3:
								// A new comment goes to the head of the list, and the offset moves
								// by 1 so the next page does not repeat a comment.
								mCommentList.add(0, dataBean.getData().get(0));
								mStartIdx += 1;
								break;
							case 1:
								mCommentList.set(mCurrentPosition, dataBean.getData().get(0));
								break;
							case 4:
								mCommentList.addAll(dataBean.getData());
								mStartIdx += mOnceNum;
								break;
							}

							// Paging ends when the first page has fewer than 18 items, or when a
							// new comment brings the list size up to the server count. Example:
							// comment_cnt "5" and 4 items before the insert give 5, so the footer
							// shows no more. Types 1 and 4 always leave paging open;
							// onScrollStateChanged stops it by comparing with the count.
							if ((type == 0 && mCommentList.size() < 18)
									|| ((type == 2 || type == 3) && AppUtil
											.parseInt(mPostInfo.getData().getComment_cnt()) == mCommentList.size())) {
								mAddMoreTv.setText(R.string.no_more);
								mHaveComFlag = false;
							} else {
								mAddMoreTv.setText(R.string.push_to_more);
								mHaveComFlag = true;
							}
							mCommentAdapter.notifyDataSetChanged();
						}
						// Set even when the page is empty, so the action handlers become usable as
						// soon as the comment request succeeds.
						mGetDataSuccess = true;
					} else {
						loadFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadFail();
				}
				// Cleared after every success path, including failures handled through loadFail,
				// so the scroll listener can try again.
				mCommentGetting = false;
			}

			@Override
			public void onFailure() {
				mCommentGetting = false;
				loadFail();
			}
		}));

		// No request was issued, so the in-flight flag is released and the failure panel is shown.
		if (httpCanceler == null) {
			mCommentGetting = false;
			loadFail();
		}
	}

	// 加载成功(获取主贴成功)
	private void loadSuccess() {
		// Hides the loading panel, reveals the list and marks the data as loaded. Only called for
		// type 0 comment results.
		mLoadingLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mGetDataSuccess = true;
	}

	@Override
	public void onEventMainThread(String type) {
		switch (type) {
		case "refresh":
			mCommentList.clear();
			mStartIdx = 0;
			getTransData();
			break;
		}
	}

	// 收藏
	public void storePost() {
		// The current flag is passed to choose store or unstore. It is flipped only on a
		// successful result.
		UserActions.toggleStoreWithPrompt(mStoreFlag, mPid, "0", new UserActions.ResultCallback() {
            @Override
            public void onRequest(boolean isSuccess) {
                if (isSuccess)
                    mStoreFlag = !mStoreFlag;
            }
        },mContext);
	}

	// 点赞
	public void praisePost() {

		// Checks run in order: status "1" gets the deleted-post message, then the viewer's own
		// post, then an existing praise, then a praise still in flight. Each check stops with a
		// toast or silently.
		if (String.valueOf(1).equals(mPostInfo.getData().getStatus())) {
			ToastUtil.getInstance().show(getString(R.string.cant_praise_for_delete));
			return;
		}

		if (BaseApp.status
				&& TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
			ToastUtil.getInstance().show(getString(R.string.cant_praise_self));
			return;
		}

		if (mPostInfo.getData().getIf_praise()) {
			ToastUtil.getInstance().show(getString(R.string.have_praise));
			return;
		}

		if (mPraising) {
			return;
		}
		mPraising = true;

		httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/post/praise",
				HttpParams.buildTypePidParams("set", mPid), new ResponseCallback() {

					@Override
					public void onSuccess(String resultString) {
						// For a login-expired response the checker handles the reply, and only the
						// in-flight flag is released here.
						if (LoginExpiredChecker.handleLoginExpired(resultString)) {
							mPraising = false;
							return;
						}
						try {
							org.json.JSONObject object = new org.json.JSONObject(resultString);
							int status = object.getInt("status");
							if (status == 1) {
								mPostInfo.getData().setIf_praise(true);
								// The "data" field is read as a string and parsed again to get the
								// server's new praise_cnt.
								org.json.JSONObject object2 = new org.json.JSONObject(object.getString("data"));
								int num = object2.getInt("praise_cnt");
								AppUtil.setCountText(mLikerNumTv, num);
								mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
								AppUtil.playBigAnimation(mPraiseIv);
							} else {
								// A non-1 response that contains ERR20 is treated as already
								// praised. If not yet marked, the local count goes up by one, for
								// example "7" to "8". The post is then marked as praised and the
								// icon pressed.
								if (resultString.contains("ERR20")) {
									if (!mPostInfo.getData().getIf_praise()) {
										mPostInfo.getData().setPraise_cnt(
												String.valueOf(Integer.valueOf(mPostInfo.getData().getPraise_cnt())
														.intValue() + 1));
										AppUtil.setCountText(mLikerNumTv, Integer.valueOf(mPostInfo.getData()
												.getPraise_cnt()));
									}
									mPostInfo.getData().setIf_praise(true);
									mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
									ToastUtil.getInstance().show(getString(R.string.have_praise));
								} else {
									ToastUtil.getInstance().show(getString(R.string.praise_fail));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.getInstance().show(getString(R.string.praise_fail));
						}
						mPraising = false;
					}

					@Override
					public void onFailure() {
						ToastUtil.getInstance().show(getString(R.string.praise_fail));
						mPraising = false;
					}
				}));

		// No request was created, so the flag is released at once and later taps are not blocked.
		if (httpCanceler == null) {
			mPraising = false;
		}
	}

	// 评论点赞
	private void commentPraise(final int position, final ImageView imageView, final TextView numTextView) {
		// The same guards as praisePost, but applied to the tapped comment, plus a login check
		// first because comment rows can be tapped while logged out.
		if (!BaseApp.status) {
			LoginPrompt.getInstance().show(mContext);
			return;
		}
		if (String.valueOf(1).equals(mCommentList.get(position).getStatus())) {
			ToastUtil.getInstance().show(getString(R.string.cant_praise_for_delete));
			return;
		}
		if (BaseApp.status
				&& TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mCommentList.get(position).getUser_id())) {
			ToastUtil.getInstance().show(getString(R.string.cant_praise_self));
			return;
		}
		if (mCommentList.get(position).getIf_praise()) {
			ToastUtil.getInstance().show(getString(R.string.have_praise));
			return;
		}

		if (mPraising) {
			return;
		}

		mPraising = true;
		httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/comment/praise",
				HttpParams.buildTypeCidParams("set", mCommentList.get(position).getComment_id()), new ResponseCallback() {

					@Override
					public void onSuccess(String resultString) {
						if (LoginExpiredChecker.handleLoginExpired(resultString)) {
							mPraising = false;
							return;
						}
						try {
							int num;

							org.json.JSONObject object = new org.json.JSONObject(resultString);
							int status = object.getInt("status");
							// Both status 1 and an ERR20 reply mark the comment as praised. The
							// count comes from the server for status 1; otherwise it is the local
							// count plus one, for example 3 to 4.
							if (status == 1 || resultString.contains("ERR20")) {

								if (status == 1) {
									imageView.setImageResource(R.mipmap.btn_post_praise_press);
									AppUtil.playBigAnimation(imageView);
									org.json.JSONObject object2 = new org.json.JSONObject(object.getString("data"));
									num = object2.getInt("praise_cnt");
								} else {
									ToastUtil.getInstance().show(getString(R.string.have_praise));
									num = mCommentList.get(position).getPraise_cnt() + 1;
								}

								// The bean and the row's own TextView are both updated, so the row
								// changes without notifyDataSetChanged and stays right when it is
								// recycled.
								mCommentList.get(position).setPraise_cnt(num);
								mCommentList.get(position).setIf_praise(true);
								AppUtil.setCountText(numTextView, num);
							} else {
								ToastUtil.getInstance().show(getString(R.string.praise_fail));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.getInstance().show(getString(R.string.praise_fail));
						}
						mPraising = false;
					}

					@Override
					public void onFailure() {
						ToastUtil.getInstance().show(getString(R.string.praise_fail));
						mPraising = false;
					}
				}));

		if (httpCanceler == null) {
			mPraising = false;
		}
	}

	private void comItemClicked(final int position, final ImageView imageView, final TextView numTextView) {
		// Only comments with status "0" open a menu. For others the tap does nothing.
		if (String.valueOf(0).equals(mCommentList.get(position).getStatus())) {
			mCurrentPosition = position;
			final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog).create();

			// Ownership is decided by comparing user names, not ids. Own comments get modify,
			// reply, delete and copy.
			if (BaseApp.status
					&& TextUtils
							.equals(mCommentList.get(mCurrentPosition).getUser_name(), BaseApp.mUserInfo.getData().getName())) {
				View view1 = getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
				dialog.setView(view1);
				view1.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!BaseApp.status) {
							LoginPrompt.getInstance().show(mContext);
						} else {
							Intent intent = new Intent(mContext, EditCommentActivity.class);
							// Type 4 with request code 103 edits the comment. onActivityResult
							// then replaces the row's content locally.
							intent.putExtra("type", 4);
							intent.putExtra("comment", mCommentList.get(mCurrentPosition).getContent());
							intent.putExtra("productId", mPostInfo.getData().getPid());
							intent.putExtra("cid", mCommentList.get(mCurrentPosition).getComment_id());
							intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getParent().getObj_id());
							startActivityForResult(intent, 103);
						}
						dialog.cancel();
					}
				});
				view1.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!BaseApp.status) {
							LoginPrompt.getInstance().show(mContext);
						} else {
							Intent intent = new Intent(mContext, EditCommentActivity.class);
							// Type 2 with request code 105 replies. onActivityResult then calls
							// commentSuccess(2), which fetches the new comment and puts it at the
							// head.
							intent.putExtra("type", 2);
							intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
							intent.putExtra("productId", mCommentList.get(mCurrentPosition).getPost_id());
							intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
							startActivityForResult(intent, 105);
						}
						dialog.cancel();
					}
				});
				view1.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// On success, deleteCommentSuccess removes the row at mCurrentPosition, so
						// that position must not change while the request runs.
						UserActions.deleteComment(mContext, mCommentList.get(mCurrentPosition).getComment_id(),
								0, new UserActions.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                deleteCommentSuccess();
                            }
                        });
						dialog.cancel();
					}
				});
				view1.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClipboardManager copy = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (copy != null) {
							// The copied text has face images turned into text, the same way as
							// the share summary.
							ClipData clipData = ClipData.newPlainText(null,
									FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent()));
							copy.setPrimaryClip(clipData);
							ToastUtil.getInstance().show("复制成功");
						}
						dialog.cancel();
					}
				});

			} else {

				View view1 = getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
				dialog.setView(view1);
				view1.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!BaseApp.status) {
							LoginPrompt.getInstance().show(mContext);
						} else {
							Intent intent = new Intent(mContext, EditCommentActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
							intent.putExtra("productId", mCommentList.get(mCurrentPosition).getPost_id());
							intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
							startActivityForResult(intent, 105);
						}
						dialog.cancel();
					}
				});

				// 帖主可删除他人评论
				if (BaseApp.status && TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
					view1.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							UserActions.deleteCommentByPost(mContext, mCommentList.get(mCurrentPosition).getComment_id(),
									mPid, 0, new UserActions.SuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    deleteCommentSuccess();
                                }
                            });
							dialog.cancel();
						}
					});
				} else {
					view1.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
					view1.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
				}
				view1.findViewById(R.id.post_detail_menu_view).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, PersonalActivity.class);
						intent.putExtra("user_id", mCommentList.get(mCurrentPosition).getUser_id());
						startActivity(intent);
						dialog.cancel();
					}
				});
				view1.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						ClipboardManager copy = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (copy != null) {
							ClipData clipData = ClipData.newPlainText(null,
									FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent()));
							copy.setPrimaryClip(clipData);
							ToastUtil.getInstance().show("复制成功");
						}
						dialog.cancel();
					}
				});
				// The praise item is shown only in this menu. It passes the row's own views, so
				// commentPraise can update the count in place.
				View praiseView = view1.findViewById(R.id.post_detail_menu_praise);
				praiseView.setVisibility(View.VISIBLE);
				view1.findViewById(R.id.post_detail_menu_praise_line).setVisibility(View.VISIBLE);
				praiseView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						commentPraise(mCurrentPosition, imageView, numTextView);
						dialog.cancel();
					}
				});

				view1.findViewById(R.id.post_detail_menu_report).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (BaseApp.status) {
							// Reporting needs a login. The ReportModel carries the comment id, the
							// post id, the reporter and the comment author.
							ReportDialog.getInstance().show(
									mContext,
									new ReportModel(mCommentList.get(mCurrentPosition).getComment_id(), "1", "0",
											mPid, BaseApp.mUserInfo.getData().getId(), mCommentList.get(mCurrentPosition)
													.getUser_id(), "", ""));
						} else {
							LoginPrompt.getInstance().show(mContext);
						}
						dialog.cancel();
					}
				});

			}

			dialog.show();
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				// Applied after show(), so this width replaces the dialog's default sizing.
				// Example: a 1080 px screen gives 864 px.
				params.width = (int) (BaseApp.screenWidth * 0.8);
				window.setAttributes(params);
			}

		}
	}

	// 删除评论成功
	private void deleteCommentSuccess() {
		// Removes the row and moves the offset back by 1 so the next page stays aligned, then
		// lowers the shown count, for example "12" to "11".
		mCommentList.remove(mCurrentPosition);
		mStartIdx -= 1;
		mCommentAdapter.notifyDataSetChanged();
		mPostInfo.getData().setComment_cnt("" + (AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) - 1));
		mCommentNumTv.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
		checkIfHaveComment();
	}

	/**
	 * Footer text for the end of paging: blank when there are no comments, no-more text otherwise.
	 */
	private void checkIfHaveComment() {
		if (mCommentList.size() == 0) {
			mAddMoreTv.setText("");
		} else {
			mAddMoreTv.setText(getString(R.string.no_more));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// mMoveState comes from the base gesture handling. Comment row clicks are disabled while a
		// swipe is in progress, judged after super has dispatched the event.
		boolean result = super.dispatchTouchEvent(ev);
		if (mCommentAdapter != null) {
			mCommentAdapter.setDisableClick(mMoveState);
		}
		return result;
	}

	// 删除动态
	private void deletePost() {
		// Confirmation dialog where only the left callback goes on to delete. The right one just
		// closes the dialog.
		final AttentionDialog dialog = new AttentionDialog(mContext);
		dialog.setButtonText("保留", "删除");
		dialog.showWithCallbacks(getString(R.string.attention_delete), new AttentionDialog.RightClickListener() {

			@Override
			public void rightClicked(AlertDialog dialog) {
				dialog.cancel();
			}
		}, new AttentionDialog.LeftClickListener() {

			@Override
			public void leftClicked(AlertDialog dialog) {
				dialog.cancel();
				doDelete();
			}
		});
	}

	private void doDelete() {
		// Deletes the post by its pid. On status 1 the page closes with finish. A login-expired
		// reply is left to the checker, and every other outcome shows a failure toast.
		httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/post/delete",
				HttpParams.buildPidParams(mPostInfo.getData().getPid()), new ResponseCallback() {

					@Override
					public void onSuccess(String resultString) {
						if (LoginExpiredChecker.handleLoginExpired(resultString)) {
							return;
						}

						try {
							org.json.JSONObject object = new org.json.JSONObject(resultString);
							int status = object.getInt("status");

							if (status == 1) {
								ToastUtil.getInstance().show("删除成功");

								finish();
							} else {
								ToastUtil.getInstance().show("删除失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.getInstance().show("删除失败");
						}
					}

					@Override
					public void onFailure() {
						ToastUtil.getInstance().show("删除失败");
					}
				}));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results are handled only with RESULT_OK. 105 is a reply, 104 a new comment, 106 a
		// repost, and a repost with transType "transAndCom" also counts as a comment. 103 is an
		// edit, whose content is replaced locally without a request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 105:
				// 回复评论
				commentSuccess(2);
				break;
			case 104:
				// 评论
				commentSuccess(3);
				break;
			case 106:
				// 转帖
				mPostInfo.getData().setRepost_cnt("" + (AppUtil.parseInt(mPostInfo.getData().getRepost_cnt()) + 1));
				AppUtil.setCountText(mTransNumTv, AppUtil.parseInt(mPostInfo.getData().getRepost_cnt()));
				String status = intent.getStringExtra("transType");
				if (TextUtils.equals(status, "transAndCom")) {
					commentSuccess(3);
				}
				break;
			case 103:
				// 修改评论
				String data = intent.getStringExtra("resultContent");
				// Uses mCurrentPosition, which was set when the edit menu was opened.
				mCommentList.get(mCurrentPosition).setContent(data);
				mCommentAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	// 评论成功后
	private void commentSuccess(int type) {
		// The count is raised before fetching, so getCommentData's end-of-list check compares
		// against the new total.
		mPostInfo.getData().setComment_cnt("" + (AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) + 1));
		mCommentNumTv.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
		getCommentData(type);
	}

	private void showMoreMenu() {
		if (BaseApp.status
				&& TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mPostInfo.getData().getUser_id())) {
			// The label matches the click branch in initMoreMenu: delete for the author, otherwise
			// stored or store.
			mStoreTv.setText("删除");
		} else {
			if (mStoreFlag) {
				mStoreTv.setText("已收藏");
			} else {
				mStoreTv.setText("收藏");
			}
		}
		int[] location = new int[2];
		mMoreLayout.getLocationOnScreen(location);
		// x puts the popup's right edge 20 px inside the button's right edge. y lifts it 83dp plus
		// 20 px above the button. Example: button at (900, 1800), 100 px wide, density 3 gives x =
		// 900 − 360 + 100 − 20 = 620 and y = 1800 − 249 − 20 = 1531.
		mMoreWindow.showAtLocation(mMoreLayout, Gravity.NO_GRAVITY, location[0] - mMoreWindow.getWidth()
				+ mMoreLayout.getMeasuredWidth() - 20,
				location[1] - DensityUtils.dp2px(mContext, 83) - 20);
		mMoreMenuShowing = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_ab_back:
			finish();
			break;
		case R.id.common_ab_rightIcon:
			// Sharing opens only after loading. The report model uses the viewer's id when logged
			// in, otherwise an empty id.
			if (mGetDataSuccess) {
				ReportModel reportModel = new ReportModel(mPid, "0", "0", "0", BaseApp.status ? BaseApp.mUserInfo.getData()
						.getId() : "", mPostInfo.getData().getUser_id(), "", "");
				ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mPostInfo.getData()
						.getUser_name(), reportModel, false);
			}
			break;
		case R.id.trans_detail_addAttention:
			if (!BaseApp.status) {
				LoginPrompt.getInstance().show(mContext);
				return;
			}
			if (mGetDataSuccess) {
				// The follow button is hidden only when the follow request succeeds.
				UserActions.requestFollow(mPostInfo.getData().getUser_id(), false, true, new UserActions.ResultCallback() {
                    @Override
                    public void onRequest(boolean isSuccess) {
                        if (isSuccess) {
                            mAddAttBtn.setVisibility(View.GONE);
                        }
                    }
                });

			}
			break;
		case R.id.trans_detail_comment_layout:
			if (!BaseApp.status) {
				LoginPrompt.getInstance().show(this);
				return;
			}
			if (mGetDataSuccess) {
				// 评论
				Intent intent = new Intent(this, EditCommentActivity.class);
				intent.putExtra("productId", mPostInfo.getData().getPid());
				// Type 3 with request code 104 writes a new comment on this repost. The result
				// arrives as commentSuccess(3).
				intent.putExtra("type", 3);
				startActivityForResult(intent, 104);
			}
			break;
		case R.id.trans_detail_markName:
		case R.id.trans_detail_time:
		case R.id.trans_detail_userImg:
		case R.id.trans_detail_userName:
			if (mPostInfo != null) {
				if (mPostInfo.getData() != null) {
					Intent intent = new Intent(mContext, PersonalActivity.class);
					intent.putExtra("user_id", mPostInfo.getData().getUser_id()); // 用户id
					intent.putExtra("userName", mPostInfo.getData().getUser_name());
					// The extra value 2 asks the profile page to open as another user's page.
					intent.putExtra("open_for", 2); // 其他用户页面
					startActivity(intent);
				}
			}
			break;
		case R.id.trans_detail_praise_layout:
			if (!BaseApp.status) {
				LoginPrompt.getInstance().show(this);
				return;
			}
			if (mGetDataSuccess) {
				praisePost();
			}
			break;
		case R.id.trans_detail_ref_post:
			// Taps that end a swipe gesture are ignored so that swiping does not open the
			// referenced post.
			if (!mMoveState) {
				UserActions.openPostDetail(mContext, mRefId);
			}
			break;
		case R.id.trans_detail_ref_user_layout:
			if (mPostInfo != null) {
				if (mPostInfo.getData() != null) {
					Intent intent = new Intent(mContext, PersonalActivity.class);
					intent.putExtra("user_id", mRefInfo.getData().getUser_id()); // 用户id
					intent.putExtra("userName", mRefInfo.getData().getUser_name());
					intent.putExtra("open_for", 2); // 其他用户页面
					startActivity(intent);
				}
			}
			break;
		case R.id.trans_detail_store_layout:
			if (!BaseApp.status) {
				LoginPrompt.getInstance().show(this);
				return;
			}
			if (mGetDataSuccess) {
				// A tap that arrives while the menu is still marked open only clears the flag; see
				// the dismiss listener in initMoreMenu.
				if (mMoreMenuShowing) {
					mMoreMenuShowing = false;
				} else {
					showMoreMenu();
				}
			}
			break;
		case R.id.trans_detail_trans_Layout:
			// 转帖分享
			if (mGetDataSuccess) {
				ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mPostInfo
						.getData().getUser_name(), null, false);
			}
			break;
		case R.id.up_load_layout:
			// Retry from the failure panel, ignored during a swipe. getTransData sets the panel
			// non-clickable again.
			if (!mMoveState) {
				getTransData();
			}
			break;
		}
	}

	// 滑动监听 上拉加载更多评论
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The footer's on-screen visibility triggers paging. No further page is requested while
		// data has not loaded, while a request is in flight, or after paging has ended.
		Rect rect = new Rect();
		mListView.getHitRect(rect);
		if (mAddMoreTv.getLocalVisibleRect(rect) && mGetDataSuccess && !mCommentGetting && mHaveComFlag) {
			// A load-more request (type 4) is made only while the list holds fewer comments than
			// the server count. Otherwise only the footer text is settled.
			if (mCommentList.size() < AppUtil.parseInt(mPostInfo.getData().getComment_cnt())) {
				mCommentGetting = true;
				mAddMoreTv.setText(getString(R.string.loading));
				getCommentData(4);
			} else {
				checkIfHaveComment();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

}
