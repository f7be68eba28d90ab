/*
 * Shows one feedback post, whose id comes from the launching intent, as a single RecyclerView in
 * which PostDetailAdapter places a header view, the parsed content blocks, a center view, the
 * comment rows and a footer view. onCreate binds the views and calls getData to load the post. On
 * success, setContent fills the header and body, and getCommentData(0) loads the first comment
 * page, which is what finally reveals the list. Later pages load from the scroll listener, and
 * edits, replies and new comments come back through onActivityResult to refetch single comments.
 * Network callbacks, comment dialogs, touch handling and the scroll listener all read and write
 * the shared comment list, paging offset, selected row and status flags. A floating elevator
 * button and a bottom action bar are switched by drag direction and scroll position.
 */
package com.lanrivex.qingyi.activity.sliding;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.editPage.post.EditOpinionActivity;
import com.lanrivex.qingyi.activity.weChatPay.WeChatPayActivity;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter;
import com.lanrivex.qingyi.bean.other.MyPayReq;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.bean.post.PostContent;
import com.lanrivex.qingyi.bean.post.PostInfo;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ReportDialog;
import com.lanrivex.qingyi.utils.date.PostContentParser;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈详情页面
 */
public class OpinionDetailActivity extends BaseGestureAbActivity implements View.OnClickListener {
    /**
     * Values stored as the tag of mElevatorTv. TOP makes a click scroll to position 0, and COMMENT
     * makes a click jump to the comment section.
     */
    private static final int ELEVATOR_TAG_TOP = 1;
    private static final int ELEVATOR_TAG_COMMENT = 2;
    private RecyclerView mRecycleView;
    private TextView mTitleTv, mUserNameTv, mRemarkNameTv, mPostTimeTv, mCommentNum, mAddMoreTv, mAddAttTv;
    private TextView mElevatorTv;
    private CircleImageView mUserImgIv;
    private View mHeaderView, mCenterView, mFooterView;
    private ImageView mLoadingIv;
    private TextView mLoadingTv;
    private LinearLayout mRewardLayout;
    private LinearLayout mLoadingLayout;
    private LinearLayout mActionLayout;
    private Animation mActionAniIn, mActionAniOut;
    private PostDetailAdapter mAdapter;
    private String mPid;
    private PostInfo mPostInfo;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and then
     * followed by notifyDataSetChanged. Its size also decides where comments begin: the code
     * treats adapter position size + 1 as the comment area.
     */
    private List<PostContent> mPostContentList;
    private List<String> mPostImageList;
    /**
     * Index into mCommentList of the comment last acted on. It is set by item and sub-comment
     * clicks and read later by dialog buttons, the flag-1 refetch, result 103 and
     * deleteCommentSuccess.
     */
    private int mCurrentPosition = 0;
    private List<PostCommentData.DataEntity> mCommentList;
    /**
     * mStartIdx is the paging offset sent as startidx on flag-4 loads. It advances by mOnceNum for
     * each page, by 1 for each newly sent comment, and drops by 1 for each delete. Example: the
     * first page gives 20, posting a comment gives 21, and the next page then requests
     * startidx=21.
     */
    private int mStartIdx = 0, mOnceNum = 20;
    /**
     * When false, the scroll listener stops requesting further pages.
     */
    private boolean mHaveComFlag = true;
    /**
     * Guards against overlapping page loads. The scroll listener sets it before getCommentData(4),
     * and every callback path resets it.
     */
    private boolean mCommentGetting = false;
    /**
     * Becomes true once a comment response with status 1 arrives, even an empty one. It gates the
     * compose and reward buttons and the elevator count.
     */
    private boolean mGetDataSuccess = false;
    /**
     * False while the scroll listener has pinned the elevator state, either at the top or inside
     * the comment area, so that drag moves do not override it. While false, drags also force the
     * action bar to show.
     */
    private boolean mElevatorChangeAble = true;

