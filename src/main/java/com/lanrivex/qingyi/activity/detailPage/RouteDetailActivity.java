/*
 * Shows one travel route by id. getData fetches the route, setContent fills a header view and the
 * day-line list, then getCommentData pages comments into the same RecyclerView, and setShare
 * prepares the share text. The adapter holds the header, center and footer views plus the two
 * shared lists, so every later change mutates those lists in place and calls notifyDataSetChanged.
 * Editing, replying, new comments and related-post edits run in other activities and come back
 * through onActivityResult, which updates counts and refetches. Touch and scroll handlers keep the
 * floating elevator button and the bottom action bar in step with the scroll position, using
 * mCommentP as the adapter index where comments begin.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteSummaryActivity;
import com.lanrivex.qingyi.activity.editPage.route.correlation.MyPublishedPostActivity;
import com.lanrivex.qingyi.activity.editPage.route.correlation.RouteAddPostActivity;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter;
import com.lanrivex.qingyi.adapter.post2.PostRelatedAdapter;
import com.lanrivex.qingyi.adapter.route.RouteDetailAdapter;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.bean.post.PostRelatedModel;
import com.lanrivex.qingyi.bean.route.RouteDayLineBean;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.app.ReportDialog;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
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
 *
 * 行程详情页
 *
 */
public class RouteDetailActivity extends BaseGestureAbActivity implements View.OnClickListener {

    /**
     * Intent extra key for the route id read in initData; the same key forwards the id to the
     * related-post screens started from the more menu.
     */
    public static final String ROUTE_ID = "routeId";
    /**
     * Event message that, like "refresh", makes onEventMainThread rebuild the whole page through
     * reloadRoute.
     */
    public static final String REFRESH_ROUTE = "refreshRoute";

    /**
     * Tag values stored on mElevatorTv. onClick reads the tag, so whichever value was set last
     * decides whether a tap scrolls to the top (1) or jumps to the comment section (2).
     */
    private static final int ELEVATOR_TAG_TOP = 1;
    private static final int ELEVATOR_TAG_COMMENT = 2;

    private RecyclerView mRecycleView;
    private View mLoadingLayout;
    private ImageView mLoadingIv;
    private TextView mLoadingTv;

    private TextView mElevatorTv;
    private View mActionLayout;
    private ImageView mPraiseIv;
    private TextView mPraiseTv;
    private View mMoreLayout;

    /**
     * Header, center and footer views are inflated once with no parent and handed to the adapter
     * in setView, which places them among the day-line and comment rows.
     */
    private View mHeaderView;
    private ImageView mCoverIv;
    private TextView mTitleTv;
    private CircleImageView mUserImgIv;
    private TextView mUserNameTv;
    private TextView mRouteTimeTv;
    private TextView mPNumTv;
    private TextView mStartDateTv;
    private TextView mDurationTv;
    private TextView mCostTv;
    private View mCostLayout;
    private TextView mSummaryTv;
    private View mSummaryLayout;

    /**
     * Center block between the day lines and the comments: it holds the comment-count heading and
     * the related-post list that setRelatePost shows or hides.
     */
    private View mCenterView;
    private TextView mCommentNum;
    private View mRelatedPostLayout;
    private BaseListView mRelatedPostLv;

    private View mFooterView;
    /**
     * Footer text that getCommentData, checkIfHaveComment and the scroll listener switch between
     * loading, no-more, push-to-more and empty.
     */
    private TextView mAddMoreTv;

    /**
     * The popup and its items are built once in initMoreMenu. showMoreMenu sets which items and
     * gaps are visible each time it opens, depending on whether the viewer owns the route.
     */
    private PopupWindow mMoreWindow;
    private TextView mAddToPostTv;
    private TextView mAddPostTv;
    private TextView mModifyTv;
    private TextView mStoreTv;
    private View mMoreGap1;
    private View mMoreGap2;
    private View mMoreGap3;

    private RouteDetailAdapter mAdapter;
    private PostRelatedAdapter mRPostAdapter;

    /**
     * mDayLineList and mCommentList are the adapter's backing lists. Only clear, add, set or
     * remove them; reassigning either field after setView would leave the adapter showing the old
     * list.
     */
    private List<RouteDayLineBean> mDayLineList;
    private List<ProductCommentData.DataEntity> mCommentList;
    private List<PostRelatedModel> mRelatedPosts;

    /**
     * Besides indexing mCommentList, it is sent as startidx in a type 1 comment fetch.
     * onActivityResult and deleteCommentSuccess also use it after the edit screen or the delete
     * call returns.
     */
    private int mCurrentPosition = 0;  //评论，如果回复，修改，删除时，所选择的view的position
    /**
     * Offset of the next comment page. It grows by mOnceNum per page, by 1 per inserted comment
     * and shrinks by 1 per delete: for example 20 after the first page, 21 after posting a
     * comment, 20 again after deleting one.
     */
    private int mStartIdx = 0;      //分页获取评论的启始Idx
    private int mOnceNum = 20;      //一次获取的评论数

    private String mRouteId;
    private RouteDetailModel mRouteData;
    /**
     * Decides the store item's label in showMoreMenu. It starts false and flips only in
     * storeRoute's callback after the request reports success.
     */
    private boolean mStoreFlag = false;
    /**
     * When false, the scroll listener stops asking for more comment pages.
     */
    private boolean mHaveComFlag = true;
    /**
     * Set before a type 4 fetch and cleared in every success, failure and null-canceller path, so
     * only one load-more request runs at a time.
     */
    private boolean mCommentGetting = false;
    /**
     * Set once the route and its first comment response are in. The more menu, cover viewer,
     * share, praise and new-comment actions do nothing until then.
     */
    private boolean mGetDataSuccess = false;
    /**
     * Blocks a second praise request while one is pending; thanksRoute clears it on every exit
     * path after the request starts.
     */
    private boolean mPraising = false;
    /**
     * False while onScrolled has pinned the elevator state (list at top, or comments on screen).
     * dispatchTouchEvent then leaves the elevator icon alone and keeps the action bar shown.
     */
    private boolean mElevatorChangeAble = true;
    /**
     * Time of the last action-bar tap, used by onClick for double-tap-to-top.
     */
    private long mAbLastClickTime = 0;

