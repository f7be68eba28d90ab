/*
 * Shows one companion-travel post: its author, dates, destinations, contact details, cover images,
 * similar posts and a comment list, with actions to share, message or reply to the author, recall
 * the post and manage comments. onCreate reads the post id from the intent, binds the views, wires
 * their listeners and starts a GET for the detail. Each request hands its response to a separate
 * callback object. The non-private methods such as setCompany, setShare, getSimilarData,
 * getCommentData and loadFail can be reached by those objects. mCurrentPosition is shared by the
 * comment menus, the edit result and comment deletion, and mCommentData is kept index-aligned with
 * the child views of mCommentLayout.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.ImageGridAdapter;
import com.lanrivex.qingyi.adapter.ScenicAdapter;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterDetailActivity;
import com.lanrivex.qingyi.activity.editPage.EditCommentActivity;
import com.lanrivex.qingyi.bean.company.CompanyCommentData;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.listener.TouchListener;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.constant.AppConstant;
import com.lanrivex.qingyi.constant.ServerConfig;
import com.lanrivex.qingyi.utils.AppUtils;
import com.lanrivex.qingyi.utils.DateFormatUtil;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lanrivex.qingyi.utils.LinkCheckUtils;
import com.lanrivex.qingyi.utils.LoginChecker;
import com.lanrivex.qingyi.utils.NetworkUtils;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.ShareUtils2;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.sso.UMSsoHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CompanyDetailActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * parent_type values on a comment: "1" marks a reply to another comment, which addItem renders
     * with an @ link to that comment's author; "2" marks a comment on the post itself, rendered as
     * plain linkified text.
     */
    public static final String PARENT_IS_COMMENT = "1";
    public static final String PARENT_IS_COMPANY = "2";
    /**
     * Intent extra key that carries the post id; onCreate reads it, and it is appended to every
     * request URL.
     */
    public static final String COMPANY_ID = "companyId";
    String mCompanyId;
    CompanyDetailData mCompanyDetail;

    private TextView mTitleTv;
    TextView mRecallTv;
    private CircleImageView mUserIv;
    private TextView mUserNameTv, mUserRemarkTv, mCreateTimeTv, mCompanyTimeTv, mCompanyOriginTv,
            mCompanyNumTv, mCompanyContactTv, mCompanyContentTv;
    private GridView mCompanyGoalGv;
    private BaseGridView mCoverGv;
    private Button mCompanyContactBt;
    TextView mSimilarNumTv;
    BaseGridView mCompanySimilarGv;
    /**
     * Page of similar posts; its offset is mStartIdx2 and its page size is the num=4 sent in
     * getSimilarData.
     */
    CompanySquareData mSimilarCompanyList;
    TextView mCommentHeadTv, mCommentAddTv;
    LinearLayout mCommentLayout;
    /**
     * Comment entities in the same order as the views in mCommentLayout, so one index addresses
     * both. deleteCommentSuccess and the edit result depend on this.
     */
    CompanyCommentData mCommentData;

    //share
    private String mTitleStr = "";
    /**
     * Share payload filled by setShare. Only one of mShareImage and mShareBitmap is set, depending
     * on whether the post has a cover URL.
     */
    private String mUrlStr = "";
    private String mContentStr = "";
    private Bitmap mShareBitmap;
    private String mShareImage = "";

    private GestureDetector mGestureDetector;
    private float startX;
    private float startY;

    //loading
    BaseScrollView mScrollView;
    LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    private TextView mLoadingTv;
    /**
     * True while the detail request is in flight. The retry tap on the loading layout is ignored
     * until loadFail clears it, which prevents duplicate requests.
     */
    boolean mLoading;

    //others
    boolean mGetDataSuccess = false;
    /**
     * Comment paging offset, used by getCommentData for request types other than 0 to 3.
     */
    int mStartIdx = 0;
    /**
     * Similar-posts paging offset. The change button adds 4 before each fetch: 0, 4, 8 and so on.
     */
    private int mStartIdx2 = 0;
    /**
     * mCommentNum is the count shown in the comment header; it is adjusted locally on add and
     * delete without refetching.
     */
    int mCurrentPosition = 0, mCommentNum = 0;
    List<String> mCoverList;
    /**
     * mMoveState is reset on every touch-down and set by dispatchTouchEvent once the finger
     * travels far enough.
     */
    boolean mMoveState, mHaveComFlag, mCommentGetting;
    int verticalMinDistance = 100;
    int minVelocity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The id must be read before getDetailData builds its URL, the views
        // must be found before setView attaches listeners, and initData must create the comment
        // list before any response can touch it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);

        mCompanyId = getIntent().getStringExtra(COMPANY_ID);

        // The two-argument initView is the base class overload and sets up the action bar. The
        // no-argument one below binds this screen's own views.
        initView(this, "结伴详情");
        initView();
        setView();
        initData();
        getDetailData();
    }

    private void initView() {
        // abRightIcon comes from the base activity. Here it becomes the share button handled in
        // onClick.
        abRightIcon.setBackgroundResource(R.drawable.bg_post_detial_share);
        mScrollView = (BaseScrollView) findViewById(R.id.company_detail_scrollView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.nothing_text);
        mTitleTv = (TextView) findViewById(R.id.company_detail_title);
        mRecallTv = (TextView) findViewById(R.id.company_detail_recall);
        mUserIv = (CircleImageView) findViewById(R.id.company_detail_userImg);
        mUserNameTv = (TextView) findViewById(R.id.company_detail_userName);
        mUserRemarkTv = (TextView) findViewById(R.id.company_detail_markName);
        mCreateTimeTv = (TextView) findViewById(R.id.company_detail_time);
        mCompanyTimeTv = (TextView) findViewById(R.id.company_detail_cTime);
        mCompanyOriginTv = (TextView) findViewById(R.id.company_detail_origin);
        mCompanyGoalGv = (GridView) findViewById(R.id.company_detail_goal_grid);
        mCompanyNumTv = (TextView) findViewById(R.id.company_detail_peoples);
        mCompanyContactTv = (TextView) findViewById(R.id.company_detail_contact);
        mCompanyContentTv = (TextView) findViewById(R.id.company_detail_content);
        mCoverGv = (BaseGridView) findViewById(R.id.company_detail_covers);
        mCompanyContactBt = (Button) findViewById(R.id.company_detail_contact_creator);
        mCompanySimilarGv = (BaseGridView) findViewById(R.id.company_detail_similar_grid);
        mSimilarNumTv = (TextView) findViewById(R.id.company_detail_similar_title);
        mCommentHeadTv = (TextView) findViewById(R.id.company_detail_comment_head);
        mCommentLayout = (LinearLayout) findViewById(R.id.company_detail_commentList);
        mCommentAddTv = (TextView) findViewById(R.id.company_detail_more);
    }

    private void setView() {
        findViewById(R.id.company_detail_user_layout).setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);
        mCompanyContactBt.setOnClickListener(this);
        mRecallTv.setOnClickListener(this);
        mCoverGv.setOnItemClickListener(new CompanyDetailActivityClosure(this));
        findViewById(R.id.company_detail_reply_creator).setOnClickListener(this);
        mCompanyGoalGv.setOnItemClickListener(new CompanyDetailActivityClosure2(this));
        // Start in the loading state: the content scroll view stays hidden until a response
        // arrives, and no error image is shown yet.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        mLoadingTv.setText(getString(R.string.loading));
        mLoadingImg.setVisibility(View.GONE);
        findViewById(R.id.company_detail_similar_change).setOnClickListener(this);
        mCompanySimilarGv.setOnItemClickListener(new CompanyDetailActivityClosure3(this));
        mScrollView.setOnScrollListener(new CompanyDetailActivityClosure4(this));
        // Passes the activity to the gesture listener object. dispatchTouchEvent feeds it every
        // event.
        mGestureDetector = new GestureDetector(new CompanyDetailActivityClosure5(this));
    }

    private void initData() {
        // Comment data starts with an empty, non-null list, so size checks and clears work before
        // the first comment response.
        mCommentData = new CompanyCommentData();
        mCommentData.setData(new ArrayList<CompanyCommentData.DataEntity>());
        mCoverList = new ArrayList<String>();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event before the normal dispatch, including events that
        // child views will later consume.
        this.mGestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch begins as a tap. Only a later move beyond the threshold marks it as
                // a drag.
                mMoveState = false;
                startX = ev.getX();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // more than 50px away from the touch-down point counts as a move, not a tap
                double distance = Math.sqrt(Math.abs(startX - ev.getX()) * Math.abs(startX - ev.getX()) + Math.abs(startY - ev.getY()) * Math.abs(startY - ev.getY()));
                if (distance > 50) {
                    mMoveState = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // The event is always passed on. Tracking here never consumes it.
        return super.dispatchTouchEvent(ev);
    }


    private void getDetailData() {
        // Setting the flag first means a retry tap during the request is ignored.
        mLoading = true;
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.COMPANY_DETAIL + mCompanyId, new CompanyDetailActivityClosure6(this));
        // If send returns no handler, the failure state is shown at once instead of waiting for a
        // callback.
        if (httpHandler == null) {
            loadFail();
        }
    }

    final void setCompany() {
        // Assumes a loaded detail with a user, an onboard location and scenic spots; nothing here
        // checks for null.
        mTitleTv.setText(Html.fromHtml(mCompanyDetail.getData().getTitle()));
        ImageLoader.getInstance().displayImage(mCompanyDetail.getData().getUser().getUserthumb(), mUserIv, BaseApp.mUserHeadOptions);
        mUserNameTv.setText(mCompanyDetail.getData().getUser().getName());
        mUserRemarkTv.setText(mCompanyDetail.getData().getUser().getRemark());
        mCreateTimeTv.setText(DateFormatUtil.formatTimestamp(mCompanyDetail.getData().getTime()));
        // substring(0, 10) keeps the first ten characters of each date, so both date strings must
        // be at least that long. Example: "2016-05-01 08:00:00" becomes "2016-05-01".
        mCompanyTimeTv.setText(mCompanyDetail.getData().getStart_date().substring(0, 10) + " 至 " + mCompanyDetail.getData().getEnd_date().substring(0, 10));
        mCompanyOriginTv.setText(mCompanyDetail.getData().getOnboard().getName());
        mCompanyGoalGv.setAdapter(new ScenicAdapter(mCompanyDetail.getData().getScenics(), mContext));
        mCompanyNumTv.setText(mCompanyDetail.getData().getPeople_num() + "人");
        mCompanyContactTv.setText(Html.fromHtml(mCompanyDetail.getData().getContact()));
        LinkCheckUtils.setLinkText(mCompanyDetail.getData().getDetail(), mCompanyContentTv);
        // The touch listener is set after the linkified text so that link taps in the description
        // are handled.
        mCompanyContentTv.setOnTouchListener(new TouchListener());

        // The first cover is always the formatted poststd image, followed by any attachments.
        // Example: 1 cover plus 2 attachments gives 3 images, so the grid gets 3 columns and shows
        // them in one row.
        mCoverList.clear();
        mCoverList.add(AppUtils.formatImageUrl(mCompanyDetail.getData().getPoststd()));
        if (mCompanyDetail.getData().getAttach_imgs() != null && mCompanyDetail.getData().getAttach_imgs().size() != 0) {
            mCoverList.addAll(mCompanyDetail.getData().getAttach_imgs());
        }
        mCoverGv.setNumColumns(mCoverList.size());
        mCoverGv.setAdapter(new ImageGridAdapter(mCoverList, mContext, mCoverGv, true));
        // The owner is the logged-in user whose id equals the post's uid. The owner sees recall
        // instead of the contact button, and everyone else sees the reverse.
        if (BaseApp.state && BaseApp.mUserInfo.getData().getId().equals(mCompanyDetail.getData().getUid())) {
            mCompanyContactBt.setVisibility(View.GONE);
            mRecallTv.setVisibility(View.VISIBLE);
        } else {
            mCompanyContactBt.setVisibility(View.VISIBLE);
            mRecallTv.setVisibility(View.GONE);
        }
        // Any status other than "0" overrides the branch above. The recall view is shown to every
        // viewer, made unclickable and relabelled as inactive.
        if (!mCompanyDetail.getData().getStatus().equals("0")) {
            mRecallTv.setVisibility(View.VISIBLE);
            mRecallTv.setClickable(false);
            mRecallTv.setText("已失效");
        }
    }

    final void setShare() {
        mTitleStr = mCompanyDetail.getData().getTitle();
        mUrlStr = ServerConfig.BASE_URL + "/company/" + mCompanyId;

        // Builds the share text from the destination names, joined by a full-width comma with none
        // after the last, followed by the formatted start and end dates. Example: scenic spots A
        // and B give destinations "A，B".
        StringBuffer sb = new StringBuffer();
        sb.append("目的地：");
        for (int i = 0; i < mCompanyDetail.getData().getScenics().size(); i++) {
            sb.append(mCompanyDetail.getData().getScenics().get(i).getName());
            if (i != mCompanyDetail.getData().getScenics().size() - 1) {
                sb.append("，");
            }
        }
        sb.append("。日期：");
        sb.append(DateFormatUtil.formatDate(mCompanyDetail.getData().getStart_date()));
        sb.append("至");
        sb.append(DateFormatUtil.formatDate(mCompanyDetail.getData().getEnd_date()));
        sb.append("。");
        mContentStr = sb.toString();

        // If there is no cover URL, the app icon bitmap is used as the share image; otherwise only
        // the URL is kept.
        if (TextUtils.isEmpty(mCompanyDetail.getData().getPostcover())) {
            mShareBitmap = AppUtils.decodeResource(mContext, R.mipmap.icon);
        } else {
            mShareImage = mCompanyDetail.getData().getPostcover();
        }

    }

    final void getSimilarData(final boolean isRefresh) {
        // Requests one page of 4 similar posts starting at mStartIdx2. isRefresh is passed to the
        // callback unchanged.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.SIMILAR_COMPANY + mCompanyId + "&object_type=3&loop=1&num=4&startidx=" + mStartIdx2, new CompanyDetailActivityClosure7(this, isRefresh));
    }

    final void getCommentData(final int type) {
        String url;
        // Types 0, 2 and 3 fetch from the start of the list. Type 1 uses mCurrentPosition as the
        // offset, and any other type uses mStartIdx. commentSuccess passes 3 after a new comment
        // and 2 after a reply result.
        if (type == 0 || type == 2 || type == 3) {
            url = ApiUrls.COMPANY_COMMENT + mCompanyId + "&host_type=1";
        } else if (type == 1) {
            url = ApiUrls.COMPANY_COMMENT + mCompanyId + "&host_type=1" + "&startidx=" + mCurrentPosition;
        } else {
            url = ApiUrls.COMPANY_COMMENT + mCompanyId + "&host_type=1" + "&startidx=" + mStartIdx;
        }
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new CompanyDetailActivityClosure8(this, type));
    }

    final void checkIfHaveComment() {
        // Sets the footer under the comments: blank when there are none, and the no-more text
        // otherwise.
        if (mCommentData.getData().size() == 0) {
            mCommentAddTv.setText("");
        } else {
            mCommentAddTv.setText(getString(R.string.no_more));
        }
    }

    final void loadFail() {
        // Switches back to the loading layout with the network image and hides the content.
        // Clearing mLoading lets a tap on the layout retry.
        mLoading = false;
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mScrollView.setVisibility(View.GONE);
        // The message depends on connectivity. When the device is connected, a failure is reported
        // as the server being busy; otherwise as a link error with a no-network hint.
        if (NetworkUtils.getInstance().isConnected(mContext)) {
            ToastUtils.getInstance().show(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtils.getInstance().show(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    @Override
    public void onEventMainThread(String str) {
        // On "refresh", both the comment views and the comment data are cleared before reloading,
        // so they stay index-aligned when comments come back.
        switch (str) {
            case "refresh":
                mCommentLayout.removeViews(0, mCommentLayout.getChildCount());
                mCommentData.getData().clear();
                getDetailData();
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one row per entity and inserts it at position start, counting upward. With
     * deleteFlag 1, the existing child at each position is removed first, so rows are replaced
     * instead of inserted. Example: start 2, two items, flag 1 replaces children 2 and 3; with
     * flag 0 they are pushed down to 4 and 5.
     */
    public void addItem(List<CompanyCommentData.DataEntity> mData, int start, int deleteFlag) {

        for (int i = 0; i < mData.size(); i++) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_post_comment_list, null);
            ImageLoader.getInstance().displayImage(mData.get(i).getUsercover(), (ImageView) v.findViewById(R.id.item_post_comment_userImg), BaseApp.mUserHeadOptions);
            ((TextView) v.findViewById(R.id.item_post_comment_userName)).setText(mData.get(i).getUser_name());
            ((TextView) v.findViewById(R.id.item_post_comment_time)).setText(DateFormatUtil.formatTime(mData.get(i).getTime()));
            // A status of "1" shows a deleted placeholder and hides the reply icon for that row.
            if (mData.get(i).getStatus().equals("1")) {
                ((TextView) v.findViewById(R.id.item_post_comment_comment)).setText("该评论已被删除");
                v.findViewById(R.id.item_post_comment_commentImg).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.item_post_comment_commentImg).setVisibility(View.VISIBLE);
                if (PARENT_IS_COMPANY.equals(mData.get(i).getParent_type())) {
                    LinkCheckUtils.setLinkText(mData.get(i).getContent().trim(), (TextView) v.findViewById(R.id.item_post_comment_comment));
                } else if (PARENT_IS_COMMENT.equals(mData.get(i).getParent_type())) {

                    // A reply is rendered as HTML: an anchor to the parent author's user page with
                    // @name, then the reply content. The link text handles the markup.
                    String value = "<a href=" + ServerConfig.BASE_URL + "/user/" + mData.get(i).getCommentParent().getUser_id() + ">@" + mData.get(i).getCommentParent().getUser_name() + "</a>\n：";
                    String str = "回复" + value + mData.get(i).getContent();
                    LinkCheckUtils.setLinkText(str, (TextView) v.findViewById(R.id.item_post_comment_comment));
                }
            }
            // Each row is freshly inflated, so an empty remark leaves the layout's default text in
            // place.
            if (!TextUtils.isEmpty(mData.get(i).getRemark())) {
                ((TextView) v.findViewById(R.id.item_post_comment_remark)).setText("(" + mData.get(i).getRemark() + ")");
            }
            if (deleteFlag == 1 && mCommentLayout.getChildAt(start) != null) {
                mCommentLayout.removeViewAt(start);
            }
            mCommentLayout.addView(v, start);
            mCommentLayout.requestLayout();
            start++;
        }
        // Every child gets new listeners, because inserts and removals shift the indices the
        // listeners capture.
        resetListener();
    }

    private void resetListener() {
        // Each listener captures the child index i. That index is later used as the position in
        // mCommentData, which is why the list and the layout must stay aligned.
        for (int i = 0; i < mCommentLayout.getChildCount(); i++) {
            mCommentLayout.getChildAt(i).setOnClickListener(new CompanyDetailActivityClosure9(this, i));
            TouchListener touchListener = new TouchListener();
            mCommentLayout.getChildAt(i).findViewById(R.id.item_post_comment_comment).setOnTouchListener(touchListener);
            mCommentLayout.getChildAt(i).findViewById(R.id.item_post_comment_commentImg).setOnClickListener(new CompanyDetailActivityClosure10(this, i));
            mCommentLayout.getChildAt(i).findViewById(R.id.item_post_comment_userImg).setOnClickListener(new CompanyDetailActivityClosure11(this, i));
        }
    }


    final void comItemClicked(final int position) {
        // Only rows with status "0" open a menu. Clicks on deleted comments do nothing.
        if (((CompanyCommentData.DataEntity) mCommentData.getData().get(position)).getStatus().equals("0")) {
            mCurrentPosition = position;
            // The author of the comment, matched by display name rather than id, gets the menu
            // with modify, reply, delete and copy.
            if (BaseApp.state && ((CompanyCommentData.DataEntity) mCommentData.getData().get(mCurrentPosition)).getUser_name().equals(BaseApp.mUserInfo.getData().getName())) {
                final View menuView2 = getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
                final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog).setView(menuView2).create();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both dialogs are 80% of the screen width. Example: 1080 px gives 864.
                lp.width = (int) (AppConstant.screenWidth * 0.8);
                window.setAttributes(lp);
                menuView2.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new CompanyDetailActivityClosure16(this, dialog));
                menuView2.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new CompanyDetailActivityClosure17(this, dialog));
                menuView2.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new CompanyDetailActivityClosure18(this, dialog));
                menuView2.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new CompanyDetailActivityClosure19(this, dialog));
                dialog.show();
            } else {
                final View menuView2 = getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
                final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog).setView(menuView2).create();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (AppConstant.screenWidth * 0.8);
                window.setAttributes(lp);
                menuView2.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new CompanyDetailActivityClosure12(this, dialog));
                // Other viewers can delete the comment only if they own the post; otherwise the
                // delete entry and its divider are hidden.
                if (BaseApp.state && mCompanyDetail.getData().getUser().getUid().equals(BaseApp.mUserInfo.getData().getId())) {
                    menuView2.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new CompanyDetailActivityClosure13(this, dialog));
                } else {
                    menuView2.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
                    menuView2.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
                }
                menuView2.findViewById(R.id.post_detail_menu_view).setOnClickListener(new CompanyDetailActivityClosure14(this, dialog));
                menuView2.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new CompanyDetailActivityClosure15(this, dialog));
                dialog.show();
            }
        }
    }

    final void deleteCommentSuccess() {
        // Removes the same index from the data and from the layout, keeping them aligned. The
        // header count is decremented without a refetch, then the listeners are rebuilt for the
        // shifted indices.
        mCommentData.getData().remove(mCurrentPosition);
        mCommentLayout.removeViewAt(mCurrentPosition);
        mCommentNum = mCommentNum - 1;
        mCommentHeadTv.setText("全部留言(" + mCommentNum + ")");
        resetListener();
        checkIfHaveComment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.company_detail_recall:
                DialogUtils dialogUtils = new DialogUtils(mContext);
                // Recall runs only through the confirm and cancel handlers of this dialog; each
                // receives the dialog so it can close it.
                dialogUtils.show("你确定要撤回这个结伴需求吗？一旦撤回，云途将不再匹配和推荐。",
                        new CompanyDetailActivityClosure20(this, dialogUtils), new CompanyDetailActivityClosure21(this, dialogUtils));
                break;
            case R.id.company_detail_user_layout:
                Intent intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("userName", mCompanyDetail.getData().getUser().getName());
                intent.putExtra("user_id", mCompanyDetail.getData().getUser().getUid());
                startActivity(intent);
                break;
            case R.id.company_detail_contact_creator:
                // BaseApp.state is checked before messaging or replying. When it is false, the
                // login checker is shown instead.
                if (BaseApp.state) {
                    Intent i = new Intent(mContext, LetterDetailActivity.class);
                    i.putExtra("userId", mCompanyDetail.getData().getUser().getUid());
                    i.putExtra("userImg", mCompanyDetail.getData().getUser().getUserthumb());
                    i.putExtra("name", mCompanyDetail.getData().getUser().getName());
                    startActivity(i);
                } else {
                    LoginChecker.getInstance().checkLogin(mContext);
                }
                break;
            case R.id.company_detail_reply_creator:
                if (BaseApp.state) {
                    Intent i = new Intent(this, EditCommentActivity.class);
                    i.putExtra("postId", mCompanyId);
                    i.putExtra("type", 3);
                    i.putExtra("hostType", 1);
                    // Request code 101 means onActivityResult treats the result as a new top-level
                    // comment and calls commentSuccess(3).
                    startActivityForResult(i, 101);
                } else {
                    LoginChecker.getInstance().checkLogin(mContext);
                }
                break;
            case R.id.company_detail_similar_change:
                Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.refresh_rotate);
                findViewById(R.id.company_detail_similar_changeImg).startAnimation(operatingAnim);
                // Advance the offset before fetching, so each tap shows the next four similar
                // posts.
                mStartIdx2 += 4;
                getSimilarData(false);
                break;
            case R.id.loading_layout:
                if (!mLoading) {
                    mLoadingTv.setText(getString(R.string.loading));
                    getDetailData();
                }
                break;
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.common_ab_rightIcon:
                // Sharing waits for mGetDataSuccess, because the share fields are empty until
                // setShare runs.
                if (mGetDataSuccess) {
                    ShareUtils2.setShareInfo(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mShareBitmap);
                    ShareUtils2.getInstance().openShare(this, false);
                }
                break;
            default:
                break;
        }
    }

    final void recall() {
        // POSTs the id parameters built from mCompanyId; the callback object receives the
        // response.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.COMPANY_RECALL, ParamsUtils.buildIdParams(mCompanyId), new CompanyDetailActivityClosure22(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Cancelled results are ignored, including any sign-in results
        // that the default branch would forward.
        if (resultCode == -1) {
            switch (requestCode) {
                case 100:
                    // Request 100 returns edited text for the comment at mCurrentPosition. That
                    // entity is updated and its row replaced in place through addItem with
                    // deleteFlag 1.
                    String str = intent.getStringExtra("resultContent");
                    CompanyCommentData.DataEntity mData = ((CompanyCommentData.DataEntity) mCommentData.getData().get(mCurrentPosition));
                    mData.setContent(str);
                    List<CompanyCommentData.DataEntity> mList = new ArrayList<>();
                    mList.add(mData);
                    addItem(mList, mCurrentPosition, 1);
                    mCommentData.getData().set(mCurrentPosition, mData);
                    break;
                case 101: //新建评论
                    commentSuccess(3);
                    break;
                case 102:
                    commentSuccess(2);
                    break;
                default:
                    // Any other request code is offered to the share library's sign-on handler for
                    // that code, if one exists.
                    UMSsoHandler weixinHandler = ShareUtils2.getInstance().getConfig().getSsoHandler(requestCode);
                    if (weixinHandler != null) {
                        weixinHandler.authorizeCallBack(requestCode, resultCode, intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onEvent(String str) {
        // Unlike onEventMainThread, this reload leaves the existing comment views and data as they
        // are.
        switch (str) {
            case "refresh":
                getDetailData();
                break;
            default:
                break;
        }
    }

    private void commentSuccess(int type){
        // The header count is bumped locally before the comment list is refetched with the given
        // type.
        mCommentNum++;
        mCommentHeadTv.setText("全部留言(" + mCommentNum + ")");
        getCommentData(type);
    }
}