    /**
     * Time of the previous tap on the action bar, used to detect a double tap.
     */
    private long mAbLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initData creates the lists before setView hands them to the adapter,
        // and getData runs last because it touches the loading views.
        setContentView(R.layout.activity_post_detail);
        initView(this, "意见反馈");
        initData();
        initView();
        setView();
        getData();
    }

    private void initData() {
        // The post id is appended to both the detail and the reward requests.
        mPid = getIntent().getStringExtra("post_id");
        mPostContentList = new ArrayList<>();
        mPostImageList = new ArrayList<>();
        mCommentList = new ArrayList<>();


        // Both animations are loaded once and reused on every show and hide of the action bar.
        mActionAniIn = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_in);
        mActionAniOut = AnimationUtils.loadAnimation(mContext, R.anim.action_buttom_out);
    }


    private void initView() {
        // The header, center and footer layouts below are inflated without a parent; setView later
        // passes them to the adapter, which places them among the rows.
        mRecycleView = (RecyclerView) findViewById(R.id.post_detail_recycleView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingIv = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);

        mActionLayout = (LinearLayout) findViewById(R.id.post_detail_action);
        mElevatorTv = (TextView) findViewById(R.id.post_detail_elevator);

        // headView top
        mHeaderView = this.getLayoutInflater().inflate(R.layout.post_detail_head_layout, null);
        mTitleTv = (TextView) mHeaderView.findViewById(R.id.post_detail_title);
        mUserImgIv = (CircleImageView) mHeaderView.findViewById(R.id.post_detail_userImg);
        mUserNameTv = (TextView) mHeaderView.findViewById(R.id.post_detail_userName);
        mRemarkNameTv = (TextView) mHeaderView.findViewById(R.id.post_detail_markName);
        mPostTimeTv = (TextView) mHeaderView.findViewById(R.id.post_detail_time);
        mAddAttTv = (TextView) mHeaderView.findViewById(R.id.post_detail_addAttention);

        //centerView
        mCenterView = this.getLayoutInflater().inflate(R.layout.post_detail_center_layout, null);
        mCommentNum = (TextView) mCenterView.findViewById(R.id.post_detail_comment_head);
        mRewardLayout = (LinearLayout) mCenterView.findViewById(R.id.post_detail_reward_layout);
        //footView
        mFooterView = this.getLayoutInflater().inflate(R.layout.post_detail_footer_layout, null);
        mAddMoreTv = (TextView) mFooterView.findViewById(R.id.post_detail_more);

    }

    private void setView() {
        // The share icon gets its background but stays invisible on this screen.
        abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);
        abRightIcon.setVisibility(View.INVISIBLE);

        // A tap on the action bar itself is handled in onClick as a double tap that scrolls to the
        // top.
        ab_layout.findViewById(R.id.common_ab_rootView).setOnClickListener(this);
        mElevatorTv.setOnClickListener(this);

        // Starts in comment mode, so a first tap on the elevator jumps down to the comments.
        mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
        mCenterView.findViewById(R.id.post_detail_reward).setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);
        findViewById(R.id.post_detail_transcend_Layout).setOnClickListener(this);
        findViewById(R.id.post_detail_more_layout).setOnClickListener(this);
        findViewById(R.id.post_detail_praise_layout).setOnClickListener(this);
        findViewById(R.id.post_detail_comment_layout).setOnClickListener(this);

        mUserImgIv.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);
        mRemarkNameTv.setOnClickListener(this);
        mPostTimeTv.setOnClickListener(this);

        mAddAttTv.setVisibility(View.GONE);


        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the same list objects this activity mutates, so content reaches the
        // screen only through in-place list changes plus notifyDataSetChanged.
        mAdapter = new PostDetailAdapter(mContext, mPostContentList, mPostImageList, mCommentList, false);
        mAdapter.setHeaderViews(mHeaderView, mCenterView, mFooterView);
        mAdapter.setListener(new PostDetailAdapter.OnItemClickListener() {
            @Override
            public void clicked(int position, int type, ImageView head, TextView name) {
                // Type 0 opens the comment menu. Type 1 only records the row, so a later flag-1
                // refetch or result 103 applies to that row.
                switch (type) {
                    case 0:
                        // The itemClick
                        comItemClicked(position, head, name);
                        break;
                    case 1:
                        // the SubCommentClicked
                        mCurrentPosition = position;
                        break;
                }
            }
        });
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.addOnScrollListener(new RcOnScrolled());

        //set unUseIcon
        findViewById(R.id.post_detail_praise_layout).setVisibility(View.GONE);
        findViewById(R.id.post_detail_transcend_Layout).setVisibility(View.GONE);
        findViewById(R.id.post_detail_more_layout).setVisibility(View.GONE);

        // alter write icon
        findViewById(R.id.post_detail_comment_layout).setBackgroundResource(R.drawable.bg_send_letter);
        findViewById(R.id.post_detail_comment_icon).setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.post_detail_comment_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText("抓到漏洞虫子，就点我！");

        //hide gap
        findViewById(R.id.post_detail_gap).setVisibility(View.GONE);


    }


    public void getData() {
        // Resets to the loading state. The list is hidden, and the loading layout is made
        // non-clickable so a tap cannot start a second load while this one runs.
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setText(getString(R.string.loading));
        mLoadingLayout.setClickable(false);
        mRecycleView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        String url = "http://www.travel-app.example/post/app_detail?pid=" + mPid;
        // The base-class field httpCanceler keeps the wrapped request. A null result means the
        // request never started, and it is treated as an immediate failure below.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    PostInfo PostInfo = JSONObject.parseObject(content, PostInfo.class);
                    // Status 1 means success. Otherwise, a message equal to "ERR18" selects the
                    // not-exist text and anything else selects the generic failure path, which is
                    // also where a parse exception ends up.
                    if (PostInfo.getStatus() == 1) {
                        mPostInfo = PostInfo;
                        // setContent must run first because the comment URL reads the pid from
                        // mPostInfo. The list stays hidden until the first comment page calls
                        // loadSuccess.
                        setContent();
                        getCommentData(0);
                    } else {
                        if (TextUtils.equals(PostInfo.getMsg(), "ERR18")) {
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
        if (httpCanceler == null) {
            loadFail(false);
        }
    }


    private void setContent() {
        // The adapter receives the author id and post id so its rows can compare against them.
        mAdapter.setUserInfo(mPostInfo.getData().getUser_id(), mPid);
        if (TextUtils.isEmpty(mPostInfo.getData().getTitle())) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            // The title is rendered as HTML, and an empty title hides the view instead.
            mTitleTv.setText(Html.fromHtml(mPostInfo.getData().getTitle()));
        }
        ImageLoader.getInstance().displayImage(mPostInfo.getData().getUserthumb(), mUserImgIv, BaseApp.mUserHeadOptions);
        mUserNameTv.setText(mPostInfo.getData().getUser_name());
        if (!TextUtils.isEmpty(mPostInfo.getData().getRemark())) {
            // The remark is wrapped in full-width brackets. When it is empty, the view keeps
            // whatever text it already had.
            mRemarkNameTv.setText("（" + mPostInfo.getData().getRemark() + "）");
        }
        mPostTimeTv.setText(TimeFormatter.formatRelativeShort(mPostInfo.getData().getTime()));
        mCommentNum.setText("全部反馈(" + mPostInfo.getData().getComment_cnt() + ")");
        setElevatorNum();

        //the post_content
        mPostContentList.clear();
        // The status is compared as the string "0". In that case extractImages fills
        // mPostContentList with parsed blocks and returns image URLs, which are appended to
        // mPostImageList. Any other status shows one block with the deleted-post text.
        if (String.valueOf(0).equals(mPostInfo.getData().getStatus())) {
            //穿透文章内容
            List<String> images = PostContentParser.extractImages(mPostContentList, mPostInfo.getData().getContent());
            mPostImageList.addAll(images);
        } else {
            PostContent contentBean = new PostContent();
            contentBean.setText(getString(R.string.post_have_delete2));
            mPostContentList.add(contentBean);
        }
        mAdapter.notifyDataSetChanged();

        // The reward section is hidden every time content is set.
        mRewardLayout.setVisibility(View.GONE);


    }

    @Override
    public void onEventMainThread(String eventTag) {
        // "refresh" clears all three lists and the offset, then reloads the whole page.
        // "weChatPayForPost" only refreshes the count and reloads the first comment page, leaving
        // the post body as it is.
        switch (eventTag) {
            case "refresh":
                mPostContentList.clear();
                mPostImageList.clear();
                mCommentList.clear();
                // The reset is needed because case 0 in getCommentData adds mOnceNum to the
                // current offset rather than assigning it.
                mStartIdx = 0;
                getData();
                break;
            case "weChatPayForPost":
                getCommentNum();
                mCommentList.clear();
                mStartIdx = 0;
                getCommentData(0);
                break;
        }
    }

    /**
     * Refetches the post detail only to update the comment count text and the elevator. It
     * replaces mPostInfo as a whole, and on failure it only shows a toast, keeping the page as it
     * is.
     */
    private void getCommentNum() {
        String url = "http://www.travel-app.example/post/app_detail?pid=" + mPid;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    PostInfo PostInfo = JSONObject.parseObject(content, PostInfo.class);
                    if (PostInfo.getStatus() == 1) {
                        mPostInfo = PostInfo;
                        mCommentNum.setText("全部反馈(" + mPostInfo.getData().getComment_cnt() + ")");
                        setElevatorNum();
                    } else {
                        ToastUtil.getInstance().showLoadError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showLoadError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showLoadError(mContext);
            }
        }));
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {


        // The base class handles the event first, so mMoveState is current when it is passed to
        // the adapter to switch item clicks off or on.
        boolean flag = super.dispatchTouchEvent(event);

        if (mAdapter != null) {
            mAdapter.setDisableClick(mMoveState);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //A the changeElevator
            if (mElevatorChangeAble) {
                // dowmY minus the current y below 0 means the finger has moved down since the
                // press, which switches the elevator to "top". Above 0 switches it back to the
                // comment count. When the two are equal, nothing changes.
                if (dowmY - event.getY() < 0) {
                    mElevatorTv.setBackgroundResource(R.mipmap.float_ic_up);
                    mElevatorTv.setText("");
                    mElevatorTv.setTag(ELEVATOR_TAG_TOP);
                } else if (dowmY - event.getY() > 0) {
                    mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
                    if (mGetDataSuccess) {
                        setElevatorNum();
                    }
                    mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
                }
            }
            //B changeTheActionLayout
            if (mPostContentList.size() < 3) {
                mActionLayout.setVisibility(View.VISIBLE);
            } else if (dowmY - event.getY() < -10 || !mElevatorChangeAble) {
                if (8 == mActionLayout.getVisibility() || 4 == mActionLayout.getVisibility()) {
                    mActionLayout.setVisibility(View.VISIBLE);
                    mActionLayout.startAnimation(mActionAniIn);
                }
            } else if (dowmY - event.getY() > 10 && mElevatorChangeAble && mActionLayout.getVisibility() == View.VISIBLE) {
                mActionLayout.setVisibility(View.GONE);
                mActionLayout.startAnimation(mActionAniOut);
            }
        }
        // The value from super is returned unchanged, so this override never alters event
        // consumption.
        return flag;
    }

    private void setElevatorNum() {
        // The count is kept as a string and parsed for the comparison. "150" shows as "99+", while
        // "7" is shown as the raw string. mPostInfo must already be set, which every caller
        // ensures.
        if (AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) > 99) {
            mElevatorTv.setText("99+");
        } else {
            mElevatorTv.setText(mPostInfo.getData().getComment_cnt());
        }
    }


    private void loadFail(boolean isExit) {
        // Making the layout clickable turns it into a retry button; onClick routes a tap on
        // up_load_layout back to getData.
        mLoadingLayout.setClickable(true);
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingIv.setImageResource(R.mipmap.default_img_network);
        // isExit shows the not-exist text with no toast. Otherwise the current connectivity
        // decides between the busy and the no-connection text, each with a toast.
        if (isExit) {
            mLoadingTv.setText(R.string.post_not_exist);
        } else if (NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.getInstance().show(getString(R.string.service_busy));
            mLoadingTv.setText(R.string.service_busy);
        } else {
            ToastUtil.getInstance().show(getString(R.string.link_error));
            mLoadingTv.setText(R.string.no_web_show);
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mRecycleView.setVisibility(View.GONE);
    }


    /**
     * The flag chooses the query. 0, 2 and 3 request the first page with no startidx. 1 uses
     * startidx=mCurrentPosition, so item 0 of the reply is that single comment's current version.
     * 4, and any other value, uses mStartIdx to fetch the next page. Example: mCurrentPosition=5
     * requests startidx=5, and its first item replaces row 5.
     */
    public void getCommentData(int flag) {
        String url = "";
        switch (flag) {
            case 0://first
                url = "http://www.travel-app.example/comment/getCommentByPost?id=" + mPostInfo.getData().getPid();
                break;
            case 1://sub be modify
                url = "http://www.travel-app.example/comment/getCommentByPost?id=" + mPostInfo.getData().getPid()
                        + "&startidx=" + mCurrentPosition;
                break;
            case 2://send
                url = "http://www.travel-app.example/comment/getCommentByPost?id=" + mPostInfo.getData().getPid();
                break;
            case 3://sub send
                url = "http://www.travel-app.example/comment/getCommentByPost?id=" + mPostInfo.getData().getPid();
                break;
            case 4://push
            default:
                url = "http://www.travel-app.example/comment/getCommentByPost?id=" + mPostInfo.getData().getPid()
                        + "&startidx=" + mStartIdx;
                break;
        }

        // A final copy is kept so the anonymous callback can read which mode started the request.
        final int finalFlag = flag;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    PostCommentData postCommentData = JSONObject.parseObject(content, PostCommentData.class);
                    if (postCommentData.getStatus() == 1) {
                        if (postCommentData.getData().size() != 0) {
                            switch (finalFlag) {
                                // Case 0 replaces the list and reveals the page, case 1 overwrites
                                // one row, cases 2 and 3 insert item 0 of the first page at the
                                // top, and case 4 appends the whole page.
                                case 0:
                                    //the first get data && add to comment
                                    mCommentList.clear();
                                    mCommentList.addAll(postCommentData.getData());
                                    mStartIdx = mStartIdx + mOnceNum;
                                    loadSuccess();
                                    break;
                                case 1:
                                    mCommentList.set(mCurrentPosition, postCommentData.getData().get(0));
                                    break;
                                case 2:
                                case 3:
                                    //send
                                    mCommentList.add(0, postCommentData.getData().get(0));
                                    mStartIdx += 1;
                                    break;
                                case 4:
                                    mCommentList.addAll(postCommentData.getData());
                                    mStartIdx = mStartIdx + mOnceNum;
                                    break;
                            }

                            // Since && binds tighter than ||, this reads as (a first load that
                            // returned under 18) or (a send where the loaded count equals the
                            // total). Example: a first page of 12 shows "no more". Flags 1 and 4
                            // always take the else branch, which re-enables paging; the scroll
                            // listener then compares the list size against the total.
                            if ((finalFlag == 0 && mCommentList.size() < 18) ||
                                    (finalFlag == 2 || finalFlag == 3) && AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) == mCommentList.size()) {
                                //if the comment Over
                                mAddMoreTv.setText(R.string.no_more);
                                mHaveComFlag = false;
                            } else {
                                mAddMoreTv.setText(R.string.push_to_more);
                                mHaveComFlag = true;
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page still reveals the content on a first load. Paging
                            // stops, and the footer is blank or shows "no more" depending on
                            // whether any comments are loaded.
                            if (finalFlag == 0) {
                                loadSuccess();
                            }
                            mHaveComFlag = false;
                            checkIfHaveComment();
                        }

                        mGetDataSuccess = true;
                    } else {
                        loadFail(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail(false);
                }
                // Reached after any status-1 or error response inside the try. onFailure resets
                // this flag on its own path.
                mCommentGetting = false;
            }

            @Override
            public void onFailure() {
                mCommentGetting = false;
                // A failed first load replaces the page with the error view. Later failures keep
                // the loaded comments, restore the footer prompt and show a toast.
                if (finalFlag == 0) {
                    loadFail(false);
                } else {
                    mAddMoreTv.setText(R.string.push_to_more);
                    ToastUtil.getInstance().showLoadError(mContext);
                }

            }
        }));

        // A request that never started always ends in loadFail, whatever the flag.
        if (httpCanceler == null) {
            mCommentGetting = false;
            loadFail(false);
        }
    }

    private void loadSuccess() {
        // Reveals the list and hides the loading layout. Only the first comment page of a load
        // calls this.
        mLoadingLayout.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        mGetDataSuccess = true;
    }

    private void checkIfHaveComment() {
        // The footer is blank when there are no comments and shows "no more" once at least one is
        // loaded.
        if (mCommentList.size() == 0) {
            mAddMoreTv.setText("");
        } else {
            mAddMoreTv.setText(R.string.no_more);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null intent is handled. 103 writes the returned
        // "resultContent" into row mCurrentPosition locally, with no refetch. 104 comes from the
        // compose button and 105 from a reply; both go through commentSuccess, with flags 3 and 2.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                //modify comment success
                case 103:
                    String mSubContent = data.getStringExtra("resultContent");
                    mCommentList.get(mCurrentPosition).setContent(mSubContent);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 104:
                    commentSuccess(3);
                    break;
                case 105:
                    commentSuccess(2);
                    break;
            }

        }
    }

    private void commentSuccess(int type) {
        ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(mPostContentList.size() + 1, 200);
        mPostInfo.getData().setComment_cnt("" + (AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) + 1));
        mCommentNum.setText("全部反馈(" + mPostInfo.getData().getComment_cnt() + ")");
        if (mGetDataSuccess) {
            setElevatorNum();
        }
        // The elevator is forced into comment mode, because the view has just moved to the
        // comments.
        mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
        mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
        getCommentData(type);
    }

    private void comItemClicked(int position, ImageView head, TextView name) {
        // Only comments whose status is "0" open a menu. The author of the comment, logged in and
        // matched by user name, gets modify, reply, delete and copy. Anyone else gets reply, view
        // profile, copy and report, plus delete only when the current user owns the post.
        if (String.valueOf(0).equals(mCommentList.get(position).getStatus())) {

            // The dialog buttons and later results read the row through this field rather than
            // through the position parameter.
            mCurrentPosition = position;
            final AlertDialog dialog;
            dialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog).create();
            if (BaseApp.status && TextUtils.equals(mCommentList.get(mCurrentPosition).getUser_name(), BaseApp.mUserInfo.getData().getName())) {
                View view = this.getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
                dialog.setView(view);
                view.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BaseApp.status) {
                            LoginPrompt.getInstance().show(mContext);
                        } else {
                            Intent intent = new Intent(mContext, EditOpinionActivity.class);
                            // Type 4 opens the editor in modify mode, and its result returns as
                            // request 103.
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
                view.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BaseApp.status) {
                            LoginPrompt.getInstance().show(mContext);
                        } else {
                            Intent intent = new Intent(mContext, EditOpinionActivity.class);
                            // Type 2 opens the editor as a reply to this comment, and its result
                            // returns as request 105, which triggers commentSuccess(2).
                            intent.putExtra("type", 2);
                            intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
                            intent.putExtra("productId", mCommentList.get(mCurrentPosition).getPost_id());
                            intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
                            startActivityForResult(intent, 105);
                        }
                        dialog.cancel();
                    }
                });
                view.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the delete path for the comment's own author. On success,
                        // deleteCommentSuccess updates the list and counts.
                        UserActions.deleteComment(mContext, mCommentList.get(mCurrentPosition).getComment_id(), 0, new UserActions.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                deleteCommentSuccess();
                            }
                        });
                        dialog.cancel();
                    }
                });
                view.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager)
                                mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            // Images are stripped to text before copying, and nothing is copied if
                            // the clipboard service is null.
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent())));
                            ToastUtil.getInstance().show("复制成功");

                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
                // The window attributes are changed after show, setting the width to 80% of the
                // screen width.
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
                    p.width = (int) (BaseApp.screenWidth * 0.8);    //宽度设置为屏幕的0.8
                    window.setAttributes(p);     //设置生效
                }
            } else {
                View view = this.getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
                dialog.setView(view);
                view.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BaseApp.status) {
                            LoginPrompt.getInstance().show(mContext);
                        } else {

                            Intent intent = new Intent(mContext, EditOpinionActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
                            intent.putExtra("productId", mCommentList.get(mCurrentPosition).getPost_id());
                            intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
                            startActivityForResult(intent, 105);
                        }
                        dialog.cancel();
                    }
                });
                //user的id
                if (BaseApp.status && TextUtils.equals(mPostInfo.getData().getUser_id(), BaseApp.mUserInfo.getData().getId())) {
                    view.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View.OnClickListener() {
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
                    // Without delete rights, the delete item and its divider line are both hidden.
                    view.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
                    view.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
                }
                view.findViewById(R.id.post_detail_menu_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PersonalActivity.class);
                        // The profile screen is opened for the comment author's user id.
                        intent.putExtra("user_id", mCommentList.get(mCurrentPosition).getUser_id());
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
                view.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager)
                                mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent())));
                            ToastUtil.getInstance().show("复制成功");

                        }
                        dialog.cancel();
                    }
                });

                view.findViewById(R.id.post_detail_menu_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reporting requires a login. The report carries the comment id, the post
                        // id, the reporter's id and the comment author's id.
                        if (BaseApp.status) {
                            ReportDialog.getInstance().show(mContext,
                                    new ReportModel(mCommentList.get(mCurrentPosition).getComment_id(), "1", "0", mPid, BaseApp.mUserInfo.getData().getId()
                                            , mCommentList.get(mCurrentPosition).getUser_id(), "", ""));
                        } else {
                            LoginPrompt.getInstance().show(mContext);
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        }
    }

    private void deleteCommentSuccess() {
        // Besides removing the row, this lowers mStartIdx by one so the next page offset still
        // matches the loaded count. The count string also drops, for example "10" becomes "9", and
        // the header, elevator and footer are refreshed.
        mCommentList.remove(mCurrentPosition);
        mStartIdx -= 1;
        mAdapter.notifyDataSetChanged();
        mPostInfo.getData().setComment_cnt("" + (AppUtil.parseInt(mPostInfo.getData().getComment_cnt()) - 1));
        mCommentNum.setText("全部反馈(" + mPostInfo.getData().getComment_cnt() + ")");
        setElevatorNum();
        checkIfHaveComment();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_rootView:
                // Two taps within 500 ms scroll to the top. Resetting the time to 0 stops a third
                // quick tap from counting as another double tap. Example: taps at 1000 and 1300 ms
                // differ by 300, so the list scrolls.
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


            case R.id.post_detail_elevator:
                //if to the bottom and click elevator,to the topView
                //else tothe bottom.
                if ((Integer) v.getTag() == ELEVATOR_TAG_TOP) {
                    mRecycleView.getLayoutManager().scrollToPosition(0);
                    mElevatorTv.setBackgroundResource(R.mipmap.float_ic_comment);
                    if (mGetDataSuccess) {
                        setElevatorNum();
                    }

                    mElevatorTv.setTag(ELEVATOR_TAG_COMMENT);
                } else {
                    // The target is the comment area at size + 1, clamped to the last adapter
                    // index. Example: with 5 content blocks the target is 6, and if getItemCount
                    // is 6 it becomes 5. The action bar is then shown if it is GONE.
                    int count = mPostContentList.size() + 1;
                    if (count > mAdapter.getItemCount() - 1) {
                        count = mAdapter.getItemCount() - 1;
                    }
                    ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(count, 0);

                    if (8 == mActionLayout.getVisibility()) {
                        mActionLayout.setVisibility(View.VISIBLE);
                        mActionLayout.startAnimation(mActionAniIn);
                    }
                }
                break;
            case R.id.post_detail_comment_layout:
                // Composing requires a login and a completed load. It opens the editor as type 3
                // and returns as request 104.
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                } else {

                    if (mGetDataSuccess) {
                        Intent intent = new Intent(this, EditOpinionActivity.class);
                        intent.putExtra("productId", mPostInfo.getData().getPid());
                        intent.putExtra("type", 3);
                        startActivityForResult(intent, 104);
                    }
                }
                break;

            case R.id.post_detail_reward:
                if (!BaseApp.status) {
                    LoginPrompt.getInstance().show(this);
                } else {
                    if (mGetDataSuccess) {
                        // Authors cannot reward their own post. Otherwise the shared
                        // BaseApp.mWeChatPayReq is replaced with a new MyPayReq before the pay
                        // screen opens with the post's details.
                        if (TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mPostInfo.getData().getUser_id())) {
                            ToastUtil.getInstance().show(getString(R.string.cant_reward_self), true);
                        } else {
                            BaseApp.mWeChatPayReq = new MyPayReq();
                            Intent intent = new Intent(mContext, WeChatPayActivity.class);
                            intent.putExtra("productId", mPid);
                            intent.putExtra("userName", mPostInfo.getData().getUser_name());
                            intent.putExtra("userImage", mPostInfo.getData().getUserthumb());
                            intent.putExtra("title", mPostInfo.getData().getTitle());
                            intent.putExtra("time", mPostInfo.getData().getTime());
                            intent.putExtra("payType", MyPayReq.PayType.POST);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.post_detail_markName:
            case R.id.post_detail_time:
            case R.id.post_detail_userImg:
            case R.id.post_detail_userName:
                // The null check covers taps on the header that happen before the post detail has
                // loaded.
                if (mPostInfo != null) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("user_id", mPostInfo.getData().getUser_id());
                    intent.putExtra("userName", mPostInfo.getData().getUser_name());
                    intent.putExtra("open_for", 2);
                    startActivity(intent);
                }
                break;
            case R.id.up_load_layout:
                // Only reachable once loadFail has made the loading layout clickable, so this acts
                // as a retry.
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Drives paging and the elevator state from the scroll position.
     */
    public class RcOnScrolled extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            // Runs on each scroll state change. When the last adapter row is visible, which is the
            // footer, it loads the next page if the first load succeeded, no load is running,
            // paging is enabled and fewer comments are loaded than the total. Otherwise it only
            // refreshes the footer text.
            if (((LinearLayoutManager) mRecycleView.getLayoutManager()).findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                if (mGetDataSuccess && !mCommentGetting && mHaveComFlag) {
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

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // visibleItemCount is last minus first, so first + visibleItemCount equals the last
            // visible position.
            LinearLayoutManager Manager = (LinearLayoutManager) mRecycleView.getLayoutManager();
            int firstItemPosition = Manager.findFirstVisibleItemPosition();
            int itemCountPost = mAdapter.getItemCount();
            int visibleItemCount = Manager.findLastVisibleItemPosition() - firstItemPosition;

            if (itemCountPost != 0) {
                // change Elevator
                if (mPostContentList.size() < 3) {
                    mActionLayout.setVisibility(View.VISIBLE);
                    mElevatorTv.setVisibility(View.GONE);
                } else {
                    mElevatorTv.setVisibility(View.VISIBLE);

                    // Once the last visible position passes size + 1, the comment area is on
                    // screen. The elevator is pinned to "top" and the bar is shown. Example: with
                    // 4 blocks, a last visible position of 6 is greater than 5.
                    if ((visibleItemCount + firstItemPosition) > mPostContentList.size() + 1) {

                        mElevatorChangeAble = false;
                        mElevatorTv.setBackgroundResource(R.mipmap.float_ic_up);
                        mElevatorTv.setText("");
                        mElevatorTv.setTag(ELEVATOR_TAG_TOP);

                        // show action-bar
                        if (8 == mActionLayout.getVisibility() || 4 == mActionLayout.getVisibility()) {
                            mActionLayout.setVisibility(View.VISIBLE);
                            mActionLayout.startAnimation(mActionAniIn);
                        }

                    } else if (firstItemPosition == 0) {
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
    }
}
