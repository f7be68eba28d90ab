/*
 * Shows one question, picked by the id in the launching Intent, as a list whose header holds the
 * question, its pay tips, similar questions and related scenic spots, and whose rows are its
 * answers. onCreate builds the views, shows the loading overlay and calls getQuestionDetail. Only
 * a status-1 detail response starts the first answer page and the similar-question request, and
 * the related scenic grid is filled when that first page arrives, because its size depends on the
 * answer count. Later pages load from onScroll, guarded by mLoading and mNoMore. Every request
 * stores its canceller in the inherited httpCanceler field, so each new request replaces the
 * previous one there.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.editPage.post.WritePostActivity;
import com.lanrivex.qingyi.activity.editPage.question.InviteAnswerActivity;
import com.lanrivex.qingyi.adapter.listener.OnDeleteListener;
import com.lanrivex.qingyi.adapter.list.QuestionSiftAdapter;
import com.lanrivex.qingyi.adapter.list.RelateScenicAdapter;
import com.lanrivex.qingyi.adapter.list.SimilarQuestionAdapter;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.bean.question.QuestionAnswerListData;
import com.lanrivex.qingyi.bean.question.QuestionSiftData;
import com.lanrivex.qingyi.bean.scenic.ScenicInfo;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.BaseListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情
 * 查看所有回答
 */
