/*
 * Shows one scenic-spot review and its comments, and lets the user mark the review useful, share
 * it, edit or delete it, and act on each comment. onCreate reads the review id, builds the header,
 * footer and popup menu, then getData fetches the review. A valid response fills the header,
 * builds the share text and requests the first comment page, and that page's success sets
 * mGetDataSuccess, which gates most clicks. Comments live in mCommentList: getCommentData fills,
 * replaces, prepends or pages it by a numeric type, using mStartIdx as the server offset and
 * mCurrentPosition as the row being acted on. Child editors report back through onActivityResult
 * by request code, and each result either patches the list and counts locally or refetches.
 */
package com.lanrivex.qingyi.activity.detailPage.scenic;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.editPage.scenicReview.EditScenicReviewActivity;
import com.lanrivex.qingyi.adapter.post.ProductCommentAdapter;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter;
import com.lanrivex.qingyi.adapter.review.ScenicReviewImageAdapter;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.listener.LinkTouchListener2;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.app.ReportDialog;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.MyRatingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 旅行地点评
 */

public class ScenicReviewActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Intent extra key that callers use to pass the review id; initData reads it, and every
     * request and editor intent on this screen sends that id.
     */
    public static final String SCENIC_REVIEW_ID = "scenicReviewId";

    private TextView mDelTv, mModifyTv;
    /**
     * Author-only popup with delete and modify entries; initMoreMenu builds it once and
     * showMoreMenu positions it next to mMoreLayout.
     */
    private PopupWindow mMoreWindow;
    /**
     * The header holds the review body above the comment rows. The footer carries mAddMoreTv, and
     * its visibility during scrolling is what triggers loading the next page.
     */
    private View mHeaderView, mFooterView;
    private TextView mAddMoreTv;
    private TextView mPraiseNumTv;
    private ImageView mPraiseIv;
    private View mNoteLine;
    private TextView mNoteTv;
    private TextView mCommentNumTv;
    private View mMoreLayout;
    private CircleImageView mUserImg;
    private TextView mUserNameTv;
    private TextView mMarkNameTv;
    private TextView mTimeTv;
    private ImageView mScenicIv;
    private TextView mScenicNameTv;
    private MyRatingView mAvgRating;
    private MyRatingView mOneRating;
    private MyRatingView mTwoRating;
    private MyRatingView mThreeRating;
    private TextView mContentTv;
    private BaseGridView mImagesGv;
    private ListView mListView;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingIv;
    private TextView mLoadingTv;

    private ProductCommentAdapter mCommentAdapter;
    /**
     * Backing list shared with mCommentAdapter. Code here changes it in place and then calls
     * notifyDataSetChanged, so it must stay the same list object the adapter was built with.
     */
    private List<ProductCommentData.DataEntity> mCommentList;
    /**
     * Parsed review, null until the first successful getData. Click handlers that read it check
     * mGetDataSuccess first, and that flag is only set after this field has been stored.
     */
    private ScenicReviewData mScenicReviewData;
    private String mScenicReviewId;
    /**
     * Raw JSON of the last accepted detail response, passed unchanged to the edit screen as the
     * scenicReviewStr extra.
     */
    private String mScenicReviewStr;
    /**
     * True while more comment pages may exist. onScrollStateChanged loads a page only while it is
     * set, and getCommentData clears it on a short or empty page.
     */
    private boolean mHaveComFlag = true;
    /**
     * Set by the scroll handler before a page request. Every completion path of getCommentData
     * clears it, so repeated scroll events during a request do not start a second one.
     */
    private boolean mCommentGetting = false;
    /**
     * Guards against repeated taps on the useful button; set before the praise request and cleared
     * on each callback path or when no request was issued.
     */
    private boolean mPraising = false;
    /**
     * Set only by loadSuccess, so it becomes true after the first comment page returns, not as
     * soon as the review itself has parsed.
     */
    private boolean mGetDataSuccess = false;
    /**
     * Tracks whether the more popup is open; the popup's dismiss listener clears it 200 ms late so
     * the tap that closed the popup does not reopen it.
     */
    private boolean mMoreMenuShowing = false;
    /**
     * Offset sent as startidx for the next page. It grows by mOnceNum per page and by one per
     * prepended comment, drops by one per deleted comment, and resets to zero on a full reload.
     */
    private int mStartIdx = 0;
    /**
     * Page size assumed by the offset arithmetic and the end-of-list test; the request itself
     * sends no page size.
     */
    private int mOnceNum = 20;
    /**
     * Row index of the comment targeted by the latest menu or adapter action. Edit, reply, delete,
     * copy and the single-row refresh all read it.
     */
    private int mCurrentPosition = 0;
    /**
     * Total comment count from the other field of the latest comment response; the prepend
     * end-of-list test compares against it.
     */
    private int mCommentNum = 0;

    /**
     * Share title, link, summary and image, all filled by setShare and read when the share icon is
     * tapped.
     */
    private String mTitleStr = "";
    private String mUrlStr = "";
    private String mContentStr = "";
    private String mShareImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView(this, title) is the inherited action-bar setup. initData has to run before
        // setView because setView hands mCommentAdapter to the list. getData runs last because it
        // drives the loading views that initView() looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_review);
        initView(this, "旅行地点评");
        initData();
        initView();
        setView();
        getData();
    }

    private void initData() {
        mScenicReviewId = getIntent().getStringExtra(SCENIC_REVIEW_ID);
        mCommentList = new ArrayList<>();
        // 8 is the host type this screen uses throughout: the same value goes out as host_type in
        // comment URLs and as hostType in editor intents.
        mCommentAdapter = new ProductCommentAdapter(mCommentList, mContext, 8);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.scenic_review_detail_listView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingIv = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mPraiseIv = (ImageView) findViewById(R.id.scenic_review_detail_praiseImg);
        mPraiseNumTv = (TextView) findViewById(R.id.scenic_review_detail_likerNum);
        mMoreLayout = findViewById(R.id.scenic_review_detail_more_layout);

        // Inflated without a parent; setView attaches it as the list header, so its children are
        // looked up here through mHeaderView rather than findViewById.
        mHeaderView = getLayoutInflater().inflate(R.layout.scenic_review_head_layout, null);
        mUserImg = (CircleImageView) mHeaderView.findViewById(R.id.scenic_review_detail_userImg);
        mUserNameTv = (TextView) mHeaderView.findViewById(R.id.scenic_review_detail_userName);
        mMarkNameTv = (TextView) mHeaderView.findViewById(R.id.scenic_review_detail_markName);
        mTimeTv = (TextView) mHeaderView.findViewById(R.id.scenic_review_detail_time);
        mScenicIv = (ImageView) mHeaderView.findViewById(R.id.scenic_review_scenic_cover);
        mScenicNameTv = (TextView) mHeaderView.findViewById(R.id.scenic_review_scenic_name);
        mAvgRating = (MyRatingView) mHeaderView.findViewById(R.id.scenic_review_avg_rating);
        mOneRating = (MyRatingView) mHeaderView.findViewById(R.id.scenic_review_one_rating);
        mTwoRating = (MyRatingView) mHeaderView.findViewById(R.id.scenic_review_two_rating);
        mThreeRating = (MyRatingView) mHeaderView.findViewById(R.id.scenic_review_three_rating);
        mContentTv = (TextView) mHeaderView.findViewById(R.id.scenic_review_content_textview);
        mImagesGv = (BaseGridView) mHeaderView.findViewById(R.id.scenic_review_images);
        mNoteLine = mHeaderView.findViewById(R.id.scenic_review_note_line);
        mNoteTv = (TextView) mHeaderView.findViewById(R.id.scenic_review_note);
        mCommentNumTv = (TextView) mHeaderView.findViewById(R.id.scenic_review_comment_head);

        // The footer's text switches between the loading, more and no-more strings as paging
        // proceeds, and is blank when there are no comments.
        mFooterView = getLayoutInflater().inflate(R.layout.trans_footer_layout, null);
        mAddMoreTv = (TextView) mFooterView.findViewById(R.id.trans_footer_more);
    }

    private void setView() {
        // Turns the inherited right action-bar icon into the share button, whose tap is handled
        // under common_ab_rightIcon in onClick.
        abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);
        mHeaderView.findViewById(R.id.scenic_review_detail_user_layout).setOnClickListener(this);
        mHeaderView.findViewById(R.id.scenic_review_scenic_layout).setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);
        findViewById(R.id.scenic_review_detail_praise_layout).setOnClickListener(this);
        findViewById(R.id.scenic_review_detail_comment_layout).setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        // Header and footer are added before setAdapter, which older ListView versions require;
        // with the header in place, row positions reported by the list are offset by one.
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mCommentAdapter);
        // The adapter reports type 0 for a tap on a comment, which opens the comment menu, and
        // type 1 for an action that only needs the row remembered in mCurrentPosition.
        mCommentAdapter.setClickListener(new PostDetailAdapter.OnItemClickListener() {
            @Override
            public void clicked(int position, int type, ImageView heart, TextView praiseCount) {
                switch (type) {
                    case 0:
                        comItemClicked(position, heart, praiseCount);
                        break;
                    case 1:
                        mCurrentPosition = position;
                        break;
                    default:
                        break;
                }
            }
        });
        mListView.setOnScrollListener(this);

        mImagesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored before data loads and while the inherited mMoveState flag marks
                // a swipe gesture in progress.
                if (mGetDataSuccess && !mMoveState) {
                    // Opens the viewer only when the large and normal image lists exist and both
                    // match the cover list in length, so grid index i selects the same picture in
                    // every list.
                    if (mScenicReviewData.getData().getScenic_review().getImages_std() == null ||
                            mScenicReviewData.getData().getScenic_review().getImages() == null || mScenicReviewData.getData().getScenic_review().getImages_std().size() != mScenicReviewData
                            .getData().getScenic_review().getImages_cover().size() || mScenicReviewData
                            .getData().getScenic_review().getImages().size() != mScenicReviewData
                            .getData().getScenic_review().getImages_cover().size()) {
                        return;
                    }
                    // The viewer receives both URL lists and the tapped index i, so it opens at
                    // the picture that was tapped.
                    ImageViewerActivity.openViewImages
                            ((Activity) mContext, mScenicReviewData.getData().getScenic_review().getImages_std(), mScenicReviewData.getData().getScenic_review()
                                    .getImages(), i);
                }
            }
        });
        initMoreMenu();
    }

    private void initMoreMenu() {
        mMoreWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.scenic_review_detail_more_menu, null);
        mDelTv = (TextView) view.findViewById(R.id.scenic_review_more_del);
        mModifyTv = (TextView) view.findViewById(R.id.scenic_review_more_modify);
        //设置弹出窗体的宽
        mMoreWindow.setWidth(DensityUtils.dp2px(mContext, 120));
        //设置弹出窗体的高
        mMoreWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的透明背景
        mMoreWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // A transparent background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        mMoreWindow.setContentView(view);
        //点击弹出窗体外部可关闭
        mMoreWindow.setOutsideTouchable(true);
        // The popup closes first; deletion then waits for confirmation in deleteScenieReview.
        mDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMoreWindow.dismiss();
                deleteScenieReview();
            }
        });
        mModifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMoreWindow.dismiss();
                // Sends the raw detail JSON to the editor. Request code 138 makes onActivityResult
                // clear the comments and reload everything after a successful edit.
                Intent intent = new Intent(mContext, EditScenicReviewActivity.class);
                intent.putExtra("scenicReviewStr", mScenicReviewStr);
                startActivityForResult(intent, 138);
            }
        });
        mMoreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag 200 ms later matters: an outside tap on the more button
                // dismisses the popup and then reaches onClick, which sees the flag still set and
                // only resets it instead of reopening the popup.
                mLoadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMoreMenuShowing = false;
                    }
                }, 200);
            }
        });
    }

    private void getData() {
        // During loading the layout shows only text and ignores taps. loadFail later makes it
        // clickable so that a tap retries through onClick.
        mLoadingLayout.setClickable(false);
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setText(R.string.loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        // Fetches the review by id. The canceller is kept in the inherited httpCanceler field;
        // later requests overwrite it.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travel-app.example/scenic_review/get_scenic_review_detail?scenic_review_id=" + mScenicReviewId, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    ScenicReviewData data = JSONObject.parseObject(response, ScenicReviewData.class);
                    // A response is accepted only with status 1 and non-null data, review and
                    // scenic info, because setScenicReview dereferences all of them.
                    if (data.getStatus() == 1 && data.getData() != null && data.getData().getScenic_review
                            () != null && data.getData().getScenic_review().getScenic_info() != null) {
                        // Both fields are stored before setScenicReview and setShare run, since
                        // both read mScenicReviewData. The list stays hidden until the first
                        // comment page calls loadSuccess.
                        mScenicReviewData = data;
                        mScenicReviewStr = response;
                        setScenicReview();
                        setShare();
                        getCommentData(0);
                    } else {
                        loadFail();
                    }
                } catch (Exception e) {
                    // A parse error or a null nested field ends in the same retry screen as a
                    // server failure.
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
        // A null canceller means no request was issued, so the retry screen is shown at once
        // instead of leaving the loading text up.
        if (httpCanceler == null) {
            loadFail();
        }
    }

    private void setScenicReview() {
        // Tells the adapter who wrote the review and which review it is, presumably so rows can
        // mark the author; the adapter's use of these values is outside this file.
        mCommentAdapter.setOwnerInfo(mScenicReviewData.getData().getScenic_review().getUser_id(), mScenicReviewId);
        // An anonymous flag of 1, or missing user info, shows the placeholder name and default
        // avatar; otherwise the author's avatar and decorated name are used.
        if (mScenicReviewData.getData().getScenic_review().getAnonymous() == 1 || mScenicReviewData
                .getData().getScenic_review().getUserinfo() == null) {
            mUserNameTv.setText("匿名驿友");
            mUserImg.setImageResource(R.mipmap.default_leftbar_188);
        } else {
            ImageLoader.getInstance().displayImage(mScenicReviewData
                    .getData().getScenic_review().getUserinfo().getUserthumb(), mUserImg, BaseApp
                    .mUserHeadOptions);
            UserNameUtil.setUserName(mUserNameTv, mScenicReviewData
                    .getData().getScenic_review().getUserinfo().getName(), mScenicReviewData
                    .getData().getScenic_review().getUserinfo().getIs_kol(), mScenicReviewData
                    .getData().getScenic_review().getUserinfo().getIs_cert());
        }
        // The anonymous flag is forwarded to the adapter as its editor mode.
        mCommentAdapter.setEditorMode(mScenicReviewData.getData().getScenic_review().getAnonymous());
        mMarkNameTv.setVisibility(View.GONE);
        mTimeTv.setText(TimeFormatter.formatRelativeShort(mScenicReviewData.getData().getScenic_review().getTime()));
        ImageLoader.getInstance().displayImage(mScenicReviewData.getData().getScenic_review()
                .getScenic_info().getScenecover(), mScenicIv, BaseApp.mGrayOptions);
        mScenicNameTv.setText(mScenicReviewData.getData().getScenic_review().getScenic_info().getName());
        // The average and the three item ratings arrive as strings and go through AppUtil.parseInt
        // before being drawn.
        mAvgRating.setRating(AppUtil.parseInt(mScenicReviewData.getData().getScenic_review()
                .getAvg_rating()));
        mOneRating.setRating(AppUtil.parseInt(mScenicReviewData.getData().getScenic_review()
                .getItem_one_rating()));
        mTwoRating.setRating(AppUtil.parseInt(mScenicReviewData.getData().getScenic_review()
                .getItem_two_rating()));
        mThreeRating.setRating(AppUtil.parseInt(mScenicReviewData.getData().getScenic_review()
                .getItem_three_rating()));
        // Status "0" is the normal case. Any other status, including null, replaces the body with
        // the deleted-post message.
        if (!String.valueOf(0).equals(mScenicReviewData.getData().getScenic_review().getStatus())) {
            mContentTv.setText(R.string.post_have_delete);
        } else {
            StringUtils.setTrimmedHtml(mScenicReviewData.getData().getScenic_review().getContent(), mContentTv);
        }
        mContentTv.setOnTouchListener(new LinkTouchListener());

        // The image grid is hidden when the cover list is missing or empty; otherwise a new
        // adapter is built over the covers on every load.
        if (mScenicReviewData.getData().getScenic_review().getImages_cover() == null || mScenicReviewData.getData().getScenic_review().getImages_cover().size() == 0) {
            mImagesGv.setVisibility(View.GONE);
        } else {
            ScenicReviewImageAdapter imageAdapter = new ScenicReviewImageAdapter(mScenicReviewData.getData().getScenic_review()
                    .getImages_cover(), mContext, 0);
            mImagesGv.setAdapter(imageAdapter);
            mImagesGv.setVisibility(View.VISIBLE);
        }
        // The excerpt note appears only when ugc is 0 and post info exists. Both the note and its
        // divider are toggled together.
        if (mScenicReviewData.getData().getScenic_review().getUgc() == 0 && mScenicReviewData
                .getData().getScenic_review().getPostinfo() != null) {
            mNoteTv.setVisibility(View.VISIBLE);
            mNoteLine.setVisibility(View.VISIBLE);
            String value = "《" + mScenicReviewData
                    .getData().getScenic_review().getPostinfo().getTitle() + "》";
            // The link's href and text are both the bracketed post title; the click handler
            // ignores the url it receives and opens the post by its pid.
            String html = "摘自文章 ";
            html += "<a href=" + value + ">" + value + "</a>";
            LinkCheckUtil.setLinkifiedText(html, mNoteTv);
            mNoteTv.setOnTouchListener(new LinkTouchListener2(new LinkTouchListener2.LinkClickListener() {
                @Override
                public void open(String url, int folder_id, int systemType) {
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    intent.putExtra("post_id", mScenicReviewData.getData()
                            .getScenic_review().getPostinfo().getPid());
                    startActivity(intent);
                }
            }));
        } else {
            mNoteTv.setVisibility(View.GONE);
            mNoteLine.setVisibility(View.GONE);
        }
        // The pressed icon shows when the user already marked it useful or is the logged-in
        // author. The icon is never reset to unpressed here.
        if (mScenicReviewData.getData().getScenic_review().getIf_praise() || (BaseApp.status && TextUtils
                .equals(mScenicReviewData.getData().getScenic_review().getUser_id(), BaseApp.mUserInfo
                        .getData().getId()))) {
            mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
        }
        // A count of 5 or more also shows the pressed icon regardless of who is viewing. For
        // example, a praise_cnt of "7" gives the pressed icon even for a user who never tapped.
        int praise_cnt = AppUtil.parseInt(mScenicReviewData.getData().getScenic_review().getPraise_cnt());
        if (praise_cnt >= 5) {
            mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
        }
        // A count of zero or below leaves the number blank instead of showing 0.
        if (praise_cnt <= 0) {
            mPraiseNumTv.setText("");
        } else {
            AppUtil.setCountText(mPraiseNumTv, praise_cnt);
        }

        // The more button and its divider are shown only to the logged-in author, compared by user
        // id.
        if (BaseApp.status && TextUtils.equals(mScenicReviewData.getData().getScenic_review().getUser_id(),
                BaseApp.mUserInfo.getData().getId())) {
            mMoreLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.scenic_review_more_line).setVisibility(View.VISIBLE);
        } else {
            mMoreLayout.setVisibility(View.GONE);
            findViewById(R.id.scenic_review_more_line).setVisibility(View.GONE);
        }
        // This first count comes from the review's comment_cnt. getCommentData later overwrites
        // the label with the server total when the response includes one.
        mCommentNumTv.setText("全部评论(" + mScenicReviewData
                .getData().getScenic_review().getComment_cnt() + ")");
    }

    private void setShare() {
        // Builds the share title. For a named author Ann rating spot X with 4 stars, the result is
        // Ann, then the site phrase, then 4 and the star suffix, then the verb, then X, then a
        // colon and the first 15 characters of the content.
        StringBuilder builder = new StringBuilder();
        if (mScenicReviewData.getData().getScenic_review().getAnonymous() != 1 && mScenicReviewData.getData().getScenic_review().getUserinfo() != null) {
            builder.append(mScenicReviewData.getData().getScenic_review().getUserinfo().getName());
        } else {
            // The anonymous branch appends an extra space after the placeholder, so that title
            // carries two spaces before the site phrase.
            builder.append("匿名驿友");
            builder.append(" ");
        }
        builder.append(" 在旅行站上");
        int avgRating = AppUtil.parseInt(mScenicReviewData.getData().getScenic_review()
                .getAvg_rating());
        // An average rating of 0, or one that does not parse to a positive number, leaves out the
        // star part entirely.
        if (avgRating > 0) {
            builder.append(avgRating);
            builder.append("星");
        }
        builder.append("点评了");
        if (mScenicReviewData.getData().getScenic_review().getScenic_info() != null) {
            builder.append(mScenicReviewData.getData().getScenic_review().getScenic_info().getName());
        } else {
            builder.append("**");
        }
        if (!TextUtils.isEmpty(mScenicReviewData.getData().getScenic_review().getContent())) {
            builder.append("：");
            // The title keeps at most 15 characters of raw content; a 20-character body
            // contributes characters 0 to 14.
            if (mScenicReviewData.getData().getScenic_review().getContent().length() > 15)
                builder.append(mScenicReviewData.getData().getScenic_review().getContent().substring(0, 15));
            else {
                builder.append(mScenicReviewData.getData().getScenic_review().getContent());
            }
        }
        mTitleStr = builder.toString();
        mUrlStr = "http://www.travel-app.example/scenic_review/" + mScenicReviewId;
        mContentStr = mScenicReviewData.getData().getScenic_review().getContent();
        if (!TextUtils.isEmpty(mContentStr)) {
            // The share summary turns newlines into spaces and collapses space runs. For example,
            // "a\n\nb" becomes "a  b" and then "a b".
            mContentStr = mContentStr.replaceAll("\\n", " ");
            // One replaceAll pass is not enough, because its matches do not overlap. Four spaces
            // become two after the first pass and one after the second, and three spaces become
            // two and then one.
            while (mContentStr.contains("  ")) {
                mContentStr = mContentStr.replaceAll("  ", " ");
            }
            // Emoticon markup is stripped after the whitespace cleanup, and then the summary is
            // cut to 100 characters.
            mContentStr = FaceTextHelper.stripImagesToText(mContentStr);
            if (mContentStr.length() > 100)
                mContentStr = mContentStr.substring(0, 100);
        }
        // The first cover becomes the share image. Without covers the field keeps its earlier
        // value, which is empty on a first load.
        if (mScenicReviewData.getData().getScenic_review().getImages_cover() != null && mScenicReviewData.getData().getScenic_review().getImages_cover().size() != 0) {
            mShareImage = mScenicReviewData.getData().getScenic_review().getImages_cover().get(0);
        }
    }

    /**
     * Shows the retry screen and hides the list. Comment requests also call this, so a failed
     * comment page hides an already loaded review too.
     */
    private void loadFail() {
        mLoadingLayout.setClickable(true);
        mLoadingIv.setBackgroundResource(R.mipmap.default_img_network);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        // With a network connection the failure is reported as a busy service; without one, a
        // link-error toast appears and the no-network text is shown.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * type 0 loads the first page, 1 refreshes the row at mCurrentPosition, 2 and 3 prepend a new
     * reply or comment, and 4 (or any other value) loads the next page from mStartIdx.
     */
    public void getCommentData(final int type) {
        String getUrl;
        // Types 0, 2 and 3 fetch from the start, because a newly posted comment is expected as the
        // first item. Type 1 uses the row index as the offset so the row's own comment comes back
        // first.
        if (type == 0 || type == 2 || type == 3) {
            getUrl = "http://www.travel-app.example/comment/getCommentByPost?id=" + mScenicReviewId + "&host_type=8";
        } else if (type == 1) {
            getUrl = "http://www.travel-app.example/comment/getCommentByPost?id=" + mScenicReviewId + "&host_type=8" + "&startidx=" + mCurrentPosition;
        } else {
            getUrl = "http://www.travel-app.example/comment/getCommentByPost?id=" + mScenicReviewId + "&host_type=8" + "&startidx=" + mStartIdx;
        }
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(getUrl, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    ProductCommentData data = JSONObject.parseObject(response, ProductCommentData.class);
                    // Each row's parent JSON is decoded before the status check: parent_type "1"
                    // gives a comment parent and "2" gives a review parent, and any other type is
                    // left undecoded.
                    for (int i = 0; i < data.getData().size(); i++) {
                        if ("1".equals(data.getData().get(i).getParent_type())) {
                            ProductCommentData.CommentParent dataBean = JSONObject.parseObject(data.getData().get
                                    (i)
                                    .getParent(), ProductCommentData.CommentParent.class);
                            data.getData().get(i).setCommentParent(dataBean);
                        } else if ("2".equals(data.getData().get(i).getParent_type())) {
                            ScenicReviewData.DataBean.ScenicReviewBean bean = JSONObject.parseObject(data.getData().get(i)
                                    .getParent(), ScenicReviewData.DataBean.ScenicReviewBean.class);
                            data.getData().get(i).setScenicReviewParent(bean);
                        }
                    }
                    if (data.getStatus() == 1) {
                        if (data.getData().size() != 0) {
                            if (type == 0) {
                                // A first page replaces the list, advances the offset by one page
                                // and reveals the list through loadSuccess.
                                mCommentList.clear();
                                mCommentList.addAll(data.getData());
                                mStartIdx += mOnceNum;
                                loadSuccess();
                            } else if (type == 1) {
                                // Replaces the edited or liked row with the first returned item,
                                // which assumes the server still holds that comment at the same
                                // offset.
                                mCommentList.set(mCurrentPosition, data.getData().get(0));
                            } else if (type == 2 || type == 3) {
                                // The newest comment goes to the top, and the offset grows by one
                                // so the next page does not return it again.
                                mCommentList.add(0, data.getData().get(0));
                                mStartIdx += 1;
                            } else if (type == 4) {
                                mCommentList.addAll(data.getData());
                                mStartIdx += mOnceNum;
                            }
                            // End-of-list test. A first page of 15 rows is below 18, so the footer
                            // shows no-more; 18 or 20 rows keep paging on. After a prepend, paging
                            // stops once the list size equals mCommentNum.
                            if ((type == 0 && mCommentList.size() < mOnceNum - 2) || ((type == 2 || type == 3) &&
                                    mCommentNum == mCommentList.size())) {
                                mAddMoreTv.setText(R.string.no_more);
                                mHaveComFlag = false;
                            } else {
                                mAddMoreTv.setText(R.string.push_to_more);
                                mHaveComFlag = true;
                            }
                            mCommentAdapter.notifyDataSetChanged();
                        } else if (type == 0) {
                            loadSuccess();
                            mHaveComFlag = false;
                            checkIfHaveComment();
                        } else {
                            mHaveComFlag = false;
                            checkIfHaveComment();
                        }
                        // When the response carries a total, it becomes mCommentNum and replaces
                        // the header count.
                        if (data.getOther() != null) {
                            mCommentNum = data.getOther().getTotal_num();
                            mCommentNumTv.setText("全部评论(" + mCommentNum + ")");
                        }
                    } else {
                        // A status other than 1 is treated like a network failure, which hides the
                        // whole page behind the retry screen.
                        loadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
                // Cleared after both the success and error branches so that scrolling can request
                // the next page again.
                mCommentGetting = false;
            }

            @Override
            public void onFailure() {
                mCommentGetting = false;
                loadFail();
            }
        }));
        if (httpCanceler == null) {
            mCommentGetting = false;
            loadFail();
        }
    }

    private void loadSuccess() {
        mLoadingLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // This is the only place the flag turns true; it is never turned back to false in this
        // file.
        mGetDataSuccess = true;
    }

    @Override
    public void onEventMainThread(String str) {
        // A "refresh" event resets paging and reloads both the review and its comments from
        // scratch.
        switch (str) {
            case "refresh":
                mCommentList.clear();
                mStartIdx = 0;
                getData();
                break;
        }
    }

    public void praiseScenicReview() {
        // The checks run in order: a deleted review (status "1"), the viewer's own review, an
        // already marked review, and then a request still in flight, which returns silently.
        if (String.valueOf(1).equals(mScenicReviewData.getData().getScenic_review().getStatus())) {
            ToastUtil.getInstance().show("已被删除");
            return;
        } else if (BaseApp.status && TextUtils.equals(mScenicReviewData.getData().getScenic_review().getUser_id(),
                BaseApp.mUserInfo.getData().getId())) {
            ToastUtil.getInstance().show("自己不能提交！");
            return;
        } else if (mScenicReviewData.getData().getScenic_review().getIf_praise()) {
            ToastUtil.getInstance().show("已经提交过了");
            return;
        } else if (mPraising) {
            return;
        }
        mPraising = true;
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/scenic_review/praise",
                HttpParams.buildScenicReviewIdParams(mScenicReviewId), new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // An expired login is handled by the checker; only the in-flight flag is
                        // reset before returning.
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            mPraising = false;
                            return;
                        }
                        try {
                            org.json.JSONObject object = new org.json.JSONObject(response);
                            // On success the review is marked, the count shown is the server's
                            // praise_cnt, and the icon is pressed and animated.
                            if (object.getInt("status") == 1) {
                                mScenicReviewData.getData().getScenic_review()
                                        .setIf_praise(true);
                                org.json.JSONObject jsonObject = new org.json.JSONObject(object.getString("data"));
                                AppUtil.setCountText(mPraiseNumTv, jsonObject.getInt("praise_cnt"));
                                mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
                                AppUtil.playBigAnimation(mPraiseIv);
                            } else if (response.contains("ERR20")) {
                                if (!mScenicReviewData.getData().getScenic_review().getIf_praise()) {
                                    mScenicReviewData.getData()
                                            .getScenic_review().setPraise_cnt(String.valueOf(AppUtil.parseInt(mScenicReviewData.getData()
                                                            .getScenic_review().getPraise_cnt()) +
                                                    1));
                                    AppUtil.setCountText(mPraiseNumTv, AppUtil.parseInt(mScenicReviewData.getData()
                                            .getScenic_review().getPraise_cnt()));
                                }
                                mScenicReviewData.getData().getScenic_review()
                                        .setIf_praise(true);
                                mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
                                ToastUtil.getInstance().show("已经提交过了");
                            } else {
                                // Any other status, or a JSON error, shows the failure toast. The
                                // flag is cleared in every branch except the login-expired return
                                // above.
                                ToastUtil.getInstance().show("有用失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show("有用失败");
                        }
                        mPraising = false;
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().show("有用失败");
                        mPraising = false;
                    }
                }));
        if (httpCanceler == null) {
            mPraising = false;
        }
    }

    private void deleteScenieReview() {
        // The right-button callback only closes the dialog; the left-button callback closes it and
        // runs the deletion.
        final AttentionDialog attentionDialog = new AttentionDialog(mContext);
        attentionDialog.setButtonTexts("保留", "删除");
        attentionDialog.showWithCallbacks("确定删除此条点评吗？",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog alertDialog) {
                        alertDialog.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog alertDialog) {
                        alertDialog.cancel();
                        doDeleteScenicReview();
                    }
                });
    }

    private void doDeleteScenicReview() {
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/scenic_review/del",
                HttpParams.buildScenicReviewIdParams(mScenicReviewId), new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            return;
                        }
                        try {
                            org.json.JSONObject object = new org.json.JSONObject(response);
                            // Status 1 closes this screen. Any other status passes the whole JSON
                            // object to the toast helper, and exceptions or network failures pass
                            // the context instead.
                            if (object.getInt("status") == 1) {
                                ToastUtil.getInstance().show("删除成功");
                                finish();
                            } else {
                                ToastUtil.getInstance().show(object);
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

    private void comItemClicked(int position, ImageView heart, TextView praiseCount) {
        // Only comments whose status is "0" open a menu; taps on others do nothing.
        if (!String.valueOf(0).equals(mCommentList.get(position).getStatus()))
            return;
        mCurrentPosition = position;
        // The dialog is created here, and its content view is set in whichever branch below
        // matches.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style
                .transparent_dialog);
        final AlertDialog dialog = builder.create();
        // Ownership is decided by comparing user names, not ids, and a logged-in match gets the
        // modify, reply, delete and copy menu.
        if (BaseApp.status && TextUtils.equals(mCommentList.get(mCurrentPosition).getUser_name(),
                BaseApp.mUserInfo.getData().getName())) {
            View view = getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
            dialog.setView(view);
            view.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent intent = new Intent(mContext, EditCommentActivity.class);
                        // Type 4 edits an existing comment. The current text, comment id and
                        // parent id go to the editor, and request code 103 writes the returned
                        // text back into this row.
                        intent.putExtra("type", 4);
                        intent.putExtra("comment", mCommentList.get(mCurrentPosition).getContent());
                        intent.putExtra("productId", mScenicReviewId);
                        intent.putExtra("cid", mCommentList.get(mCurrentPosition).getComment_id());
                        intent.putExtra("hostType", 8);
                        // The parent id depends on parent_type: "1" sends the parent comment's id,
                        // "2" sends the parent review's id, and any other type sends none.
                        if ("1".equals(mCommentList.get(mCurrentPosition).getParent_type())) {
                            intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition)
                                    .getCommentParent().getComment_id());
                        } else if ("2".equals(mCommentList.get(mCurrentPosition).getParent_type())) {
                            intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition)
                                    .getScenicReviewParent().getScenic_review_id());
                        }
                        startActivityForResult(intent, 103);
                    }
                    dialog.cancel();
                }
            });
            view.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent intent = new Intent(mContext, EditCommentActivity.class);
                        // Type 2 is a reply. The tapped comment's id becomes the parent, and
                        // request code 105 prepends the new reply through commentSuccess(2).
                        intent.putExtra("type", 2);
                        intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name
                                ());
                        intent.putExtra("productId", mCommentList.get(mCurrentPosition)
                                .getProduct_id());
                        intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition)
                                .getComment_id());
                        intent.putExtra("hostType", 8);
                        startActivityForResult(intent, 105);
                    }
                    dialog.cancel();
                }
            });
            view.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete helper handles the request; only its success callback removes the
                    // row and adjusts the counts.
                    UserActions.deleteComment(mContext, mCommentList.get(mCurrentPosition).getComment_id(), 8, new UserActions
                            .SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            deleteCommentSuccess();
                        }
                    });
                    dialog.cancel();
                }
            });
            view.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View
                    .OnClickListener
                    () {
                @Override
                public void onClick(View view) {
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        // Copies the comment with emoticon markup stripped; if the clipboard
                        // service is unavailable, nothing is copied and the dialog just closes.
                        ClipData myClip = ClipData.newPlainText(null, FaceTextHelper.stripImagesToText
                                (mCommentList.get(mCurrentPosition).getContent()));
                        cm.setPrimaryClip(myClip);
                        ToastUtil.getInstance().show("复制成功");
                    }
                    dialog.cancel();
                }
            });
        } else {
            View view = getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
            dialog.setView(view);
            view.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent intent = new Intent(mContext, EditCommentActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name
                                ());
                        intent.putExtra("productId", mCommentList.get(mCurrentPosition)
                                .getProduct_id());
                        intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition)
                                .getComment_id());
                        intent.putExtra("hostType", 8);
                        startActivityForResult(intent, 105);
                    }
                    dialog.cancel();
                }
            });
            // The review's author may delete other people's comments on it, matched by the user
            // info uid. Everyone else gets the delete entry and its divider hidden.
            if (BaseApp.status && mScenicReviewData.getData().getScenic_review().getUserinfo() != null && TextUtils.equals(mScenicReviewData
                    .getData().getScenic_review().getUserinfo().getUid(),
                    BaseApp.mUserInfo.getData().getId())) {
                view.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserActions.deleteCommentByPost(mContext, mCommentList.get(mCurrentPosition).getComment_id(), mScenicReviewId, 8, new
                                UserActions.SuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        deleteCommentSuccess();
                                    }
                                });
                        dialog.cancel();
                    }
                });
            } else {
                view.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
                view.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
            }
            view.findViewById(R.id.post_detail_menu_view).setOnClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View view) {
                    // Opens the commenter's profile by user id.
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("user_id", mCommentList.get
                            (mCurrentPosition).getUser_id());
                    startActivity(intent);
                    dialog.cancel();
                }
            });
            view.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View
                    .OnClickListener
                    () {
                @Override
                public void onClick(View view) {
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        ClipData myClip = ClipData.newPlainText(null, FaceTextHelper.stripImagesToText
                                (mCommentList.get(mCurrentPosition).getContent()));
                        cm.setPrimaryClip(myClip);
                        ToastUtil.getInstance().show("复制成功");
                    }
                    dialog.cancel();
                }
            });
            view.findViewById(R.id.post_detail_menu_report).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BaseApp.status) {
                        // Reporting needs login; the model carries the comment id, this review's
                        // id, the reporter's id and the commenter's id.
                        ReportDialog.getInstance().show(mContext, new ReportModel(mCommentList.get(mCurrentPosition)
                                .getComment_id(), "2", "8", mScenicReviewId, BaseApp.mUserInfo.getData().getId(), mCommentList.get
                                (mCurrentPosition).getUser_id(), "", ""));
                    } else {
                        LoginPrompt.getInstance().show(mContext);
                    }
                    dialog.cancel();
                }
            });
        }
        // The width is set after show(): 80 percent of BaseApp.screenWidth, so a 1080-pixel screen
        // gives an 864-pixel dialog.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (0.80 * BaseApp.screenWidth);
            window.setAttributes(layoutParams);
        }
    }

    private void deleteCommentSuccess() {
        // Removes the row at mCurrentPosition and lowers the offset by one, since the server list
        // has shrunk. The header count drops by one as well, for example from "12" to "11".
        mCommentList.remove(mCurrentPosition);
        mStartIdx -= 1;
        mCommentAdapter.notifyDataSetChanged();
        mScenicReviewData.getData().getScenic_review().setComment_cnt("" + (AppUtil
                .parseInt(mScenicReviewData.getData().getScenic_review().getComment_cnt()) - 1));
        mCommentNumTv.setText("全部评论(" + mScenicReviewData.getData().getScenic_review()
                .getComment_cnt() + ")");
        checkIfHaveComment();
    }

    private void checkIfHaveComment() {
        // An empty list leaves the footer blank; otherwise the footer shows the no-more text.
        if (mCommentList.size() == 0) {
            mAddMoreTv.setText("");
        } else {
            mAddMoreTv.setText(getString(R.string.no_more));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The base class handles the event first, then the adapter's clicks are disabled for as
        // long as the inherited mMoveState flag reports a swipe.
        boolean result = super.dispatchTouchEvent(ev);
        if (mCommentAdapter != null) {
            mCommentAdapter.setDisableClick(mMoveState);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. 103 is an edited comment, 105 a reply, 104 a new
        // comment and 138 an edited review.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 103:
                    // Writes the editor's returned text into the row remembered when the menu was
                    // opened, so mCurrentPosition must not change between opening the editor and
                    // getting its result.
                    String content = data.getStringExtra("resultContent");
                    mCommentList.get(mCurrentPosition).setContent(content);
                    mCommentAdapter.notifyDataSetChanged();
                    break;
                case 105:
                    commentSuccess(2);
                    break;
                case 104:
                    commentSuccess(3);
                    break;
                case 138:
                    // After the review is edited, comments and offset are reset and the whole
                    // screen reloads.
                    mCommentList.clear();
                    mStartIdx = 0;
                    getData();
                    break;
                default:
                    break;
            }
        }
    }

    private void commentSuccess(int type) {
        // Raises the stored comment_cnt by one before fetching, so the header updates at once.
        // getCommentData then prepends the new comment and may replace the count with the server
        // total.
        mScenicReviewData.getData().getScenic_review().setComment_cnt("" +
                (AppUtil.parseInt(mScenicReviewData.getData().getScenic_review().getComment_cnt()) + 1));
        mCommentNumTv.setText("全部评论(" + mScenicReviewData.getData().getScenic_review()
                .getComment_cnt() + ")");
        getCommentData(type);
    }

    private void showMoreMenu() {
        int[] location = new int[2];
        // The popup's left edge is placed so its right edge sits 20 px inside the button's right
        // edge, and it opens 83 dp plus 20 px above the button. For example, a button at x 900 and
        // 100 wide, with a 360 px popup, gives x 620.
        mMoreLayout.getLocationOnScreen(location);//获取在屏幕上的绝对坐标
        mMoreWindow.showAtLocation(mMoreLayout,
                Gravity.NO_GRAVITY, (location[0] - mMoreWindow.getWidth() + mMoreLayout.getMeasuredWidth() - 20), location[1] - DensityUtils.dp2px(mContext, 83) - 20);
        mMoreMenuShowing = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.common_ab_rightIcon:
                // Sharing waits until the first comment page has loaded. The author name falls
                // back to the anonymous label only when user info is missing; the anonymous flag
                // is not checked here.
                if (!mGetDataSuccess) {
                    return;
                }
                String name = mScenicReviewData
                        .getData().getScenic_review().getUserinfo() == null ? "匿名" : mScenicReviewData
                        .getData().getScenic_review().getUserinfo().getName();
                ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, name, new ReportModel(mScenicReviewId, "8", "0", "0", BaseApp.status
                        ? BaseApp.mUserInfo.getData().getId() : "", mScenicReviewData.getData().getScenic_review()
                        .getUser_id(), "", ""), false);
                break;
            case R.id.scenic_review_detail_comment_layout:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                } else if (mGetDataSuccess) {
                    // Type 3 writes a new top-level comment, and request code 104 prepends it
                    // through commentSuccess(3).
                    Intent intent = new Intent(this, EditCommentActivity.class);
                    intent.putExtra("productId", mScenicReviewId);
                    intent.putExtra("type", 3);
                    intent.putExtra("hostType", 8);
                    startActivityForResult(intent, 104);
                }
                break;
            case R.id.scenic_review_detail_more_layout:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                } else if (mGetDataSuccess) {
                    // A tap while the flag is still set, as happens right after an outside-touch
                    // dismiss, only clears it, so the same tap cannot close and reopen the popup.
                    if (mMoreMenuShowing) {
                        mMoreMenuShowing = false;
                        return;
                    }
                    showMoreMenu();
                }
                break;
            case R.id.scenic_review_detail_praise_layout:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                } else if (mGetDataSuccess) {
                    praiseScenicReview();
                }
                break;
            case R.id.scenic_review_detail_user_layout:
                // The author's profile opens only for non-anonymous reviews that carry user info.
                if (mGetDataSuccess && mScenicReviewData.getData().getScenic_review().getAnonymous() == 0 && mScenicReviewData
                        .getData().getScenic_review().getUserinfo() != null) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("user_id", mScenicReviewData
                            .getData().getScenic_review().getUser_id());
                    startActivity(intent);
                }
                break;
            case R.id.scenic_review_scenic_layout:
                // Opens the spot's page by its sid. Taps made during a swipe are ignored.
                if (mGetDataSuccess && !mMoveState && mScenicReviewData.getData
                        ().getScenic_review().getScenic_info() != null) {
                    Intent intent = new Intent(mContext, ScenicActivity.class);
                    intent.putExtra("scenic_id", mScenicReviewData
                            .getData().getScenic_review().getScenic_info().getSid());
                    startActivity(intent);
                }
                break;
            case R.id.up_load_layout:
                // Retries the whole load from the failure screen unless the tap came from a swipe.
                if (!mMoveState) {
                    getData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The rect from getHitRect is overwritten by getLocalVisibleRect, which returns true when
        // any part of the footer is on screen.
        Rect visibleList = new Rect();
        mListView.getHitRect(visibleList);
        if (mAddMoreTv.getLocalVisibleRect(visibleList) && mGetDataSuccess
                && !mCommentGetting && mHaveComFlag) {
            // Pages only while fewer rows are loaded than the review's comment_cnt. For example,
            // 20 loaded of "35" requests the next page, while 40 loaded of "35" just sets the
            // footer text.
            if (mCommentList.size() < AppUtil.parseInt(mScenicReviewData.getData().getScenic_review()
                    .getComment_cnt())) {
                mCommentGetting = true;
                mAddMoreTv.setText(getString(R.string.loading));
                getCommentData(4);
            } else {
                checkIfHaveComment();
            }
        }
    }

    /**
     * Nothing happens per scroll frame; paging is decided only when the scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {

    }
}
