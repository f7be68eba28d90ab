/*
 * Shows one post by the id passed in its Intent. It fetches the post detail and fills a header,
 * the parsed body blocks, a center section and the comment list into a single RecyclerView. From
 * there the reader can praise, comment, share, reward, follow, store or report, and the author can
 * modify, delete or link a route. onCreate runs initData, initView, setView and getData in that
 * order. A successful post response feeds setContent, getCommentData(0), setShare and
 * setRelatedPostOrScenic, and the comment response then sets mGetDataSuccess, which gates most
 * click actions. mPostContentList, mPostImageList and mCommentList are the same instances
 * PostDetailAdapter draws from, so changes to them are followed by notifyDataSetChanged; child
 * screens report back through request codes in onActivityResult.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter;
import com.lanrivex.qingyi.adapter.post2.PostRelatedAdapter;
import com.lanrivex.qingyi.adapter.post2.ScenicAdapter;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.editPage.post.ModifyPostActivity;
import com.lanrivex.qingyi.activity.editPage.route.correlation.MyPublishedRouteActivity;
import com.lanrivex.qingyi.activity.editPage.route.correlation.PostRelateRouteActivity;
import com.lanrivex.qingyi.activity.weChatPay.WeChatPayActivity;
import com.lanrivex.qingyi.bean.other.MyPayReq;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.bean.post.PostContent;
import com.lanrivex.qingyi.bean.post.PostInfo;
import com.lanrivex.qingyi.bean.post.PostPayUsers;
import com.lanrivex.qingyi.bean.post.PostRelatedModel;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.bean.scenic.ScenicInfo;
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
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.BaseListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements View.OnClickListener so that a single onClick switch handles every view id that
 * setView registers with this activity.
 */
public class PostDetailActivity extends BaseGestureAbActivity implements View.OnClickListener {

    /**
     * Posts whose parsed content has fewer than this many blocks count as short: onScrolled and
     * dispatchTouchEvent keep the bottom action bar visible for them, and onScrolled hides the
     * elevator button.
     */
    private final static int LONG_POST_LIMIT = 3;
    /**
     * Intent extra keys read in initData. OPEN_TYPE decides which loading indicator getData shows,
     * and an absent or empty value is replaced by OPEN_TYPE_OTHER.
     */
    public final static String POST_ID = "post_id";
    public final static String OPEN_TYPE = "openType";
    public final static String OPEN_TYPE_FIND = "openTypeFind";
    public static final String OPEN_TYPE_OTHER = "openTypeOther";
    /**
     * Event string handled in onEventMainThread. Receiving it re-fetches the post only to rebuild
     * the reward avatar rows.
     */
    public static final String REWARD_POST_SUCCESS = "rewardPostSuccess";

    private RecyclerView mRecycleView;
    private PostDetailAdapter mAdapter;
    private View mLoadingLayout;
    private ImageView mLoadingIv;
    private TextView mLoadingTv;
    private AnimationDrawable mLoadAnim;
    private View mActionLayout;
    private View mMoreLayout;
    private PopupWindow mMoreWindow;
    private TextView mTransNumTv;

    private ImageView mPraiseIv;
    private TextView mPraiseTv;
    private TextView mElevatorTv;
    private ImageView mTransBtn;
    /**
     * Tag values stored on mElevatorTv. With TOP, a tap scrolls to position 0. With COMMENT, a tap
     * jumps to the comment section, and the button shows the comment count.
     */
    private static final int ELEVATOR_TAG_TOP = 1;
    private static final int ELEVATOR_TAG_COMMENT = 2;

    private View mHeaderView;
    private TextView mTitleTv;
    private View mTitleLayout;
    private CircleImageView mUserImgIv;
    private TextView mUserNameTv;
    private ImageView mRecommendLabel;
    private TextView mRemarkNameTv;
    private TextView mPostTimeTv;
    private TextView mAddAttTv;
    private View mCenterView;
    private TextView mCommentNum;
    private View mFooterView;
    private TextView mAddMoreTv;
    private View mRewardLayout;
    private View mRewardRecordLayout;
    private TextView mRewardCountTv;
    private LinearLayout mRewardUsersLayout;
    private LinearLayout mRewardUsers2Layout;
    private LinearLayout mRelatedPostLayout;
    private BaseListView mRelatedPostLv;
    private BaseGridView mRelatedScenicGv;
    private TextView mRelatedTitleTv;

    //关联行程
    private View mRelateRouteLayout;//相关行程布局
    private View mRouteThankLayout;
    private ImageView mRouteCoverIv;
    private TextView mRouteDaysTv;
    private TextView mRouteDescTv;
    private TextView mRouteTitleTv;
    private TextView mRouteThanksNumTv;

    private PostInfo mPostInfo;
    private String mPid;
    private List<PostContent> mPostContentList;
    private List<String> mPostImageList;
    private List<PostCommentData.DataEntity> mCommentList;
    /**
     * Index into mCommentList of the comment the last menu, praise or row click acted on. Request
     * 103 in onActivityResult, getCommentData(1) and deleteCommentSuccess all read it, so it must
     * still point at the same comment when their results arrive.
     */
    private int mCurrentPosition = 0;
    /**
     * Offset sent as startidx when loading more comments. The first page sets it to mOnceNum, each
     * later page adds mOnceNum, a new comment adds 1 and a deletion subtracts 1. Example: 20 after
     * the first page, 21 after posting one comment, 41 after the next page.
     */
    private int mStartIdx = 0;
    /**
     * Page size used only to advance mStartIdx; it is never sent in a request.
     */
    private int mOnceNum = 20;
    /**
     * Local store state that decides the more-menu text and what storePost asks for; it flips only
     * when UserActions reports success.
     */
    private boolean mStoreFlag = false;
    /**
     * True while more comments may exist. The scroll listener starts another page only when this
     * is set and mCommentGetting is clear.
     */
    private boolean mHaveComFlag = true;
    /**
     * Keeps load-more requests from overlapping. It is set before getCommentData(4) and cleared on
     * success, failure, parse error and a null canceller.
     */
    private boolean mCommentGetting = false;
    /**
     * Set once a comment request for the loaded post succeeds. Until then the share, forward,
     * comment, praise, reward, follow and more-menu taps do nothing, and touch moves do not fill
     * in the elevator count.
     */
    private boolean mGetDataSuccess = false;
    /**
     * One flag shared by post praise and comment praise, so only one praise request of either kind
     * is in flight at a time.
     */
    private boolean mPraising = false;
    private String mOpenType;
    /**
     * Cleared by onScrolled when the list is at its top or scrolled past the post body. While it
     * is cleared, touch moves do not change the elevator icon, and on long posts they force the
     * action bar visible.
     */
    private boolean mElevatorChangeAble = true;
    private TextView mCorrelationTv;
    private TextView mDeCorrelationTv;


    private Animation mActionAniIn;
    private Animation mActionAniOut;
    /**
     * First route linked to the post. It is set from the post JSON or by getRelateRoute and
     * cleared by delRoute. Null hides the route card, and its route id decides which of relate and
     * unrelate is enabled in the more menu.
     */
    private RouteDetailModel.DataBean mRelatedRoute;

    private ScenicAdapter mRScenicAdapter;
    private PostRelatedAdapter mRPostAdapter;
    private List<PostRelatedModel> mRelatedPosts;
    private List<ScenicInfo.DataEntity> mRelatedScenic;
    /**
     * Time of the previous tap on the action bar root, used to detect a second tap within 500 ms.
     */
    private long mAbLastClickTime = 0;

