/*
 * Activity that shows one topic, taking its id from the intent extra named by TOPIC_ID.
 * getTopicDetail runs first; its first successful response fills the list header, share fields and
 * action-bar icon, then starts getRelativePost (the topic's posts, 10 per page) and
 * getRecommendPost (up to 15 recommended posts shown inside the header). A loading overlay covers
 * the list until a list response arrives, and loadFail turns that overlay into a tap-to-retry
 * error view. The flags mLoadSuccess, mLoading and mNoMore are shared by the request callbacks,
 * onScroll, onClick and onEvent, and decide when the header is refilled and when the next page may
 * load. Per-item menus from both adapters reach OpenActionMenu, which calls the endpoints that
 * set, remove or unhook posts and then re-fetches the affected list.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.listener.OnDeleteResultListener;
import com.lanrivex.qingyi.adapter.listener.OnMenuClickListener;
import com.lanrivex.qingyi.adapter.post.PostListAdapter;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicJoinActivity;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.firstPageAll.FirstPageAllData;
import com.lanrivex.qingyi.bean.topic.TopicDetailData;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.LoadingDialog;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, scroll and item-click listener for the main list. The recommended
 * list uses OnRecommendItemClick, and the adapters' item menus use OpenActionMenu.
 */
public class TopicActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public static final String TOPIC = "topic";
    /**
     * Key of the intent extra read in onCreate. Its value is the topic id put into every request
     * and handed to both adapters.
     */
    public static final String TOPIC_ID = "topic_id";
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImage;
    private AnimationDrawable mLoadAnim;
    private LinearLayout mRecommendLayout;
    private TextView mLoadingText;
    private ListView mListView;
    private View mListHead;
    private View mListFoot;
    private View mRecommendListHead;
    private BaseListView mRecommendList;
    private TextView mFootText;
    /**
     * True while a getRelativePost request is in flight, so onScroll cannot start a second page
     * request. It is cleared on a successful response and in loadFail.
     */
    private boolean mLoading = false;
    /**
     * Set when a page comes back empty, which stops further paging from onScroll. Only
     * publishNewPost resets it.
     */
    private boolean mNoMore = false;
    /**
     * Both data holders own the very lists handed to the adapters in initData, so code must change
     * those lists in place (clear, addAll, remove) and then notify the adapter, never swap in a
     * new list.
     */
    private FirstPageAllData mTopicPostData;
    private FirstPageAllData mRecommendPostData;
    private PostListAdapter mRecommendListAdapter;
    private TopicDetailData mTopicDetailData;
    private TextView mPostNum;
    private TextView mTopicDesc;
    private ImageView mHeadImage;
    private PostListAdapter mListAdapter;
    private String topicId;
    /**
     * Becomes true on the first successful detail response and gates the one-time header fill,
     * sharing, the join button and retry on the overlay. updateTopic and the refresh event set it
     * back to false so the next detail response refills the header.
     */
    private boolean mLoadSuccess = false;
    private Button mEdit;
    private TextView mAllTitle;
    /**
     * Time of the last tap on the action bar, used to spot a double tap within 500 ms.
     */
    private long mAbLastClickTime = 0;

    /**
     * Maximum length for both the topic description and the host-application reason. It is
     * enforced by the text watcher and checked again when the dialog is confirmed.
     */
    public static final int DESC_LIMIT = 110;

    //分享参数
    private String mTitleStr = "";
    /**
     * Share fields start empty and are filled by setShare after the detail loads. The share icon
     * only uses them once mLoadSuccess is true.
     */
    private String mUrlStr = "";
    private String mContentStr = "";
    private String mShareImage = "";
    private TextView mTopicTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // topicId must be read before initData, because both adapters receive it there.
        topicId = getIntent().getStringExtra(TOPIC_ID);
        initView(this, "话题");
        // initData has to run before setView, which attaches the adapters it creates, and initView
        // has to run before setView because setView uses the views it finds.
        initData();
        initView();
        setView();

        // The overlay stays up until a post-list response or loadFail closes or replaces it.
        openLoadLayout();
        getTopicDetail();
    }

    /**
     * Builds two empty lists with their adapters. The topic list uses list type 3 and the
     * recommended list uses type 4, and OpenActionMenu reads that type back to choose which menu
     * to inflate.
     */
    private void initData() {
        mTopicPostData = new FirstPageAllData();
        mTopicPostData.setData(new ArrayList<DataEntity>());
        mListAdapter = new PostListAdapter(mTopicPostData.getData(), mContext, 3);
        mListAdapter.setCurrentUserId(topicId);
        mListAdapter.setOnMenuClickListener(new OpenActionMenu());
        mRecommendPostData = new FirstPageAllData();
        mRecommendPostData.setData(new ArrayList<DataEntity>());
        mRecommendListAdapter = new PostListAdapter(mRecommendPostData.getData(), mContext, 4);
        mRecommendListAdapter.setCurrentUserId(topicId);
        mRecommendListAdapter.setOnMenuClickListener(new OpenActionMenu());
    }

    /**
     * The header, footer and recommend header are inflated without a parent, so each child view is
     * looked up on its own inflated view, not through findViewById on the activity.
     */
    private void initView() {
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingImage = (ImageView) findViewById(R.id.loading_img);
        mLoadingText = (TextView) findViewById(R.id.loading_text);

        mListView = (ListView) findViewById(R.id.topic_listView);
        mListHead = getLayoutInflater().inflate(R.layout.topic_head_layout, null);
        mListFoot = getLayoutInflater().inflate(R.layout.list_footer_layout, null);
        mRecommendListHead = getLayoutInflater().inflate(R.layout.topic_recommend_list_head_layout, null);

        mHeadImage = (ImageView) mListHead.findViewById(R.id.topic_head_image);
        mRecommendLayout = (LinearLayout) mListHead.findViewById(R.id.topic_head_editor_recommend);
        mTopicTitle = (TextView) mListHead.findViewById(R.id.topic_head_title);
        mPostNum = (TextView) mListHead.findViewById(R.id.topic_head_post_num);
        mTopicDesc = (TextView) mListHead.findViewById(R.id.topic_head_desc);
        mEdit = (Button) mListHead.findViewById(R.id.topic_head_edit);
        mAllTitle = (TextView) mListHead.findViewById(R.id.topic_head_all_title);
        mRecommendList = (BaseListView) mListHead.findViewById(R.id.topic_head_recommend_list);
        mFootText = (TextView) mListFoot.findViewById(R.id.footer_fm_list_text);
    }

    private void setView() {

        abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);
        // Taps on the action bar's root view go to onClick, where a double tap scrolls the list to
        // the top.
        ab_layout.findViewById(R.id.common_ab_rootView).setOnClickListener(this);

        // The overlay is clickable so a failed load can be retried. onClick only retries while
        // mLoadSuccess is false.
        mLoadingLayout.setOnClickListener(this);

        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mListView.setDividerHeight(10);
        mListView.setOnItemClickListener(this);

        // Header and footer are added before setAdapter, which older platform versions require.
        // The header takes position 0, so onItemClick shifts every data index by one.
        mListView.addHeaderView(mListHead);
        mListView.addFooterView(mListFoot);
        mListView.setAdapter(mListAdapter);
        mListView.setOnScrollListener(this);

        mEdit.setOnClickListener(this);

        mRecommendList.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mRecommendList.setDividerHeight(10);
        mRecommendList.setOnItemClickListener(new OnRecommendItemClick());
        // The recommended list has its own header as well, so OnRecommendItemClick applies the
        // same one-position shift.
        mRecommendList.addHeaderView(mRecommendListHead);
        mRecommendList.setAdapter(mRecommendListAdapter);

        setEditTextView();
    }

    /**
     * Hides the list, shows the overlay and starts the frame animation set as the image
     * background. The animation is kept in mLoadAnim so closeLoadLayout can stop it.
     */
    private void openLoadLayout() {
        mListView.setVisibility(View.INVISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);

        mLoadingImage.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImage.getBackground();
        mLoadAnim.start();
        mLoadingText.setText(R.string.loading);
    }

    private void closeLoadLayout() {
        mListView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        // Several responses call closeLoadLayout, including both list requests and loadFail.
        // Clearing mLoadAnim makes the repeat calls harmless.
        if (mLoadAnim != null) {
            mLoadAnim.stop();
            mLoadAnim = null;
        }
    }

    /**
     * Fetches the topic detail. Every success updates the post count and the adapters' leader id,
     * but only the first success after mLoadSuccess was cleared fills the header and starts the
     * list loads.
     */
    private void getTopicDetail() {
        String url = "http://www.host.example/topic/getTopicDetail?topic_id=" + topicId;
        // httpCanceler is a shared field that each request in this class overwrites with its own
        // wrapped handle. A null handle means the request was not started and is treated as a
        // failure below.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    TopicDetailData data = JSONObject.parseObject(result, TopicDetailData.class);
                    // A status of 1 means success. Any other status, or a parse error caught
                    // below, shows the error overlay.
                    if (data.getStatus() == 1) {
                        mTopicDetailData = data;
                        mPostNum.setText(mTopicDetailData.getData().getPost_num() + "篇讨论");
                        // Both adapters get the leader id of the topic, the same value that
                        // setEditButton and onClick compare with the current user.
                        mListAdapter.setUserId(mTopicDetailData.getData().getLeader());
                        mRecommendListAdapter.setUserId(mTopicDetailData.getData().getLeader());
                        // Flipping the flag here, before setEditButton, matters because
                        // setEditButton only acts while mLoadSuccess is true.
                        if (!mLoadSuccess) {
                            mLoadSuccess = true;
                            if (TextUtils.isEmpty(mTopicDetailData.getData().getImg_cover())) {
                                mHeadImage.setImageResource(R.mipmap.topic_cover);
                            } else {
                                ImageLoader.getInstance().displayImage(mTopicDetailData.getData().getImg_cover_posteditor(), mHeadImage, BaseApp.mGrayOptions);
                            }
                            // The name has HTML stripped via AppUtil and is wrapped in '#'.
                            // setShare uses the raw name instead.
                            mTopicTitle.setText("#" + AppUtil.stripHtml(mTopicDetailData.getData().getName()) + "#");
                            if (TextUtils.isEmpty(mTopicDetailData.getData().getDescription())) {
                                mTopicDesc.setText("该话题暂无导语");
                            } else {
                                mTopicDesc.setText(mTopicDetailData.getData().getDescription());
                            }
                            setEditButton();
                            setShare();
                            // The first page is fetched only when the list is empty. After
                            // publishNewPost, the list has already been reloaded, so it is only
                            // redrawn.
                            if (mTopicPostData.getData().size() == 0) {
                                getRelativePost(0, true);
                            } else {
                                mListAdapter.notifyDataSetChanged();
                            }
                            if (mRecommendPostData.getData().size() == 0) {
                                getRecommendPost();
                            } else {
                                mRecommendListAdapter.notifyDataSetChanged();
                            }
                        }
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
        if (null == httpCanceler) {
            loadFail();
        }
    }

    /**
     * Loads 10 topic posts starting at startNum. If clearData is true the page replaces the list,
     * otherwise it is appended. For example, with 20 posts shown, onScroll calls this with
     * startNum 20 to fetch items 20 through 29, while publishNewPost calls it with 0 and true to
     * reload from the top.
     */
    private void getRelativePost(int startNum, final boolean clearData) {
        mLoading = true;
        String url = "http://www.host.example/post/getPostByTopic?topic_id=" + topicId + "&startidx=" + startNum + "&num=10";
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    FirstPageAllData data = JSONObject.parseObject(result, FirstPageAllData.class);
                    // A null body, a status other than 1 or a missing data array all go to
                    // loadFail. loadFail also clears mLoading, so paging can try again.
                    if (data != null && data.getStatus() == 1 && data.getData() != null) {
                        // A non-empty page shows the section title. The clearing happens only once
                        // the response is in, so the old posts stay visible during the request.
                        if (data.getData().size() != 0) {
                            mAllTitle.setVisibility(View.VISIBLE);
                            if (clearData) {
                                mTopicPostData.getData().clear();
                            }
                            mTopicPostData.getData().addAll(data.getData());
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            mFootText.setText(R.string.no_more);
                            mNoMore = true;
                            checkIfHavePost();
                        }
                        mLoading = false;
                        // The overlay closes only after a post-list response arrives, not after
                        // the detail response.
                        closeLoadLayout();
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
        if (null == httpCanceler) {
            loadFail();
        }
    }

    /**
     * Always fetches the first 15 recommended posts and replaces the whole list. The recommend
     * section is hidden when the result is empty. Every change to recommendations calls this
     * again, so the list matches the server.
     */
    private void getRecommendPost() {
        String url = "http://www.host.example/post/getRecommendPostByTopic?topic_id=" + topicId + "&num=15&startidx=0";
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    FirstPageAllData data = JSONObject.parseObject(result, FirstPageAllData.class);
                    if (data != null && data.getStatus() == 1 && data.getData() != null) {
                        if (data.getData().size() != 0) {
                            mRecommendLayout.setVisibility(View.VISIBLE);
                            mRecommendPostData.getData().clear();
                            mRecommendPostData.getData().addAll(data.getData());
                            mRecommendListAdapter.notifyDataSetChanged();
                        } else {
                            mRecommendLayout.setVisibility(View.GONE);
                        }
                        // This also closes the overlay, so whichever list responds first reveals
                        // the page.
                        closeLoadLayout();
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
        if (null == httpCanceler) {
            loadFail();
        }
    }

    /**
     * Sends a new cover id or a new description; each caller passes null for the field it does not
     * change. On success the header flag is cleared and the detail is fetched again, so the header
     * shows the new value.
     */
    private void updateTopic(String coverId, String desc) {
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.host.example/topic/updateTopic",
                HttpParams.buildTopicCoverParams(topicId, coverId, desc), new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // When the login-expired check reports true, the response is not handled
                        // any further here.
                        if (LoginExpiredChecker.handleLoginExpired(result)) {
                            return;
                        }
                        try {
                            // This uses org.json, where getInt throws if "status" is missing or
                            // not a number. Such responses land in the catch and show a
                            // network-error toast.
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                ToastUtil.getInstance().showToast("修改成功");
                                mLoadSuccess = false;
                                getTopicDetail();
                            } else {
                                ToastUtil.getInstance().showError(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                }));
    }

    /**
     * Marks a post as recommended and, on success, reloads the recommended list from the server.
     */
    private void addPostToRecommend(final String postId) {
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.host.example/post/addRecommendPostToTopic",
                HttpParams.buildTopicPostParams(topicId, postId), new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (LoginExpiredChecker.handleLoginExpired(result)) {
                            return;
                        }
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                ToastUtil.getInstance().showToast("设置成功");
                                getRecommendPost();
                            } else {
                                ToastUtil.getInstance().showError(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                }));
    }

    /**
     * Removes a post from the recommendations and, on success, reloads the recommended list.
     */
    private void removePostToRecommend(final String postId) {
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.host.example/post/delRecommendPostFromTopic",
                HttpParams.buildTopicPostParams(topicId, postId), new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (LoginExpiredChecker.handleLoginExpired(result)) {
                            return;
                        }
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                ToastUtil.getInstance().showToast("移出成功");
                                getRecommendPost();
                            } else {
                                ToastUtil.getInstance().showError(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                }));
    }

    /**
     * Detaches a post from the topic. position is the data index given by the item menu, and the
     * post is removed at that index only after the server confirms. The recommended list is then
     * re-fetched, and the title and footer are reset if no posts remain.
     */
    private void unHookPostFromTopic(final String postId, final int position) {
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.host.example/post/unhookPostFromTopic",
                HttpParams.buildTopicPostParams(topicId, postId), new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (LoginExpiredChecker.handleLoginExpired(result)) {
                            return;
                        }
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                ToastUtil.getInstance().showToast("移出成功");
                                mTopicPostData.getData().remove(position);
                                mListAdapter.notifyDataSetChanged();
                                checkIfHavePost();
                                getRecommendPost();
                            } else {
                                ToastUtil.getInstance().showError(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                }));
    }

    /**
     * Sends the reason for applying to host the topic. Success only shows a toast, and nothing on
     * the page is reloaded.
     */
    private void applyTopicHost(String reason) {
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.host.example/topic/applyForHostingTopic",
                HttpParams.buildTopicReportParams(topicId, reason), new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (LoginExpiredChecker.handleLoginExpired(result)) {
                            return;
                        }
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                ToastUtil.getInstance().showToast(getString(R.string.apply_topic_host_success));
                            } else {
                                ToastUtil.getInstance().showError(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                }));
    }

    /**
     * closeLoadLayout runs first to stop and drop the animation, and then the overlay is shown
     * again with a static image instead of the list. The message tells "no network" apart from a
     * failure while connected, and a tap on the overlay retries while mLoadSuccess is false.
     */
    private void loadFail() {
        closeLoadLayout();
        mLoading = false;
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingImage.setBackgroundResource(R.mipmap.default_img_network);
        if (NetworkUtils.isNetworkConnected(mContext)) {
            mLoadingText.setText(R.string.service_busy);
        } else {
            mLoadingText.setText(R.string.no_web_show);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Position 0 is the header, and position p maps to data index p - 1. With 10 posts, positions
     * 1 to 10 map to indices 0 to 9, and the footer at position 11 is rejected by the size check.
     * Taps are ignored while the base class's mMoveState is set.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (!mMoveState) {
            try {
                if (position > mTopicPostData.getData().size()) {
                    return;
                }
                if (position == 0) {
                    return;
                }
                // A post whose ref_pid FeedDataUtils calls invalid opens as an ordinary post.
                // Otherwise TransDetailActivity gets both the referenced post id and this post's
                // own id.
                if (FeedDataUtils.isInvalid(mTopicPostData.getData().get(position - 1).getRef_pid())) {
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    intent.putExtra("post_id", mTopicPostData.getData().get(position - 1).getPId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, TransDetailActivity.class);
                    intent.putExtra("refPid", mTopicPostData.getData().get(position - 1).getRef_post().getPId());
                    intent.putExtra("pid", mTopicPostData.getData().get(position - 1).getPId());
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * totalItemCount counts the header and the footer. When every row fits on screen the footer
     * says there is no more. Otherwise, reaching the last row with no request in flight and paging
     * not finished requests the next page at the current list size. For example, header plus 10
     * posts plus footer makes 12, and first 5 plus visible 7 equals 12, so startidx 10 is fetched.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != 0) {
            if (visibleItemCount == totalItemCount) {//一共6条。可见6条
                mFootText.setText(R.string.no_more);
            } else {
                if ((!mNoMore) && (!mLoading)) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {//滑到底部时加载更多
                        // Without a network only a toast is shown. mLoading stays false, so the
                        // next scroll to the bottom tries again.
                        if (NetworkUtils.isNetworkConnected(BaseApp.mContext)) {
                            getRelativePost(mTopicPostData.getData().size(), false);
                            mFootText.setText(R.string.loading);
                        } else {
                            ToastUtil.getInstance().showToast(getString(R.string.link_error));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to app-wide events. The three publish events reload the first page and the post
     * count, and "refresh" clears both lists and the header flag so that getTopicDetail rebuilds
     * the whole page.
     */
    @Override
    public void onEvent(String eventName) {
        switch (eventName) {
            case "publishDiscuss":
                publishNewPost();
                break;
            case "publishRoadMap":
                publishNewPost();
                break;
            case "publishTravelLog":
                publishNewPost();
                break;
            case "refresh":
                // The button label is recomputed because the login state it depends on may have
                // changed.
                setEditTextView();
                mLoadSuccess = false;
                mTopicPostData.getData().clear();
                mRecommendPostData.getData().clear();
                mListAdapter.notifyDataSetChanged();
                mRecommendListAdapter.notifyDataSetChanged();
                getTopicDetail();
                break;
            case "webRecover":
                // Retries only when the page never loaded; the overlay is hidden without
                // restarting the loading animation.
                if (!mLoadSuccess) {
                    mListView.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    getTopicDetail();
                }
            default:
                break;
        }
    }

    /**
     * The button text follows BaseApp.status. The same flag decides in onClick whether the button
     * opens TopicJoinActivity or shows LoginPrompt.
     */
    private void setEditTextView() {
        if (BaseApp.status) {
            mEdit.setText("参与话题");
        } else {
            mEdit.setText("登录或注册");
        }
    }

    /**
     * Clearing mNoMore lets paging start again from the top. Because mLoadSuccess stays true, the
     * detail request then only updates the post count and the leader id.
     */
    private void publishNewPost() {
        mNoMore = false;
        getRelativePost(0, true);
        getTopicDetail();
    }

    /**
     * A leader value of "0" shows the icon for applying to host. A leader equal to the logged-in
     * user shows the edit icon, and any other leader hides it. Nothing changes while logged out or
     * before the detail has loaded.
     */
    private void setEditButton() {

        if (BaseApp.status) {
            if (mLoadSuccess) {
                if ("0".equals(mTopicDetailData.getData().getLeader())) {
                    abActionIcon.setVisibility(View.VISIBLE);
                    abActionIcon.setBackgroundResource(R.drawable.topic_edit_apply);
                } else if (TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mTopicDetailData.getData().getLeader())) {
                    abActionIcon.setVisibility(View.VISIBLE);
                    abActionIcon.setBackgroundResource(R.drawable.bg_main_ab_write);
                } else {
                    abActionIcon.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Builds the share text. Newlines in the description become spaces, and runs of spaces are
     * then collapsed in a loop because each replaceAll pass only halves a run. For example, four
     * spaces become two and then one.
     */
    private void setShare() {
        mTitleStr = "#" + mTopicDetailData.getData().getName() + "#";
        mUrlStr = "http://www.host.example/topic/" + topicId;
        mContentStr = mTopicDetailData.getData().getDescription();
        if (!TextUtils.isEmpty(mContentStr)) {
            mContentStr = mContentStr.replaceAll("\\n", " ");
            while (mContentStr.contains("  ")) {
                mContentStr = mContentStr.replaceAll("  ", " ");
            }
        }
        // The share image is the topic's thumbnail, not the cover shown in the header.
        mShareImage = mTopicDetailData.getData().getImg_thumb();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.up_load_layout:
                if (!mLoadSuccess) {
                    openLoadLayout();
                    getTopicDetail();
                }
                break;
            case R.id.common_ab_rootView:
                // A second tap within 500 ms scrolls the list to the top. Resetting the time to 0
                // means a third quick tap starts a new pair instead of scrolling again.
                if (System.currentTimeMillis() - mAbLastClickTime < 500) {
                    mAbLastClickTime = 0;
                    mListView.smoothScrollToPosition(0);
                } else {
                    mAbLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.common_ab_rightIcon:
                // Sharing is ignored until the detail has loaded and setShare has filled the
                // fields.
                if (mLoadSuccess) {
                    ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, "", null, false);
                }
                break;
            case R.id.common_ab_action:
                // This uses the same "0" leader test as setEditButton: a topic without a leader
                // offers the host application, and otherwise the cover and description editing
                // menu opens.
                if ("0".equals(mTopicDetailData.getData().getLeader())) {
                    applyHost();
                } else {
                    modifyTopicDescOrCover(view);
                }
                break;
            case R.id.topic_head_edit:
                // Joining needs both login and a loaded detail, because the topic name is taken
                // from it. If either is missing, the login prompt is shown.
                if (BaseApp.status && mLoadSuccess) {
                    Intent intent = new Intent(mContext, TopicJoinActivity.class);
                    intent.putExtra("topic", mTopicDetailData.getData().getName());
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
                break;
        }
    }

    /**
     * Anchors a popup on the action icon. One item opens the description dialog, and the other
     * opens the image picker with request code 122, which onActivityResult matches.
     */
    private void modifyTopicDescOrCover(View v) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.menu_topic_edit, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_pop_topic_edit_des:
                        modifyDesc();
                        break;
                    case R.id.menu_pop_topic_edit_image:
                        AppUtil.openImagePicker(122, TopicActivity.this, true, 1);
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Handles the picked cover image. Leading .webp files are dropped from the list, and the first
     * remaining path is uploaded. For example, [a.webp, b.jpg] uploads b.jpg, while a list of only
     * webp files shows the second failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 122:
                    List<String> selectImg = data.getStringArrayListExtra("select_result");
                    if (selectImg.size() != 0) {
                        while (selectImg.size() != 0 && ImageUtils.isWebpFile(selectImg.get(0), ".webp")) {
                            selectImg.remove(0);
                        }
                        if (selectImg.size() != 0) {
                            try {
                                // The loading dialog shown here is dismissed in the upload
                                // callback whether the upload worked or not, or in the catch if
                                // starting the task throws.
                                LoadingDialog.getInstance().show(mContext, getString(R.string.uploading));
                                SingleImageUploadTask task = new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                                    @Override
                                    public void onComplete(boolean upLoadSuccess, String imageId) {
                                        if (upLoadSuccess) {
                                            uploadImageSuccess(imageId);
                                        }
                                        LoadingDialog.getInstance().dismiss(mContext);
                                    }
                                }, 2);
                                task.execute(selectImg.get(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoadingDialog.getInstance().dismiss(mContext);
                                ToastUtil.getInstance().showToast(getString(R.string.cover_upload_fail));
                            }
                        } else {
                            ToastUtil.getInstance().showToast(getString(R.string.cover_upload_fail2));
                        }
                    } else {
                        ToastUtil.getInstance().showToast(getString(R.string.cover_upload_fail));
                    }
                    break;
            }
        }
    }

    /**
     * An upload that succeeds but returns an empty id is treated like a network error. Otherwise
     * the id is sent as the new cover, with no description.
     */
    private void uploadImageSuccess(String uploadedImgId) {
        if (!TextUtils.isEmpty(uploadedImgId)) {
            updateTopic(uploadedImgId, null);
        } else {
            ToastUtil.getInstance().showNetworkError(mContext);
        }
    }

    /**
     * Opens a dialog pre-filled with the current description, cursor at the end. On confirm, the
     * trimmed text is checked against DESC_LIMIT again. An empty entry just closes the dialog
     * without a request, and a valid one calls updateTopic with no cover.
     */
    private void modifyDesc() {
        final AttentionDialog dialog = new AttentionDialog(mContext);
        final EditText descEditText = (EditText) dialog.getContentView().findViewById(R.id.dialog_attention_edit);
        descEditText.setHint("请输入导语");
        descEditText.setVisibility(View.VISIBLE);
        descEditText.setMinLines(4);
        descEditText.setText(mTopicDetailData.getData().getDescription());
        descEditText.setSelection(descEditText.getText().length());
        descEditText.addTextChangedListener(new ImageTextWatcher(descEditText, "导语", DESC_LIMIT));
        dialog.getContentView().findViewById(R.id.dialog_attention_title2).setVisibility(View.GONE);
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.showWithCallbacks("", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog alertDialog) {
                String desc = descEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(desc)) {
                    if (desc.length() > DESC_LIMIT) {
                        ToastUtil.getInstance().showToast("字数超过限制啦");
                    } else {
                        updateTopic(null, desc);
                        alertDialog.cancel();
                    }
                } else {
                    alertDialog.cancel();
                }
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog alertDialog) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Same dialog pattern, but an empty reason keeps the dialog open with a toast instead of
     * closing it. A valid reason is sent through applyTopicHost.
     */
    private void applyHost() {
        final AttentionDialog dialog = new AttentionDialog(mContext);
        final EditText descEditText = (EditText) dialog.getContentView().findViewById(R.id.dialog_attention_edit);
        descEditText.setHint("请填写申请理由。理由越充分，通过审核的可能性就越大。(长度不超过110个汉字)");
        descEditText.setVisibility(View.VISIBLE);
        descEditText.setMinLines(4);
        descEditText.setPadding(15, 0, 15, 15);
        descEditText.addTextChangedListener(new ImageTextWatcher(descEditText, "申请理由", DESC_LIMIT));
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.showWithCallbacks("申请成为主持人", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog alertDialog) {
                String desc = descEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(desc)) {
                    if (desc.length() > DESC_LIMIT) {
                        ToastUtil.getInstance().showToast("字数超过限制啦");
                    } else {
                        applyTopicHost(desc);
                        alertDialog.cancel();
                    }
                } else {
                    ToastUtil.getInstance().showToast("申请理由不能为空哦！");
                }
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog alertDialog) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Item clicks on the recommended list. Its header takes position 0, so position p maps to
     * recommended index p - 1, and out-of-range or header taps return early.
     */
    private class OnRecommendItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (!mMoveState) {
                try {
                    if (position > mRecommendPostData.getData().size()) {
                        return;
                    }
                    if (position == 0) {
                        return;
                    }
                    if (FeedDataUtils.isInvalid(mRecommendPostData.getData().get(position - 1).getRef_pid())) {
                        Intent intent = new Intent(mContext, PostDetailActivity.class);
                        intent.putExtra("post_id", mRecommendPostData.getData().get(position - 1).getPId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, TransDetailActivity.class);
                        intent.putExtra("refPid", mRecommendPostData.getData().get(position - 1).getRef_post().getPId());
                        intent.putExtra("pid", mRecommendPostData.getData().get(position - 1).getPId());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the item menu from either adapter. listType 4 comes from the recommended adapter and
     * gets the recommend menu; any other type gets the menu for all posts. position is used
     * directly as a data index with no header shift, and both removals ask for confirmation while
     * setting a recommendation does not.
     */
    private class OpenActionMenu implements OnMenuClickListener {

        @Override
        public void onMenuClicked(final int position, View v, int listType) {
            PopupMenu popupMenu = new PopupMenu(mContext, v);
            MenuInflater inflate = getMenuInflater();
            if (listType == 4) {
                inflate.inflate(R.menu.menu_topic_rec_action, popupMenu.getMenu());
            } else {
                inflate.inflate(R.menu.menu_topic_all_action, popupMenu.getMenu());
            }
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A fresh dialog is built on every menu click, but only the two confirmation
                    // cases show it.
                    final AttentionDialog dialog = new AttentionDialog(mContext);
                    switch (item.getItemId()) {
                        case R.id.menu_topic_rec_action_remove:
                            final String rid = mRecommendPostData.getData().get(position).getPId();
                            dialog.showWithCallbacks("确定移出主持人推荐吗？", new AttentionDialog.RightClickListener() {
                                @Override
                                public void rightClicked(AlertDialog alertDialog) {
                                    alertDialog.cancel();
                                    removePostToRecommend(rid);
                                }
                            }, new AttentionDialog.LeftClickListener() {
                                @Override
                                public void leftClicked(AlertDialog alertDialog) {
                                    alertDialog.cancel();
                                }
                            });
                            break;
                        case R.id.menu_topic_all_action_set:
                            String id = mTopicPostData.getData().get(position).getPId();
                            addPostToRecommend(id);
                            break;
                        case R.id.menu_topic_all_action_remove:
                            final String postId = mTopicPostData.getData().get(position).getPId();
                            dialog.showWithCallbacks("确定将这篇文章移出此话题吗？\n移出后将不能再关联上此话题哦！", new AttentionDialog.RightClickListener() {
                                @Override
                                public void rightClicked(AlertDialog alertDialog) {
                                    alertDialog.cancel();
                                    unHookPostFromTopic(postId, position);
                                }
                            }, new AttentionDialog.LeftClickListener() {
                                @Override
                                public void leftClicked(AlertDialog alertDialog) {
                                    alertDialog.cancel();
                                }
                            });
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * With no posts left, the "all posts" title is hidden and the footer text is cleared.
     */
    private void checkIfHavePost() {
        if (mTopicPostData.getData().size() == 0) {
            mAllTitle.setVisibility(View.GONE);
            mFootText.setText("");
        }
    }

    /**
     * After a post is deleted, the detail is fetched again for the new count, entries with that
     * post id are removed from both lists, and the recommend section and title are hidden if their
     * lists are now empty.
     */
    private class DeletePost implements OnDeleteResultListener {
        @Override
        public void deleteSuccess(String type, String postId) {
            getTopicDetail();
            for (int i = 0; i < mTopicPostData.getData().size(); i++) {
                if (TextUtils.equals(postId, mTopicPostData.getData().get(i).getPId())) {
                    mTopicPostData.getData().remove(i);
                    mListAdapter.notifyDataSetChanged();
                }
            }
            for (int i = 0; i < mRecommendPostData.getData().size(); i++) {
                if (TextUtils.equals(postId, mRecommendPostData.getData().get(i).getPId())) {
                    mRecommendPostData.getData().remove(i);
                    mRecommendListAdapter.notifyDataSetChanged();
                }
            }
            if (mRecommendPostData.getData().size() == 0) {
                mRecommendLayout.setVisibility(View.GONE);
            }
            checkIfHavePost();
        }
    }
}
