/*
 * Shows one answer, looked up by its id, and everything around it: the author header, the body,
 * reward avatars, similar questions and a paged comment list. It also handles praising, storing,
 * deleting and rewarding the answer, and writing, editing, replying to, deleting, reporting and
 * copying comments. Loading is a chain: getAnswerData fills the header, body and share text,
 * getQEditorId then fetches the question author, and only after that does getCommentData(0) load
 * the first comment page and reveal the list. The adapter reads mPostContentList, mPostImageList
 * and mCommentList directly, so each change to them is followed by notifyDataSetChanged. Touch and
 * scroll handlers together drive the floating elevator button (jump to comments or back to top)
 * and the bottom action bar, while edit screens report back through onActivityResult and other
 * screens trigger partial reloads through bus strings.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.weChatPay.WeChatPayActivity;
import com.lanrivex.qingyi.adapter.detail.PostDetailAdapter;
import com.lanrivex.qingyi.adapter.list.SimilarQuestionAdapter;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter.OnItemClickListener;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
import com.lanrivex.qingyi.bean.other.MyPayReq;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.bean.post.PostContent;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.question.QuestionSiftData;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.app.ReportDialog;
import com.lanrivex.qingyi.utils.date.PostContentParser;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.widget.BaseListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 回答详情
 */

public class AnswerDetailActivity extends BaseGestureAbActivity implements View.OnClickListener {
	/**
	 * Values stored as the elevator button's tag: TOP means a tap scrolls back to position 0,
	 * COMMENT means a tap jumps to the comment section. onClick casts the tag back to int, so the
	 * tag must always be one of these two.
	 */
	private final static int ELEVATOR_TAG_TOP = 1;
	private final static int ELEVATOR_TAG_COMMENT = 2;
	/**
	 * Intent extra key for the answer id; initData reads it once and every request URL for this
	 * screen is built from it.
	 */
	public static final String ANSWER_ID = "answerId";
	/**
	 * Bus string that makes onEventMainThread re-fetch the answer and rebuild only the reward
	 * avatars.
	 */
	public static final String REWARD_ANSWER_SUCCESS = "rewardAnswerSuccess";
	private String mAnswerId;
	private RecyclerView mRecycleView;
	private TextView mElevatorTv;
	private LinearLayout mActionLayout;
	private ImageView mStoreIv;
	private ImageView mPraiseIv;
	private TextView mPraiseNumTv;
	private LinearLayout mLoadingLayout;
	private ImageView mLoadingIv;
	private TextView mLoadingTv;
	private TextView mTitleTv;
	private TextView mUserNameTv;
	private TextView mRemarkNameTv;
	private TextView mAnswerTimeTv;
	private TextView mCommentNumTv;
	private TextView mAddMoreTv;
	private TextView mRewardCountTv;
	private LinearLayout mRewardRecordLayout;
	private LinearLayout mRewardUsersLayout;
	private LinearLayout mRewardUsers2Layout;
	private LinearLayout mRewardLayout;
	private LinearLayout mSQLayout;
	private CircleImageView mUserImgIv;
	private View mHeaderView;
	private View mCenterView;
	private View mFooterView;
	private BaseListView mSQListView;

	/**
	 * The three lists are created once in initData and passed to the adapter by reference, so they
	 * are cleared and refilled in place rather than replaced.
	 */
	private PostDetailAdapter mAdapter;
	private List<PostContent> mPostContentList;
	private List<String> mPostImageList;
	private List<ProductCommentData.DataEntity> mCommentList;
	//网络api实体
	private QuestionAnswerData mAnswerData;
	/**
	 * Set only when the server returns at least one similar question; the similar-question click
	 * listener reads it by position.
	 */
	private QuestionSiftData mSQData;
	/**
	 * Uid of the question's author, filled by getQEditorId; it is passed to the adapter, and the
	 * reward flow compares ids against it.
	 */
	private String mQEditorId;
	//当前选中的评论位置
	private int mCurrentPosition = 0;
	/**
	 * startidx sent for the next page (type 4). It grows by mOnceNum after a full page, by 1 when
	 * a new comment is prepended, and shrinks by 1 on delete, so it tracks how many server
	 * comments are already held. Example: the first page makes it 20, one new comment makes it 21,
	 * and the next page is requested from 21.
	 */
	private int mStartIdx = 0;
	private int mOnceNum = 20;//评论默认开始下标、每次请求量
	/**
	 * Cleared when a load shows no more comments; while it is false the scroll listener requests
	 * no further pages.
	 */
	private boolean mHaveComFlag = true;//是否还有评论分页更多
	/**
	 * Starts false and only storeAnswer's success callback changes it.
	 */
	private boolean mStoreFlag = false;    //收藏按钮状态
	private Animation mActionAniIn;
	private Animation mActionAniOut;
	/**
	 * mCommentGetting blocks a second page request while one is running, and mPraising does the
	 * same for praise. Both are reset on every callback outcome and when a request cannot be
	 * started.
	 */
	private boolean mCommentGetting = false;
	private boolean mPraising = false;
	/**
	 * Set when a comment request gets status 1. Most buttons and the elevator count updates check
	 * it, because they need the whole load chain to have run.
	 */
	private boolean mGetDataSuccess = false;
	/**
	 * False while the list is at the very top or shows the comment area; then touch moves no
	 * longer flip the elevator icon and the action bar is kept shown.
	 */
	private boolean mElevatorChangeAble = true;
	/**
	 * Time of the last single tap on the action bar, used to detect a second tap within 500 ms.
	 */
	private long mAbLastClickTime = 0;