public class QuestionDetailActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Loading overlay views. They show an animation while the detail loads and an error image and
     * text after a failure, and tapping the overlay retries while mLoadSuccess is false.
     */
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingImg;
    /**
     * Taken from the loading image's background in openLoadLayout. closeLoadLayout stops it and
     * nulls it, so a second close does nothing.
     */
    private AnimationDrawable mLoadAnim;
    private TextView mLoadingTv;
    private ListView mListView;
    /**
     * Inflated once and added as the list header, so its views scroll with the answers. It takes
     * adapter position 0, which is why onItemClick subtracts one.
     */
    private View mListHead;//问题信息头部
    private View mListFoot;//底部

    /**
     * Null until getQuestionDetail gets a status-1 response. The header, share, attention, scenic
     * and delete-callback code all read it.
     */
    private QuestionAnswerData mQuestionDetail;
    /**
     * Its data list is the same instance given to mListAdapter in initData. Pages are cleared and
     * appended in place, so notifyDataSetChanged is enough; assigning a new list would leave the
     * adapter showing the old one.
     */
    private QuestionAnswerListData mQuestionAnswerListData;
    /**
     * Parsed from the detail's scenics JSON and trimmed in setRelatedScenic. The grid click
     * handler indexes into this list by position.
     */
    private List<ScenicInfo.DataEntity> mRelatedScenics;

    /**
     * Also used as the extra key when this screen opens the answer editor, the invite screen or
     * another question.
     */
    public static final String QUESTION_ID = "mQuestionId";//传入参数的key
    public static final String ANSWER_SHARE_NAME = "answerShareName";//传给回答页面的分享名称的key
    private String mQuestionId;

    /**
     * True while an answer page request is pending, so onScroll does not start a second one. It is
     * cleared by closeLoadLayout or by loadAnswersFail.
     */
    private boolean mLoading = false;
    /**
     * Set only when a page comes back with zero answers. onEvent resets it.
     */
    private boolean mNoMore = false;//是否已经到尽头

    /**
     * True once the detail has been parsed and shown. It gates the overlay retry, the share button
     * and the asker profile click, and a failed first answer page resets it.
     */
    private boolean mLoadSuccess = false;

    /**
     * Time of the last tap on the action bar. Zero means no pending first tap.
     */
    private long mAbLastClickTime = 0L;//标题栏上次点击时间，用于双击回到顶部

    /**
     * 回答列表适配器
     */
    private QuestionSiftAdapter mListAdapter;

    /**
     * Kept so the similar-question click handler can read qa_id by the clicked position.
     */
    private QuestionSiftData mSimilarQData;//相似问题
    private RelateScenicAdapter mScenicAdapter;//关联景点
    //组件
    private TextView mTitleTv;//标题
    private Button mAttBtn;//关注按钮
    private ImageView mUserHeadImg;//提问者头像
    private TextView mUserNameTv;//提问者昵称
    private TextView mMarkNameTv;//提问者备注
    private TextView mTimeTv;//提问时间
    private TextView mContentTv;//简介
    private ImageView mCoverIv;//封面
    private LinearLayout mTips1Layout;//邀请提示
    private TextView mTips1Tv;//邀请提示文字
    private LinearLayout mTips2Layout;//提问收入提示
    private TextView mTips2Tv;//提问收入
    private TextView mAnswerNumTv;//回答数量
    private LinearLayout mSQLayout;//相似问题layout
    private BaseListView mSQListView;//相似问题
    private LinearLayout mScenicLayout;//关联景点
    private BaseGridView mScenicGridView;//关联景点列表
    private TextView mFootTv;

    //分享内容
    private String mTitleStr = "";
    private String mUrlStr = "";
    private String mContentStr = "";
    private String mShareImage = "";

    /**
     * Order matters. initData creates the adapter that setView attaches, initView finds the views
     * that setView wires, and the overlay is shown before the request so it covers the screen
     * until a callback replaces it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        // The base-class initView with a title runs before the activity's own initView overload
        // below.
        initView(this, "问题");
        initData();
        initView();
        setView();
        openLoadLayout();
        getQuestionDetail();
    }

    /**
     * Reads the question id and creates an empty answer list that is shared with the adapter. The
     * adapter's delete callback keeps the header count in step.
     */
    private void initData() {
        mQuestionId = getIntent().getStringExtra(QUESTION_ID);
        mQuestionAnswerListData = new QuestionAnswerListData();
        mQuestionAnswerListData.setData(new ArrayList<QuestionAnswerData.DataEntity>());
        mListAdapter = new QuestionSiftAdapter(mQuestionAnswerListData.getData(), mContext,"fromQuestion", new OnDeleteListener() {
            @Override
            public void deleteSuccess() {
                // mQuestionDetail is already set here, since answers are only fetched after a
                // successful detail load. For example, a reply_num of 5 becomes 4 and the header
                // reads 全部回答(4).
                mQuestionDetail.getData().setReply_num(mQuestionDetail.getData().getReply_num() - 1);
                //回答总数减一
                mAnswerNumTv.setText("全部回答(" + mQuestionDetail.getData().getReply_num() + ")");

            }
        });
        mListAdapter.setContentTag(mQuestionId);//传入当前问题的id
    }

    /**
     * Header and footer are inflated without a parent, so their children are looked up on the
     * inflated views rather than on the activity.
     */
    private void initView() {
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        mListView = (ListView) findViewById(R.id.question_detail_listView);
        mListHead = getLayoutInflater().inflate(R.layout.question_detail_head_layout, null);
        mListFoot = getLayoutInflater().inflate(R.layout.list_footer_layout, null);

        mTitleTv = (TextView) mListHead.findViewById(R.id.question_head_title);
        mAttBtn = (Button) mListHead.findViewById(R.id.question_head_attention);
        mUserHeadImg = (ImageView) mListHead.findViewById(R.id.question_head_userImg);
        mUserNameTv = (TextView) mListHead.findViewById(R.id.question_head_userName);
        mMarkNameTv = (TextView) mListHead.findViewById(R.id.question_head_markName);
        mTimeTv = (TextView) mListHead.findViewById(R.id.question_head_time);
        mContentTv = (TextView) mListHead.findViewById(R.id.question_head_content);
        mCoverIv = (ImageView) mListHead.findViewById(R.id.question_head_cover);
        mTips1Tv = (TextView) mListHead.findViewById(R.id.question_head_tips1);
        mTips2Tv = (TextView) mListHead.findViewById(R.id.question_head_tips2);
        mTips1Layout = (LinearLayout) mListHead.findViewById(R.id.question_head_tips1_layout);
        mTips2Layout = (LinearLayout) mListHead.findViewById(R.id.question_head_tips2_layout);
        mAnswerNumTv = (TextView) mListHead.findViewById(R.id.question_head_answer_title);
        mSQLayout = (LinearLayout) mListHead.findViewById(R.id.question_detail_similar_question);
        mSQListView = (BaseListView) mListHead.findViewById(R.id.question_detail_similar_listView);
        mScenicLayout = (LinearLayout) mListHead.findViewById(R.id.question_detail_related_scenic);
        mScenicGridView = (BaseGridView) mListHead.findViewById(R.id.question_detail_related_gridView);

        mFootTv = (TextView) mListFoot.findViewById(R.id.footer_fm_list_text);
    }

    private void setView() {
        abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);
        // A tap on the action bar goes to onClick's double-tap branch, which scrolls to the top.
        ab_layout.findViewById(R.id.common_ab_rootView).setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Header and footer are added before setAdapter, because ListView before API 19 rejects
        // addHeaderView after an adapter is set.
        mListView.addHeaderView(mListHead);
        mListView.addFooterView(mListFoot);
        mListView.setAdapter(mListAdapter);
        // The scroll callback drives paging of the answer list.
        mListView.setOnScrollListener(this);

        mAttBtn.setOnClickListener(this);
        mCoverIv.setOnClickListener(this);
        mListHead.findViewById(R.id.question_head_user_layout).setOnClickListener(this);
        mListHead.findViewById(R.id.question_head_answer).setOnClickListener(this);
        mListHead.findViewById(R.id.question_head_invite_answer).setOnClickListener(this);
        mSQListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the inherited mMoveState flag is set. This opens a new
                // instance of this same screen for the similar question.
                if (!mMoveState) {
                    Intent intent = new Intent(mContext, QuestionDetailActivity.class);
                    intent.putExtra(QUESTION_ID, mSimilarQData.getData().get(position).getQa_id());
                    startActivity(intent);
                }
            }
        });
        mScenicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the trimmed mRelatedScenics list, so the position matches what the grid
                // shows.
                if (!mMoveState) {
                    Intent intent = new Intent(mContext, ScenicActivity.class);
                    intent.putExtra("scenicName", mRelatedScenics.get(position).getName());
                    intent.putExtra("scenic_id", mRelatedScenics.get(position).getUid());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取问题详情
     */
    private void getQuestionDetail() {
        // On status 1 it stores the detail, fills the header and share text, then requests answer
        // page 0 as a refresh and the similar questions. mLoadSuccess is set only after those
        // calls return without throwing. A non-1 status, a parse exception or a transport failure
        // all show the failure overlay.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travel-site.example/qa/getQuestionDetail?question_id=" + mQuestionId, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    QuestionAnswerData questionAnswerData = JSONObject.parseObject(response, QuestionAnswerData.class);
                    if (questionAnswerData.getStatus() == 1) {
                        mQuestionDetail = questionAnswerData;
                        setQuestion();
                        setShare();
                        getAnswers(0, true);
                        getSimilarQuestion();
                        mLoadSuccess = true;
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
        // A null result from wrap is treated as a request that never started, so the failure
        // overlay is shown at once.
        if (httpCanceler == null) {
            loadFail();
        }
    }

    /**
     * 获取回答列表
     */
    private void getAnswers(int startIndex, final boolean refresh) {
        // Set before the request so a bottom scroll cannot start a duplicate. On success
        // closeLoadLayout clears it.
        mLoading = true;
        // startIndex is the number of answers already held and the page size is fixed at 10. After
        // two full pages, 20 answers are held, so the next request asks from index 20.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travel-site.example/qa/getQuestionAnswers?question_id=" + mQuestionId + "&startidx=" + startIndex + "&num=10", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    QuestionAnswerListData questionAnswerListData = JSONObject.parseObject(response, QuestionAnswerListData.class);
                    if (questionAnswerListData.getStatus() == 1) {
                        // Refresh clears old answers only when the new page has some. onEvent
                        // already empties the list before a reload, so an empty refresh shows an
                        // empty list.
                        if (questionAnswerListData.getData().size() != 0) {
                            if (refresh)
                                mQuestionAnswerListData.getData().clear();
                            mQuestionAnswerListData.getData().addAll(questionAnswerListData.getData());
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            // setFootTv runs before the flag is set: it shows nothing if no
                            // answers exist, otherwise the no-more text. A page shorter than 10
                            // does not set mNoMore, so the end is found only when a later request
                            // returns zero answers.
                            setFootTv();
                            mNoMore = true;
                        }
                        //设置关联的景点，数量根据回答的列表总数变化
                        if (refresh)
                            setRelatedScenic(mQuestionDetail.getData().getScenics());
                        // Runs for every successful page, including load-more pages where the
                        // overlay is already hidden. Its job there is to clear mLoading.
                        closeLoadLayout();
                    } else {
                        loadAnswersFail(refresh);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadAnswersFail(refresh);
                }
            }

            @Override
            public void onFailure() {
                loadAnswersFail(refresh);
            }
        }));
        if (httpCanceler == null)
            loadAnswersFail(refresh);
    }

    /**
     * 回答列表加载失败，加载更多时只提示，不遮盖列表
     */
    private void loadAnswersFail(boolean refresh) {
        // A failed first page covers the screen with the error overlay and clears mLoadSuccess, so
        // tapping the overlay reloads everything. A failed later page only clears mLoading and
        // shows a toast, and the list stays.
        if (refresh) {
            loadFail();
            mLoadSuccess = false;
        } else {
            mLoading = false;
            ToastUtil.getInstance().showNetworkError(mContext);
        }
    }

    /**
     * 获取相似问题
     */
    private void getSimilarQuestion() {
        // Independent of the other requests. A failure only shows a toast and leaves mLoadSuccess
        // unchanged, and an empty result hides the section.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travel-site.example/qa/getSimilarQuestion?question_id=" + mQuestionId, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    QuestionSiftData questionSiftData = JSONObject.parseObject(response, QuestionSiftData.class);
                    if (questionSiftData.getStatus() == 1) {
                        if (questionSiftData.getData().size() != 0) {
                            // Stored before the adapter is built so the click handler indexes the
                            // same list the adapter shows.
                            mSimilarQData = questionSiftData;
                            mSQLayout.setVisibility(View.VISIBLE);
                            SimilarQuestionAdapter similarAdapter = new SimilarQuestionAdapter(mSimilarQData.getData(), mContext);
                            mSQListView.setAdapter(similarAdapter);
                        } else {
                            mSQLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.getInstance().showNetworkError(mContext);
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
     * 设置问题头部
     */
    private void setQuestion() {
        // Fills the header from mQuestionDetail, so it must run after the detail has been stored.
        mTitleTv.setText(mQuestionDetail.getData().getTitle());
        setAttentionBtn();
        ImageLoader.getInstance().displayImage(mQuestionDetail.getData().getUser().getUsercover(), mUserHeadImg, BaseApp.mUserHeadOptions);
        mUserNameTv.setText(mQuestionDetail.getData().getUser().getName());
        // An empty remark hides the label. Otherwise the remark is stripped of HTML and wrapped in
        // parentheses.
        if (TextUtils.isEmpty(mQuestionDetail.getData().getUser().getRemark())) {
            mMarkNameTv.setVisibility(View.GONE);
        } else {
            mMarkNameTv.setVisibility(View.VISIBLE);
            mMarkNameTv.setText("(" + AppUtil.stripHtml(mQuestionDetail.getData().getUser().getRemark()) + ")");
        }
        mTimeTv.setText(TimeFormatter.formatRelativeShort(mQuestionDetail.getData().getTime()));

        // A status of "0" is treated as a live question and its content is shown with tappable
        // links. Any other status shows the deleted-question text. setAttentionBtn uses the same
        // check.
        if (String.valueOf(0).equals(mQuestionDetail.getData().getStatus())) {
            LinkCheckUtil.setLinkifiedText(mQuestionDetail.getData().getContent(), mContentTv);
            mContentTv.setOnTouchListener(new LinkTouchListener());
        } else {
            mContentTv.setText(R.string.question_deleted);
        }

        // The cover is shown only when an image URL is present, and the cover click handler opens
        // that same URL.
        if (TextUtils.isEmpty(mQuestionDetail.getData().getImagecover())) {
            mCoverIv.setVisibility(View.GONE);
        } else {
            mCoverIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mQuestionDetail.getData().getImagecover(), mCoverIv, BaseApp.mGrayOptions);//灰色底
        }

        // Only the exact string "0" hides the invite tip. Any other value, including null, takes
        // the else branch.
        if ("0".equals(mQuestionDetail.getData().getInvite_pay_amount())) {
            mTips1Layout.setVisibility(View.GONE);
        } else {
            mTips1Layout.setVisibility(View.VISIBLE);
            // Builds an HTML line with an anchor to the first invited user's profile path, then
            // linkifies it. With amount X and pay_received "1" it reads 提问者付费X元给了@name，对方已答并领取。. A
            // shown tip reads element 0 of the invite list.
            StringBuffer text = new StringBuffer();
            text.append("提问者付费");
            text.append(StringUtils.formatPercent(mQuestionDetail.getData().getInvite_pay_amount()));
            if ("1".equals(mQuestionDetail.getData().getPay_received())) {
                text.append("元给了");
            } else {
                text.append("元等待");
            }
            text.append("<a href=");
            text.append("http://www.travel-site.example");
            text.append("/user/");
            text.append(mQuestionDetail.getData().getInvite_users().get(0).getUid());
            text.append(">@");
            text.append(mQuestionDetail.getData().getInvite_users().get(0).getName());
            text.append("</a> ");
            if ("1".equals(mQuestionDetail.getData().getPay_received())) {
                text.append("，对方已答并领取。");
            } else {
                text.append("回答。");
            }
            LinkCheckUtil.setLinkifiedText(text.toString(), mTips1Tv);
            mTips1Tv.setOnTouchListener(new LinkTouchListener());
        }

        // The second tip uses the same "0" rule on pay_amount and shows the formatted amount as
        // plain text.
        if ("0".equals(mQuestionDetail.getData().getPay_amount())) {
            mTips2Layout.setVisibility(View.GONE);
        } else {
            mTips2Layout.setVisibility(View.VISIBLE);
            mTips2Tv.setText("提问者因好答案被打赏，间接分成得到" + StringUtils.formatPercent(mQuestionDetail.getData().getPay_amount()) + "元。");
        }

        // The delete callback in initData rewrites this text in the same format.
        mAnswerNumTv.setText("全部回答(" + mQuestionDetail.getData().getReply_num() + ")");
    }
    /**
     * 设置关注按钮，只有在登陆的情况下才需要显示，并且问题是未被删除
     */
    private void setAttentionBtn() {
        // Shown only when logged in, the question status is "0" and the asker is not the current
        // user. If the test fails, visibility is left as it was. It is called again after a follow
        // toggle to restyle the button.
        if (BaseApp.status && String.valueOf(0).equals(mQuestionDetail.getData().getStatus()) && !TextUtils.equals(mQuestionDetail.getData().getUid(), BaseApp.mUserInfo.getData().getId())) {
            mAttBtn.setVisibility(View.VISIBLE);
            // A followed question gets the plain style with the followed text. An unfollowed one
            // gets the filled style with the add-follow text.
            if (mQuestionDetail.getData().is_follow()) {
                mAttBtn.setText(R.string.have_attention);
                mAttBtn.setTextColor(mContext.getResources().getColor(R.color.mainLine));
                mAttBtn.setBackgroundResource(R.drawable.bg_button_nor);
            } else {
                mAttBtn.setText(R.string.add_attention_question);
                mAttBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                mAttBtn.setBackgroundResource(R.drawable.bg_button_normal);
            }
        }
    }

    /**
     * 设置关联景点，显示数量随回答数量变化
     *
     * @param json 景点列表数据
     */
    private void setRelatedScenic(String json) {
        // The number of scenics shown shrinks as answers grow: fewer than 2 answers shows up to 4,
        // 2 or 3 shows up to 2, and 4 or more hides the section. A null or empty parse result, or
        // an exception, also hides it.
        try {
            mRelatedScenics = JSONArray.parseArray(json, ScenicInfo.DataEntity.class);
            if (mRelatedScenics == null || mRelatedScenics.size() == 0) {
                mScenicLayout.setVisibility(View.GONE);
            } else {
                int temp = 4;//最多显示的景点数量
                if (mQuestionAnswerListData.getData().size() >= 2) {
                    if (mQuestionAnswerListData.getData().size() < 4) {
                        temp = 2;
                    } else {
                        temp = 0;
                    }
                }
                if (temp != 0) {
                    // Removing at index temp again and again trims the tail. For example, with 3
                    // answers and 6 scenics, index 2 is removed four times, leaving 2.
                    while (mRelatedScenics.size() > temp) {
                        mRelatedScenics.remove(temp);
                    }
                    mScenicAdapter = new RelateScenicAdapter(mRelatedScenics, mContext);
                    mScenicGridView.setAdapter(mScenicAdapter);
                    mScenicLayout.setVisibility(View.VISIBLE);
                } else {
                    mScenicLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mScenicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置分享内容，分享的图片与问题相关
     */
    private void setShare() {
        // Builds the share title, URL, summary and image from the detail and the question id. An
        // empty or null content is left as it is.
        mTitleStr = mQuestionDetail.getData().getTitle() + "-云游问题，等你来答";
        mUrlStr = "http://www.travel-site.example/question/" + mQuestionId;
        mContentStr = mQuestionDetail.getData().getContent();
        if (!TextUtils.isEmpty(mContentStr)) {
            // Newlines become spaces and runs of spaces are collapsed. For example, "a\n\nb"
            // becomes "a  b" and then "a b".
            mContentStr = mContentStr.replaceAll("\\n", " ");
            // One replaceAll pass is not enough: three spaces become two, so the loop runs until
            // no double space remains.
            while (mContentStr.contains("  "))//替换多个空格为一个空格
                mContentStr = mContentStr.replaceAll("  ", " ");
            mContentStr = FaceTextHelper.stripImagesToText(mContentStr);

            // Truncation comes after stripping so the 100-char limit applies to the final text. It
            // counts UTF-16 units.
            if (mContentStr.length() > 100) {
                mContentStr = mContentStr.substring(0, 100);
            }
        }
        mShareImage = mQuestionDetail.getData().getImagecover();
    }

    //---------------------------------加载---------------------------

    private void openLoadLayout() {
        // INVISIBLE keeps the list laid out while hidden. The background is reset to the animation
        // every time because loadFail replaces it with the error image, so a fresh
        // AnimationDrawable is fetched.
        mListView.setVisibility(View.INVISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingImg.setBackgroundResource(R.drawable.loading_anim);
        mLoadAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mLoadAnim.start();
        mLoadingTv.setText(R.string.loading);
    }

    private void closeLoadLayout() {
        mLoading = false;
        mListView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        if (mLoadAnim != null) {
            mLoadAnim.stop();
            mLoadAnim = null;
        }
    }

    /**
     * closeLoadLayout runs first to stop the animation and clear mLoading, then the overlay is
     * shown again with the error image. The text depends on the network: the busy-server text when
     * a network is available, otherwise the no-network text.
     */
    private void loadFail() {
        closeLoadLayout();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            mLoadingTv.setText(R.string.service_busy);
        } else {
            mLoadingTv.setText(R.string.no_web_show);
        }
    }

    /**
     * 设置底部提示
     */
    private void setFootTv() {
        if (mQuestionAnswerListData.getData().size() == 0) {//没有数据
            mFootTv.setText("");
        } else {//没有更多数据了
            mFootTv.setText(R.string.no_more);
        }
    }

    //---------------------------------点击---------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back://返回
                finish();
                break;
            case R.id.common_ab_rootView:
                // Two taps within 500 ms scroll to the top. The time is then reset to 0 so a third
                // tap starts a new pair. For example, taps at 1000 and 1300 scroll; a tap at 1700
                // just records 1700.
                if ((System.currentTimeMillis() - mAbLastClickTime) < 500) {
                    mAbLastClickTime = 0;//重置
                    mListView.smoothScrollToPosition(0);//回到列表顶部
                } else {//第一次点击
                    mAbLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.question_head_attention://关注
                changeQAttention();
                break;

            case R.id.question_head_user_layout://提问者
                // Requires mLoadSuccess because it reads the asker id from mQuestionDetail.
                if (mLoadSuccess && !mMoveState) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("user_id", mQuestionDetail.getData().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.question_head_cover://封面
                if (!mMoveState) {
                    ImageViewerActivity.openViewImage(this, mQuestionDetail.getData().getImagecover(), null);
                }
                break;

            case R.id.question_head_answer://回答问题
                // Answering needs login, otherwise the login prompt is shown. The editor gets the
                // question id and a share name made from the title plus -我的回答.
                if (BaseApp.status) {
                    Intent answerIntent = new Intent(mContext, WritePostActivity.class);
                    answerIntent.putExtra("open_for", "回答");
                    answerIntent.putExtra(QuestionDetailActivity.QUESTION_ID, mQuestionId);
                    answerIntent.putExtra(QuestionDetailActivity.ANSWER_SHARE_NAME, mQuestionDetail.getData().getTitle() + "-我的回答");
                    startActivity(answerIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
                break;
            case R.id.question_head_invite_answer://邀请回答
                if (BaseApp.status) {
                    Intent intent = new Intent(mContext, InviteAnswerActivity.class);
                    intent.putExtra(QuestionDetailActivity.QUESTION_ID, mQuestionId);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
                break;
            case R.id.up_load_layout://提示布局（加载中/加载失败）
                // Retries only when nothing has loaded yet. After a success, tapping the overlay
                // does nothing.
                if (!mLoadSuccess) {
                    openLoadLayout();
                    getQuestionDetail();
                }
                break;
            case R.id.common_ab_rightIcon:
                if (mLoadSuccess) {
                    // The reporter id is the current user's id when logged in and empty otherwise.
                    // The reported user is the asker.
                    ShareUtils.showShareBoard(this, mTitleStr, mUrlStr, mContentStr, mShareImage, mQuestionDetail.getData().getUser().getName(),
                            new ReportModel(mQuestionId, "3", "0", "0", BaseApp.status ? BaseApp.mUserInfo.getData().getId() : "",
                                    mQuestionDetail.getData().getUid(), "", ""), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关注/取消关注
     */
    private void changeQAttention() {
        // The endpoint is chosen by the current is_follow: followed questions go to the
        // delete-follow call, others to the add-follow call. A success flips the flag locally and
        // restyles the button without fetching the detail again. A non-1 status shows the server's
        // error.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(mQuestionDetail.getData().is_follow() ? "http://www.travel-site.example/qa/delFollowQ" : "http://www.travel-site.example/qa/addFollowQ"
                , HttpParams.buildQuestionRefParams(mQuestionDetail.getData().getQa_id()), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject(response);
                    if (json.getInt("status") == 1) {
                        if (mQuestionDetail.getData().is_follow()) {
                            ToastUtil.getInstance().showToast("取消关注成功");
                        } else {
                            ToastUtil.getInstance().showToast("关注成功");
                        }
                        // The flip comes after the toast, so the toast text reflects the action
                        // just done.
                        mQuestionDetail.getData().setIs_follow(!mQuestionDetail.getData().is_follow());
                        setAttentionBtn();
                    } else {
                        ToastUtil.getInstance().showResponseError(json);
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

    @Override
    public void onEvent(String event) {
        // Both events reset the paging flags, empty the answer list and fetch the detail again,
        // which then reloads answer page 0. The overlay is not reopened, so the list stays visible
        // during the reload.
        switch (event) {
            case "refresh"://刷新
            case "publishAnswer"://回答问题
                mNoMore = false;//重置列表状态
                mLoadSuccess = false;//需重新获取数据
                mQuestionAnswerListData.getData().clear();
                getQuestionDetail();
                break;
        }

    }

    /**
     * 删除该问题
     */
    private void deleteQuestion() {
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-site.example/qa/deleteQuestion"
                , HttpParams.buildQuestionIdParams(mQuestionId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response))
                    return;
                try {
                    org.json.JSONObject json = new org.json.JSONObject(response);
                    if (json.getInt("status") == 1) {
                        ToastUtil.getInstance().showToast(mContext.getString(R.string.delete_success));
                    } else {
                        ToastUtil.getInstance().showResponseError(json);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and answers sit at 1..size, so the footer at size+1 is
        // excluded. With 3 answers, positions 1–3 map to indexes 0–2.
        if (!mMoveState && position != 0 && position <= mQuestionAnswerListData.getData().size()) {
            Intent intent = new Intent(mContext, AnswerDetailActivity.class);
            intent.putExtra("answerId", mQuestionAnswerListData.getData().get(position - 1).getQa_id());
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom is reached when the first visible item plus the visible count equals the
        // total, which includes header and footer. Paging never fires when every item fits on
        // screen. With 10 answers the total is 12, so first 4 plus visible 8 gives 12 and loads
        // from startidx 10.
        if (totalItemCount != 0 && (visibleItemCount != totalItemCount) && (firstVisibleItem + visibleItemCount == totalItemCount)) {//滑到底部
            if (!mLoading && !mNoMore) {
                getAnswers(mQuestionAnswerListData.getData().size(), false);
                // The footer shows the loading text once a page is requested. Any later scroll not
                // at the bottom resets it through setFootTv.
                mFootTv.setText(getString(R.string.loading));
            }
        } else {
            setFootTv();
        }
    }
}