    /**
     * Set when related posts or related places are shown. The elevator then jumps to the comments
     * with a negative 200 dp offset.
     */
    private boolean mHaveRelate = false;
    private TextView mModifyTv;
    private TextView mStoreTv;
    /**
     * True while the popup is open and for 200 ms after it closes. A tap on the more button that
     * also dismisses the popup therefore finds it still true and does not reopen the menu.
     */
    private boolean mMoreMenuShowing = false;
    private View mMoreGap1;
    private View mMoreGap2;
    private View mMoreGap3;
    private TextView mAddToRouteTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData creates the lists before setView hands them to PostDetailAdapter. getData runs
        // last because it changes the loading views and list that initView looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        initView(this, "正文页");
        initData();
        initView();
        setView();
        getData();
    }

    private void initData() {
        mPid = getIntent().getStringExtra(POST_ID);
        mPostContentList = new ArrayList<>();
        mPostImageList = new ArrayList<>();
        mCommentList = new ArrayList<>();
        mOpenType = getIntent().getStringExtra(OPEN_TYPE);
        if (TextUtils.isEmpty(mOpenType)) {
            mOpenType = OPEN_TYPE_OTHER;
        }
        // Slide animations that dispatchTouchEvent and onScrolled play when they hide or show the
        // bottom action bar.
        mActionAniIn = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_in);
        mActionAniOut = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_out);

    }

    private void initView() {
        mRecycleView = (RecyclerView) findViewById(R.id.post_detail_recycleView);
        mLoadingLayout = findViewById(R.id.up_load_layout);
        mLoadingIv = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mTransNumTv = (TextView) findViewById(R.id.post_detail_transcend_num);
        mPraiseIv = (ImageView) findViewById(R.id.post_detail_praiseImg);
        mPraiseTv = (TextView) findViewById(R.id.post_detail_praiseNum);
        mActionLayout = findViewById(R.id.post_detail_action);
        mElevatorTv = (TextView) findViewById(R.id.post_detail_elevator);
        mTransBtn = (ImageView) findViewById(R.id.post_detail_transcend_btn);
        mMoreLayout = findViewById(R.id.post_detail_more_layout);


        // The header, center and footer views are inflated without a parent and handed to the
        // adapter in setView. The header holds the title, author row and route card; the center
        // holds the comment heading, reward and related sections; the footer holds the load-more
        // text.
        mHeaderView = getLayoutInflater().inflate(R.layout.post_detail_head_layout, null);
        mRecommendLabel = (ImageView) mHeaderView.findViewById(R.id.post_detail_recommend);
        mTitleTv = (TextView) mHeaderView.findViewById(R.id.post_detail_title);
        mTitleLayout = mHeaderView.findViewById(R.id.post_detail_title_layout);
        mUserImgIv = (CircleImageView) mHeaderView.findViewById(R.id.post_detail_userImg);
        mUserNameTv = (TextView) mHeaderView.findViewById(R.id.post_detail_userName);
        mRemarkNameTv = (TextView) mHeaderView.findViewById(R.id.post_detail_markName);
        mPostTimeTv = (TextView) mHeaderView.findViewById(R.id.post_detail_time);
        mAddAttTv = (TextView) mHeaderView.findViewById(R.id.post_detail_addAttention);

        //关联行程
        mRelateRouteLayout = mHeaderView.findViewById(R.id.post_detail_relate_route_layout);
        mRouteThankLayout = mHeaderView.findViewById(R.id.post_detail_relate_route_thanks_layout);
        mRouteCoverIv = (ImageView) mHeaderView.findViewById(R.id.post_detail_relate_route_cover);
        mRouteDaysTv = (TextView) mHeaderView.findViewById(R.id.post_detail_relate_route_days);
        mRouteDescTv = (TextView) mHeaderView.findViewById(R.id.post_detail_relate_route_desc);
        mRouteTitleTv = (TextView) mHeaderView.findViewById(R.id.post_detail_relate_route_title);
        mRouteThanksNumTv = (TextView) mHeaderView.findViewById(R.id.post_detail_relate_route_thank_num);


        mCenterView = getLayoutInflater().inflate(R.layout.post_detail_center_layout, null);
        mCommentNum = (TextView) mCenterView.findViewById(R.id.post_detail_comment_head);
        mRewardLayout = mCenterView.findViewById(R.id.post_detail_reward_layout);
        mRewardRecordLayout = mCenterView.findViewById(R.id.post_detail_record);
        mRewardCountTv = (TextView) mCenterView.findViewById(R.id.post_detail_record_count);
        mRewardUsersLayout = (LinearLayout) mCenterView.findViewById(R.id.post_detail_record_users);
        mRewardUsers2Layout = (LinearLayout) mCenterView.findViewById(R.id.post_detail_record_users2);
        mRelatedPostLayout = (LinearLayout) mCenterView.findViewById(R.id.post_detail_relate_layout);
        mRelatedPostLv = (BaseListView) mCenterView.findViewById(R.id.post_detail_relate_post_list);
        mRelatedScenicGv = (BaseGridView) mCenterView.findViewById(R.id.post_detail_relate_scenic);
        mRelatedTitleTv = (TextView) mCenterView.findViewById(R.id.post_detail_relate_title);

        mFooterView = getLayoutInflater().inflate(R.layout.post_detail_footer_layout, null);
        mAddMoreTv = (TextView) mFooterView.findViewById(R.id.post_detail_more);
    }

    private void setView() {
        abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);

        ab_layout.findViewById(R.id.common_ab_rootView).setOnClickListener(this);
        mElevatorTv.setOnClickListener(this);
        // The elevator starts in comment mode, which matches a list that opens at its top.
        mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
        mCenterView.findViewById(R.id.post_detail_reward).setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);
        findViewById(R.id.post_detail_transcend_Layout).setOnClickListener(this);
        findViewById(R.id.post_detail_praise_layout).setOnClickListener(this);
        findViewById(R.id.post_detail_comment_layout).setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);

        mUserImgIv.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);
        mRemarkNameTv.setOnClickListener(this);
        mPostTimeTv.setOnClickListener(this);
        mAddAttTv.setOnClickListener(this);

        mRelateRouteLayout.setOnClickListener(this);

        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the very list instances this activity mutates. For that reason the
        // lists are only cleared and refilled here, never replaced.
        mAdapter = new PostDetailAdapter(mContext, mPostContentList, mPostImageList, mCommentList, true);
        mAdapter.setHeaderViews(mHeaderView, mCenterView, mFooterView);
        mAdapter.setListener(new PostDetailAdapter.OnItemClickListener() {
            @Override
            public void clicked(int position, int type, ImageView view, TextView tv) {
                // Click type 0 opens the comment menu, 1 only records the position for a later
                // edit or refresh result, and 2 praises the comment directly using the row's
                // views.
                switch (type) {
                    case 0:
                        cmtItemClicked(position, view, tv);
                        break;
                    case 1:
                        mCurrentPosition = position;
                        break;
                    case 2:
                        commentPraise(position, view, tv);
                        break;
                }
            }
        });
        mRecycleView.setAdapter(mAdapter);
        // RcOnScrolled drives comment paging and switches the elevator and action bar as the list
        // scrolls.
        mRecycleView.addOnScrollListener(new RcOnScrolled());

        initMoreMenu();
    }

    private void initMoreMenu() {
        mMoreWindow = new PopupWindow(mContext);

        View menuView = LayoutInflater.from(mContext).inflate(R.layout.post_detail_more_menu, null);
        mAddToRouteTv = (TextView) menuView.findViewById(R.id.post_more_correlation);
        mCorrelationTv = (TextView) menuView.findViewById(R.id.post_action_correlation);
        mDeCorrelationTv = (TextView) menuView.findViewById(R.id.post_action_de_correlation);
        mStoreTv = (TextView) menuView.findViewById(R.id.post_more_store);
        mModifyTv = (TextView) menuView.findViewById(R.id.post_more_modify);
        mMoreGap1 = menuView.findViewById(R.id.post_more_gap1);
        mMoreGap2 = menuView.findViewById(R.id.post_more_gap2);
        mMoreGap3 = menuView.findViewById(R.id.post_more_gap3);

        // Fixed 120 dp width with wrap-content height. showMoreMenu positions the window using a
        // hard-coded height that matches whichever items are visible.
        mMoreWindow.setWidth(DensityUtils.dp2px(mContext, 120));
        mMoreWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside touchable lets a tap outside the popup
        // dismiss it, which fires the dismiss listener below.
        mMoreWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        mMoreWindow.setContentView(menuView);
        mMoreWindow.setOutsideTouchable(true);

        mAddToRouteTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                // Adding the post to one of the user's routes needs a login; the menu is dismissed
                // before the check either way.
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(mContext);
                    return;
                }
                addToMyRoute();
            }
        });

        mCorrelationTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                addRoute();
            }
        });

        mDeCorrelationTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                AttentionDialog attDialog = new AttentionDialog(mContext);
                attDialog.setButtonTexts("保持关联", "取消关联");
                // The LeftClickListener performs the unlink through delRoute; the
                // RightClickListener only closes the dialog.
                attDialog.showWithCallbacks("取消关联行程吗？", new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog dialog) {
                        dialog.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog dialog) {
                        dialog.cancel();
                        delRoute();
                    }
                });
            }
        });

        mStoreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(mContext);
                    return;
                }
                // The same menu item means delete for the post's author and store for anyone else;
                // showMoreMenu sets its text to match. mPostInfo is already loaded here because
                // the more button opens the menu only after mGetDataSuccess.
                if (TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mPostInfo.getData().getUser_id())) {
                    deletePost();
                } else {
                    storePost();
                }
            }
        });

        mModifyTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                // Returns while the post is not loaded. The edit screen gets the current title,
                // summary, cover and extracted image URLs, and its result (136) reloads the whole
                // post. The cast is valid because initData created mPostImageList as an ArrayList.
                if (!mGetDataSuccess || mPostInfo == null || mPostInfo.getData() == null) {
                    return;
                }
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(mContext);
                    return;
                }
                Intent intent = new Intent(mContext, ModifyPostActivity.class);
                intent.putExtra("post_id", mPid);
                intent.putExtra("postTitle", mPostInfo.getData().getTitle());
                intent.putExtra("postSummary", mPostInfo.getData().getSummary());
                intent.putExtra("postCover", mPostInfo.getData().getPoststd());
                intent.putStringArrayListExtra("postImages", (ArrayList<String>) mPostImageList);
                startActivityForResult(intent, 136);
            }
        });

        mMoreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The reset runs 200 ms later through a view's message queue; see mMoreMenuShowing
                // for why.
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

        // Opens of the find type get the frame animation; other opens hide the image and show only
        // loading text.
        if (OPEN_TYPE_FIND.equals(mOpenType)) {
            mLoadingIv.setImageResource(R.drawable.loading_anim);
            mLoadAnim = (AnimationDrawable) mLoadingIv.getDrawable();
            mLoadAnim.start();
        } else {
            mLoadingIv.setVisibility(View.GONE);
            mLoadingTv.setText(getString(R.string.loading));
        }
        // The loading layout is unclickable while a load runs, so a tap cannot start a second
        // getData. loadFail makes it clickable again so that a tap retries.
        mLoadingLayout.setClickable(false);
        mRecycleView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        // Status 1 with data builds the whole page. A non-1 status or a parse exception whose
        // message or raw body contains ERR18 shows the not-exist state; anything else shows the
        // generic failure.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelnotes.example/post/app_detail?pid=" + mPid, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    PostInfo postInfo = JSONObject.parseObject(response, PostInfo.class);
                    if (postInfo.getStatus() == 1 && postInfo.getData() != null) {
                        mPostInfo = postInfo;
                        setContent();
                        getCommentData(0);
                        setShare();
                        setRelatedPostOrScenic();
                    } else {
                        if (TextUtils.equals(postInfo.getMsg(), "ERR18")) {
                            loadFail(true);
                        } else {
                            loadFail(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(response) && response.contains("ERR18")) {
                        loadFail(true);
                    } else {
                        loadFail(false);
                    }
                }
            }

            @Override
            public void onFailure() {
                loadFail(false);
            }
        }));
        // A null result from RequestCanceller.wrap is handled as a request that failed to start.
        if (httpCanceler == null) {
            loadFail(false);
        }
    }

    private void setContent() {
        // Passes the author id and post id to the adapter before the body is parsed.
        mAdapter.setUserInfo(mPostInfo.getData().getUser_id(), mPid);

        // Without a title the whole title row stays hidden, and in that case the editor-choice
        // label and the forward button icon are left as they are.
        if (TextUtils.isEmpty(mPostInfo.getData().getTitle())) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleTv.setText(Html.fromHtml(mPostInfo.getData().getTitle()));
            if (mPostInfo.getData().getIs_editor_choice()) {
                mRecommendLabel.setVisibility(View.VISIBLE);
                mTransBtn.setImageResource(R.mipmap.wechat_circle);
            } else {
                mRecommendLabel.setVisibility(View.GONE);
                mTransBtn.setImageResource(R.mipmap.btn_forward);
            }
        }
        ImageLoader.getInstance().displayImage(mPostInfo.getData().getUserthumb(), mUserImgIv, BaseApp.mUserHeadOptions);
        UserNameUtil.setUserName(mUserNameTv, mPostInfo.getData().getUser_name(), mPostInfo.getData().getIs_kol(), mPostInfo.getData().getIs_cert());
        // A non-empty remark is wrapped in full-width brackets after the author's name; an empty
        // remark leaves the view untouched.
        if (!TextUtils.isEmpty(mPostInfo.getData().getRemark())) {
            mRemarkNameTv.setText("（");
            mRemarkNameTv.append(mPostInfo.getData().getRemark());
            mRemarkNameTv.append("）");
        }

        mPostTimeTv.setText(TimeFormatter.formatRelativeShort(mPostInfo.getData().getTime()));
        // Counts go through AppUtil.parseInt, and a zero or negative count shows an empty label
        // instead of 0.
        int transNum = AppUtil.parseInt(mPostInfo.getData().getRepost_cnt());
        if (transNum <= 0) {
            mTransNumTv.setText("");
        } else {
            AppUtil.setCountText(mTransNumTv, transNum);
        }

        // The praise icon shows as pressed when the viewer already praised, is the author, or the
        // post has at least five praises. Example: a praise_cnt of "7" marks it pressed even for a
        // viewer who never praised; praisePost still decides from if_praise, not from the icon.
        if (mPostInfo.getData().getIf_praise() || (BaseApp.status && TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId()))) {
            mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
        }

        int praiseNum = AppUtil.parseInt(mPostInfo.getData().getPraise_cnt());
        if (praiseNum >= 5) {
            mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
        }

        if (praiseNum <= 0) {
            mPraiseTv.setText("");
        } else {
            AppUtil.setCountText(mPraiseTv, praiseNum);
        }

        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
        setElevatorNum();

        //解析文章
        mPostContentList.clear();
        // Status "0" is treated as a live post. Its content is split into mPostContentList by
        // PostContentParser, and the returned image URLs are appended to mPostImageList. Any other
        // status shows a single placeholder block with the deleted-post text.
        if (String.valueOf(0).equals(mPostInfo.getData().getStatus())) {
            List<String> images = PostContentParser.extractImages(mPostContentList, mPostInfo.getData().getContent());
            mPostImageList.addAll(images);
        } else {
            PostContent content = new PostContent();
            content.setText(getString(R.string.post_have_delete2));
            mPostContentList.add(content);
        }
        // One notify after the body is rebuilt; the comment list is filled later by
        // getCommentData(0).
        mAdapter.notifyDataSetChanged();
        //打赏
        setReward();

        // The follow button is hidden for the author and when the post data says the viewer
        // already follows; it is never shown again here.
        if ((BaseApp.status && TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) || mPostInfo.getData().getIf_fans()) {
            mAddAttTv.setVisibility(View.GONE);
        }

        //关联行程
        if (String.valueOf(0).equals(mPostInfo.getData().getStatus()) && !TextUtils.isEmpty(mPostInfo.getData().getRelated_route())) {
            // The route card appears only for a live post with a non-empty related_route. The
            // first entry of the JSON array is used, and an empty array, status 2 or a parse error
            // hides the card.
            try {
                List<RouteDetailModel.DataBean> routeList = JSONArray.parseArray(mPostInfo.getData().getRelated_route(), RouteDetailModel.DataBean.class);
                if (routeList == null || routeList.size() == 0 || routeList.get(0).getStatus() == 2) {
                    mRelateRouteLayout.setVisibility(View.GONE);
                } else {
                    mRelatedRoute = routeList.get(0);
                    setRelatedRoute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRelateRouteLayout.setVisibility(View.GONE);
            }
        } else {
            mRelateRouteLayout.setVisibility(View.GONE);
        }
    }

    private void setReward() {
        // With no pay_users string the whole reward section is hidden; a pay_times of 0 hides only
        // the record row.
        if (TextUtils.isEmpty(mPostInfo.getData().getPay_users())) {
            mRewardLayout.setVisibility(View.GONE);
        } else {
            PostPayUsers rewardInfo = JSONObject.parseObject(mPostInfo.getData().getPay_users(), PostPayUsers.class);
            if (rewardInfo.getPay_times() == 0) {
                mRewardRecordLayout.setVisibility(View.GONE);
                return;
            }
            mRewardRecordLayout.setVisibility(View.VISIBLE);
            mRewardCountTv.setText(rewardInfo.getPay_times() + "人已打赏");

            // Avatars go in rows of eight. Fewer than 8 users fill only the first row; 8 to 15
            // fill the first row and put the rest in the second; 16 or more show the first 16.
            // Example: 11 users give 8 + 3 and 20 users give 8 + 8. The rows are only ever
            // appended to, so callers must empty them first, as refreshRewardLayout does.
            if (rewardInfo.getUsers().size() < 8) {
                for (int i = 0; i < rewardInfo.getUsers().size(); i++) {
                    addRewardUserView(mRewardUsersLayout, rewardInfo.getUsers().get(i).getUserthumb());
                }
            } else if (rewardInfo.getUsers().size() < 16) {
                for (int i = 0; i < 8; i++) {
                    addRewardUserView(mRewardUsersLayout, rewardInfo.getUsers().get(i).getUserthumb());
                }
                for (int i = 8; i < rewardInfo.getUsers().size(); i++) {
                    addRewardUserView(mRewardUsers2Layout, rewardInfo.getUsers().get(i).getUserthumb());
                }
            } else {
                for (int i = 0; i < 8; i++) {
                    addRewardUserView(mRewardUsersLayout, rewardInfo.getUsers().get(i).getUserthumb());
                }
                for (int i = 8; i < 16; i++) {
                    addRewardUserView(mRewardUsers2Layout, rewardInfo.getUsers().get(i).getUserthumb());
                }
            }
        }
    }

    private void addRewardUserView(LinearLayout layout, String image) {
        // Each avatar is a 30 dp square with 5 px side margins and a 2 px gray border. It loads
        // with the shared user-head display options.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(mContext, 30), DensityUtils.dp2px(mContext, 30));
        layoutParams.setMargins(5, 0, 5, 0);
        CircleImageView img = new CircleImageView(mContext);
        img.setBorderWidth(2);
        img.setBorderColor(getResources().getColor(R.color.bgGray));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(layoutParams);
        ImageLoader.getInstance().displayImage(image, img, BaseApp.mUserHeadOptions);
        layout.addView(img);
    }

    /**
     * The share fields stay empty until setShare runs after a successful post load; both share
     * buttons ignore taps before mGetDataSuccess.
     */
    private String mTitleStr = "";
    private String mUrlStr = "";
    private String mContentStr = "";
    private String mShareImage = "";

    //分享
    private void setShare() {
        // The summary has its newlines turned into spaces, then double spaces are collapsed again
        // and again until none remain. Face images are then reduced to text, and the result is cut
        // to 100 characters. Example: a 250-character summary shares its first 100.
        mTitleStr = mPostInfo.getData().getTitle();
        mUrlStr = "http://www.travelnotes.example/post/" + mPid;
        mContentStr = mPostInfo.getData().getSummary();
        if (!TextUtils.isEmpty(mContentStr)) {
            mContentStr = mContentStr.replaceAll("\\n", " ");
            while (mContentStr.contains("  ")) {
                mContentStr = mContentStr.replaceAll("  ", " ");
            }
            mContentStr = FaceTextHelper.stripImagesToText(mContentStr);
            if (mContentStr.length() > 100) {
                mContentStr = mContentStr.substring(0, 100);
            }
        }
        mShareImage = mPostInfo.getData().getPostcover();
    }

    private void setRelatedPostOrScenic() {
        // Related posts win over related places: a non-empty related string means scenics are
        // never read, even when that string parses to an empty list, which hides the section. Any
        // parse exception also hides the section.
        try {
            if (TextUtils.isEmpty(mPostInfo.getData().getRelated()) && TextUtils.isEmpty(mPostInfo.getData().getScenics())) {
                mRelatedPostLayout.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(mPostInfo.getData().getRelated())) {
                    mRelatedPosts = JSONArray.parseArray(mPostInfo.getData().getRelated(), PostRelatedModel.class);
                    if (mRelatedPosts != null && mRelatedPosts.size() != 0) {
                        mHaveRelate = true;
                        mRelatedPostLayout.setVisibility(View.VISIBLE);
                        mRelatedTitleTv.setText("相关文章");
                        mRPostAdapter = new PostRelatedAdapter(mRelatedPosts, mContext, mPostInfo.getData().getUser_id());
                        mRelatedPostLv.setAdapter(mRPostAdapter);
                        mRelatedPostLv.setVisibility(View.VISIBLE);
                        mRelatedScenicGv.setVisibility(View.GONE);
                    } else {
                        mRelatedPostLayout.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(mPostInfo.getData().getScenics())) {
                    mRelatedScenic = JSONArray.parseArray(mPostInfo.getData().getScenics(), ScenicInfo.DataEntity.class);
                    if (mRelatedScenic != null && mRelatedScenic.size() != 0) {
                        mHaveRelate = true;
                        mRelatedPostLayout.setVisibility(View.VISIBLE);
                        mRelatedTitleTv.setText("相关旅行地");
                        mRScenicAdapter = new ScenicAdapter(mRelatedScenic, mContext);
                        mRelatedScenicGv.setAdapter(mRScenicAdapter);
                        mRelatedPostLv.setVisibility(View.GONE);
                        mRelatedScenicGv.setVisibility(View.VISIBLE);
                    } else {
                        mRelatedPostLayout.setVisibility(View.GONE);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            mRelatedPostLayout.setVisibility(View.GONE);
        }
    }

    private void refreshRewardLayout() {
        // Re-fetches the full post detail but only rebuilds the reward section. Both avatar rows
        // are emptied before setReward so that avatars are not appended twice. mPostInfo is
        // replaced by the fresh response.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelnotes.example/post/app_detail?pid=" + mPid, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    PostInfo postInfo = JSONObject.parseObject(response, PostInfo.class);
                    if (postInfo.getStatus() == 1) {
                        mPostInfo = postInfo;
                        mRewardUsersLayout.removeViews(0, mRewardUsersLayout.getChildCount());
                        mRewardUsers2Layout.removeViews(0, mRewardUsers2Layout.getChildCount());
                        setReward();
                    } else {
                        ToastUtil.getInstance().showRequestError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(mContext);
            }
        }));
    }

    private void getRelateRoute(String rid) {
        // Loads a route by id after the user links one (request 133). A route with status 2 hides
        // the card. A failed response with error code 88 hides it silently; other failures hide it
        // and toast the server's description.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelnotes.example/route/get_detail?route_id=" + rid, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    RouteDetailModel routeDetail = JSONObject.parseObject(response, RouteDetailModel.class);
                    if (routeDetail.getStatus() == 1 && routeDetail.getData() != null) {
                        if (routeDetail.getData().getStatus() == 2) {
                            mRelateRouteLayout.setVisibility(View.GONE);
                        } else {
                            mRelatedRoute = routeDetail.getData();
                            setRelatedRoute();
                        }
                    } else {
                        if (routeDetail.getOther().getError_code() == 88) {
                            mRelateRouteLayout.setVisibility(View.GONE);
                        } else {
                            mRelateRouteLayout.setVisibility(View.GONE);
                            ToastUtil.getInstance().show(routeDetail.getOther().getDesc());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mRelateRouteLayout.setVisibility(View.GONE);
                    ToastUtil.getInstance().showRequestError(mContext);
                }
            }

            @Override
            public void onFailure() {
                mRelateRouteLayout.setVisibility(View.GONE);
                ToastUtil.getInstance().showRequestError(mContext);
            }
        }));
    }

    private void setRelatedRoute() {
        // Fills the route card from mRelatedRoute. The thanks row is hidden when the praise count
        // parses to zero or less.
        mRelateRouteLayout.setVisibility(View.VISIBLE);

        int praiseNum = AppUtil.parseInt(mRelatedRoute.getPraise_cnt());
        if (praiseNum <= 0) {
            mRouteThankLayout.setVisibility(View.GONE);
        } else {
            mRouteThankLayout.setVisibility(View.VISIBLE);
            AppUtil.setCountText(mRouteThanksNumTv, praiseNum);
        }

        ImageLoader.getInstance().displayImage(mRelatedRoute.getImage_std(), mRouteCoverIv, BaseApp.mGrayOptions);
        mRouteDaysTv.setText(mRelatedRoute.getDays());
        StringBuilder descStr = new StringBuilder();
        descStr.append(mRelatedRoute.getStart_date()).append(" 出发，");
        // The currency index is clamped into BaseApp.mCurrencyType, so the lookup below stays in
        // range. Example: -1 becomes 0, and an index past the end becomes the last entry.
        int currency = mRelatedRoute.getCurrency();
        if (currency < 0) {
            currency = 0;
        }
        if (currency > BaseApp.mCurrencyType.length - 1) {
            currency = BaseApp.mCurrencyType.length - 1;
        }
        // A cost of "-1" leaves out the per-person part. Otherwise the cost is divided by 100 and
        // printed without decimals when whole: "30000" gives 300 and "12550" gives 125.5.
        if (!TextUtils.equals(mRelatedRoute.getCost(), "-1")) {
            descStr.append("人均");
            double cost = AppUtil.parseDouble(mRelatedRoute.getCost()) / 100.0;
            if (cost % 1.0 == 0.0) {
                descStr.append(String.valueOf((int) cost));
            } else {
                descStr.append(String.valueOf(cost));
            }
            descStr.append(BaseApp.mCurrencyType[currency]).append("，");
        }

        descStr.append(mRelatedRoute.getPeople()).append("人");
        mRouteDescTv.setText(descStr.toString());
        mRouteTitleTv.setText(AppUtil.stripHtml(mRelatedRoute.getTitle()));
    }

    @Override
    public void onEventMainThread(String event) {
        // "refresh" reloads the whole page, and reward success rebuilds only the reward rows.
        // "weChatPayForPost" re-fetches the comment total, then reloads comments from the first
        // page after resetting the offset.
        switch (event) {
            case "refresh":
                reloadPost();
                break;
            case REWARD_POST_SUCCESS:
                refreshRewardLayout();
                break;
            case "weChatPayForPost":
                getCommentNum();
                mCommentList.clear();
                mStartIdx = 0;
                getCommentData(0);
                break;
        }
    }

    private void reloadPost() {
        // Clears all three shared lists and the paging offset so that getData refills them from
        // scratch; the adapter is notified when setContent runs.
        mPostContentList.clear();
        mPostImageList.clear();
        mCommentList.clear();
        mStartIdx = 0;
        getData();
    }

    private void getCommentNum() {
        // Re-fetches the whole post detail only to update the comment heading and the elevator
        // count; mPostInfo is replaced on status 1.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelnotes.example/post/app_detail?pid=" + mPid, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    PostInfo postInfo = JSONObject.parseObject(response, PostInfo.class);
                    if (postInfo.getStatus() == 1) {
                        mPostInfo = postInfo;
                        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
                        setElevatorNum();
                    } else {
                        ToastUtil.getInstance().showRequestError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(mContext);
            }
        }));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The base dispatch runs first. Afterwards the current mMoveState is pushed to each
        // adapter that exists, so item clicks are disabled while it is set.
        boolean res = super.dispatchTouchEvent(ev);

        if (mAdapter != null) {
            mAdapter.setDisableClick(mMoveState);
        }
        if (mRPostAdapter != null) {
            mRPostAdapter.setClickDisabled(mMoveState);
        }
        if (mRScenicAdapter != null) {
            mRScenicAdapter.setClickDisabled(mMoveState);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // On a move, the sign of dowmY minus the current y picks the elevator mode. A
                // negative value shows the up arrow with the TOP tag; a positive value shows the
                // comment icon, the count once loaded, and the COMMENT tag; zero changes nothing.
                // None of this happens while mElevatorChangeAble is false.
                if (mElevatorChangeAble) {
                    if (dowmY - ev.getY() < 0) {
                        mElevatorTv.setBackgroundResource(R.mipmap.float_ic_up);
                        mElevatorTv.setText("");
                        mElevatorTv.setTag(ELEVATOR_TAG_TOP);
                    } else if (dowmY - ev.getY() > 0) {
                        mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
                        if (mGetDataSuccess) {
                            setElevatorNum();
                        }
                        mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
                    }
                }

                // On long posts the action bar hides after the finger moves up more than 10 px. It
                // returns after the finger moves down more than 10 px, or on any move while the
                // elevator is locked. The visibility checks keep the animations from restarting on
                // every move event.
                if (mPostContentList.size() < LONG_POST_LIMIT) {
                    mActionLayout.setVisibility(View.VISIBLE);
                } else {
                    if (dowmY - ev.getY() < -10 || !mElevatorChangeAble) {
                        if ((View.GONE == mActionLayout.getVisibility() || View.INVISIBLE == mActionLayout.getVisibility())) {
                            mActionLayout.setVisibility(View.VISIBLE);
                            mActionLayout.startAnimation(mActionAniIn);
                        }
                    } else if (dowmY - ev.getY() > 10) {

                        if (mActionLayout.getVisibility() == View.VISIBLE) {
                            mActionLayout.setVisibility(View.GONE);
                            mActionLayout.startAnimation(mActionAniOut);
                        }
                    }
                }
                break;
        }
        return res;

    }

    private void setElevatorNum() {
        // Counts above 99 show "99+"; otherwise the raw comment_cnt string is shown. Example:
        // "150" gives "99+" and "42" gives "42".
        if (AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) > 99) {
            mElevatorTv.setText("99+");
        } else {
            mElevatorTv.setText(mPostInfo.getData().getComment_cnt());
        }
    }

    private void loadFail(boolean notExist) {
        // Stops the loading animation and makes the loading layout a tappable retry target; the
        // list is hidden again even if it was showing.
        if (mLoadAnim != null) {
            mLoadAnim.stop();
        }
        mLoadingLayout.setClickable(true);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingIv.setImageResource(R.mipmap.default_img_network);
        // notExist shows the post-not-exist text. Otherwise the connection state picks between the
        // service-busy message and the no-network message, each also shown as a toast.
        if (notExist) {
            mLoadingTv.setText(R.string.post_not_exist);
        } else {
            if (NetworkUtils.isNetworkConnected(mContext)) {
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

    //num 0: 首次加载 1: 刷新当前评论 2/3: 新增一条 4: 加载更多
    public void getCommentData(final int num) {

        String url;
        // Nums 0, 2 and 3 request from the start. Num 1 requests from mCurrentPosition, so the
        // first returned item is a fresh copy of that comment. Num 4 requests from mStartIdx for
        // the next page.
        if (num == 0 || num == 2 || num == 3) {
            url = "http://www.travelnotes.example/comment/getCommentByPost?id=" + mPostInfo.getData().getPid();
        } else if (num == 1) {
            url = "http://www.travelnotes.example/comment/getCommentByPost?id=" + mPostInfo.getData().getPid() + "&startidx=" + mCurrentPosition;
        } else {
            url = "http://www.travelnotes.example/comment/getCommentByPost?id=" + mPostInfo.getData().getPid() + "&startidx=" + mStartIdx;
        }

        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    PostCommentData commentData = JSONObject.parseObject(response, PostCommentData.class);
                    if (commentData.getStatus() == 1) {
                        if (commentData.getData().size() != 0) {

                            // The first load replaces the list, advances the offset by a page and
                            // reveals the list through loadSuccess.
                            if (num == 0) {
                                mCommentList.clear();
                                mCommentList.addAll(commentData.getData());
                                mStartIdx += mOnceNum;
                                loadSuccess();
                            } else if (num == 1) {
                                // A refresh replaces that single comment in place and leaves
                                // mStartIdx unchanged.
                                mCommentList.set(mCurrentPosition, commentData.getData().get(0));
                            } else if (num == 2 || num == 3) {
                                // For a new comment (2 or 3), the first returned item is taken as
                                // the newest, inserted at the top, and the offset grows by one.
                                mCommentList.add(0, commentData.getData().get(0));
                                mStartIdx += 1;
                            } else if (num == 4) {
                                mCommentList.addAll(commentData.getData());
                                mStartIdx += mOnceNum;
                            }

                            // The first page with fewer than 18 comments, or a new comment after
                            // which the held count equals the post's comment_cnt, shows no-more
                            // and stops paging. Every other case, including refresh and load-more,
                            // enables paging again. Example: a first page of 12 stops, and a first
                            // page of 20 keeps paging.
                            if ((num == 0 && mCommentList.size() < 18) ||
                                    ((num == 2 || num == 3) && AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) == mCommentList.size())) {
                                mAddMoreTv.setText(R.string.no_more);
                                mHaveComFlag = false;
                            } else {
                                mAddMoreTv.setText(R.string.push_to_more);
                                mHaveComFlag = true;
                            }

                            mAdapter.notifyDataSetChanged();

                        } else {
                            // An empty page still reveals the list on the first load. Paging then
                            // stops, and the footer text comes from checkIfHaveComment.
                            if (num == 0) {//第一次加载，没有评论数据
                                loadSuccess();
                            }
                            mHaveComFlag = false;
                            checkIfHaveComment();
                        }
                        // Any status-1 comment response marks the page as loaded, which unlocks
                        // the gated actions.
                        mGetDataSuccess = true;

                    } else {
                        // A non-1 status or a parse error calls loadFail, which hides the list
                        // whichever num started the request.
                        loadFail(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail(false);
                }
                // Cleared after success and after parse errors alike, so the next scroll to the
                // end can try again.
                mCommentGetting = false;
            }

            @Override
            public void onFailure() {
                mCommentGetting = false;
                loadFail(false);
            }
        }));
        if (httpCanceler == null) {
            mCommentGetting = false;
            loadFail(false);
        }
    }


    private void loadSuccess() {
        // Swaps the loading layout for the list and stops the animation; getCommentData calls it
        // only for the first load.
        mLoadingLayout.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        if (mLoadAnim != null) {
            mLoadAnim.stop();
        }
        mGetDataSuccess = true;
    }

    public class RcOnScrolled extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Acts only when the last adapter item is visible. A page is requested when data is
            // loaded, no load is running, paging is enabled and fewer comments are held than
            // comment_cnt. When all are held, only the footer text is refreshed.
            if (((LinearLayoutManager) mRecycleView.getLayoutManager()).findLastVisibleItemPosition() == (mAdapter.getItemCount() - 1)) {
                if (mGetDataSuccess) {
                    if (!mCommentGetting && mHaveComFlag) {
                        if (mCommentList.size() < AppUtil.parseInt(mPostInfo.getData().getComment_cnt())) {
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

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager llm = ((LinearLayoutManager) mRecycleView.getLayoutManager());
            int firstVisibleItem = llm.findFirstVisibleItemPosition();
            // visibleItemCount + firstVisibleItem therefore equals the last visible position.
            int visibleItemCount = llm.findLastVisibleItemPosition() - firstVisibleItem;
            int totalItemCount = mAdapter.getItemCount();

            if (totalItemCount == 0) {
                return;
            }
            if (mPostContentList.size() < LONG_POST_LIMIT) {
                mActionLayout.setVisibility(View.VISIBLE);
                mElevatorTv.setVisibility(View.GONE);
            } else {

                mElevatorTv.setVisibility(View.VISIBLE);
                // Once the last visible position passes mPostContentList.size() + 1, the index the
                // elevator jumps to, the elevator locks to the up arrow and the action bar is
                // shown. Example: with 6 content blocks the lock starts when position 8 becomes
                // visible. At the very top it locks in comment mode; in between, touch moves may
                // change it.
                if (visibleItemCount + firstVisibleItem > mPostContentList.size() + 1) {
                    mElevatorChangeAble = false;
                    mElevatorTv.setBackgroundResource(R.mipmap.float_ic_up);
                    mElevatorTv.setText("");
                    mElevatorTv.setTag(ELEVATOR_TAG_TOP);
                    if ((View.GONE == mActionLayout.getVisibility() || View.INVISIBLE == mActionLayout.getVisibility())) {
                        mActionLayout.setVisibility(View.VISIBLE);
                        mActionLayout.startAnimation(mActionAniIn);
                    }
                } else if (firstVisibleItem == 0) {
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

    public void storePost() {
        // Asks to toggle the store state using the current flag and flips the local flag only when
        // the request reports success.
        UserActions.toggleStoreWithPrompt(mStoreFlag, mPid, "0", new UserActions.ResultCallback() {
            @Override
            public void onRequest(boolean success) {
                if (success) {
                    mStoreFlag = !mStoreFlag;
                }
            }
        }, mContext);
    }

    //喜欢文章
    public void praisePost() {
        // Checks run in order: deleted post (status "1"), the viewer's own post, already praised,
        // then a request already in flight. Only then is the shared praise flag taken.
        if (String.valueOf(1).equals(mPostInfo.getData().getStatus())) {
            ToastUtil.getInstance().show(getString(R.string.cant_praise_for_delete));
            return;
        }
        if (BaseApp.status && TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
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

        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelnotes.example/post/praise", HttpParams.buildTypePidParams("set", mPid), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

                // An expired-login response is handled by LoginExpiredChecker; the flag is
                // released so that later taps still work.
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    mPraising = false;
                    return;
                }
                try {
                    org.json.JSONObject mJsonObject = new org.json.JSONObject(response);
                    // On status 1 the count comes from the server's data object and the icon
                    // animates.
                    if (mJsonObject.getInt("status") == 1) {
                        mPostInfo.getData().setIf_praise(true);
                        org.json.JSONObject myJsonObject = new org.json.JSONObject(mJsonObject.getString("data"));
                        AppUtil.setCountText(mPraiseTv, myJsonObject.getInt("praise_cnt"));
                        mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
                        AppUtil.playBigAnimation(mPraiseIv);
                    } else if (response.contains("ERR20")) {
                        if (!mPostInfo.getData().getIf_praise()) {
                            mPostInfo.getData().setPraise_cnt(String.valueOf(Integer.valueOf(mPostInfo.getData().getPraise_cnt()) + 1));
                            AppUtil.setCountText(mPraiseTv, Integer.valueOf(mPostInfo.getData().getPraise_cnt()));
                        }
                        mPostInfo.getData().setIf_praise(true);
                        mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
                        ToastUtil.getInstance().show(getString(R.string.have_praise));
                    } else {
                        ToastUtil.getInstance().show(getString(R.string.praise_fail));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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

        // A request that failed to start releases the flag right away.
        if (httpCanceler == null) {
            mPraising = false;
        }
    }

    private void commentPraise(final int position, final ImageView tag, final TextView num) {
        // Uses the same order of checks as praisePost but for one comment. tag and num are that
        // row's views, which are updated directly rather than through a notify.
        if (!BaseApp.status) {
            LoginPrompt.getInstance().show(mContext);
            return;
        }
        if (String.valueOf(1).equals(mCommentList.get(position).getStatus())) {
            ToastUtil.getInstance().show(getString(R.string.cant_praise_for_delete));
            return;
        }
        if (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mCommentList.get(position).getUser_id())) {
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

        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelnotes.example/comment/praise",
                HttpParams.buildTypeCidParams("set", mCommentList.get(position).getComment_id()), new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            mPraising = false;
                            return;
                        }
                        try {
                            org.json.JSONObject mJsonObject = new org.json.JSONObject(response);
                            int status = mJsonObject.getInt("status");
                            // Status 1 uses the server's new count and animates the icon. ERR20
                            // toasts already-praised and adds one locally, for example 3 becomes
                            // 4. Either way the comment is stored as praised with the new count.
                            if (status == 1 || response.contains("ERR20")) {
                                int praisecount;
                                if (status == 1) {
                                    tag.setImageResource(R.mipmap.btn_post_praise_press);
                                    AppUtil.playBigAnimation(tag);
                                    org.json.JSONObject dataObject = new org.json.JSONObject(mJsonObject.getString("data"));
                                    praisecount = dataObject.getInt("praise_cnt");
                                } else {
                                    ToastUtil.getInstance().show(getString(R.string.have_praise));
                                    praisecount = mCommentList.get(position).getPraise_cnt() + 1;
                                }
                                mCommentList.get(position).setPraise_cnt(praisecount);
                                mCommentList.get(position).setIf_praise(true);
                                AppUtil.setCountText(num, praisecount);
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

    private void cmtItemClicked(int position, final ImageView praiseTag, final TextView tv) {
        // Menus open only for comments whose status is "0".
        if (!String.valueOf(0).equals(mCommentList.get(position).getStatus())) {
            return;
        }
        mCurrentPosition = position;
        final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog).create();

        // The viewer's own comment is recognised by comparing user names, not ids, and gets the
        // menu with modify (103), reply (105), delete and copy. Everyone else gets the other menu.
        if (BaseApp.status && TextUtils.equals(mCommentList.get(mCurrentPosition).getUser_name(), BaseApp.mUserInfo.getData().getName())) {
            View view = getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
            dialog.setView(view);

            view.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent i = new Intent(mContext, EditCommentActivity.class);
                        i.putExtra("type", 4);
                        i.putExtra("comment", mCommentList.get(mCurrentPosition).getContent());
                        i.putExtra("productId", mPostInfo.getData().getPid());
                        i.putExtra("cid", mCommentList.get(mCurrentPosition).getComment_id());
                        // An edit carries the id of the comment's parent object. A reply, below,
                        // uses this comment's id as its parent.
                        i.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getParent().getObj_id());
                        startActivityForResult(i, 103);
                    }
                    dialog.cancel();
                }
            });

            view.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent i = new Intent(mContext, EditCommentActivity.class);
                        i.putExtra("type", 2);
                        i.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
                        i.putExtra("productId", mCommentList.get(mCurrentPosition).getPost_id());
                        i.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
                        startActivityForResult(i, 105);
                    }
                    dialog.cancel();
                }
            });

            view.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The commenter deletes through deleteComment, while the post author deleting
                    // someone else's comment uses deleteCommentByPost with the post id. Both end
                    // in deleteCommentSuccess.
                    UserActions.deleteComment(mContext, mCommentList.get(mCurrentPosition).getComment_id(), 0, new UserActions.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            deleteCommentSuccess();
                        }
                    });
                    dialog.cancel();
                }
            });

            view.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        // Face images are reduced to text before the comment is put on the
                        // clipboard as plain text; without a clipboard service nothing is copied
                        // and no toast is shown.
                        ClipData data = ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent()));
                        cm.setPrimaryClip(data);
                        ToastUtil.getInstance().show("复制成功");
                    }
                    dialog.cancel();
                }
            });

        } else {
            View view = getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
            dialog.setView(view);

            view.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent i = new Intent(mContext, EditCommentActivity.class);
                        i.putExtra("type", 2);
                        i.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
                        i.putExtra("productId", mCommentList.get(mCurrentPosition).getPost_id());
                        i.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
                        startActivityForResult(i, 105);
                    }
                    dialog.cancel();
                }
            });

            // The post's author may delete other people's comments; for anyone else the delete row
            // and its divider are hidden.
            if (BaseApp.status && TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
                view.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserActions.deleteCommentByPost(mContext, mCommentList.get(mCurrentPosition).getComment_id(), mPid, 0, new UserActions.SuccessCallback() {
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

            view.findViewById(R.id.post_detail_menu_view).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("user_id", mCommentList.get(mCurrentPosition).getUser_id());
                    startActivity(intent);
                    dialog.cancel();
                }
            });

            view.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        ClipData data = ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent()));
                        cm.setPrimaryClip(data);
                        ToastUtil.getInstance().show("复制成功");
                    }
                    dialog.cancel();
                }
            });

            View praiseView = view.findViewById(R.id.post_detail_menu_praise);

            praiseView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.post_detail_menu_praise_line).setVisibility(View.VISIBLE);
            praiseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Praising from the menu passes the row's views so that the row itself
                    // updates.
                    commentPraise(mCurrentPosition, praiseTag, tv);
                    dialog.cancel();
                }
            });

            view.findViewById(R.id.post_detail_menu_report).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseApp.status) {
                        // The report carries the comment id, the post id, the reporter's id and
                        // the commenter's id; reporting needs a login.
                        ReportModel report = new ReportModel(mCommentList.get(mCurrentPosition).getComment_id(), "1", "0", mPid
                                , BaseApp.mUserInfo.getData().getId(), mCommentList.get(mCurrentPosition).getUser_id(), "", "");
                        ReportDialog.getInstance().show(mContext, report);
                    } else {
                        LoginPrompt.getInstance().show(mContext);
                    }
                    dialog.cancel();

                }
            });
        }

        // The width is set on the window after show, at 80 percent of BaseApp.screenWidth.
        // Example: 1080 gives 864 px.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes(); // 获取对话框当前的参数值
            params.width = (int) (BaseApp.screenWidth * 0.8);
            window.setAttributes(params);
        }
    }

    private void deleteCommentSuccess() {
        // Removes the comment at mCurrentPosition and pulls the offset back by one so the next
        // page does not skip a comment. The post's comment total, heading and elevator are
        // decremented to match.
        mCommentList.remove(mCurrentPosition);
        mStartIdx -= 1;
        mAdapter.notifyDataSetChanged();
        mPostInfo.getData().setComment_cnt("" + (AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) - 1));
        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
        setElevatorNum();
        checkIfHaveComment();
    }

    private void checkIfHaveComment() {
        // An empty list clears the footer text; otherwise it shows no-more.
        if (mCommentList.size() == 0) {
            mAddMoreTv.setText("");
        } else {
            mAddMoreTv.setText(R.string.no_more);
        }
    }

    private void deletePost() {
        final AttentionDialog delPostDialog = new AttentionDialog(mContext);
        delPostDialog.setButtonTexts("保 留", "删 除");
        // The LeftClickListener goes on toward deletion and the RightClickListener only closes the
        // dialog.
        delPostDialog.showWithCallbacks(getString(R.string.attention_delete), new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
                // A post that is not deleted, has tags containing 2 or 3 and has a cover must be
                // confirmed a second time in noteDeleteAgain.
                dialog.cancel();
                //带行程标签和封面的文章需再次确认
                if (!String.valueOf(1).equals(mPostInfo.getData().getStatus())
                        && !TextUtils.isEmpty(mPostInfo.getData().getTags())
                        && (mPostInfo.getData().getTags().contains(String.valueOf(2)) || mPostInfo.getData().getTags().contains(String.valueOf(3)))
                        && !TextUtils.isEmpty(mPostInfo.getData().getPostcover())) {
                    noteDeleteAgain();
                } else {
                    doDelete();
                }
            }
        });
    }

    private void noteDeleteAgain() {
        // Second confirmation with the same button layout; only the LeftClickListener deletes.
        final AttentionDialog noteDelPostDialog = new AttentionDialog(mContext);
        noteDelPostDialog.setButtonTexts("保 留", "删 除");
        noteDelPostDialog.showWithCallbacks(getString(R.string.delete_post_note_again), new AttentionDialog.RightClickListener() {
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
        // Deletes the post by pid. Success closes this screen; any other status, a parse error or
        // a failed request toasts a failure and stays.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelnotes.example/post/delete", HttpParams.buildPidParams(mPostInfo.getData().getPid()), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtil.getInstance().show("删除成功");
                        finish();
                    } else {
                        ToastUtil.getInstance().show("删除失败");
                    }
                } catch (final JSONException e) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. 103 is a comment edit, 104 a new comment, 105 a
        // reply, 106 a repost, 133 a newly linked route and 136 a modified post.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 103:
                if (data != null) {
                    String content = data.getStringExtra("resultContent");
                    // Writes the edited text into the comment at mCurrentPosition, which must not
                    // have moved since the menu opened.
                    mCommentList.get(mCurrentPosition).setContent(content);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 104:
                commentSuccess(3);
                break;
            case 105:
                commentSuccess(2);
                break;
            case 106:
                if (data != null) {
                    // The repost count goes up by one, for example "9" becomes "10". A transType
                    // of "transAndCom" also counts as a new comment.
                    mPostInfo.getData().setRepost_cnt(AppUtil.parseInt(mPostInfo.getData().getRepost_cnt()) + 1 + "");
                    AppUtil.setCountText(mTransNumTv, AppUtil.parseInt(mPostInfo.getData().getRepost_cnt()));
                    String transType = data.getStringExtra("transType");
                    if (TextUtils.equals(transType, "transAndCom")) {
                        commentSuccess(3);
                    }
                }
                break;
            case 133:
                if (data != null) {
                    String newRouteId = data.getStringExtra("routeId");
                    getRelateRoute(newRouteId);
                }
                break;
            case 136:
                reloadPost();
                break;
        }
    }

    /**
     * Scrolls to the comment section with a 200 px offset, raises the post's comment total by one
     * before fetching, and sets the elevator to comment mode. It then fetches from the start so
     * that getCommentData inserts the newest comment at the top.
     */
    private void commentSuccess(int startindex) {
        ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(mPostContentList.size() + 1, 200);
        mPostInfo.getData().setComment_cnt("" + (AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) + 1));
        mCommentNum.setText("全部评论(" + mPostInfo.getData().getComment_cnt() + ")");
        if (mGetDataSuccess) {
            setElevatorNum();
        }
        mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
        mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
        getCommentData(startindex);
    }

    private void addRoute() {
        // Opens route selection for this post; the chosen route id returns as request 133 and is
        // loaded by getRelateRoute.
        Intent intent = new Intent(mContext, PostRelateRouteActivity.class);
        intent.putExtra("post_id", mPid);
        startActivityForResult(intent, 133);
    }

    private void delRoute() {
        // Does nothing without a linked route. On success the card is hidden and mRelatedRoute
        // cleared, so the more menu offers relate again.
        if (mRelatedRoute == null) {
            return;
        }
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelnotes.example/post/del_route", HttpParams
                .buildRoutePostParams(mRelatedRoute.getRoute_id(), mPid), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtil.getInstance().show("取消关联成功");
                        mRelatedRoute = null;
                        mRelateRouteLayout.setVisibility(View.GONE);
                    } else {
                        ToastUtil.getInstance().showServerMsg(jsonObject);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(mContext);
            }
        }));

    }

    private void showMoreMenu() {
        //更多按钮的弹出菜单
        int menuHeight;
        // Relate and unrelate appear only for the author of a live post that has tags containing 2
        // or 3 and a cover. The menu height in dp tracks the visible items: 165 with those rows
        // and 83 without, plus 41 when modify is shown. Example: an author of such a post gets 206
        // dp, another viewer 83 dp.
        if (BaseApp.status && TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())
                && !TextUtils.isEmpty(mPostInfo.getData().getTags())
                && String.valueOf(0).equals(mPostInfo.getData().getStatus())
                && (mPostInfo.getData().getTags().contains(String.valueOf(2)) || mPostInfo.getData().getTags().contains(String.valueOf(3)))
                && !TextUtils.isEmpty(mPostInfo.getData().getPostcover())) {

            mCorrelationTv.setVisibility(View.VISIBLE);
            mDeCorrelationTv.setVisibility(View.VISIBLE);
            mMoreGap1.setVisibility(View.VISIBLE);
            mMoreGap2.setVisibility(View.VISIBLE);
            menuHeight = 165;

            // A linked route whose id has at least 10 characters counts as linked: relate is
            // dimmed and disabled, and unrelate is enabled.
            if (mRelatedRoute != null && !TextUtils.isEmpty(mRelatedRoute.getRoute_id()) && mRelatedRoute.getRoute_id().length() >= 10) {
                mCorrelationTv.setClickable(false);
                mCorrelationTv.setTextColor(getResources().getColor(R.color.timeColor));
                mDeCorrelationTv.setClickable(true);
                mDeCorrelationTv.setTextColor(getResources().getColor(R.color.contentColor));
            } else {
                mCorrelationTv.setClickable(true);
                mCorrelationTv.setTextColor(getResources().getColor(R.color.contentColor));
                mDeCorrelationTv.setClickable(false);
                mDeCorrelationTv.setTextColor(getResources().getColor(R.color.timeColor));
            }
        } else {
            mCorrelationTv.setVisibility(View.GONE);
            mDeCorrelationTv.setVisibility(View.GONE);
            mMoreGap1.setVisibility(View.GONE);
            mMoreGap2.setVisibility(View.GONE);
            menuHeight = 83;
        }

        if (BaseApp.status && TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
            mModifyTv.setVisibility(View.VISIBLE);
            mMoreGap3.setVisibility(View.VISIBLE);
            menuHeight += 41;
        } else {
            mModifyTv.setVisibility(View.GONE);
            mMoreGap3.setVisibility(View.GONE);
        }

        //存储／删除
        if (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mPostInfo.getData().getUser_id())) {
            // For the author the store item becomes delete on a live post and a disabled deleted
            // label otherwise; for others it reflects mStoreFlag.
            if (String.valueOf(0).equals(mPostInfo.getData().getStatus())) {
                mStoreTv.setText("删除");
                mStoreTv.setClickable(true);
                mStoreTv.setTextColor(getResources().getColor(R.color.contentColor));
            } else {
                mStoreTv.setText("已删除");
                mStoreTv.setClickable(false);
                mStoreTv.setTextColor(getResources().getColor(R.color.timeColor));
            }
        } else {
            if (mStoreFlag) {
                mStoreTv.setText("已收藏");
            } else {
                mStoreTv.setText("收藏");
            }
        }

        //添加到行程
        if (!TextUtils.isEmpty(mPostInfo.getData().getTags()) && !String.valueOf(1).equals(mPostInfo.getData().getStatus())
                && (mPostInfo.getData().getTags().contains(String.valueOf(2)) || mPostInfo.getData().getTags().contains(String.valueOf(3)))
                && !TextUtils.isEmpty(mPostInfo.getData().getPostcover())) {
            // Adding to a route is enabled for any post that is not deleted, has tags containing 2
            // or 3 and has a cover; otherwise the item is dimmed and unclickable.
            mAddToRouteTv.setClickable(true);
            mAddToRouteTv.setTextColor(getResources().getColor(R.color.contentColor));
        } else {
            mAddToRouteTv.setClickable(false);
            mAddToRouteTv.setTextColor(getResources().getColor(R.color.timeColor));
        }

        // The popup's right edge is placed 20 px left of the button's right edge, and its bottom
        // sits menuHeight dp plus 20 px above the button's top.
        int[] location = new int[2];
        mMoreLayout.getLocationOnScreen(location);
        mMoreWindow.showAtLocation(mMoreLayout, Gravity.NO_GRAVITY
                , location[0] - mMoreWindow.getWidth() + mMoreLayout.getMeasuredWidth() - 20
                , location[1] - DensityUtils.dp2px(mContext, menuHeight) - 20);
        mMoreMenuShowing = true;
    }

    private void addToMyRoute() {
        Intent intent = new Intent(mContext, MyPublishedRouteActivity.class);
        intent.putExtra("post_id", mPid);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_detail_reward:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                    return;
                }
                if (mGetDataSuccess) {
                    if (TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mPostInfo.getData().getUser_id())) {
                        ToastUtil.getInstance().show(getString(R.string.cant_reward_self), true);
                    } else {
                        // A fresh MyPayReq is put in BaseApp.mWeChatPayReq before the payment
                        // screen opens. The author cannot reward their own post, and nothing
                        // happens before the data has loaded.
                        BaseApp.mWeChatPayReq = new MyPayReq();
                        Intent i = new Intent(mContext, WeChatPayActivity.class);
                        i.putExtra("productId", mPid);
                        i.putExtra("userName", mPostInfo.getData().getUser_name());
                        i.putExtra("userImage", mPostInfo.getData().getUserthumb());
                        i.putExtra("title", mPostInfo.getData().getTitle());
                        i.putExtra("time", mPostInfo.getData().getTime());
                        i.putExtra("payType", MyPayReq.PayType.POST);
                        startActivity(i);
                    }
                }
                break;
            case R.id.up_load_layout:
                // The failure layout retries the load only when mMoveState is clear.
                if (!mMoveState) {
                    getData();
                }
                break;
            case R.id.post_detail_elevator:
                // In TOP mode the tap scrolls to the top and switches back to comment mode.
                if ((Integer) v.getTag() == ELEVATOR_TAG_TOP) {
                    mRecycleView.getLayoutManager().scrollToPosition(0);
                    mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
                    if (mGetDataSuccess) {
                        setElevatorNum();
                    }
                    mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
                } else {
                    // The jump target is clamped to the last item. Example: 4 content blocks give
                    // index 5, and with 5 items in the adapter it becomes 4.
                    int index = mPostContentList.size() + 1;
                    if (index > mAdapter.getItemCount() - 1) {
                        index = mAdapter.getItemCount() - 1;
                    }
                    ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(index, mHaveRelate ? -DensityUtils.dp2px(mContext, 200) : 0);
                }
                break;
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.common_ab_rightIcon:
                if (mGetDataSuccess) {
                    ReportModel reportModel;
                    // The share board from the action bar carries a report model for the post; a
                    // logged-out viewer is sent with an empty reporter id.
                    if (BaseApp.status) {
                        reportModel = new ReportModel(mPid, "0", "0", "0", BaseApp.mUserInfo.getData().getId(), mPostInfo.getData().getUser_id(), "", "");
                    } else {
                        reportModel = new ReportModel(mPid, "0", "0", "0", "", mPostInfo.getData().getUser_id(), "", "");
                    }
                    ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mPostInfo.getData().getUser_name(), reportModel, false);
                }
                break;
            case R.id.post_detail_transcend_Layout:
                if (mGetDataSuccess) {
                    // The forward button opens the same share board without a report model.
                    ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mPostInfo.getData().getUser_name(), null, false);
                }
                break;
            case R.id.post_detail_comment_layout:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                    return;
                }
                if (mGetDataSuccess) {
                    Intent i = new Intent(this, EditCommentActivity.class);
                    i.putExtra("productId", mPostInfo.getData().getPid());
                    i.putExtra("type", 3);
                    // Because && binds tighter than ||, originalPost is set for a post that is not
                    // deleted and whose tags contain 2, contain 3, or contain 4 with a non-empty
                    // cover.
                    if (!TextUtils.isEmpty(mPostInfo.getData().getTags()) && !String.valueOf(1).equals(mPostInfo.getData().getStatus())
                            && (mPostInfo.getData().getTags().contains(String.valueOf(2)) || mPostInfo.getData().getTags().contains(String.valueOf(3))
                            || mPostInfo.getData().getTags().contains(String.valueOf(4)) && !TextUtils.isEmpty(mPostInfo.getData().getPostcover()))) {
                        i.putExtra("originalPost", true);
                    }
                    startActivityForResult(i, 104);
                }
                break;
            case R.id.common_ab_rootView:
                // Two taps on the action bar within 500 ms scroll to the top. The stored time is
                // reset to 0 so that a third quick tap starts a new pair instead of scrolling
                // again.
                if (System.currentTimeMillis() - mAbLastClickTime < 500) {
                    mAbLastClickTime = 0;
                    mRecycleView.getLayoutManager().scrollToPosition(0);
                } else {
                    mAbLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.post_detail_praise_layout:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                    return;
                }
                if (mGetDataSuccess) {
                    praisePost();
                }
                break;
            case R.id.post_detail_relate_route_layout:
                // The route card opens route detail only when mMoveState is clear and a route is
                // linked.
                if (!mMoveState && mRelatedRoute != null) {
                    Intent rDetail = new Intent(mContext, RouteDetailActivity.class);
                    rDetail.putExtra("routeId", mRelatedRoute.getRoute_id());
                    startActivity(rDetail);
                }
                break;
            case R.id.post_detail_userImg:
            case R.id.post_detail_userName:
            case R.id.post_detail_markName:
            case R.id.post_detail_time:
                // Tapping the author's avatar, name, remark or time opens the author's profile
                // with open_for 2, once the post data exists.
                if (mPostInfo != null && mPostInfo.getData() != null) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("user_id", mPostInfo.getData().getUser_id());
                    intent.putExtra("userName", mPostInfo.getData().getUser_name());
                    intent.putExtra("open_for", 2);
                    startActivity(intent);
                }
                break;
            case R.id.post_detail_addAttention:
                if (BaseApp.status) {
                    if (mGetDataSuccess) {
                        // Following needs a login and loaded data; the follow button hides only
                        // when the request succeeds.
                        UserActions.requestFollow(mPostInfo.getData().getUser_id(), false, true, new UserActions.ResultCallback() {
                            @Override
                            public void onRequest(boolean success) {
                                if (success) {
                                    mAddAttTv.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    LoginPrompt.getInstance().show(this);
                }
                break;
            case R.id.post_detail_more_layout:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                    return;
                }
                if (mGetDataSuccess) {
                    // If the popup was open when this tap arrived, the outside touch has already
                    // dismissed it, so the tap only clears the flag instead of reopening the menu.
                    if (mMoreMenuShowing) {
                        mMoreMenuShowing = false;
                        return;
                    }
                    showMoreMenu();
                }
                break;
        }
    }

}