	//分享信息
	private String mTitleStr = "";
	/**
	 * Share fields filled by setShare from the answer data; they stay empty until the answer
	 * loads, and the share button opens only after mGetDataSuccess is true.
	 */
	private String mUrlStr = "";
	private String mContentStr = "";
	private String mShareImage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData creates the lists and animations, initView finds and inflates
		// the views, setView wires listeners and builds the adapter from those lists, and only
		// then does getAnswerData start the network chain.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_detail);
		initView(this, "答案");
		initData();
		initView();
		setView();
		getAnswerData();
	}

	private void initData() {
		// A missing extra leaves mAnswerId null, which string concatenation turns into the text
		// null inside each URL.
		Intent intent = getIntent();
		mAnswerId = intent.getStringExtra(ANSWER_ID);
		mPostContentList = new ArrayList<>();
		mPostImageList = new ArrayList<>();
		mCommentList = new ArrayList<>();
		// Slide-in and slide-out animations for the bottom action bar, shared by the touch handler
		// and the scroll listener.
		mActionAniIn = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_in);
		mActionAniOut = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_out);
	}

	private void initView() {
		mRecycleView = (RecyclerView) findViewById(R.id.answer_detail_recycleView);
		//加载等待及加载失败
		mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
		mLoadingIv = (ImageView) findViewById(R.id.loading_img);
		mLoadingTv = (TextView) findViewById(R.id.loading_text);
		//底部操作
		mActionLayout = (LinearLayout) findViewById(R.id.answer_detail_action);
		mStoreIv = (ImageView) findViewById(R.id.answer_detail_delete_Img);
		mPraiseNumTv = (TextView) findViewById(R.id.answer_detail_praiseNum);
		mPraiseIv = (ImageView) findViewById(R.id.answer_detail_praise_Img);
		mElevatorTv = (TextView) findViewById(R.id.answer_detail_elevator);
		//头
		mHeaderView = getLayoutInflater().inflate(R.layout.answer_detail_head_layout, null);
		mTitleTv = (TextView) mHeaderView.findViewById(R.id.answer_detail_title);
		mUserImgIv = (CircleImageView) mHeaderView.findViewById(R.id.answer_detail_userImg);
		mUserNameTv = (TextView) mHeaderView.findViewById(R.id.answer_detail_userName);
		mRemarkNameTv = (TextView) mHeaderView.findViewById(R.id.answer_detail_markName);
		mAnswerTimeTv = (TextView) mHeaderView.findViewById(R.id.answer_detail_time);
		//中
		mCenterView = getLayoutInflater().inflate(R.layout.answer_detail_center_layout, null);
		mCommentNumTv = (TextView) mCenterView.findViewById(R.id.answer_detail_comment_head);
		mRewardLayout = (LinearLayout) mCenterView.findViewById(R.id.answer_detail_reward_layout);
		mRewardRecordLayout = (LinearLayout) mCenterView.findViewById(R.id.answer_detail_record);
		mRewardCountTv = (TextView) mCenterView.findViewById(R.id.answer_detail_record_count);
		mRewardUsersLayout = (LinearLayout) mCenterView.findViewById(R.id.answer_detail_record_users);
		mRewardUsers2Layout = (LinearLayout) mCenterView.findViewById(R.id.answer_detail_record_users2);
		mSQLayout = (LinearLayout) mCenterView.findViewById(R.id.answer_detail_similar_question);
		mSQListView = (BaseListView) mCenterView.findViewById(R.id.answer_detail_similar_listView);
		//脚
		mFooterView = getLayoutInflater().inflate(R.layout.post_detail_footer_layout, null);
		// Footer text shows the paging state: loading, push to more, no more, or blank when there
		// are no comments.
		mAddMoreTv = (TextView) mFooterView.findViewById(R.id.post_detail_more);
	}

	private void setView() {
		//顶部
		abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);
		// The whole action bar root takes clicks so onClick can catch a double tap and scroll to
		// the top.
		ab_layout.findViewById(R.id.common_ab_rootView).setOnClickListener(this);
		//主界面
		mElevatorTv.setOnClickListener(this);
		// This initial tag makes the first elevator tap jump to the comments.
		mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
		mCenterView.findViewById(R.id.answer_detail_reward).setOnClickListener(this);
		// Made clickable only by loadFail, so tapping the failure screen runs getAnswerData again.
		mLoadingLayout.setOnClickListener(this);
		//底部
		findViewById(R.id.answer_detail_delete_layout).setOnClickListener(this);
		findViewById(R.id.answer_detail_praise_layout).setOnClickListener(this);
		findViewById(R.id.answer_detail_comment_layout).setOnClickListener(this);
		//Head
		mTitleTv.setOnClickListener(this);
		mHeaderView.findViewById(R.id.answer_detail_user_layout).setOnClickListener(this);

		//RecycleView
		mRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		mAdapter = new PostDetailAdapter(mContext, mPostContentList, mPostImageList, mCommentList);
		mAdapter.setExtraViews(mHeaderView, mCenterView, mFooterView);
		// Adapter callback: type 0 opens the comment menu for that position; type 1 only stores
		// the position in mCurrentPosition for later handlers.
		mAdapter.setClickListener(new OnItemClickListener() {
			@Override
			public void clicked(int pos, int type, ImageView picView, TextView countView) {
				switch (type) {
					case 0:
						comItemClicked(pos);
						break;
					case 1:
						mCurrentPosition = pos;
						break;
				}
			}
		});
		mRecycleView.setAdapter(mAdapter);
		// RcOnScrolled switches the elevator and action bar by scroll position and loads the next
		// comment page at the end of the list.
		mRecycleView.addOnScrollListener(new RcOnScrolled());
		//相似问题
		mSQListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while mMoveState is set, the same check the retry layout uses.
				if (!mMoveState) {
					Intent intent1 = new Intent(mContext, QuestionDetailActivity.class);
					intent1.putExtra("mQuestionId", mSQData.getData().get(position).getQa_id());
					startActivity(intent1);
				}
			}
		});
	}

	/**
	 * Shows the loading state and fetches the answer. On status 1 it stores the data and calls
	 * setContent, setShare, getQEditorId and getSimilarQuestion in turn. The message ERR18 shows
	 * the not-exist text; any other status, a parse error or a network failure goes to
	 * loadFail(false). The list stays hidden until getCommentData(0) calls loadSuccess.
	 */
	private void getAnswerData() {
		//设置界面
		mLoadingIv.setVisibility(View.GONE);
		mLoadingTv.setText(getString(R.string.loading));
		// Not clickable while loading, so repeated taps cannot stack requests.
		mLoadingLayout.setClickable(false);
		mRecycleView.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		//获取数据
		String url = "http://www.appsite.example/qa/getAnswerDetail?answer_id=" + mAnswerId;
		// httpCanceler keeps only the most recently started request; each later request in the
		// chain overwrites it.
		httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(String responseInfo) {
				try {
					QuestionAnswerData answerData = JSONObject.parseObject(responseInfo, QuestionAnswerData.class);
					if (answerData.getStatus() == 1) {
						mAnswerData = answerData;
						setContent();
						setShare();
						getQEditorId();
						getSimilarQuestion();
					} else {
						if (answerData.getMsg().equals("ERR18")) {
							loadFail(true);
						} else {
							loadFail(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadFail(false);
				}
			}

			@Override
			public void onFailure() {
				loadFail(false);
			}
		}));
		// A null canceller is treated as a request that could not be started.
		if (httpCanceler == null) {
			loadFail(false);
		}
	}

	/**
	 * Fills the header, action bar and body from mAnswerData, so it must run after that field is
	 * set. A missing data or user object throws inside the caller's try block, which ends in
	 * loadFail(false).
	 */
	private void setContent() {
		mAdapter.setAnswerAuthorAndTag(mAnswerData.getData().getUid(), mAnswerId);
		mTitleTv.setText(AppUtil.stripHtml(mAnswerData.getData().getTitle()));
		ImageLoader.getInstance().displayImage(mAnswerData.getData().getUser().getUsercover(), mUserImgIv, BaseApp.mUserHeadOptions);
		UserNameUtil.setUserName(mUserNameTv, mAnswerData.getData().getUser().getName(),
				mAnswerData.getData().getUser().getIs_kol(), mAnswerData.getData().getUser().getIs_cert());
		mUserNameTv.setTag("420418280277147648");
		if (!TextUtils.isEmpty(mAnswerData.getData().getUser().getRemark())) {
			mRemarkNameTv.setText("（" + mAnswerData.getData().getUser().getRemark() + "）");
		}
		mAnswerTimeTv.setText(TimeFormatter.formatRelativeShort(mAnswerData.getData().getTime()));
		// Own answers get the delete icon in the store slot; onClick uses the same uid comparison
		// to choose deleteAnswer over storeAnswer.
		if (BaseApp.status) {
			if (mAnswerData.getData().getUser().getUid().equals(BaseApp.mUserInfo.getData().getId())) {
				mStoreIv.setImageResource(R.mipmap.btn_delete);
			} else {
				mStoreIv.setImageResource(R.mipmap.btn_collect_nor);
			}
		} else {
			mStoreIv.setImageResource(R.mipmap.btn_collect_nor);
		}
		//是否已点赞
		if ((mAnswerData.getData().getIf_praise()) || (BaseApp.status && TextUtils.equals(mAnswerData.getData().getUid(), BaseApp.mUserInfo.getData().getId()))) {
			mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
		}
		int praiseNum = mAnswerData.getData().getPraise_cnt();
		// A count of 5 or more also shows the pressed icon, whatever if_praise says.
		if (praiseNum >= 5) {
			mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
		}
		// A count of zero or less leaves the label empty instead of showing 0.
		if (praiseNum <= 0) {
			mPraiseNumTv.setText("");
		} else {
			AppUtil.setCountText(mPraiseNumTv, praiseNum);
		}
		mCommentNumTv.setText("全部评论(" + mAnswerData.getData().getReply_num() + ")");
		setElevatorNum();
		//内容和图片
		mPostContentList.clear();
		// Status "0" renders the body: the parser fills mPostContentList with content items and
		// returns image URLs. Any other status shows a single deleted-answer text item, and
		// praiseAnswer refuses praise in that case.
		if (String.valueOf(0).equals(mAnswerData.getData().getStatus())) {
			List<String> images = PostContentParser.extractImages(mPostContentList, mAnswerData.getData().getContent());
			// Images are appended and mPostImageList is not cleared here; the refresh event clears
			// it before it reloads.
			mPostImageList.addAll(images);
		} else {
			PostContent content = new PostContent();
			content.setText(getString(R.string.answer_deleted));
			mPostContentList.add(content);
		}
		mAdapter.notifyDataSetChanged();
		//打赏
		setReward();
	}

	/**
	 * Hides the whole reward block when pay_beopen is "0". Otherwise it hides only the record row
	 * when pay_times is 0, or shows the count and up to 16 avatars, the first 8 in row one and the
	 * rest in row two. Example: 11 users give 8 plus 3; 20 users give 8 plus 8 and the last 4 are
	 * not shown. Avatars are only appended, so a caller must remove the old ones first, as
	 * refreshRewardLayout does.
	 */
	private void setReward() {
		if ("0".equals(mAnswerData.getData().getPay_beopen())) {
			mRewardLayout.setVisibility(View.GONE);
		} else {
			if (mAnswerData.getData().getPay_times() == 0) {
				mRewardRecordLayout.setVisibility(View.GONE);
				return;
			}
			mRewardRecordLayout.setVisibility(View.VISIBLE);
			mRewardCountTv.setText(mAnswerData.getData().getPay_times() + "人已打赏");
			//打赏用户头像
			if (mAnswerData.getData().getPay_users().size() < 8) {
				for (int i = 0; i < mAnswerData.getData().getPay_users().size(); i++) {
					addRewardUserView(mRewardUsersLayout, mAnswerData.getData().getPay_users().get(i).getUserthumb());
				}
			} else if (mAnswerData.getData().getPay_users().size() < 16) {
				for (int i = 0; i < 8; i++) {
					addRewardUserView(mRewardUsersLayout, mAnswerData.getData().getPay_users().get(i).getUserthumb());
				}
				for (int i = 8; i < mAnswerData.getData().getPay_users().size(); i++) {
					addRewardUserView(mRewardUsers2Layout, mAnswerData.getData().getPay_users().get(i).getUserthumb());
				}
			} else {
				for (int i = 0; i < 8; i++) {
					addRewardUserView(mRewardUsersLayout, mAnswerData.getData().getPay_users().get(i).getUserthumb());
				}
				for (int i = 8; i < 16; i++) {
					addRewardUserView(mRewardUsers2Layout, mAnswerData.getData().getPay_users().get(i).getUserthumb());
				}
			}
		}
	}

	/**
	 * Builds one circular 30dp avatar with 5-pixel side margins and a 2-pixel gray border, then
	 * appends it to the given row.
	 */
	private void addRewardUserView(LinearLayout parentLayout, String url) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(mContext, 30), DensityUtils.dp2px(mContext, 30));
		params.setMargins(5, 0, 5, 0);
		CircleImageView userImg = new CircleImageView(mContext);
		userImg.setBorderWidth(2);
		userImg.setBorderColor(getResources().getColor(R.color.bgGray));
		userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		userImg.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(url, userImg, BaseApp.mUserHeadOptions);
		parentLayout.addView(userImg);
	}

	/**
	 * Builds the share title as the answer title, a dash, the author name and a suffix, and the
	 * link from the answer id. The description comes from the summary: newlines become spaces,
	 * runs of spaces collapse to one, FaceTextHelper turns inline images into text, and the result
	 * is cut to 100 characters. Example: a 150-character cleaned summary keeps characters 0 to 99.
	 */
	private void setShare() {
		mTitleStr = mAnswerData.getData().getTitle() + "-" + mAnswerData.getData().getUser().getName() + "的回答";
		mUrlStr = "http://www.appsite.example/answer/" + mAnswerId;//分享出去地址
		mContentStr = mAnswerData.getData().getSummary();
		if (!(TextUtils.isEmpty(mContentStr))) {
			String replaceBlank = mContentStr.replaceAll("\\n", " ");
			// A loop is needed because one replaceAll pass turns three spaces into two; repeating
			// until no double space remains collapses a run of any length.
			while (replaceBlank.contains("  ")) {
				replaceBlank = replaceBlank.replaceAll("  ", " ");
			}
			replaceBlank = FaceTextHelper.stripImagesToText(replaceBlank);
			if (replaceBlank.length() > 100) {
				mContentStr = replaceBlank.substring(0, 100);
			} else {
				mContentStr = replaceBlank;
			}
		}
		mShareImage = mAnswerData.getData().getImagecover();
	}

	/**
	 * Re-fetches the answer after a reward only to rebuild the reward rows. It replaces
	 * mAnswerData but touches no other view, and a failure only shows a toast.
	 */
	private void refreshRewardLayout() {
		String url = "http://www.appsite.example/qa/getAnswerDetail?answer_id=" + mAnswerId;
		httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(String responseInfo) {
				try {
					QuestionAnswerData answerData = JSONObject.parseObject(responseInfo, QuestionAnswerData.class);
					if (answerData.getStatus() == 1) {
						mAnswerData = answerData;
						// The old avatars are removed first because setReward only appends.
						mRewardUsersLayout.removeViews(0, mRewardUsersLayout.getChildCount());
						mRewardUsers2Layout.removeViews(0, mRewardUsers2Layout.getChildCount());
						setReward();
					} else {
						ToastUtil.getInstance().show(mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.getInstance().show(mContext);
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().show(mContext);
			}
		}));
	}

	/**
	 * "refresh" clears all three lists and the page offset, then reruns the full load. The reward
	 * string rebuilds the reward rows. The third string reloads the comment count and the first
	 * comment page.
	 */
	@Override
	public void onEventMainThread(String value) {
		switch (value) {
			case "refresh":
				mPostContentList.clear();
				mPostImageList.clear();
				mCommentList.clear();
				mStartIdx = 0;
				getAnswerData();
				break;
			case REWARD_ANSWER_SUCCESS:
				refreshRewardLayout();
				break;
			case "weChatPayForAnswer":
				getCommentNum();
				mCommentList.clear();
				// mStartIdx is reset before getCommentData(0) because type 0 adds one page size to
				// it.
				mStartIdx = 0;
				getCommentData(0);
				break;
		}
	}

	/**
	 * Fetches the parent question only to learn its author uid, hands it to the adapter, and then
	 * starts the first comment page. If this step fails, comments never load and the failure
	 * screen is shown.
	 */
	private void getQEditorId() {
		String url = "http://www.appsite.example/qa/getQuestionDetail?question_id=" + mAnswerData.getData().getParent_id();
		httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(String responseInfo) {
				try {
					QuestionAnswerData questionData = JSONObject.parseObject(responseInfo, QuestionAnswerData.class);
					if (questionData.getStatus() == 1) {
						mQEditorId = questionData.getData().getUid();
						mAdapter.setQuestionAuthorId(mQEditorId);
						getCommentData(0);
					} else {
						loadFail(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadFail(false);
				}
			}

			@Override
			public void onFailure() {
				loadFail(false);
			}
		}));
		if (httpCanceler == null) {
			loadFail(false);
		}
	}


	/**
	 * Loads questions similar to the parent question. An empty list hides that section, and errors
	 * only show a toast, so the page still loads without it.
	 */
	private void getSimilarQuestion() {
		String url = "http://www.appsite.example/qa/getSimilarQuestion?question_id=" + mAnswerData.getData().getParent_id();
		httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(String responseInfo) {
				try {
					QuestionSiftData questionData = JSONObject.parseObject(responseInfo, QuestionSiftData.class);
					if (questionData.getStatus() == 1) {
						if (questionData.getData().size() == 0) {
							mSQLayout.setVisibility(View.GONE);
						} else {
							mSQData = questionData;
							mSQLayout.setVisibility(View.VISIBLE);
							SimilarQuestionAdapter adapter = new SimilarQuestionAdapter(mSQData.getData(), mContext);
							mSQListView.setAdapter(adapter);
						}
					} else {
						ToastUtil.getInstance().show(mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.getInstance().show(mContext);
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().show(mContext);
			}
		}));
	}

	/**
	 * Re-reads the answer to update reply_num, the all-comments header and the elevator count,
	 * without touching the body.
	 */
	private void getCommentNum() {
		String url = "http://www.appsite.example/qa/getAnswerDetail?answer_id=" + mAnswerId;
		httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(String responseInfo) {
				try {
					QuestionAnswerData questionData = JSONObject.parseObject(responseInfo, QuestionAnswerData.class);
					if (questionData.getStatus() == 1) {
						mAnswerData = questionData;
						mCommentNumTv.setText("全部评论(" + mAnswerData.getData().getReply_num() + ")");
						setElevatorNum();
					} else {
						ToastUtil.getInstance().show(mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.getInstance().show(mContext);
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().show(mContext);
			}
		}));
	}

	/**
	 * super runs first and its result is returned unchanged; mMoveState and dowmY are read only
	 * after it. The adapter is then set read-only while mMoveState is set.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = super.dispatchTouchEvent(ev);
		if (mAdapter != null) {
			mAdapter.setReadOnly(mMoveState);
		}
		// On each move, the sign of dowmY minus the current Y picks the elevator mode: negative
		// (current Y below dowmY) shows the back-to-top arrow, positive shows the comment icon
		// with the count. Nothing changes while mElevatorChangeAble is false.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (mElevatorChangeAble) {//是否允许改变电梯状态
				if ((dowmY - ev.getY()) < 0) {
					mElevatorTv.setBackgroundResource(R.mipmap.float_ic_up);
					mElevatorTv.setText("");
					mElevatorTv.setTag(ELEVATOR_TAG_TOP);
				} else if ((dowmY - ev.getY()) > 0) {
					mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
					// The count needs mAnswerData, so it is written only after the load has
					// succeeded.
					if (mGetDataSuccess) {
						setElevatorNum();
					}
					mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
				}
			}
			// With fewer than 3 content items the bar always stays shown. Otherwise it slides in
			// when it is GONE (8) or INVISIBLE (4) and either the current Y is more than 10 pixels
			// below dowmY or the elevator is locked. It slides out when visible and the current Y
			// is more than 10 pixels above dowmY. Example: dowmY 500 and Y 515 give -15, so the
			// bar is shown.
			if (mPostContentList.size() < 3) {
				mActionLayout.setVisibility(View.VISIBLE);
			} else if (dowmY - ev.getY() < -10 || !mElevatorChangeAble) {
				if (8 == mActionLayout.getVisibility() || 4 == mActionLayout.getVisibility()) {
					mActionLayout.setVisibility(View.VISIBLE);
					mActionLayout.startAnimation(mActionAniIn);
				}
			} else if (mElevatorChangeAble) {
				if ((dowmY - ev.getY()) > 10) {
					if (mElevatorChangeAble) {
						if (mActionLayout.getVisibility() == View.VISIBLE) {
							mActionLayout.setVisibility(View.GONE);
							mActionLayout.startAnimation(mActionAniOut);
						}
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Writes the reply count on the elevator, capped at "99+" for 100 or more; mAnswerData must
	 * already be set.
	 */
	private void setElevatorNum() {
		if (mAnswerData.getData().getReply_num() > 99) {
			mElevatorTv.setText("99+");
		} else {
			mElevatorTv.setText(mAnswerData.getData().getReply_num() + "");
		}
	}

	/**
	 * Switches to the failure screen and makes it clickable so a tap retries. notExist shows the
	 * not-exist text; otherwise a network check picks between the busy message and the
	 * no-connection message, and each is also shown as a toast.
	 */
	private void loadFail(boolean notExist) {
		mLoadingLayout.setClickable(true);
		mLoadingIv.setVisibility(View.VISIBLE);
		mLoadingIv.setImageResource(R.mipmap.default_img_network);
		if (notExist) {
			mLoadingTv.setText(R.string.answer_not_exist);
		} else {
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				ToastUtil.getInstance().show(getString(R.string.service_busy));
				mLoadingTv.setText(R.string.service_busy);
			} else {
				ToastUtil.getInstance().show(getString(R.string.link_error));
				mLoadingTv.setText(R.string.no_web_show);
			}
		}
		mLoadingLayout.setVisibility(View.VISIBLE);
		mRecycleView.setVisibility(View.GONE);
	}

	/**
	 * Fetches comments for this answer (host_type 2) and merges them by type. Type 0 replaces the
	 * list with the first page and reveals the page. Type 1 replaces the comment at
	 * mCurrentPosition with the first result of a request starting from that position. Types 2 and
	 * 3 prepend the newest comment after a reply or a new comment. Type 4 appends the next page
	 * from mStartIdx; any other type also requests from mStartIdx but merges nothing.
	 */
	private void getCommentData(int type) {
		String url;
		if (type == 0 || type == 2 || type == 3) {
			url = "http://www.appsite.example/comment/getCommentByPost?id=" + mAnswerId + "&host_type=2";
		} else if (type == 1) {
			url = "http://www.appsite.example/comment/getCommentByPost?id=" + mAnswerId + "&host_type=2&startidx=" + mCurrentPosition;
		} else {
			url = "http://www.appsite.example/comment/getCommentByPost?id=" + mAnswerId + "&host_type=2&startidx=" + mStartIdx;
		}
		httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(String responseInfo) {
				try {
					ProductCommentData data = JSONObject.parseObject(responseInfo, ProductCommentData.class);
					// Each comment's parent field is a nested JSON string, parsed here by
					// parent_type: "1" gives a parent comment and "2" a parent answer. The edit
					// action in the comment menu reads these objects back. A missing list throws
					// here and ends in loadFail.
					for (int i = 0; i < data.getData().size(); i++) {
						if ("1".equals(data.getData().get(i).getParent_type())) {
							ProductCommentData.CommentParent commentParent = JSONObject.parseObject(data.getData().get(i).getParent(), ProductCommentData.CommentParent.class);
							data.getData().get(i).setCommentParent(commentParent);
						} else if ("2".equals(data.getData().get(i).getParent_type())) {
							ProductCommentData.AnswerParent answerParent = JSONObject.parseObject(data.getData().get(i).getParent(), ProductCommentData.AnswerParent.class);
							data.getData().get(i).setAnswerParent(answerParent);
						}
					}
					if (data.getStatus() == 1) {
						if (data.getData().size() != 0) {
							if (type == 0) {
								mCommentList.clear();
								mCommentList.addAll(data.getData());
								mStartIdx = mStartIdx + mOnceNum;
								loadSuccess();
							} else if (type == 1) {
								mCommentList.set(mCurrentPosition, data.getData().get(0));
							} else if (type == 2 || type == 3) {
								mCommentList.add(0, data.getData().get(0));
								mStartIdx += 1;
							} else if (type == 4) {
								mCommentList.addAll(data.getData());
								mStartIdx = mStartIdx + mOnceNum;
							}
							// Footer rule: after type 0, fewer than 18 comments means no more;
							// after types 2 and 3, no more once the list holds reply_num items; in
							// every other case more may follow. Example: a first page of 15 sets
							// no more, while a page of 20 sets push to more.
							if ((type == 0 && mCommentList.size() < 18) || ((type == 2 || type == 3) && (mAnswerData.getData().getReply_num() == mCommentList.size()))) {
								mAddMoreTv.setText(R.string.no_more);
								mHaveComFlag = false;
							} else {
								mAddMoreTv.setText(R.string.push_to_more);
								mHaveComFlag = true;
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// An empty result stops paging. For type 0 the page is still revealed,
							// and the footer becomes blank or no more depending on whether any
							// comments are already held.
							if (type == 0) {
								loadSuccess();
							}
							mHaveComFlag = false;
							checkIfHaveComment();
						}
						// Also set by a status-1 reply that holds no comments.
						mGetDataSuccess = true;
					} else {
						loadFail(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadFail(false);
				}
				// Reset after every success path so the scroll listener may request again.
				mCommentGetting = false;
			}

			@Override
			public void onFailure() {
				mCommentGetting = false;
				loadFail(false);
			}
		}));
		// Also clears the in-flight flag when the request could not be started.
		if (httpCanceler == null) {
			mCommentGetting = false;
			loadFail(false);
		}
	}

	/**
	 * Hides the loading layout and shows the list. Only the type 0 comment path calls it, so the
	 * page stays on the loading screen until the first comment request returns.
	 */
	private void loadSuccess() {
		mLoadingLayout.setVisibility(View.GONE);
		mRecycleView.setVisibility(View.VISIBLE);
		mGetDataSuccess = true;
	}

	/**
	 * End-of-comments footer: blank when the list is empty, no more otherwise.
	 */
	private void checkIfHaveComment() {
		if (mCommentList.size() == 0) {
			mAddMoreTv.setText(""); //没有评论时加载更多的页面不显示
		} else {
			mAddMoreTv.setText(getString(R.string.no_more));
		}
	}

	/**
	 * Request codes all come from this screen. 103 is an edit and returns the new text for the
	 * comment at mCurrentPosition. 105 (reply) and 104 (new comment) go through success with types
	 * 2 and 3, which prepend the newest comment. Cancelled or empty results do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 103:
					String resultContent = data.getStringExtra("resultContent");
					// Relies on mCurrentPosition still pointing at the edited comment, which was
					// set when its menu opened.
					mCommentList.get(mCurrentPosition).setContent(resultContent);
					mAdapter.notifyDataSetChanged();
					break;
				case 105:
					success(2);
					break;
				case 104:
					success(3);
					break;
			}
		}
	}

	//提交评论或评论回复，成功后调用
	private void success(int type) {
		// Scrolls so the row at content size plus one sits 200 pixels from the top, near where
		// comments start. It then raises reply_num by one locally instead of refetching it, resets
		// the elevator to comment mode and fetches the new comment.
		LinearLayoutManager manager = (LinearLayoutManager) mRecycleView.getLayoutManager();
		manager.scrollToPositionWithOffset(mPostContentList.size() + 1, 200);
		mAnswerData.getData().setReply_num(mAnswerData.getData().getReply_num() + 1);
		mCommentNumTv.setText("全部评论(" + mAnswerData.getData().getReply_num() + ")");
		if (mGetDataSuccess) {
			setElevatorNum();
		}
		//改变电梯按钮状态
		mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
		mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
		//获取数据
		getCommentData(type);
	}

	//存萃
	private void storeAnswer() {
		// Sends the toggle with the current mStoreFlag and type "2". The icon and the flag flip
		// only when the callback reports success, and storing also plays the shake animation.
		UserActions.toggleStoreWithPrompt(mStoreFlag, mAnswerId, "2", new UserActions.ResultCallback() {
			@Override
			public void onRequest(boolean success) {
				if (success) {
					if (mStoreFlag) {
						mStoreIv.setImageResource(R.mipmap.btn_collect_nor);
						mStoreFlag = false;
					} else {
						mStoreIv.setImageResource(R.mipmap.btn_collect_press);
						mStoreFlag = true;
						AppUtil.playShockAnimation(mStoreIv);
					}
				}
			}
		}, mContext);
	}

	//删除
	private void deleteAnswer() {
		// The right-click listener only closes the dialog; the left-click listener closes it and
		// runs doDelete.
		final AttentionDialog dialog = new AttentionDialog(mContext);
		dialog.setButtonTexts("保留", "删除");
		dialog.showWithCallbacks(getString(R.string.attention_delete), new AttentionDialog.RightClickListener() {
			@Override
			public void rightClicked(androidx.appcompat.app.AlertDialog mDialog) {
				mDialog.cancel();
			}
		}, new AttentionDialog.LeftClickListener() {
			@Override
			public void leftClicked(androidx.appcompat.app.AlertDialog mDialog) {
				mDialog.cancel();
				doDelete();
			}
		});
	}

	private void doDelete() {
		// A login-expired reply is handled by LoginExpiredChecker and ends here. Status 1 shows a
		// toast and closes this screen; any other status shows a toast built from the server JSON.
		httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.appsite.example/qa/deleteAnswer", HttpParams.buildAnswerIdParams(mAnswerId), new ResponseCallback() {
			@Override
			public void onSuccess(String responseInfo) {
				if (LoginExpiredChecker.handleLoginExpired(responseInfo)) {
					return;
				}
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo);
					if (jsonObject.getInt("status") == 1) {
						ToastUtil.getInstance().show(mContext.getString(R.string.delete_success));
						finish();
					} else {
						ToastUtil.getInstance().show(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.getInstance().show(mContext);
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().show(mContext);
			}
		}));
	}

	//点赞							
	private void praiseAnswer() {
		// Refuses praise for a non-rendered answer (status not "0"), for the viewer's own answer,
		// and when it is already praised; mPraising then blocks double taps.
		if (!String.valueOf(0).equals(mAnswerData.getData().getStatus())) {
			ToastUtil.getInstance().show(getString(R.string.cant_praise_for_delete));
			return;
		}
		if (BaseApp.status && TextUtils.equals(mAnswerData.getData().getUid(), BaseApp.mUserInfo.getData().getId())) {
			ToastUtil.getInstance().show(getString(R.string.cant_praise_self));
			return;
		} else {
			if (mAnswerData.getData().getIf_praise()) {
				ToastUtil.getInstance().show(getString(R.string.have_praise));
				return;
			} else {
				if (mPraising) {
					return;
				}
				mPraising = true;
				// On status 1 the praise_cnt from the data string is shown. A reply containing
				// ERR20 is treated as already praised: if the local flag was still false, the
				// local count goes up by one. Only JSONException is caught, and mPraising is
				// cleared on each path that returns normally.
				httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.appsite.example/qa/praise", HttpParams.buildTypeAnswerParams("set", mAnswerId), new ResponseCallback() {
					@Override
					public void onSuccess(String responseInfo) {
						if (LoginExpiredChecker.handleLoginExpired(responseInfo)) {
							mPraising = false;
							return;
						}
						try {
							org.json.JSONObject jsonObject = new org.json.JSONObject(responseInfo);
							if (jsonObject.getInt("status") == 1) {
								mAnswerData.getData().setIf_praise(true);
								org.json.JSONObject dataObject = new org.json.JSONObject(jsonObject.getString("data"));
								AppUtil.setCountText(mPraiseNumTv, dataObject.getInt("praise_cnt"));
								mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
								AppUtil.playBigAnimation(mPraiseIv);
							} else if (responseInfo.contains("ERR20")) {//重复点赞
								if (!mAnswerData.getData().getIf_praise()) {
									mAnswerData.getData().setPraise_cnt(mAnswerData.getData().getPraise_cnt() + 1);
									AppUtil.setCountText(mPraiseNumTv, mAnswerData.getData().getPraise_cnt());
								}
								mAnswerData.getData().setIf_praise(true);
								mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
								ToastUtil.getInstance().show(getString(R.string.have_praise));
							} else {
								ToastUtil.getInstance().show(getString(R.string.praise_fail));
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
				if (httpCanceler == null) {
					mPraising = false;
				}
			}
		}
	}

	private void comItemClicked(final int position) {
		// Only comments with status "0" open a menu; others ignore the click. The position goes
		// into mCurrentPosition, which every menu action reads.
		if (String.valueOf(0).equals(mCommentList.get(position).getStatus())) {
			mCurrentPosition = position;
			final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.transparent_dialog).create();
			// Own comments are recognised by matching user name, not id, and get the edit, reply,
			// delete and copy menu.
			if (BaseApp.status && TextUtils.equals(mCommentList.get(mCurrentPosition).getUser_name(), BaseApp.mUserInfo.getData().getName())) {
				View dialogView = getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
				dialog.setView(dialogView);
				//修改
				dialogView.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!BaseApp.status) {
							LoginPrompt.getInstance().show(mContext);
						} else {
							Intent intent = new Intent(mContext, EditCommentActivity.class);
							// Type 4 with request code 103 is the edit flow. parentCommentId comes
							// from the parsed parent object that matches parent_type, and it is
							// left out when parent_type is neither "1" nor "2".
							intent.putExtra("type", 4);
							intent.putExtra("comment", mCommentList.get(mCurrentPosition).getContent());
							intent.putExtra("productId", mAnswerId);
							intent.putExtra("cid", mCommentList.get(mCurrentPosition).getComment_id());
							if ("1".equals(mCommentList.get(mCurrentPosition).getParent_type())) {
								intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getCommentParent().getComment_id());
							} else if ("2".equals(mCommentList.get(mCurrentPosition).getParent_type())) {
								intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getAnswerParent().getQa_id());
							}
							intent.putExtra("hostType", 2);
							startActivityForResult(intent, 103);
						}
						dialog.cancel();
					}
				});
				//回复
				dialogView.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!BaseApp.status) {
							LoginPrompt.getInstance().show(mContext);
						} else {
							Intent intent = new Intent(mContext, EditCommentActivity.class);
							// Type 2 with request code 105 is a reply; its result prepends the new
							// comment through success(2).
							intent.putExtra("type", 2);
							intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
							intent.putExtra("productId", mAnswerId);
							intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
							intent.putExtra("hostType", 2);
							startActivityForResult(intent, 105);
						}
						dialog.cancel();
					}
				});
				//删除
				dialogView.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deleting an own comment passes host type 2; the list and the counts are
						// then updated locally by deleteCommentSuccess.
						UserActions.deleteComment(mContext, mCommentList.get(mCurrentPosition).getComment_id(), 2, new UserActions.SuccessCallback() {
							@Override
							public void onSuccess() {
								deleteCommentSuccess();
							}
						});
						dialog.cancel();
					}
				});
				//复制
				dialogView.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboardManager != null) {
							// Inline images are turned into text before the content is copied as
							// plain text.
							clipboardManager.setPrimaryClip(ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent())));
							ToastUtil.getInstance().show("复制成功");
						}
						dialog.cancel();
					}
				});
			} else {
				// Other people's comments get reply, report, copy and view profile. Delete is
				// offered only when the viewer wrote the answer; otherwise the delete item and its
				// divider are hidden.
				View dialogView = getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
				dialog.setView(dialogView);
				//回复
				dialogView.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!BaseApp.status) {
							LoginPrompt.getInstance().show(mContext);
						} else {
							Intent intent = new Intent(mContext, EditCommentActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
							intent.putExtra("productId", mAnswerId);
							intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
							intent.putExtra("hostType", 2);
							startActivityForResult(intent, 105);
						}
						dialog.cancel();
					}
				});
				//删除
				if (BaseApp.status && TextUtils.equals(mAnswerData.getData().getUid(), BaseApp.mUserInfo.getData().getId())) {
					dialogView.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The answer author deletes through the post-scoped call, which also
							// sends the answer id.
							UserActions.deleteCommentByPost(mContext, mCommentList.get(mCurrentPosition).getComment_id(), mAnswerId, 2, new UserActions.SuccessCallback() {
								@Override
								public void onSuccess() {
									deleteCommentSuccess();
								}
							});
							dialog.cancel();
						}
					});
				} else {
					dialogView.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
					dialogView.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
				}
				//举报
				dialogView.findViewById(R.id.post_detail_menu_report).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (BaseApp.status) {
							// The report carries the comment id, the viewer id and the comment
							// author id, and it needs a login.
							ReportDialog.getInstance().show(mContext, new ReportModel(mCommentList.get(mCurrentPosition).getComment_id(), "2", "2", mAnswerId, BaseApp.mUserInfo.getData().getId(), mCommentList.get(mCurrentPosition).getUser_id(), "", ""));
						} else {
							LoginPrompt.getInstance().show(mContext);
						}
						dialog.cancel();
					}
				});
				//复制
				dialogView.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboardManager != null) {
							clipboardManager.setPrimaryClip(ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent())));
							ToastUtil.getInstance().show("复制成功");
						}
						dialog.cancel();
					}
				});
				//查看回复人信息
				dialogView.findViewById(R.id.post_detail_menu_view).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent viewIntent = new Intent(mContext, PersonalActivity.class);
						viewIntent.putExtra("user_id", mCommentList.get(mCurrentPosition).getUser_id());
						startActivity(viewIntent);
						dialog.cancel();
					}
				});
			}
			dialog.show();
			// The width is set to 80% of the screen width after show; example: a 1080-pixel screen
			// gives 864.
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.width = (int) (BaseApp.screenWidth * 0.8);
				window.setAttributes(layoutParams);
			}
		}
	}

	/**
	 * Removes the comment locally and lowers mStartIdx by one so the next page request starts at
	 * the right server offset. It then lowers reply_num and refreshes the header, elevator and
	 * footer.
	 */
	private void deleteCommentSuccess() {
		mCommentList.remove(mCurrentPosition);
		mStartIdx -= 1;
		mAdapter.notifyDataSetChanged();
		mAnswerData.getData().setReply_num(mAnswerData.getData().getReply_num() - 1);
		mCommentNumTv.setText("全部评论(" + mAnswerData.getData().getReply_num() + ")");
		setElevatorNum();
		checkIfHaveComment();
	}

	/**
	 * Drives the elevator and action bar from the list position, and loads the next comment page
	 * when the last row is reached.
	 */
	public class RcOnScrolled extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecycleView.getLayoutManager());
			int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
			int totalItemCount = mAdapter.getItemCount();
			int lastPos = layoutManager.findLastVisibleItemPosition();
			// This is one less than the number of visible rows, so first plus this equals the last
			// visible position.
			int visibleItemCount = lastPos - firstVisibleItem;
			if (totalItemCount != 0) {
				// Short bodies (under 3 content items) hide the elevator and keep the bar shown.
				if (mPostContentList.size() < 3) {
					mActionLayout.setVisibility(View.VISIBLE);
					mElevatorTv.setVisibility(View.GONE);
				} else {
					mElevatorTv.setVisibility(View.VISIBLE);
					// When the last visible position is past content size plus one, the comment
					// area is on screen: the elevator becomes a locked back-to-top arrow and the
					// bar slides in. Example: with 4 content items, last visible position 6 is
					// more than 5.
					if (firstVisibleItem + visibleItemCount > mPostContentList.size() + 1) {
						mElevatorChangeAble = false;
						mElevatorTv.setBackgroundResource(R.mipmap.float_ic_up);
						mElevatorTv.setText("");
						mElevatorTv.setTag(ELEVATOR_TAG_TOP);
						if (8 == mActionLayout.getVisibility() || 4 == mActionLayout.getVisibility()) {
							mActionLayout.setVisibility(View.VISIBLE);
							mActionLayout.startAnimation(mActionAniIn);
						}
					} else if (firstVisibleItem == 0) {
						// At the very top the elevator is locked in comment mode; anywhere in
						// between it is unlocked so touch moves can switch it.
						mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
						if (mGetDataSuccess) {
							setElevatorNum();
						}
						mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
						mElevatorChangeAble = false;
					} else {
						mElevatorChangeAble = true;
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecycleView.getLayoutManager());
			// Paging starts on any scroll state change if the footer row is the last visible one,
			// the load chain has succeeded, no request is running and paging has not ended. If the
			// list already holds reply_num comments, only the end footer is set.
			if ((layoutManager.findLastVisibleItemPosition()) == mAdapter.getItemCount() - 1) {
				if (mGetDataSuccess) {
					if (!mCommentGetting) {
						if (mHaveComFlag) {
							if (mCommentList.size() < mAnswerData.getData().getReply_num()) {
								mCommentGetting = true;
								mAddMoreTv.setText(getString(R.string.loading));
								getCommentData(4);
							} else {
								checkIfHaveComment();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.common_ab_rootView:
				// Two taps within 500 ms scroll to the top; the time is reset to 0 so a third tap
				// starts a new pair.
				if (System.currentTimeMillis() - mAbLastClickTime < 500) {
					mAbLastClickTime = 0;
					mRecycleView.getLayoutManager().scrollToPosition(0);
				} else {
					mAbLastClickTime = System.currentTimeMillis();
				}
				break;
			case R.id.common_ab_rightIcon://顶部分享按钮
				if (mGetDataSuccess) {
					// Share opens only after loading; the viewer id in the report model is empty
					// when nobody is logged in.
					ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mAnswerData.getData().getUser().getName(), new ReportModel(mAnswerId, "3", "1", "0", BaseApp.status ? BaseApp.mUserInfo.getData().getId() : "", mAnswerData.getData().getUid(), "", ""), false);
				}
				break;
			case R.id.common_ab_back:
				finish();
				break;
			case R.id.answer_detail_title:
				if (mGetDataSuccess) {
					Intent intent1 = new Intent(mContext, QuestionDetailActivity.class);
					intent1.putExtra("mQuestionId", mAnswerData.getData().getParent_id());
					startActivity(intent1);
				}
				break;
			case R.id.answer_detail_user_layout:
				if (mAnswerData != null && mAnswerData.getData() != null && mAnswerData.getData().getUser() != null) {
					Intent intent2 = new Intent(mContext, PersonalActivity.class);
					intent2.putExtra("user_id", mAnswerData.getData().getUser().getUid());
					intent2.putExtra("userName", mAnswerData.getData().getUser().getName());
					intent2.putExtra("open_for", 2);
					startActivity(intent2);
				}
				break;
			case R.id.answer_detail_elevator:
				// The tag is cast to int, so it must have been set to one of the ELEVATOR_TAG
				// values.
				if ((int) view.getTag() == ELEVATOR_TAG_TOP) {
					mRecycleView.getLayoutManager().scrollToPosition(0);
					mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
					if (mGetDataSuccess) {
						setElevatorNum();
					}
					mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
				} else {
					// The target is content size plus two, clamped to the last adapter position.
					// Example: 5 content items give 7; with only 6 rows it becomes 5.
					int elerPos = mPostContentList.size() + 1 + 1;//评语
					if (elerPos > (mAdapter.getItemCount() - 1)) {
						elerPos = mAdapter.getItemCount() - 1;
					}
					LinearLayoutManager manager = (LinearLayoutManager) mRecycleView.getLayoutManager();
					manager.scrollToPositionWithOffset(elerPos, 200);
				}
				break;
			case R.id.up_load_layout:
				if (!mMoveState) {
					getAnswerData();
				}
				break;
			// The same slot acts as delete for the author and as store for everyone else, matching
			// the icon chosen in setContent.
			case R.id.answer_detail_delete_layout:
				if (!BaseApp.status) {
					LoginPrompt.getInstance().show(this);
				} else {
					if (mGetDataSuccess) {
						if (TextUtils.equals(mAnswerData.getData().getUser().getUid(), BaseApp.mUserInfo.getData().getId())) {
							deleteAnswer();
						} else {
							storeAnswer();
						}
					}
				}
				break;
			case R.id.answer_detail_praise_layout:
				if (!BaseApp.status) {
					LoginPrompt.getInstance().show(this);
				} else {
					if (mGetDataSuccess) {
						praiseAnswer();
					}

				}
				break;
			case R.id.answer_detail_comment_layout:
				if (!BaseApp.status) {
					LoginPrompt.getInstance().show(this);
				} else {
					if (mGetDataSuccess) {
						Intent intent3 = new Intent(this, EditCommentActivity.class);
						intent3.putExtra("productId", mAnswerId);
						intent3.putExtra("type", 3);
						intent3.putExtra("hostType", 2);
						// Type 3 with request code 104 writes a new top-level comment, which
						// success(3) then prepends.
						startActivityForResult(intent3, 104);
					}
				}
				break;
			case R.id.answer_detail_reward:
				if (!BaseApp.status) {
					LoginPrompt.getInstance().show(this);
				} else {
					if (mGetDataSuccess) {
						// Rewarding oneself is refused. Otherwise a fresh global pay request is
						// created, with rewardMyQa set when the viewer or the answer author is the
						// question author, and the pay screen opens with the answer's title, time
						// and author details.
						if (BaseApp.mUserInfo.getData().getId().equals(mAnswerData.getData().getUid())) {
							ToastUtil.getInstance().show(getString(R.string.cant_reward_self), true);
						} else {
							BaseApp.mWeChatPayReq = new MyPayReq();
							BaseApp.mWeChatPayReq.rewardMyQa = (TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mQEditorId) || TextUtils.equals(mAnswerData.getData().getUid(), mQEditorId));
							Intent intent3 = new Intent(mContext, WeChatPayActivity.class);
							intent3.putExtra("productId", mAnswerId);
							intent3.putExtra("userName", mAnswerData.getData().getUser().getName());
							intent3.putExtra("userImage", mAnswerData.getData().getUser().getUsercover());
							intent3.putExtra("title", mAnswerData.getData().getTitle());
							intent3.putExtra("time", mAnswerData.getData().getTime());
							intent3.putExtra("payType", MyPayReq.PayType.ANSWER);
							startActivity(intent3);
						}
					}
				}
				break;
		}
	}
}