    /**
     * Adapter position of the first comment row, computed in setContent. The elevator, the
     * post-comment scroll and onScrolled all compare or scroll against it.
     */
    private int mCommentP;          //评论开始item
    /**
     * Raw "data" object from the route response, passed unchanged as draftData to the edit screen.
     */
    private String mRouteStr;
    /**
     * True while related posts are shown; scrolls to mCommentP then use a -100dp offset instead of
     * 0.
     */
    private boolean mHaveRelate = false;

    private Animation mActionAniIn;
    private Animation mActionAniOut;

    /**
     * Routes with fewer day lines than this keep the action bar always visible and hide the
     * elevator, in both dispatchTouchEvent and onScrolled.
     */
    private static final int LONG_ROUTE_LIMIT = 2;

    /**
     * True while the popup is open and for 200 ms after it closes. A tap on the more button in
     * that window only clears the flag instead of reopening the menu.
     */
    private boolean mMoreMenuShowing = false;

    /**
     * Share board inputs filled by setShare after a successful load and read by both share entries
     * in onClick.
     */
    private String mTitleStr = "";
    private String mUrlStr = "";
    private String mContentStr = "";
    private String mShareImage = "";

    /**
     * Formatted cost built in setContent and reused by setShare, so setContent must run before
     * setShare.
     */
    private String mCostStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData creates the lists and animations, initView finds the views,
        // setView builds the adapter over those lists and views, and getData starts the network
        // load last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        initView(RouteDetailActivity.this,"行程详情");
        initData();
        initView();
        setView();
        getData();
    }

    private void initData() {
        mRouteId = getIntent().getStringExtra(ROUTE_ID);
        mDayLineList = new ArrayList<>();
        mCommentList = new ArrayList<>();
        // Loaded once and reused every time dispatchTouchEvent or onScrolled shows or hides the
        // action bar.
        mActionAniIn = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_in);
        mActionAniOut = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_out);
    }

    private void initView() {
        mRecycleView = (RecyclerView) findViewById(R.id.route_detail_recycleView);
        mLoadingLayout = findViewById(R.id.up_load_layout);
        mLoadingIv = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);

        mPraiseIv = (ImageView) findViewById(R.id.route_detail_praiseImg);
        mPraiseTv = (TextView) findViewById(R.id.route_detail_praiseNum);
        mActionLayout = findViewById(R.id.route_detail_action);
        mElevatorTv = (TextView) findViewById(R.id.route_detail_elevator);
        mMoreLayout = findViewById(R.id.route_detail_more_layout);

        // Views inflated here come from separate layouts, so lookups go through the inflated view
        // rather than the activity.
        mHeaderView = getLayoutInflater().inflate(R.layout.route_detail_head_layout, null);
        mCoverIv = (ImageView) mHeaderView.findViewById(R.id.route_detail_cover);
        mTitleTv = (TextView) mHeaderView.findViewById(R.id.route_detail_title);
        mUserImgIv = (CircleImageView) mHeaderView.findViewById(R.id.route_detail_userImg);
        mUserNameTv = (TextView) mHeaderView.findViewById(R.id.route_detail_userName);
        mRouteTimeTv = (TextView) mHeaderView.findViewById(R.id.route_detail_time);
        mPNumTv = (TextView) mHeaderView.findViewById(R.id.route_detail_peoples);
        mStartDateTv = (TextView) mHeaderView.findViewById(R.id.route_detail_start_date);
        mDurationTv = (TextView) mHeaderView.findViewById(R.id.route_detail_duration);
        mCostTv = (TextView) mHeaderView.findViewById(R.id.route_detail_cost);
        mCostLayout = mHeaderView.findViewById(R.id.route_detail_cost_layout);
        mSummaryTv = (TextView) mHeaderView.findViewById(R.id.route_detail_summary);
        mSummaryLayout = mHeaderView.findViewById(R.id.route_detail_summary_layout);


        mCenterView = getLayoutInflater().inflate(R.layout.route_detail_center_layout, null);
        mCommentNum = (TextView) mCenterView.findViewById(R.id.route_detail_comment_head);
        mRelatedPostLayout = mCenterView.findViewById(R.id.route_detail_relate_layout);
        mRelatedPostLv = (BaseListView) mCenterView.findViewById(R.id.route_detail_relate_post_list);

        // Footer layout shared with post detail; only its load-more text is used here.
        mFooterView = getLayoutInflater().inflate(R.layout.post_detail_footer_layout, null);
        mAddMoreTv = (TextView) mFooterView.findViewById(R.id.post_detail_more);

    }

    private void setView() {
        // The action bar's right icon becomes the share button; its taps arrive in onClick as
        // common_ab_rightIcon.
        abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);
        // Taps on the whole action bar feed the double-tap-to-top check in onClick.
        ab_layout.findViewById(R.id.common_ab_rootView).setOnClickListener(this);

        mElevatorTv.setOnClickListener(this);
        // Starts with the comment tag, so the first tap jumps to the comments.
        mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);

        // The loading layout listens for taps, but getData makes it unclickable and only loadFail
        // makes it clickable again, so it acts as a retry button after a failure.
        mLoadingLayout.setOnClickListener(this);
        findViewById(R.id.route_detail_transcend_Layout).setOnClickListener(this);
        findViewById(R.id.route_detail_praise_layout).setOnClickListener(this);
        findViewById(R.id.route_detail_comment_layout).setOnClickListener(this);
        findViewById(R.id.route_detail_more_layout).setOnClickListener(this);
        mUserImgIv.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);
        mCoverIv.setOnClickListener(this);


        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new RouteDetailAdapter(mContext, mDayLineList, mCommentList);
        mAdapter.setExtraViews(mHeaderView, mCenterView, mFooterView);
        // Type 0 (a tap on a comment) opens the comment menu. Type 1 only records the position for
        // later use, and other types are ignored.
        mAdapter.setClickListener(new PostDetailAdapter.OnItemClickListener() {
            @Override
            public void clicked(int pos, int type, ImageView imageView, TextView tv) {
                switch (type) {
                    case 0:
                        cmtItemClicked(pos);
                        break;
                    case 1:
                        mCurrentPosition = pos;
                        break;
                }
            }
        });
        mRecycleView.setAdapter(mAdapter);
        // This listener drives both load-more paging and the elevator and action-bar state.
        mRecycleView.addOnScrollListener(new RcOnScrolled());

        initMoreMenu();
    }

    private void initMoreMenu() {
        // The popup is built once; showMoreMenu adjusts its contents before each show.
        mMoreWindow = new PopupWindow(mContext);
        View menuView = LayoutInflater.from(mContext).inflate(R.layout.route_detail_more_menu, null);

        mAddToPostTv = (TextView) menuView.findViewById(R.id.route_more_correlation);
        mAddPostTv = (TextView) menuView.findViewById(R.id.route_action_modify_post);
        mModifyTv = (TextView) menuView.findViewById(R.id.route_action_modify_route);
        mStoreTv = (TextView) menuView.findViewById(R.id.route_more_store);
        mMoreGap1 = menuView.findViewById(R.id.route_more_gap1);
        mMoreGap2 = menuView.findViewById(R.id.route_more_gap2);
        mMoreGap3 = menuView.findViewById(R.id.route_more_gap3);


        // Fixed 120dp width; showMoreMenu reads it back through getWidth to right-align the popup
        // with the more button.
        mMoreWindow.setWidth(DensityUtils.dp2px(mContext,120));
        mMoreWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with setOutsideTouchable so that taps outside the
        // popup close it.
        mMoreWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        mMoreWindow.setContentView(menuView);
        mMoreWindow.setOutsideTouchable(true);

        mAddToPostTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                // Linking the route to one of the user's own posts needs a login; a guest gets the
                // login prompt instead.
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(mContext);
                    return;
                }
                addToMyPost();
            }
        });

        mAddPostTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                addPost();
            }
        });

        mModifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                // The edit screen needs mRouteStr, which only exists after a successful load.
                if (!mGetDataSuccess) {
                    return;
                }
                if (BaseApp.status) {
                    Intent intent = new Intent(mContext, EditRouteSummaryActivity.class);
                    intent.putExtra("draftData", mRouteStr);
                    startActivity(intent);
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
            }
        });

        mStoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoreWindow.dismiss();
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(mContext);
                    return;
                }

                // The same menu slot means delete for the route's owner and store or unstore for
                // everyone else, matching the label that showMoreMenu set.
                if (TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mRouteData.getData().getUser_id())) {
                    deleteRoute();
                } else {
                    storeRoute();
                }
            }
        });
        mMoreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag 200 ms later means that if the tap that closed the popup also
                // reaches onClick on the more button, onClick sees it as still showing and does
                // not reopen it.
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
        // Resets the loading screen to its busy state and makes it unclickable, so no retry can
        // start while this request is pending.
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setText(getString(R.string.loading));
        mLoadingLayout.setClickable(false);
        mRecycleView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        String url = "http://www.travelroutes.example/route/get_detail?route_id=" + mRouteId;
        // The canceller is kept in httpCanceler, which every request in this class overwrites with
        // the latest call.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    RouteDetailModel dm = JSONObject.parseObject(result, RouteDetailModel.class);
                    // A usable route needs status 1, data, a day line and user info, because
                    // setContent reads the last two without null checks.
                    if (dm.getStatus() == 1 && dm.getData() != null) {
                        if (dm.getData().getDayline() != null && dm.getData().getUserinfo() != null) {
                            mRouteData = dm;
                            setContent(result);
                            getCommentData(0);
                            setShare();
                        } else {
                            // A response without a day line or user info whose data status is 2
                            // shows the deleted message; any other incomplete data shows the
                            // generic failure.
                            if (dm.getData().getStatus() == 2) {
                                loadFail(true);
                            } else {
                                loadFail(false);
                            }
                        }
                    } else {
                        // Error code 88 takes the same deleted path as data status 2. If
                        // getOther() returned null, the exception lands in the catch below and
                        // shows the generic failure.
                        if (dm.getOther().getError_code() == 88) {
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

        // A null canceller is handled as an immediate failure, so the loading screen does not wait
        // forever.
        if (httpCanceler == null) {
            loadFail(false);
        }
    }

    private void setContent(String result) {
        // The adapter gets the owner id and route id before the lists are filled.
        mAdapter.setUserAndTag(mRouteData.getData().getUser_id(), mRouteId);
        mTitleTv.setText(AppUtil.stripHtml(mRouteData.getData().getTitle()));
        ImageLoader.getInstance().displayImage(mRouteData.getData().getUserinfo().getUserthumb(), mUserImgIv, BaseApp.mUserHeadOptions);
        UserNameUtil.setUserName(mUserNameTv, mRouteData.getData().getUserinfo().getName(), mRouteData.getData().getUserinfo().getIs_kol(), mRouteData.getData().getUserinfo().getIs_cert());
        mRouteTimeTv.setText(TimeFormatter.formatRelativeShort(mRouteData.getData().getTime()));

        ImageLoader.getInstance().displayImage(mRouteData.getData().getImage_std(), mCoverIv, BaseApp.mGrayOptions);

        mStartDateTv.setText(mRouteData.getData().getStart_date());
        mDurationTv.setText(mRouteData.getData().getDays() + " 天");
        mPNumTv.setText(mRouteData.getData().getPeople() + " 人");

        // The currency index is clamped into the array: -1 becomes 0, and 9 with four currency
        // names becomes 3.
        int type = mRouteData.getData().getCurrency();
        if (type < 0) {
            type = 0;
        }
        if (type > BaseApp.mCurrencyType.length - 1) {
            type = BaseApp.mCurrencyType.length - 1;
        }
        // A cost of "-1" hides the cost row; setShare checks the same value to leave cost out of
        // the share text.
        if (!TextUtils.equals(mRouteData.getData().getCost(), "-1")) {
            mCostLayout.setVisibility(View.VISIBLE);
            double cost = AppUtil.parseDouble(mRouteData.getData().getCost());

            // The cost is stored in hundredths: "12345" becomes 123.45 and is shown as is, while
            // "15000" becomes 150.0, whose zero remainder sends it through the int cast so it
            // shows as 150.
            cost = cost / 100;
            if (cost % 1 == 0) {
                int lCost = (int) cost;
                mCostStr = lCost + " " + BaseApp.mCurrencyType[type];
            } else {
                mCostStr = cost + " " + BaseApp.mCurrencyType[type];
            }

            mCostTv.setText(mCostStr);
        } else {
            mCostLayout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mRouteData.getData().getSummary())) {
            mSummaryLayout.setVisibility(View.GONE);
        } else {
            mSummaryLayout.setVisibility(View.VISIBLE);
            StringUtils.setTrimmedHtml(mRouteData.getData().getSummary(), mSummaryTv);
        }

        // && binds tighter than ||, so the icon is pressed if the viewer already praised, or is
        // logged in and owns the route.
        if (mRouteData.getData().getIf_praise() || BaseApp.status && TextUtils.equals(mRouteData.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
            mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
        }

        int praiseCount = AppUtil.parseInt(mRouteData.getData().getPraise_cnt());
        // A route with five or more praises also shows the pressed icon, whoever views it.
        if (praiseCount >= 5) {
            mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
        }
        // Zero or negative counts show blank text rather than 0.
        if (praiseCount <= 0) {
            mPraiseTv.setText("");
        } else {
            AppUtil.setCountText(mPraiseTv, praiseCount);
        }

        // addAll appends, which is why reloadRoute clears the list first; otherwise a reload would
        // show every day twice.
        mDayLineList.addAll(JSONObject.parseArray(mRouteData.getData().getDayline(), RouteDayLineBean.class));
        mAdapter.notifyDataSetChanged();

        mCommentNum.setText("全部评论(" + mRouteData.getData().getComment_cnt() + ")");

        setElevatorNum();

        // Counts one leading row, then two rows per day plus one per action entry. For example,
        // days with 3 and 4 actions give 1 + (2+3) + (2+4) = 12.
        mCommentP = 1;
        for (int i = 0; i < mDayLineList.size(); i++) {
            mCommentP += 2;
            mCommentP += mDayLineList.get(i).getActionline().size();
        }

        // Re-parses with org.json to keep the raw "data" text for the edit screen. On failure
        // mRouteStr keeps its previous value.
        try {
            org.json.JSONObject obj = new org.json.JSONObject(result);
            mRouteStr = obj.getString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Related posts are parsed only when the detail string is non-empty; otherwise the center
        // block's related section is hidden.
        if (!TextUtils.isEmpty(mRouteData.getData().getRelated_posts_detail())) {
            setRelatePost();
        } else {
            mHaveRelate = false;
            mRelatedPostLayout.setVisibility(View.GONE);
        }
    }

    private void setShare() {
        // The title is the owner's name plus the route title as received; only the header strips
        // HTML from the title.
        mTitleStr = mRouteData.getData().getUserinfo().getName() + " 在途友上分享了旅行行程：" + mRouteData.getData().getTitle();
        mUrlStr = "http://www.travelroutes.example/route/" + mRouteId;
        StringBuilder sb = new StringBuilder();
        // Cost is added only when a cost exists, and it reuses the string formatted in setContent.
        if (!TextUtils.equals(mRouteData.getData().getCost(), "-1")) {
            sb.append("人均花费：");
            sb.append(mCostStr);
            sb.append("，");
        }
        sb.append("天数：");
        sb.append(mRouteData.getData().getDays());
        sb.append("天。");
        if (!TextUtils.isEmpty(mRouteData.getData().getSummary())) {
            // Html.fromHtml turns the HTML summary into plain text before it is appended.
            sb.append(Html.fromHtml(mRouteData.getData().getSummary()));
        }
        mContentStr = sb.toString();
        if (!TextUtils.isEmpty(mContentStr)) {
            // Newlines become spaces, and the loop repeats because one replaceAll pass over three
            // spaces leaves two: "a   b" gives "a  b", then "a b".
            mContentStr = mContentStr.replaceAll("\\n", " ");
            while (mContentStr.contains("  ")) {
                mContentStr = mContentStr.replaceAll("  ", " ");
            }
            // Image markup is turned into text after the spaces are collapsed, then the result is
            // cut to its first 100 characters.
            mContentStr = FaceTextHelper.stripImagesToText(mContentStr);
            if (mContentStr.length() > 100) {
                mContentStr = mContentStr.substring(0, 100);
            }
        }
        // Sharing uses the cover image, while the header shows image_std.
        mShareImage = mRouteData.getData().getImage_cover();
    }

    private void setRelatePost() {
        try {
            // A null or empty result and any parse error all hide the related-post section. Only a
            // non-empty list creates a new adapter and sets mHaveRelate.
            mRelatedPosts = JSONObject.parseArray(mRouteData.getData().getRelated_posts_detail(), PostRelatedModel.class);
            if (mRelatedPosts == null || mRelatedPosts.size() == 0) {
                mHaveRelate = false;
                mRelatedPostLayout.setVisibility(View.GONE);
            } else {
                mHaveRelate = true;
                mRelatedPostLayout.setVisibility(View.VISIBLE);
                mRPostAdapter = new PostRelatedAdapter(mRelatedPosts, mContext, mRouteData.getData().getUser_id());
                mRelatedPostLv.setAdapter(mRPostAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mRelatedPostLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventMainThread(String message) {
        // Both messages run the same full reload; any other message is ignored.
        switch (message) {
            case "refresh":
                reloadRoute();
                break;
            case REFRESH_ROUTE:
                reloadRoute();
                break;
        }
    }

    private void reloadRoute() {
        // Both lists are cleared and the offset is reset before getData, because setContent
        // appends days and paging restarts from 0.
        mDayLineList.clear();
        mCommentList.clear();
        mStartIdx = 0;
        getData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // After super handles the event, the adapters' read-only and click-disabled states follow
        // mMoveState on every event.
        boolean result = super.dispatchTouchEvent(ev);
        if (mAdapter != null) {
            mAdapter.setReadOnly(mMoveState);
        }
        if (mRPostAdapter != null) {
            mRPostAdapter.setClickDisabled(mMoveState);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (mElevatorChangeAble) {
                // Compares the current Y with dowmY. A finger below its start point (for example
                // dowmY 300, y 340 gives -40) sets the up arrow and top tag; a finger above it
                // sets the comment icon and tag.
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

            // Short routes always keep the bar visible. Otherwise a finger more than 10px below
            // dowmY, or a pinned elevator, shows the bar with the in animation, and more than 10px
            // above hides it with the out animation. The visibility checks stop the animation from
            // replaying on every move event.
            if (mDayLineList.size() < LONG_ROUTE_LIMIT) {
                mActionLayout.setVisibility(View.VISIBLE);
            } else if (dowmY - ev.getY() < -10 || !mElevatorChangeAble) {
                if (View.GONE == mActionLayout.getVisibility() || View.INVISIBLE == mActionLayout.getVisibility()) {
                    mActionLayout.setVisibility(View.VISIBLE);
                    mActionLayout.startAnimation(mActionAniIn);
                }
            } else if (dowmY - ev.getY() > 10) {
                if (View.VISIBLE == mActionLayout.getVisibility()) {
                    mActionLayout.setVisibility(View.GONE);
                    mActionLayout.startAnimation(mActionAniOut);
                }
            }
        }

        return result;
    }

    private void setElevatorNum() {
        // Counts above 99 show "99+"; smaller counts show the server string as is.
        int lelSum = AppUtil.parseInt(mRouteData.getData().getComment_cnt());
        if (lelSum > 99) {
            mElevatorTv.setText("99+");
        } else {
            mElevatorTv.setText(mRouteData.getData().getComment_cnt());
        }
    }

    /**
     * Shows the failure state and makes the layout clickable, so a tap retries through onClick.
     */
    private void loadFail(boolean isDelete) {
        mLoadingLayout.setClickable(true);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingIv.setImageResource(R.mipmap.default_img_network);
        // isDelete shows the deleted text with no toast. Otherwise the message depends on whether
        // the network is reachable: with a network the server is reported busy, without one a
        // connection error is shown.
        if (isDelete) {
            mLoadingTv.setText("行程已被删除。");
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

    /*
     * 获取评论数据，type 0-refresh 1-single 2/3-submit 4-more
     */
    public void getCommentData(final int type) {
        // Types 0, 2 and 3 fetch the first page, type 1 fetches from mCurrentPosition, and type 4
        // (and any other value) fetches from mStartIdx.
        String url;
        if (type == 0 || type == 2 || type == 3) {
            url = "http://www.travelroutes.example/comment/getCommentByPost?id=" + mRouteId + "&host_type=3";
        } else if (type == 1) {
            url = "http://www.travelroutes.example/comment/getCommentByPost?id=" + mRouteId + "&host_type=3&startidx=" + mCurrentPosition;
        } else {
            url = "http://www.travelroutes.example/comment/getCommentByPost?id=" + mRouteId + "&host_type=3&startidx=" + mStartIdx;
        }
        httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ProductCommentData dm = JSONObject.parseObject(result, ProductCommentData.class);
                    // Replies carry their parent as a JSON string: parent_type "1" is parsed as a
                    // parent comment and "2" as a route. Any other type leaves both parents unset.
                    for (int i = 0; i < dm.getData().size(); i++) {
                        if ("1".equals(dm.getData().get(i).getParent_type())) {
                            ProductCommentData.CommentParent commentParent = JSONObject.parseObject(dm.getData().get(i).getParent(), ProductCommentData.CommentParent.class);
                            dm.getData().get(i).setCommentParent(commentParent);
                        } else if ("2".equals(dm.getData().get(i).getParent_type())) {
                            RouteDetailModel.DataBean routeParent = JSONObject.parseObject(dm.getData().get(i).getParent(), RouteDetailModel.DataBean.class);
                            dm.getData().get(i).setRouteParent(routeParent);
                        }
                    }

                    if (dm.getStatus() == 1) {
                        // An empty page still ends the loading screen on the first load, then
                        // stops paging and sets the footer through checkIfHaveComment.
                        if (dm.getData().size() == 0) {
                            if (type == 0) {
                                loadSuccess();
                            }
                            mHaveComFlag = false;
                            checkIfHaveComment();
                        } else {
                            if (type == 0) {
                                mCommentList.clear();
                                mCommentList.addAll(dm.getData());
                                // A refresh replaces the list and moves the offset one page ahead:
                                // 0 becomes 20.
                                mStartIdx = mStartIdx + mOnceNum;
                                loadSuccess();
                            } else if (type == 1) {
                                // Type 1 uses only the first returned item, which comes from
                                // offset mCurrentPosition, to replace the comment in that slot.
                                mCommentList.set(mCurrentPosition, dm.getData().get(0));
                            } else if (type == 2 || type == 3) {
                                // A new comment or reply inserts the first item of the first page
                                // at the top and moves the offset by one, because the list grew by
                                // one.
                                mCommentList.add(0, dm.getData().get(0));
                                mStartIdx += 1;
                            } else if (type == 4) {
                                mCommentList.addAll(dm.getData());
                                mStartIdx = mStartIdx + mOnceNum;
                            }

                            // Read as (type 0 and fewer than 18 loaded) or (type 2 or 3 and all
                            // comments loaded). For example, a refresh returning 15 comments shows
                            // no-more and stops paging, and so does a posted comment that makes a
                            // count of 7 match 7 loaded.
                            if (type == 0 && mCommentList.size() < 18 || (type == 2 || type == 3) && AppUtil.parseInt(mRouteData.getData().getComment_cnt()) == mCommentList.size()) {
                                mAddMoreTv.setText(R.string.no_more);
                                mHaveComFlag = false;
                            } else {
                                mAddMoreTv.setText(R.string.push_to_more);
                                mHaveComFlag = true;
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                        // Set after any status-1 response, including empty pages and types 1 to 4.
                        mGetDataSuccess = true;
                    } else {
                        loadFail(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail(false);
                }
                // Runs after both the success and the failure branch, so paging is unlocked
                // whatever the response held.
                mCommentGetting = false;
            }

            @Override
            public void onFailure() {
                mCommentGetting = false;
                loadFail(false);
            }
        }));

        // A null canceller is treated like a failed request and unlocks paging.
        if (httpCanceler == null) {
            mCommentGetting = false;
            loadFail(false);
        }
    }

    /**
     * Hides the loading screen, shows the list and marks the page loaded.
     */
    private void loadSuccess() {
        mLoadingLayout.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        mGetDataSuccess = true;
    }

    /**
     * An empty list shows no footer text; a non-empty one shows no-more.
     */
    private void checkIfHaveComment() {
        if (mCommentList.size() == 0) {
            mAddMoreTv.setText("");
        } else {
            mAddMoreTv.setText(R.string.no_more);
        }
    }

    private void deleteRoute() {
        AttentionDialog mDialog = new AttentionDialog(mContext);
        mDialog.setButtonTexts("保 留", "删 除");
        // The right-click callback only closes the dialog; the left one closes it and calls
        // doDelete.
        mDialog.showWithCallbacks(getString(R.string.attention_delete), new AttentionDialog.RightClickListener() {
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
        String url = "http://www.travelroutes.example/route/del";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildRouteIdParams(mRouteId), new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // A login-expired response is handled by the checker and ends this
                            // callback.
                            if (LoginExpiredChecker.handleLoginExpired(response)) {
                                return;
                            }

                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                                int status = jsonObject.getInt("status");

                                // On success the screen closes, since the route no longer exists;
                                // any other status, parse error or failure only shows a toast.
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
                    }
        ));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the launches in this class: 103 edit comment, 104 new comment, 105
        // reply, 134 edit related posts. Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 103:
                    if (data != null) {
                        String content = data.getStringExtra("resultContent");
                        // mCurrentPosition still points at the edited comment, so only its text is
                        // replaced locally with no refetch.
                        mCommentList.get(mCurrentPosition).setContent(content);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 104:
                    // A new comment fetches with type 3 and a reply with type 2; both insert the
                    // newest item at the top.
                    commentSuccess(3);
                    break;
                case 105:
                    commentSuccess(2);
                    break;
                // After related posts change, the list scrolls to the comment start and the route
                // is refetched to rebuild the related-post list.
                case 134:
                    ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(mCommentP, mHaveRelate ? -DensityUtils.dp2px(mContext, 100) : 0);
                    getRelatedPost();
            }
        }
    }

    /**
     * Scrolls to the comments, adds one to the local count and updates the heading and elevator
     * before fetching the new comment, so the numbers change before the request returns.
     */
    private void commentSuccess(int type) {
        ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(mCommentP, mHaveRelate ? -DensityUtils.dp2px(mContext, 100) : 0);
        mRouteData.getData().setComment_cnt("" + (AppUtil.parseInt(mRouteData.getData().getComment_cnt()) + 1));
        mCommentNum.setText("全部评论(" + mRouteData.getData().getComment_cnt() + ")");
        if (mGetDataSuccess) {
            setElevatorNum();
        }
        mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
        mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
        getCommentData(type);
    }

    private void getRelatedPost() {
        String url = "http://www.travelroutes.example/route/get_detail?route_id=" + mRouteId;
        // Refetches the whole route but keeps only its related-post detail.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    RouteDetailModel dm = JSONObject.parseObject(result, RouteDetailModel.class);
                    if (dm.getStatus() == 1 && dm.getData() != null) {
                        if (!TextUtils.isEmpty(dm.getData().getRelated_posts_detail())) {
                            mRouteData.getData().setRelated_posts_detail(dm.getData().getRelated_posts_detail());
                            setRelatePost();
                        } else {
                            // A route with data status 2 now shows the deleted screen. Otherwise
                            // even an empty detail is copied over, and setRelatePost hides the
                            // section.
                            if (dm.getData().getStatus() == 2) {
                                loadFail(true);
                            } else {
                                mRouteData.getData().setRelated_posts_detail(dm.getData().getRelated_posts_detail());
                                setRelatePost();
                            }
                        }
                    } else {
                        if (dm.getOther().getError_code() == 88) {
                            loadFail(true);
                        } else {
                            loadFail(false);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and request failures here only hide the related section and
                    // toast; the rest of the page stays.
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestFailed(mContext);
                    mRelatedPostLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestFailed(mContext);
                mRelatedPostLayout.setVisibility(View.GONE);
            }
        }));
    }

    public void storeRoute() {
        // The flag is flipped only when the callback reports success, so a failed request leaves
        // the menu label unchanged.
        UserActions.toggleStoreWithPrompt(mStoreFlag, mRouteId, "3", new UserActions.ResultCallback() {
            @Override
            public void onRequest(boolean status) {
                if (status) {
                    mStoreFlag = !mStoreFlag;
                }
            }
        }, mContext);
    }

    public void thanksRoute() {
        // Checks run in this order: deleted route, own route, already thanked, request in flight.
        // Each ends with a toast or a silent return before any request is made.
        if (mRouteData.getData().getStatus() == 2) {
            ToastUtil.getInstance().show("已被删除，无法感谢。");
            return;
        }

        if (BaseApp.status && TextUtils.equals(mRouteData.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
            ToastUtil.getInstance().show("不能感谢自己！");
            return;
        }

        if (mRouteData.getData().getIf_praise()) {
            ToastUtil.getInstance().show("以前感谢过");
            return;
        }

        if (mPraising) {
            return;
        }

        mPraising = true;

        String url = "http://www.travelroutes.example/route/praise";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildRouteIdParams(mRouteId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    mPraising = false;
                    return;
                }

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    int status = jsonObject.getInt("status");

                    // On success the local model is marked as praised, the count is increased by
                    // one and redrawn, and the icon is pressed and animated.
                    if (status == 1) {
                        mRouteData.getData().setIf_praise(true);
                        mRouteData.getData().setPraise_cnt(String.valueOf(Integer.valueOf(mRouteData.getData().getPraise_cnt()) + 1));
                        AppUtil.setCountText(mPraiseTv, Integer.valueOf(mRouteData.getData().getPraise_cnt()));
                        mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);

                        AppUtil.playBigAnimation(mPraiseIv);

                    } else {
                        // A response containing "ERR20" is treated as already thanked. The count
                        // goes up only if the local flag was still false, so the screen catches up
                        // without counting twice.
                        if (response.contains("ERR20")) {
                            if (!mRouteData.getData().getIf_praise()) {
                                mRouteData.getData().setPraise_cnt(String.valueOf(Integer.valueOf(mRouteData.getData().getPraise_cnt()) + 1));
                                AppUtil.setCountText(mPraiseTv, Integer.valueOf(mRouteData.getData().getPraise_cnt()));
                            }

                            mRouteData.getData().setIf_praise(true);
                            mPraiseIv.setImageResource(R.mipmap.btn_post_praise_press);
                            ToastUtil.getInstance().show("以前感谢过");
                        } else {
                            ToastUtil.getInstance().show("感谢失败");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show("感谢失败");
                }

                // Cleared after every success-path outcome so the button works again.
                mPraising = false;
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().show("感谢失败");
                mPraising = false;
            }
        }));

        // A null canceller means no request is running, so the in-flight flag is cleared at once.
        if (httpCanceler == null) {
            mPraising = false;
        }
    }

    private void cmtItemClicked(final int pos) {
        // Only comments whose status is "0" open a menu; taps on others do nothing.
        if (String.valueOf(0).equals(mCommentList.get(pos).getStatus())) {
            mCurrentPosition = pos;
            final AlertDialog mDialog;
            mDialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog).create();

            // The comment is the viewer's own when its user name matches the logged-in user's
            // name. Owners get edit, reply, delete and copy; others get reply, view profile, copy,
            // report and possibly delete.
            if (BaseApp.status && TextUtils.equals(mCommentList.get(mCurrentPosition).getUser_name(), BaseApp.mUserInfo.getData().getName())) {
                View view = getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
                mDialog.setView(view);

                view.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BaseApp.status) {
                            LoginPrompt.getInstance().show(mContext);
                        } else {
                            Intent intent = new Intent(mContext, EditCommentActivity.class);
                            // Edit uses type 4 and passes the current text. The parent id comes
                            // from a parent comment or a parent route depending on parent_type;
                            // with neither it is left out.
                            intent.putExtra("type", 4);
                            intent.putExtra("comment", mCommentList.get(mCurrentPosition).getContent());
                            intent.putExtra("productId", mRouteId);
                            intent.putExtra("cid", mCommentList.get(mCurrentPosition).getComment_id());

                            if ("1".equals(mCommentList.get(mCurrentPosition).getParent_type())) {
                                intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getCommentParent().getComment_id());
                            } else if ("2".equals(mCommentList.get(mCurrentPosition).getParent_type())) {
                                intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getRouteParent().getRoute_id());
                            }

                            intent.putExtra("hostType", 3);
                            // Code 103 brings the edited text back to onActivityResult.
                            startActivityForResult(intent, 103);
                        }

                        mDialog.cancel();
                    }
                });

                view.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BaseApp.status) {
                            LoginPrompt.getInstance().show(mContext);
                        } else {
                            Intent intent = new Intent(mContext, EditCommentActivity.class);
                            // Reply uses type 2 and code 105, which inserts the new reply at the
                            // top when it returns.
                            intent.putExtra("type", 2);
                            intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
                            intent.putExtra("productId", mRouteId);
                            intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
                            intent.putExtra("hostType", 3);
                            startActivityForResult(intent, 105);
                        }

                        mDialog.cancel();
                    }
                });

                view.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The author deletes through deleteComment; on success
                        // deleteCommentSuccess removes the row at mCurrentPosition.
                        UserActions.deleteComment(mContext, mCommentList.get(mCurrentPosition).getComment_id(), 3,new UserActions.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                deleteCommentSuccess();
                            }
                        });
                        mDialog.cancel();
                    }
                });

                view.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb != null) {
                            cmb.setPrimaryClip(ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent())));
                            ToastUtil.getInstance().show("复制成功");
                        }
                        mDialog.cancel();
                    }
                });
            } else {
                View view = getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
                mDialog.setView(view);

                view.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BaseApp.status) {
                            LoginPrompt.getInstance().show(mContext);
                        } else {
                            Intent intent = new Intent(mContext, EditCommentActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
                            intent.putExtra("productId", mRouteId);
                            intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
                            intent.putExtra("hostType", 3);
                            startActivityForResult(intent, 105);
                        }

                        mDialog.cancel();
                    }
                });

                // The route's owner can delete other people's comments through
                // deleteCommentByPost, which also sends the route id.
                if (BaseApp.status && TextUtils.equals(mRouteData.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
                    view.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserActions.deleteCommentByPost(mContext, mCommentList.get(mCurrentPosition).getComment_id(), mRouteId, 3,new UserActions.SuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    deleteCommentSuccess();
                                }
                            });

                            mDialog.cancel();
                        }
                    });
                } else {
                    // For everyone else, the delete item and its divider line are both hidden.
                    view.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
                    view.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
                }

                view.findViewById(R.id.post_detail_menu_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PersonalActivity.class);
                        intent.putExtra("user_id", mCommentList.get(mCurrentPosition).getUser_id());
                        startActivity(intent);
                        mDialog.cancel();
                    }
                });

                view.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb != null) {
                            cmb.setPrimaryClip(ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent())));
                            ToastUtil.getInstance().show("复制成功");
                        }
                        mDialog.cancel();
                    }
                });

                view.findViewById(R.id.post_detail_menu_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseApp.status) {
                            // Reporting needs a login; the report carries the comment id, the
                            // route id, the reporter's id and the comment author's id.
                            ReportDialog.getInstance().show(mContext, new ReportModel(mCommentList.get(mCurrentPosition).getComment_id(), "2", "3", mRouteId, BaseApp.mUserInfo.getData().getId(), mCommentList.get(mCurrentPosition).getUser_id(), "", ""));
                        } else {
                            LoginPrompt.getInstance().show(mContext);
                        }
                        mDialog.cancel();
                    }
                });
            }

            // The width is set after show(), to 80 % of the screen width: a 1080px screen gives
            // 864px.
            mDialog.show();
            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = (int) (BaseApp.screenWidth * 0.8);
                window.setAttributes(p);
            }
        }

    }

    private void deleteCommentSuccess() {
        // Undoes one comment: removes the row, moves the page offset back by one, lowers the count
        // and refreshes the heading, elevator and footer.
        mCommentList.remove(mCurrentPosition);
        mStartIdx -= 1;
        mAdapter.notifyDataSetChanged();
        mRouteData.getData().setComment_cnt("" + (AppUtil.parseInt(mRouteData.getData().getComment_cnt()) - 1));
        mCommentNum.setText("全部评论(" + mRouteData.getData().getComment_cnt() + ")");
        setElevatorNum();
        checkIfHaveComment();
    }

    /**
     * Scroll listener that loads more comments when the footer is reached and sets the elevator
     * and action bar from the visible positions.
     */
    public class RcOnScrolled extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView r, int state) {
            // Runs on every scroll-state change while the last adapter row, the footer, is
            // visible.
            if (((LinearLayoutManager) mRecycleView.getLayoutManager()).findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                if (mGetDataSuccess && !mCommentGetting) {
                    if (mHaveComFlag) {
                        // Another page is fetched only while fewer comments are loaded than
                        // comment_cnt; otherwise the footer shows its end state.
                        if (mCommentList.size() < AppUtil.parseInt(mRouteData.getData().getComment_cnt())) {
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
        public void onScrolled(RecyclerView r, int dx, int dy) {
            LinearLayoutManager lm = (LinearLayoutManager) mRecycleView.getLayoutManager();
            int firstVisible = lm.findFirstVisibleItemPosition();
            int itemCount = mAdapter.getItemCount();
            // dataCount + firstVisible equals the last visible position, which is what is compared
            // with mCommentP below.
            int dataCount = lm.findLastVisibleItemPosition() - firstVisible;
            // An empty adapter leaves the elevator and bar as they are.
            if(itemCount == 0) {
                return;
            }
            if(mDayLineList.size() < LONG_ROUTE_LIMIT) {
                mActionLayout.setVisibility(View.VISIBLE);
                mElevatorTv.setVisibility(View.GONE);
            }else {
                mElevatorTv.setVisibility(View.VISIBLE);
                // Once the last visible row is past the comment start (for example row 13 with
                // mCommentP 12), the elevator is pinned to scroll-to-top and the action bar is
                // shown.
                if (dataCount + firstVisible > mCommentP) {
                    mElevatorChangeAble = false;
                    mElevatorTv.setBackgroundResource(R.mipmap.float_ic_up);
                    mElevatorTv.setText("");
                    mElevatorTv.setTag(ELEVATOR_TAG_TOP);
                    if(View.GONE == mActionLayout.getVisibility() || View.INVISIBLE == mActionLayout.getVisibility()) {
                        mActionLayout.setVisibility(View.VISIBLE);
                        mActionLayout.startAnimation(mActionAniIn);
                    }
                } else if (firstVisible == 0) {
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

    private void addPost() {
        Intent intent = new Intent(mContext, RouteAddPostActivity.class);
        // The current related-post detail string is passed so the next screen knows what is
        // already linked; code 134 handles the return.
        intent.putExtra(ROUTE_ID, mRouteId);
        intent.putExtra("haveAddPost", mRouteData.getData().getRelated_posts_detail());
        startActivityForResult(intent, 134);

    }

    private void showMoreMenu() {
        // Vertical lift in dp above the more button; the owner's menu has more visible rows, so it
        // uses 124 instead of 83.
        int yOff = 83;
        if (BaseApp.status && TextUtils.equals(mRouteData.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
            mAddToPostTv.setVisibility(View.GONE);
            mMoreGap1.setVisibility(View.GONE);

            mAddPostTv.setVisibility(View.VISIBLE);
            mAddPostTv.setBackgroundResource(R.drawable.bg_dialog_top);
            mMoreGap2.setVisibility(View.VISIBLE);

            mModifyTv.setVisibility(View.VISIBLE);
            mMoreGap3.setVisibility(View.VISIBLE);


            // The label reads add when no related posts are loaded and edit when some are.
            if(mRelatedPosts == null || mRelatedPosts.size() == 0) {
                mAddPostTv.setText("添加相关文章");

            }else {
                mAddPostTv.setText("编辑相关文章");
            }
            mStoreTv.setText("删除");
            yOff = 124;
        } else {
            mAddToPostTv.setVisibility(View.VISIBLE);
            mAddToPostTv.setBackgroundResource(R.drawable.bg_dialog_top);
            mMoreGap1.setVisibility(View.VISIBLE);

            mAddPostTv.setVisibility(View.GONE);
            mMoreGap2.setVisibility(View.GONE);

            mModifyTv.setVisibility(View.GONE);
            mMoreGap3.setVisibility(View.GONE);

            if (mStoreFlag) {
                mStoreTv.setText("已收藏");
            } else {
                mStoreTv.setText("收藏");
            }
        }

        int[] location = new int[2];
        mMoreLayout.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Right-aligns the popup with the button, 20px inside its edge, and lifts it above the
        // button. For example, x 900, button width 100 and popup width 360 give 900 - 360 + 100 -
        // 20 = 620.
        mMoreWindow.showAtLocation(mMoreLayout, Gravity.NO_GRAVITY, (x - mMoreWindow.getWidth() + mMoreLayout.getMeasuredWidth() - 20), (y - DensityUtils.dp2px(mContext, yOff)-20));

        mMoreMenuShowing = true;
    }

    private void addToMyPost() {
        Intent intent = new Intent(mContext, MyPublishedPostActivity.class);
        intent.putExtra(ROUTE_ID, mRouteId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.route_detail_more_layout:
                if (mGetDataSuccess) {
                    // A tap while the menu is showing, or within 200 ms of its closing, only
                    // clears the flag.
                    if (mMoreMenuShowing) {
                       mMoreMenuShowing = false;
                    } else {
                        showMoreMenu();
                    }
                }
                break;
            case R.id.route_detail_cover:
                if (mGetDataSuccess && !mMoveState) {
                    ImageViewerActivity.openViewImage(this, mRouteData.getData().getImage_std(), mRouteData.getData().getImage());
                }
                break;
            case R.id.common_ab_rootView:
                // Two taps within 500 ms scroll to the top. Resetting the time to 0 makes a third
                // quick tap start a new pair.
                if (System.currentTimeMillis() - mAbLastClickTime < 500) {
                    mAbLastClickTime = 0;
                    mRecycleView.getLayoutManager().scrollToPosition(0);
                } else {
                    mAbLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.route_detail_userImg:
            case R.id.route_detail_userName:
                // The profile opens only once route data exists; the user id comes from the route.
                if (mRouteData != null && mRouteData.getData() != null) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("user_id", mRouteData.getData().getUser_id());
                    startActivity(intent);
                }
                break;
            case R.id.route_detail_transcend_Layout:
                if (mGetDataSuccess) {
                    ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mRouteData.getData().getUserinfo().getName(), null, false);
                }
                break;
            case R.id.route_detail_praise_layout:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                } else {
                    if (mGetDataSuccess) {
                        thanksRoute();
                    }
                }
                break;
            case R.id.common_ab_rightIcon:
                if (mGetDataSuccess) {
                    // Guests report with an empty reporter id; the report is handed to the share
                    // board along with the share text.
                    ReportModel report = new ReportModel(mRouteId, "7", "0", "0", BaseApp.status ? BaseApp.mUserInfo.getData().getId() : "", mRouteData.getData().getUser_id(), "", "");
                    ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mRouteData.getData().getUserinfo().getName(), report, false);
                }
                break;
            case R.id.route_detail_comment_layout:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                } else {
                    if (mGetDataSuccess) {
                        Intent intent = new Intent(this, EditCommentActivity.class);
                        intent.putExtra("productId", mRouteId);
                        intent.putExtra("type", 3);
                        intent.putExtra("hostType", 3);
                        startActivityForResult(intent, 104);
                    }
                }
                break;
            case R.id.route_detail_elevator:
                // With the top tag the list jumps to position 0 and the elevator switches back to
                // the comment icon and count. Otherwise it jumps to mCommentP, using the -100dp
                // offset when related posts are shown.
                if ((int) v.getTag() == ELEVATOR_TAG_TOP) {
                    mRecycleView.getLayoutManager().scrollToPosition(0);
                    mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
                    if (mGetDataSuccess) {
                        setElevatorNum();
                    }
                    mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
                } else {
                    ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(mCommentP, mHaveRelate ? -DensityUtils.dp2px(mContext, 100) : 0);
                }
                break;
            case R.id.up_load_layout:
                // Retries the load only when the tap was not part of a drag.
                if (!mMoveState) {
                    getData();
                }
                break;
        }
    }

}
