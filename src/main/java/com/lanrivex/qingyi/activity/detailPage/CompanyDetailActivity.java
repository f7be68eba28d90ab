/*
 * Shows one partner-post record fetched by id and lets its owner withdraw it, delete it or edit
 * its detail text, while other users can contact the owner. onCreate runs initData, initView,
 * setView and getData in that order. A successful detail response fills a list header through
 * setCompany and setShare, then fetches a batch of similar records with getSimilarData(true) and
 * the first comment page with getCommentData(0). The page appears only once that comment call
 * reports success. Comment actions come back through onActivityResult or delete callbacks, which
 * adjust the shared comment list, the offsets mStartIdx and mCommentNum, and the index
 * mCurrentPosition. Each request overwrites the single inherited httpCanceler.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.logAndSign.AgreementActivity;
import com.lanrivex.qingyi.activity.common.BaseGestureAbActivity;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterDetailActivity;
import com.lanrivex.qingyi.adapter.company.CoverImageAdapter;
import com.lanrivex.qingyi.adapter.company.ScenicAdapter;
import com.lanrivex.qingyi.adapter.company.SimilarCompanyAdapter;
import com.lanrivex.qingyi.adapter.post.ProductCommentAdapter;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.company.CompanySquareData;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.listener.LinkTouchListener2;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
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
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for every header, popup-free button and the inherited action-bar
 * icons. Implements OnScrollListener so that scrolling the footer into view loads the next comment
 * page.
 */
public class CompanyDetailActivity extends BaseGestureAbActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Intent extra key that carries the record id. initData reads it, and the similar-grid click
     * handler uses it to open another instance of this screen.
     */
    public static final String COMPANY_ID = "companyId";
    private TextView mTitleTv, mUserNameTv, mUserRemarkTv, mRecallTv, mActionRecallTv, mSimilarNumTv, mScreenTv;
    private TextView mCreateTimeTv, mCompanyTimeTv, mCompanyNumTv, mCompanyOriginTv, mCommentAddTv, mCommentHeadTv;
    private TextView mCompanyContactTv, mModifySureTv, mModifyCancelTv, mLoadingTv;
    private GridView mCompanyGoalGv;
    private EditText mCompanyContentEt;
    private BaseGridView mCoverGv, mCompanySimilarGv;
    private ImageView mActionIv, mModifyIv, mLoadingImg;
    private CircleImageView mUserIv;
    private View mCopyLayout;
    private InputMethodManager mImm;
    private Button mCompanyContactBt;
    private PopupWindow mActionWindow, mCopyPopupWindow;
    private LinearLayout mLoadingLayout;
    private ListView mListView;
    /**
     * Parallel lists built by setCompany: index i of mCoverList is the display image and index i
     * of mSrcList is its source image. Both lists go to the image viewer together.
     */
    private List<String> mCoverList, mSrcList;     //封面图片list，路径list
    private CompanyDetailData mCompanyDetail;    // 结伴详情
    /**
     * The CompanySquareData object is created once in initData, and its inner list is refilled in
     * place. The adapter built in setView keeps that same list object.
     */
    private CompanySquareData mSimilarCompanyList; // 相似结伴list
    /**
     * Shared with mCommentAdapter. It must be mutated in place, never reassigned, or the adapter
     * would keep showing a stale list.
     */
    private List<ProductCommentData.DataEntity> mCommentList;     // 评论list
    private ProductCommentAdapter mCommentAdapter;
    private SimilarCompanyAdapter mSimilarCompanyAdapter;
    private View mHeaderView, mFooterView;
    /**
     * mGetDataSuccess gates sharing and paging. mHaveComFlag says whether the footer should still
     * trigger paging. mCommentGetting blocks a second page request while one is in flight.
     */
    private boolean mGetDataSuccess = false, mHaveComFlag, mCommentGetting;
    /**
     * Set when the action popup opens and cleared 200 ms after it is dismissed. This lets a tap on
     * the action icon close the menu instead of reopening it.
     */
    private boolean mActionMenuShowing = false;
    /**
     * mStartIdx is the server offset for the next comment page and moves in steps of mOnceNum
     * (20). mStartIdx2 is the offset into the similar list and moves in steps of 4.
     */
    private int mStartIdx = 0, mOnceNum = 20, mStartIdx2 = 0;
    /**
     * mCurrentPosition is the index in mCommentList of the comment whose menu was last opened.
     * mCommentNum is the comment total: the server value, nudged locally on add and delete.
     */
    private int mCurrentPosition = 0, mCommentNum = 0;
    /**
     * The share fields stay empty until setShare runs after a successful load. mCopyString holds
     * the contact fragment last tapped.
     */
    private String mCompanyId, mTitleStr = "", mUrlStr = "", mContentStr = "", mShareImage = "", mCopyString;
    /**
     * Characters that count toward a linkable run in changeContact: ASCII letters, digits,
     * underscore and hyphen.
     */
    private static final String CONTACT_LABEl = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890_-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initData creates the adapter and lists that setView wires up, and
        // initView finds the views that setView configures. getData comes last because its
        // callback writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        // The base-class initView takes the activity and a fixed title string. It is distinct from
        // the no-argument initView below.
        initView(this, "\u7ed3\u4f34\u8be6\u60c5");
        initData();
        initView();
        setView();
        getData();
    }

    private void initData() {
        // The id is appended to every request URL and to the share link.
        mCompanyId = getIntent().getStringExtra(COMPANY_ID);
        mCommentList = new ArrayList<>();
        mCoverList = new ArrayList<>();
        mSrcList = new ArrayList<>();
        mSimilarCompanyList = new CompanySquareData();
        // Gives the similar list an empty, non-null inner list, so the adapter created in setView
        // can hold it before any data arrives.
        mSimilarCompanyList.setData(new ArrayList<>());
        // The trailing 1 is a mode flag for ProductCommentAdapter. The same value 1 is sent as
        // hostType with every comment request.
        mCommentAdapter = new ProductCommentAdapter(this.mCommentList, this.mContext, 1);
        // Kept for showing and hiding the keyboard when the detail text enters and leaves edit
        // mode.
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.company_detail_listView);
        mLoadingLayout = (LinearLayout) findViewById(R.id.up_load_layout);
        mLoadingImg = (ImageView) findViewById(R.id.loading_img);
        mLoadingTv = (TextView) findViewById(R.id.loading_text);
        // headView
        mHeaderView = getLayoutInflater().inflate(R.layout.company_header_layout, null);
        mTitleTv = (TextView) mHeaderView.findViewById(R.id.company_detail_title);
        mRecallTv = (TextView) mHeaderView.findViewById(R.id.company_detail_recall);
        mUserIv = (CircleImageView) mHeaderView.findViewById(R.id.company_detail_userImg);
        mUserNameTv = (TextView) mHeaderView.findViewById(R.id.company_detail_userName);
        mUserRemarkTv = (TextView) mHeaderView.findViewById(R.id.company_detail_markName);
        mCreateTimeTv = (TextView) mHeaderView.findViewById(R.id.company_detail_time);
        mCompanyTimeTv = (TextView) mHeaderView.findViewById(R.id.company_detail_cTime);
        mCompanyOriginTv = (TextView) mHeaderView.findViewById(R.id.company_detail_origin);
        mCompanyGoalGv = (GridView) mHeaderView.findViewById(R.id.company_detail_goal_grid);
        mCompanyNumTv = (TextView) mHeaderView.findViewById(R.id.company_detail_peoples);
        mCompanyContactTv = (TextView) mHeaderView.findViewById(R.id.company_detail_contact);
        mCompanyContentEt = (EditText) mHeaderView.findViewById(R.id.company_detail_content);
        mCoverGv = (BaseGridView) mHeaderView.findViewById(R.id.company_detail_covers);
        mCompanyContactBt = (Button) mHeaderView.findViewById(R.id.company_detail_contact_creator);
        mCompanySimilarGv = (BaseGridView) mHeaderView.findViewById(R.id.company_detail_similar_grid);
        mSimilarNumTv = (TextView) mHeaderView.findViewById(R.id.company_detail_similar_title);
        mScreenTv = (TextView) mHeaderView.findViewById(R.id.company_detail_screen);
        mCommentHeadTv = (TextView) mHeaderView.findViewById(R.id.company_detail_comment_head);
        mActionIv = (ImageView) mHeaderView.findViewById(R.id.company_detail_action);
        mModifyIv = (ImageView) mHeaderView.findViewById(R.id.company_detail_modify);
        mModifySureTv = (TextView) mHeaderView.findViewById(R.id.company_detail_sure);
        mModifyCancelTv = (TextView) mHeaderView.findViewById(R.id.company_detail_cancel);
        // footView
        mFooterView = getLayoutInflater().inflate(R.layout.trans_footer_layout, null);
        mCommentAddTv = (TextView) mFooterView.findViewById(R.id.trans_footer_more);
    }

    private void setView() {
        // abRightIcon comes from the base action bar. Its clicks arrive in onClick as
        // common_ab_rightIcon and open the share board.
        abRightIcon.setBackgroundResource(R.drawable.bg_share_btn);
        // setClick
        mUserIv.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);
        mUserRemarkTv.setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);
        mCompanyContactBt.setOnClickListener(this);
        mScreenTv.setOnClickListener(this);
        mModifyIv.setOnClickListener(this);
        mModifySureTv.setOnClickListener(this);
        mModifyCancelTv.setOnClickListener(this);
        mCoverGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while mMoveState is true. dispatchTouchEvent pushes the same
                // flag into the comment adapter for its rows.
                if (!mMoveState) {
                    // The viewer receives both parallel lists and the tapped index, so it can show
                    // the source image that matches the tapped cover.
                    ImageViewerActivity.openViewImages(CompanyDetailActivity.this, mCoverList, mSrcList, position);
                }
            }
        });
        mHeaderView.findViewById(R.id.company_detail_reply_creator).setOnClickListener(this);
        mCompanyGoalGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mMoveState) {
                    Intent intent = new Intent(mContext, ScenicActivity.class);
                    // The grid position indexes getScenics() directly, because setCompany gives
                    // ScenicAdapter that same list.
                    intent.putExtra("scenic_id", mCompanyDetail.getData().getScenics().get(position).getUid());
                    intent.putExtra("scenicName", mCompanyDetail.getData().getScenics().get(position).getName());
                    startActivity(intent);
                }
            }
        });
        mHeaderView.findViewById(R.id.company_detail_similar_change).setOnClickListener(this);
        // The callback runs after the adapter removes a recommendation. It lowers the locally
        // stored total by one, rewrites the count label, and fetches the next batch with
        // first=false. That way the decremented total is not replaced by the server's.
        mSimilarCompanyAdapter = new SimilarCompanyAdapter(mSimilarCompanyList.getData(), mContext, new SimilarCompanyAdapter.OnDetachSuccessListener() {
            @Override
            public void delSuccess() {
                mSimilarCompanyList.getOther().setTotal_num(mSimilarCompanyList.getOther().getTotal_num() - 1);
                mSimilarNumTv.setText("\u63a8\u8350\u7ed3\u4f34(" + mSimilarCompanyList.getOther().getTotal_num() + ")\uff1a");
                getSimilarData(false);
            }
        }, mCompanyId);
        mCompanySimilarGv.setAdapter(mSimilarCompanyAdapter);
        mCompanySimilarGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mMoveState) {
                    Intent intent = new Intent(mContext, CompanyDetailActivity.class);
                    // Opens a fresh copy of this screen for the tapped recommendation, keyed by
                    // its company id.
                    intent.putExtra(COMPANY_ID, mSimilarCompanyList.getData().get(position).getCompany_id());
                    startActivity(intent);
                }
            }
        });
        // A small popup anchored under the contact text. setContact's link handler sets
        // mCopyString and then shows it.
        mCopyPopupWindow = new PopupWindow(mContext);
        mCopyLayout = LayoutInflater.from(mContext).inflate(R.layout.company_detail_copy, null);
        mCopyLayout.findViewById(R.id.company_detail_copy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (manager != null) {
                    // Copies whatever fragment the link listener stored last. If the clipboard
                    // service is null, nothing is copied and no toast appears, but the popup still
                    // closes.
                    manager.setPrimaryClip(ClipData.newPlainText(null, mCopyString));
                    ToastUtil.getInstance().show("\u590d\u5236\u6210\u529f");
                }
                mCopyPopupWindow.dismiss();
            }
        });
        mCopyPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mCopyPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mCopyPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        mCopyPopupWindow.setContentView(mCopyLayout);
        // Outside touches dismiss the popup, so it needs no explicit close button.
        mCopyPopupWindow.setOutsideTouchable(true);
        // list
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mCommentAdapter);
        mCommentAdapter.setClickListener(new PostDetailAdapter.OnItemClickListener() {
            @Override
            public void clicked(int position, int type, ImageView view, TextView view1) {
                // The adapter reports type 0 for a row tap, which opens the comment menu. Type 1
                // only records the position without opening anything.
                switch (type) {
                    case 0:
                        cmtItemClicked(position);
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
        mActionIv.setOnClickListener(this);
        // The watcher is given a fixed label and a 600-character limit. The confirm handler in
        // onClick enforces the same 600 limit.
        mCompanyContentEt.addTextChangedListener(new ImageTextWatcher(mCompanyContentEt, "\u7ed3\u4f34\u8be6\u60c5", 600));
        setClickableNote();
        initActionWindow();
    }

    private void setClickableNote() {
        String text = getString(R.string.company_note);
        // The note string is used as both the href and the link text. The click handler ignores
        // the href and always opens AgreementActivity.
        String link = "\u53cb\u60c5\u63d0\u793a\uff1a<a href=" + text + ">" + text + "</a>";
        TextView noteTv = (TextView) mHeaderView.findViewById(R.id.company_detail_note);
        // LinkCheckUtil turns the anchor markup into a tappable span. LinkTouchListener2 then
        // reports taps on it with the tapped text and coordinates.
        LinkCheckUtil.setLinkifiedText(link, noteTv);
        noteTv.setOnTouchListener(new LinkTouchListener2(new LinkTouchListener2.LinkClickListener() {
            @Override
            public void open(String text, int x, int y) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra(AgreementActivity.OPEN_FOR, "forCompany");
                startActivity(intent);
            }
        }));
    }

    private void initActionWindow() {
        mActionWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.company_detail_action_menu, null);
        mActionRecallTv = (TextView) view.findViewById(R.id.company_action_recall);
        TextView deleteTv = (TextView) view.findViewById(R.id.company_action_delete);
        // Fixed 80 dp width, with the height following the content. showActionMenu positions it
        // relative to mActionIv.
        mActionWindow.setWidth(DensityUtils.dp2px(mContext, 80));
        mActionWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mActionWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        mActionWindow.setContentView(view);
        mActionWindow.setOutsideTouchable(true);
        //撤回
        mActionRecallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionWindow.dismiss();
                AttentionDialog dialog = new AttentionDialog(mContext);
                // In both confirmation dialogs, only the left-button callback performs the action,
                // after closing the dialog. The right button just closes it.
                dialog.setButtonTexts("\u4fdd\u7559", "\u64a4\u56de");
                dialog.showWithCallbacks(getString(R.string.recall_company_note), new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog dialog) {
                        dialog.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog dialog) {
                        dialog.cancel();
                        recall();
                    }
                });
            }
        });
        //删除
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionWindow.dismiss();
                AttentionDialog dialog = new AttentionDialog(mContext);
                dialog.setButtonTexts("\u4fdd\u7559", "\u5220\u9664");
                dialog.showWithCallbacks(getString(R.string.delete_company_note), new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog dialog) {
                        dialog.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog dialog) {
                        dialog.cancel();
                        deleteCompany();
                    }
                });
            }
        });
        mActionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The flag is cleared after 200 ms, not at once. A tap on mActionIv while the menu
                // is open first dismisses the popup as an outside touch. onClick then still sees
                // the flag as true and clears it, so that tap does not reopen the menu.
                // mLoadingLayout serves only as a handler host for the delay.
                mLoadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActionMenuShowing = false;
                    }
                }, 200);
            }
        });
    }

    // 加载数据
    private void getData() {
        // The retry layout is made unclickable during the load. Only loadFail makes it clickable
        // again, so taps cannot stack duplicate loads.
        mLoadingLayout.setClickable(false);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingTv.setText(getString(R.string.loading));
        mLoadingImg.setVisibility(View.GONE);
        String url = "http://www.app-server.example/company/getCompanyDetail?company_id=" + mCompanyId;
        // httpCanceler is inherited and replaced by each request in this class, so only the most
        // recently started request is held.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    CompanyDetailData data = JSONObject.parseObject(response, CompanyDetailData.class);
                    // Only status 1 counts as success. setCompany and setShare run before the two
                    // follow-up fetches. Any exception in them, such as a short date string or a
                    // null nested object, lands in the catch below and shows the failure screen.
                    if (data.getStatus() == 1) {
                        mCompanyDetail = data;
                        setCompany();
                        setShare();
                        //获取相似
                        getSimilarData(true);
                        //获取评论
                        getCommentData(0);
                    } else {
                        // A response body containing ERR60 takes the deleted branch of loadFail,
                        // which shows a fixed message instead of the network or server-busy texts.
                        if (!TextUtils.isEmpty(response) && response.contains("ERR60")) {
                            loadFail(true);
                            return;
                        }
                        loadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same marker check is repeated for parse failures, because an error body
                    // may not map onto CompanyDetailData and still carry the marker.
                    if (!TextUtils.isEmpty(response) && response.contains("ERR60")) {
                        loadFail(true);
                        return;
                    }
                    loadFail();
                }
            }

            @Override
            public void onFailure() {
                loadFail();
            }
        }));
        // A null from wrap means no request was issued, so the failure screen is shown right away.
        if (httpCanceler == null) loadFail();
    }

    //设置结伴详情
    private void setCompany() {
        // Gives the comment adapter the record owner's uid and the record id for its per-row
        // handling.
        mCommentAdapter.setOwnerInfo(mCompanyDetail.getData().getUid(), mCompanyId);
        mTitleTv.setText(AppUtil.stripHtml(mCompanyDetail.getData().getTitle()));
        ImageLoader.getInstance().displayImage(mCompanyDetail.getData().getUser().getUserthumb(), mUserIv, BaseApp.mUserHeadOptions);
        UserNameUtil.setUserName(mUserNameTv, mCompanyDetail.getData().getUser().getName(), mCompanyDetail.getData().getUser().getIs_kol(), mCompanyDetail.getData().getUser().getIs_cert());
        mUserRemarkTv.setText(AppUtil.stripHtml(mCompanyDetail.getData().getUser().getRemark()));
        mCreateTimeTv.setText(TimeFormatter.formatRelativeShort(mCompanyDetail.getData().getTime()));
        // Keeps the first ten characters of each date string, so "YYYY-MM-DD hh:mm:ss" becomes
        // "YYYY-MM-DD". A shorter string makes substring throw, which getData's catch turns into
        // loadFail.
        mCompanyTimeTv.setText(mCompanyDetail.getData().getStart_date().substring(0, 10) + " \u81f3 " + mCompanyDetail.getData().getEnd_date().substring(0, 10));
        mCompanyOriginTv.setText(mCompanyDetail.getData().getOnboard().getName());
        // The same scenic list feeds ShareUtils text in setShare and the grid click handler's
        // index lookup.
        mCompanyGoalGv.setAdapter(new ScenicAdapter(mCompanyDetail.getData().getScenics(), mContext));
        mCompanyNumTv.setText(mCompanyDetail.getData().getPeople_num() + "\u4eba");
        // An empty detail hides the text box entirely. The edit button in onClick makes it visible
        // again.
        if (TextUtils.isEmpty(mCompanyDetail.getData().getDetail())) {
            mCompanyContentEt.setVisibility(View.GONE);
        } else {
            mCompanyContentEt.setVisibility(View.VISIBLE);
            mCompanyContentEt.setText(AppUtil.stripHtml(mCompanyDetail.getData().getDetail()));
        }
        setContact();
        // The cover lists are rebuilt on every load, with the poster image first and attachments
        // after it. The same order is used for the source list, which keeps the two lists
        // index-aligned.
        mCoverList.clear();
        mCoverList.add(mCompanyDetail.getData().getPoststd());
        if (mCompanyDetail.getData().getAttach_imgs_std() != null) {
            mCoverList.addAll(mCompanyDetail.getData().getAttach_imgs_std());
        }
        // The column count equals the image count, up to 3. One image gives 1 column, two give 2,
        // and five give 3 columns over two rows.
        if (mCoverList.size() < 3) {
            mCoverGv.setNumColumns(mCoverList.size());
        } else {
            mCoverGv.setNumColumns(3);
        }
        mSrcList.clear();
        mSrcList.add(mCompanyDetail.getData().getPostsrc());
        if (mCompanyDetail.getData().getAttach_imgs_src() != null) {
            mSrcList.addAll(mCompanyDetail.getData().getAttach_imgs_src());
        }
        mCoverGv.setAdapter(new CoverImageAdapter(mCoverList, mSrcList, mContext, mCoverGv, true));
        //当前登录非发布者才能看到——联系结伴
        if (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mCompanyDetail.getData().getUid())) {
            mCompanyContactBt.setVisibility(View.GONE);
            mScreenTv.setVisibility(View.VISIBLE);
            if (String.valueOf(0).equals(mCompanyDetail.getData().getStatus())) {
                mRecallTv.setVisibility(View.GONE);
                mActionIv.setVisibility(View.VISIBLE);
            } else if (String.valueOf(2).equals(mCompanyDetail.getData().getStatus())) {
                mActionIv.setVisibility(View.GONE);
                mRecallTv.setVisibility(View.VISIBLE);
                mRecallTv.setText("\u5df2\u5220\u9664");
            } else {
                mRecallTv.setVisibility(View.GONE);
                mActionIv.setVisibility(View.VISIBLE);
            }
        } else {
            // For a viewer who is not the owner, the action icon is always hidden. The status
            // label is hidden for "0", shows one fixed text for "2" and another for any other
            // value.
            mCompanyContactBt.setVisibility(View.VISIBLE);
            mScreenTv.setVisibility(View.GONE);
            //非发布者看不到操作按钮
            mActionIv.setVisibility(View.GONE);
            if (String.valueOf(0).equals(mCompanyDetail.getData().getStatus())) {
                mRecallTv.setVisibility(View.GONE);
            } else {
                mRecallTv.setVisibility(View.VISIBLE);
                if (String.valueOf(2).equals(mCompanyDetail.getData().getStatus())) {      //已删除
                    mRecallTv.setText("\u5df2\u5220\u9664");
                } else {
                    mRecallTv.setText("\u5df2\u5931\u6548");
                }
            }
        }
        // The edit icon appears only when the viewer is the logged-in owner and the status is "0".
        // recall and closeEditText change its visibility later.
        if (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), mCompanyDetail.getData().getUid())
                && TextUtils.equals(mCompanyDetail.getData().getStatus(), String.valueOf(0))) {
            mModifyIv.setVisibility(View.VISIBLE);
        } else {
            mModifyIv.setVisibility(View.GONE);
        }
    }

    //设置联系方式
    private void setContact() {
        // Logged-in viewers get changeContact's output, where each long run is its own link and
        // tapping one shows the copy popup. Logged-out viewers get the whole contact as one link
        // whose tap shows the login prompt.
        if (BaseApp.status) {
            //拼接成Html的形式
            String s = changeContact(mCompanyDetail.getData().getContact());
            LinkCheckUtil.setLinkifiedText(s, mCompanyContactTv);
            mCompanyContactTv.setOnTouchListener(new LinkTouchListener2(new LinkTouchListener2.LinkClickListener() {
                @Override
                public void open(String text, int x, int y) {
                    mCopyString = text;
                    // The copy layout reports zero height until the popup has been measured once,
                    // so the first show uses fixed offsets. Later shows center the popup on the
                    // tap x and lift it by its measured height. With width 120, height 60 and a
                    // tap at x 300, y 40, the offsets are 240 and -20.
                    if (mCopyLayout.getMeasuredHeight() == 0) {
                        mCopyPopupWindow.showAsDropDown(mCompanyContactTv, x - 101, y - 83);
                    } else {
                        mCopyPopupWindow.showAsDropDown(mCompanyContactTv, x - mCopyLayout.getMeasuredWidth() / 2, y - mCopyLayout.getMeasuredHeight());
                    }
                }
            }));
        } else {
            //拼接成Html的形式
            String s = mCompanyDetail.getData().getContact();
            // The whole contact string becomes both the href and the link text, whatever
            // characters it contains.
            s = "<a href=" + s + ">" + s + "</a>";
            LinkCheckUtil.setLinkifiedText(s, mCompanyContactTv);
            mCompanyContactTv.setOnTouchListener(new LinkTouchListener2(new LinkTouchListener2.LinkClickListener() {
                @Override
                public void open(String text, int x, int y) {
                    LoginPrompt.getInstance().show(mContext);
                }
            }));
        }
    }

    //把连续4个及以上的字母、数字片段包成链接
    private String changeContact(String contact) {
        // Scans the contact one character at a time and counts the current run of CONTACT_LABEl
        // characters. When a run ends, either at a non-member character or at the last character,
        // runs of four or more are wrapped in an anchor and shorter runs are copied as plain text.
        // Example: "QQ:abcd1234 ok" becomes "QQ:<a href=abcd1234>abcd1234</a> ok".
        StringBuffer buffer = new StringBuffer();
        //长度计数
        int length = 0;
        String s;
        try {
            for (int i = 0; i < contact.length(); i++) {
                s = contact.substring(i, i + 1);
                if (CONTACT_LABEl.contains(s)) {
                    length++;
                    // The last character has no following separator to close the run, so the run
                    // is flushed here. It starts at i - length + 1 because the current character
                    // is already counted.
                    if (i == contact.length() - 1) {
                        if (length >= 4) {
                            s = contact.substring(i - length + 1, i + 1);
                            buffer.append("<a href=").append(s).append(">").append(s).append("</a>");
                        } else {
                            buffer.append(contact.substring(i - length + 1, i + 1));
                        }
                    }
                } else {
                    // A non-member character with no pending run is copied as-is, and the
                    // run-closing logic below is skipped.
                    if (length == 0) {
                        buffer.append(contact.substring(i, i + 1));
                        continue;
                    }
                    if (length >= 4) {      //判断片段长度不少于4
                        // The run ends just before i, so it spans from i - length up to i,
                        // exclusive. The separator itself is appended afterwards and the counter
                        // resets.
                        s = contact.substring(i - length, i);
                        buffer.append("<a href=").append(s).append(">").append(s).append("</a>");
                    } else {
                        buffer.append(contact.substring(i - length, i));
                    }
                    buffer.append(contact.substring(i, i + 1));
                    length = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return contact;
        }
        return buffer.toString();
    }

    private void setShare() {
        mTitleStr = mCompanyDetail.getData().getTitle();
        // The share link is built from the record id alone. The title and image come from the
        // loaded detail.
        mUrlStr = "http://www.app-server.example/company/" + mCompanyId;
        StringBuffer s = new StringBuffer();
        s.append("\u65c5\u884c\u5730\uff1a");
        // Joins scenic names with a separator between entries and none after the last, then
        // appends the formatted start and end dates.
        for (int i = 0; i < mCompanyDetail.getData().getScenics().size(); i++) {
            s.append(mCompanyDetail.getData().getScenics().get(i).getName());
            if (i != mCompanyDetail.getData().getScenics().size() - 1) {
                s.append("\uff0c");
            }
        }
        s.append("\u3002\u65e5\u671f\uff1a").append(TimeFormatter.formatDate(mCompanyDetail.getData().getStart_date())).append("\u81f3").append(TimeFormatter.formatDate(mCompanyDetail.getData().getEnd_date())).append("\u3002");
        mContentStr = s.toString();
        mShareImage = mCompanyDetail.getData().getPostcover();
    }

    // 获取相似结伴
    private void getSimilarData(final boolean first) {
        // Requests four similar records starting at mStartIdx2. The same call serves the first
        // load, the change-batch button and refills after a recommendation is removed.
        String url = "http://www.app-server.example/company/getCompanyList?object_id=" + mCompanyId + "&object_type=3&loop=1&num=4&startidx=" + mStartIdx2;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    CompanySquareData companySquare = JSONObject.parseObject(response, CompanySquareData.class);
                    if (companySquare.getStatus() == 1) {
                        // The adapter's list is cleared in place, so each batch replaces the
                        // previous one. An empty batch leaves the list empty and hides the whole
                        // section.
                        mSimilarCompanyList.getData().clear();
                        if (companySquare.getData() != null && companySquare.getData().size() != 0) {
                            mSimilarCompanyList.getData().addAll(companySquare.getData());
                            mSimilarCompanyAdapter.notifyDataSetChanged();
                            mHeaderView.findViewById(R.id.company_detail_similar_layout).setVisibility(View.VISIBLE);
                            // The total is stored only on the first call. Later calls keep the
                            // local total, which delSuccess decrements.
                            if (first) {
                                mSimilarCompanyList.setOther(companySquare.getOther());
                                mSimilarNumTv.setText("\u63a8\u8350\u7ed3\u4f34(" + companySquare.getOther().getTotal_num() + ")\uff1a");
                            }
                            // The offset advances only when a non-empty batch arrives, so an empty
                            // reply does not move it.
                            mStartIdx2 += 4;
                        } else {
                            mHeaderView.findViewById(R.id.company_detail_similar_layout).setVisibility(View.GONE);
                        }
                        // A total of four or fewer means one batch shows everything. The
                        // change-batch button is hidden and the not-interested label is pinned to
                        // the right; otherwise the button shows and the label is centered.
                        if (mSimilarCompanyList.getOther() != null) {
                            if (mSimilarCompanyList.getOther().getTotal_num() <= 4) {
                                mHeaderView.findViewById(R.id.company_detail_similar_change).setVisibility(View.GONE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScreenTv.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.setMargins(0, DensityUtils.dp2px(mContext, 13), DensityUtils.dp2px(mContext, 10), 0);
                                mScreenTv.setLayoutParams(params);
                            } else {
                                mHeaderView.findViewById(R.id.company_detail_similar_change).setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScreenTv.getLayoutParams();
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                params.setMargins(0, DensityUtils.dp2px(mContext, 13), 0, 0);
                                mScreenTv.setLayoutParams(params);
                            }
                        }
                    } else {
                        // ToastUtil.show with a context shows its default error message for any
                        // non-success status, parse error, network failure or unsent request.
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
        if (httpCanceler == null) {
            ToastUtil.getInstance().show(mContext);
        }
    }

    //获取评论数据
    private void getCommentData(final int type) {
        // Type codes: 0 is the first load, 1 refreshes the comment at mCurrentPosition, 2 and 3
        // follow a posted reply or a new comment, and 4 loads the next page. Types 0, 2 and 3
        // request the first page without an offset. Type 1 uses mCurrentPosition as the offset,
        // and type 4 uses mStartIdx.
        String url = null;
        if (type == 0 || type == 2 || type == 3) {
            //首次加载或添加评论后刷新
            url = "http://www.app-server.example/comment/getCommentByPost?id=" + mCompanyId + "&host_type=1";
        } else {
            if (type == 1) {
                //如果是修改评论刷新
                url = "http://www.app-server.example/comment/getCommentByPost?id=" + mCompanyId + "&host_type=1&startidx=" + mCurrentPosition;
            } else {
                url = "http://www.app-server.example/comment/getCommentByPost?id=" + mCompanyId + "&host_type=1&startidx=" + mStartIdx;
            }
        }
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    ProductCommentData data = JSONObject.parseObject(response, ProductCommentData.class);
                    //解析每条评论所回复的父对象
                    for (int i = 0; i < data.getData().size(); i++) {
                        if ("1".equals(data.getData().get(i).getParent_type())) {
                            ProductCommentData.CommentParent parent = JSONObject.parseObject(data.getData().get(i).getParent(), ProductCommentData.CommentParent.class);
                            data.getData().get(i).setCommentParent(parent);
                        } else if ("2".equals(data.getData().get(i).getParent_type())) {
                            CompanyDetailData.DataEntity parent = JSONObject.parseObject(data.getData().get(i).getParent(), CompanyDetailData.DataEntity.class);
                            data.getData().get(i).setCompanyParent(parent);
                        }
                    }
                    if (data.getStatus() == 1) {
                        // An empty page still reveals the screen on the first load. It also turns
                        // paging off and lets checkIfHaveComment pick the footer text.
                        if (data.getData().size() == 0) {
                            if (type == 0) {
                                loadSuccess();
                            }
                            mHaveComFlag = false;
                            checkIfHaveComment();
                        } else {
                            if (type == 0) {
                                mCommentList.clear();
                                mCommentList.addAll(data.getData());
                                // The offset always moves by the full page size of 20, even if
                                // fewer comments arrived.
                                mStartIdx += mOnceNum;
                                loadSuccess();
                            } else if (type == 1) {
                                // Type 1 asked for a page starting at the edited comment's index,
                                // so the first item returned replaces that row.
                                mCommentList.set(mCurrentPosition, data.getData().get(0));
                            } else if (type == 2 || type == 3) {
                                // Types 2 and 3 take the first item of a fresh first page and
                                // insert it at the top. The offset moves by one so the next page
                                // does not repeat a comment that shifted down.
                                mCommentList.add(0, data.getData().get(0));
                                mStartIdx += 1;
                            } else if (type == 4) {
                                mCommentList.addAll(data.getData());
                                mStartIdx += mOnceNum;
                            }
                            // The end is detected in two ways. The first load returns fewer than
                            // 18 items, or, after posting, the local count equals mCommentNum,
                            // which commentSuccess already raised. Example: 5 shown and total 5,
                            // then a post makes the total 6, the insert makes 6 rows, 6 equals 6,
                            // and paging stops. Page loads (type 4) always leave paging on.
                            if ((type == 0 && mCommentList.size() < 18) || ((type == 2 || type == 3) && mCommentNum == mCommentList.size())) {     //加载完毕，没有加载更多
                                mCommentAddTv.setText(R.string.no_more);
                                mHaveComFlag = false;
                            } else {
                                mCommentAddTv.setText(R.string.push_to_more);
                                mHaveComFlag = true;
                            }
                            mCommentAdapter.notifyDataSetChanged();
                        }
                        if (data.getOther() != null) {
                            // The server total replaces any local adjustment whenever the response
                            // carries it. This happens after the end check above.
                            mCommentNum = data.getOther().getTotal_num();
                            mCommentHeadTv.setText("\u5168\u90e8\u7559\u8a00(" + mCommentNum + ")");
                        }
                    } else {
                        loadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
                // The in-flight flag is cleared on every path, including errors. Without this,
                // onScrollStateChanged would never request another page.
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

    /**
     * Called only from the first comment load, so the list stays hidden until both the detail and
     * its first comment page have arrived. It also enables sharing and paging.
     */
    private void loadSuccess() {
        mLoadingLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mGetDataSuccess = true;
    }

    /**
     * The footer is left blank when there are no comments and shows the no-more text otherwise.
     * Both texts stop the footer from inviting a scroll.
     */
    private void checkIfHaveComment() {
        if (mCommentList.size() == 0) {
            mCommentAddTv.setText("");
        } else {
            mCommentAddTv.setText(getString(R.string.no_more));
        }
    }

    private void loadFail() {
        loadFail(false);
    }

    /**
     * Shows the retry screen and makes it clickable, so tapping it calls getData again. The
     * deleted flag selects a fixed message. Otherwise the current network state chooses between
     * the server-busy and no-network texts and toasts.
     */
    private void loadFail(boolean deleted) {
        mLoadingLayout.setClickable(true);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.setBackgroundResource(R.mipmap.default_img_network);
        mListView.setVisibility(View.GONE);
        if (deleted) {
            mLoadingTv.setText("\u7ed3\u4f34\u4e0d\u5b58\u5728\u6216\u5df2\u88ab\u5220\u9664\u3002");
        } else {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                ToastUtil.getInstance().show(getString(R.string.service_busy));
                mLoadingTv.setText(R.string.service_busy);
            } else {
                ToastUtil.getInstance().show(getString(R.string.link_error));
                mLoadingTv.setText(R.string.no_web_show);
            }
        }
    }

    @Override
    public void onEventMainThread(String text) {
        // A "refresh" event clears the comments and both offsets, then reloads the detail, similar
        // records and comments from scratch. mCommentNum is left as is until the server sends a
        // new total.
        switch (text) {
            case "refresh":
                mCommentList.clear();
                mStartIdx = 0;
                mStartIdx2 = 0;
                getData();
                break;
            default:
                break;
        }
    }

    // 评论条目的点击事件
    private void cmtItemClicked(int position) {
        // Only comments whose status is "0" open a menu. Taps on other rows do nothing.
        if (!String.valueOf(0).equals(mCommentList.get(position).getStatus())) return;
        mCurrentPosition = position;
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog).create();
        //当前登录就是评论的人才显示修改、回复、删除
        if (BaseApp.status && TextUtils.equals(mCommentList.get(mCurrentPosition).getUser_name(), BaseApp.mUserInfo.getData().getName())) {
            View v = getLayoutInflater().inflate(R.layout.post_detial_menu2_layout, null);
            dialog.setView(v);
            //修改评论
            v.findViewById(R.id.post_detail_menu_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent intent = new Intent(mContext, EditCommentActivity.class);
                        // Edit mode uses type 4 and request code 103. onActivityResult then writes
                        // the returned text into this row locally instead of refetching it.
                        intent.putExtra("type", 4);
                        intent.putExtra("comment", mCommentList.get(mCurrentPosition).getContent());
                        intent.putExtra("productId", mCompanyId);
                        intent.putExtra("cid", mCommentList.get(mCurrentPosition).getComment_id());
                        intent.putExtra("hostType", 1);
                        // The parent id depends on the parent type: the parent comment's id for
                        // type "1", the parent record's company id for type "2", and nothing for
                        // other types.
                        if ("1".equals(mCommentList.get(mCurrentPosition).getParent_type())) {
                            intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getCommentParent().getComment_id());
                        } else if ("2".equals(mCommentList.get(mCurrentPosition).getParent_type())) {
                            intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getCompanyParent().getCompany_id());

                        }
                        // The result comes back to onActivityResult under 103. That handler reads
                        // mCurrentPosition, so the index must still point at this comment.
                        startActivityForResult(intent, 103);
                    }
                    dialog.cancel();
                }
            });
            //回复评论
            v.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent intent = new Intent(mContext, EditCommentActivity.class);
                        // Reply mode uses type 2 and request code 105. On success,
                        // onActivityResult calls commentSuccess(2), which inserts the new reply at
                        // the top.
                        intent.putExtra("type", 2);
                        intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
                        intent.putExtra("productId", mCommentList.get(mCurrentPosition).getProduct_id());
                        intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
                        intent.putExtra("hostType", 1);
                        startActivityForResult(intent, 105);
                    }
                    dialog.cancel();
                }
            });
            //删除评论
            v.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The author deletes through deleteComment. The record owner deletes others'
                    // comments through deleteCommentByPost, which also passes the record id. Both
                    // paths end in deleteCommentSuccess.
                    UserActions.deleteComment(mContext, mCommentList.get(mCurrentPosition).getComment_id(),
                            1,
                            new UserActions.SuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    deleteCommentSuccess();
                                }
                            });
                    dialog.cancel();
                }
            });
            //复制评论
            v.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (manager != null) {
                        // Copies the comment text after FaceTextHelper converts embedded images to
                        // text, so pasted content holds no image markup.
                        manager.setPrimaryClip(ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent())));
                        ToastUtil.getInstance().show("\u590d\u5236\u6210\u529f");
                    }
                    dialog.cancel();
                }
            });
        } else {
            View v = getLayoutInflater().inflate(R.layout.post_detial_menu1_layout, null);
            dialog.setView(v);
            //回复评论
            v.findViewById(R.id.post_detail_menu_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApp.status) {
                        LoginPrompt.getInstance().show(mContext);
                    } else {
                        Intent intent = new Intent(mContext, EditCommentActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("userName", mCommentList.get(mCurrentPosition).getUser_name());
                        intent.putExtra("productId", mCommentList.get(mCurrentPosition).getProduct_id());
                        intent.putExtra("parentCommentId", mCommentList.get(mCurrentPosition).getComment_id());
                        intent.putExtra("hostType", 1);
                        startActivityForResult(intent, 105);
                    }
                    dialog.cancel();
                }
            });

            //删除评论——只有结伴的创建者才能进行删除
            if (BaseApp.status && TextUtils.equals(mCompanyDetail.getData().getUser().getUid(), BaseApp.mUserInfo.getData().getId())) {
                v.findViewById(R.id.post_detail_menu_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserActions.deleteCommentByPost(mContext, mCommentList.get(mCurrentPosition).getComment_id(),
                                mCompanyId, 1,
                                new UserActions.SuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        deleteCommentSuccess();
                                    }
                                });
                        dialog.cancel();
                    }
                });
            } else {
                // The delete item and its divider are hidden together, so no stray separator line
                // is left in the menu.
                v.findViewById(R.id.post_detail_menu_delete).setVisibility(View.GONE);
                v.findViewById(R.id.post_detail_menu_line).setVisibility(View.GONE);
            }
            //查看用户主页
            v.findViewById(R.id.post_detail_menu_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, PersonalActivity.class);
                    i.putExtra("user_id", mCommentList.get(mCurrentPosition).getUser_id());
                    startActivity(i);
                    dialog.cancel();
                }
            });
            //复制评论
            v.findViewById(R.id.post_detail_menu_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (manager != null) {
                        manager.setPrimaryClip(ClipData.newPlainText(null, FaceTextHelper.stripImagesToText(mCommentList.get(mCurrentPosition).getContent())));
                        ToastUtil.getInstance().show("\u590d\u5236\u6210\u529f");
                    }
                    dialog.cancel();
                }
            });
            //举报
            v.findViewById(R.id.post_detail_menu_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseApp.status) {
                        // The report carries the comment id, fixed type codes, the record id, the
                        // reporter's id and the reported user's id. It is built only for logged-in
                        // viewers.
                        ReportModel model = new ReportModel(mCommentList.get(mCurrentPosition).getComment_id(), "2", "1",
                                mCompanyId, BaseApp.mUserInfo.getData().getId(),
                                mCommentList.get(mCurrentPosition).getUser_id(), "", "");
                        ReportDialog.getInstance().show(mContext, model);
                    } else {
                        LoginPrompt.getInstance().show(mContext);
                    }
                    dialog.cancel();
                }
            });
        }
        // The width is set after show, because the dialog window's attributes are applied at that
        // point. On a 1080-pixel-wide screen, the dialog is 864 pixels wide.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (BaseApp.screenWidth * 0.8);
            window.setAttributes(params);
        }
    }

    /**
     * Removes the row at mCurrentPosition, so that index must still be the deleted comment's. The
     * next-page offset and the total each drop by one, so paging neither skips a comment nor
     * miscounts.
     */
    private void deleteCommentSuccess() {
        mCommentList.remove(mCurrentPosition);
        mStartIdx -= 1;
        mCommentAdapter.notifyDataSetChanged();
        mCommentNum -= 1;
        mCommentHeadTv.setText("\u5168\u90e8\u7559\u8a00(" + mCommentNum + ")");
        checkIfHaveComment();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The base class handles the event first and may change mMoveState. The updated flag is
        // then copied into the adapter, so row clicks are ignored during a gesture.
        boolean result = super.dispatchTouchEvent(ev);
        if (this.mCommentAdapter != null) {
            mCommentAdapter.setDisableClick(this.mMoveState);
        }
        return result;
    }

    /**
     * Withdraws the record through the same endpoint as deleteCompany, with parameters from
     * buildCompanyParams. An expired login is handled first and stops further processing.
     */
    private void recall() {
        String url = "https://www.app-server.example/company/abortCompany";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildCompanyParams(mCompanyId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) return;
                try {
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().show("\u64a4\u56de\u6210\u529f");
                        // Setting status "1" locally makes showActionMenu render the withdraw item
                        // disabled next time, without a reload.
                        mCompanyDetail.getData().setStatus(String.valueOf(1));
                        // closeEditText shows the edit icon, so hiding it must come after that
                        // call or the icon would stay visible.
                        closeEditText(mCompanyDetail.getData().getDetail());
                        mModifyIv.setVisibility(View.GONE);
                    } else {
                        ToastUtil.getInstance().show(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show("\u64a4\u56de\u5931\u8d25");
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().show("\u64a4\u56de\u5931\u8d25");
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled editors change nothing. Code 105 (reply) and 104 (new comment) refetch through
        // commentSuccess, and 103 (edit) patches the row text in place.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 105:
                commentSuccess(2);
                break;
            case 104:
                commentSuccess(3);
                break;
            case 103:
                // Assumes the editor returned a result Intent with a "resultContent" extra for the
                // comment that mCurrentPosition still indexes.
                String result = data.getStringExtra("resultContent");
                mCommentList.get(mCurrentPosition).setContent(result);
                mCommentAdapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }

    /**
     * The total is raised before the fetch. The end check in getCommentData compares the list size
     * against this raised value.
     */
    private void commentSuccess(int flag) {
        mCommentNum += 1;
        mCommentHeadTv.setText("\u5168\u90e8\u7559\u8a00(" + mCommentNum + ")");
        getCommentData(flag);
    }

    /**
     * Deletes the record through the withdraw endpoint, with parameters from
     * buildCompanyStatusParams. On success the screen closes, since nothing is left to show.
     */
    private void deleteCompany() {
        String url = "https://www.app-server.example/company/abortCompany";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildCompanyStatusParams(mCompanyId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().show(getString(R.string.delete_success));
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

    /**
     * Sends the trimmed detail text. Only on status 1 does it store the text in the model and
     * leave edit mode. On failure, edit mode stays open so the text is not lost.
     */
    private void modifyCompanyDetail(final String s) {
        String url = "https://www.app-server.example/company/updateDetail";
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildCompanyDetailParams(mCompanyId, s), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().show("\u4fee\u6539\u6210\u529f");
                        mCompanyDetail.getData().setDetail(s);
                        closeEditText(s);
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

    /**
     * Leaves edit mode: restores text s, hides confirm and cancel, shows the edit icon and
     * disables the field. The box is hidden again when the stored detail is empty, and the
     * keyboard is closed.
     */
    private void closeEditText(String s) {
        mCompanyContentEt.setText(s);
        mModifySureTv.setVisibility(View.GONE);
        mModifyCancelTv.setVisibility(View.GONE);
        mModifyIv.setVisibility(View.VISIBLE);
        mCompanyContentEt.setEnabled(false);
        if (TextUtils.isEmpty(mCompanyDetail.getData().getDetail())) {
            mCompanyContentEt.setVisibility(View.GONE);
        }
        mImm.hideSoftInputFromWindow(mCompanyContentEt.getWindowToken(), 0);
    }

    private void showActionMenu() {
        String status = mCompanyDetail.getData().getStatus();
        // Status "1" or "3" shows the withdraw item with a fixed label, unclickable and in the
        // muted color. Any other status gives the clickable withdraw item in the normal color.
        if (TextUtils.equals(status, String.valueOf(1)) || TextUtils.equals(status, String.valueOf(3))) {
            mActionRecallTv.setText("\u5df2\u5931\u6548");
            mActionRecallTv.setClickable(false);
            mActionRecallTv.setTextColor(getResources().getColor(R.color.timeColor));
        } else {
            mActionRecallTv.setText("\u64a4\u56de");
            mActionRecallTv.setClickable(true);
            mActionRecallTv.setTextColor(getResources().getColor(R.color.contentColor));
        }
        // The popup drops below the action icon, shifted 60 dp left and 10 px down. The flag it
        // sets drives the toggle logic in onClick.
        mActionWindow.showAsDropDown(mActionIv, -DensityUtils.dp2px(mContext, 60), 10);
        mActionMenuShowing = true;
    }

    // 单击事件
    @Override
    public void onClick(View v) {
        // The action-bar back and share icons are handled here together with header and footer
        // views. All of them share this one listener.
        switch (v.getId()) {
            // 返回
            case R.id.common_ab_back:
                finish();
                break;
            // 分享
            case R.id.common_ab_rightIcon:
                // Sharing is allowed only after loadSuccess. A logged-out viewer is sent as an
                // empty reporter id in the model passed to the share board.
                if (mGetDataSuccess) {
                    String titleStr = mTitleStr;
                    String urlStr = mUrlStr;
                    String contentStr = mContentStr;
                    String shareImage = mShareImage;
                    String userName = mCompanyDetail.getData().getUser().getName();
                    ReportModel model = new ReportModel(mCompanyId, "4", "0", "0",
                            BaseApp.status ? BaseApp.mUserInfo.getData().getId() : "", mCompanyDetail.getData().getUid(), "", "");
                    ShareUtils.showShareBoard(this, titleStr, urlStr, contentStr, shareImage, userName, model, false);
                }
                break;
            // 操作菜单（撤回、删除）
            case R.id.company_detail_action:
                // If the flag is still set within 200 ms of a dismiss, this tap only clears it.
                // That way the tap that closed the menu does not reopen it.
                if (mActionMenuShowing) {
                    mActionMenuShowing = false;
                } else {
                    showActionMenu();
                }
                break;
            // 结伴联系发布者
            case R.id.company_detail_contact_creator:
                if (BaseApp.status) {
                    // Null checks guard the case where the button is tapped before a detail has
                    // loaded.
                    if (mCompanyDetail != null && mCompanyDetail.getData() != null && mCompanyDetail.getData().getUser() != null) {
                        Intent intent = new Intent(mContext, LetterDetailActivity.class);
                        intent.putExtra("userId", mCompanyDetail.getData().getUser().getUid());
                        intent.putExtra("userImg", mCompanyDetail.getData().getUser().getUserthumb());
                        intent.putExtra("name", mCompanyDetail.getData().getUser().getName());
                        startActivity(intent);
                    }
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
                break;
            // 查看发布者主页
            case R.id.company_detail_markName:
            case R.id.company_detail_userImg:
            case R.id.company_detail_userName:
                if (mCompanyDetail != null && mCompanyDetail.getData() != null && mCompanyDetail.getData().getUser() != null) {
                    Intent intent = new Intent(mContext, PersonalActivity.class);
                    intent.putExtra("userName", mCompanyDetail.getData().getUser().getName());
                    intent.putExtra("user_id", mCompanyDetail.getData().getUser().getUid());
                    startActivity(intent);
                }
                break;
            // 修改
            case R.id.company_detail_modify:
                // Enters edit mode. The box is shown even if the detail is empty, the field is
                // enabled and focused, and the keyboard is forced open. The cursor goes to the
                // trimmed text length, which lands before any trailing spaces.
                mCompanyContentEt.setVisibility(View.VISIBLE);
                mModifySureTv.setVisibility(View.VISIBLE);
                mModifyCancelTv.setVisibility(View.VISIBLE);
                mModifyIv.setVisibility(View.GONE);
                mCompanyContentEt.setEnabled(true);
                mCompanyContentEt.setFocusable(true);
                mCompanyContentEt.setFocusableInTouchMode(true);
                mCompanyContentEt.requestFocus();
                mCompanyContentEt.setSelection(mCompanyContentEt.getText().toString().trim().length());
                mImm.showSoftInput(mCompanyContentEt, InputMethodManager.SHOW_FORCED);
                break;
            // 发表留言
            case R.id.company_detail_reply_creator:
                if (BaseApp.status) {
                    //发布评论到post上
                    Intent intent1 = new Intent(this, EditCommentActivity.class);
                    intent1.putExtra("productId", this.mCompanyId);
                    intent1.putExtra("type", 3);
                    intent1.putExtra("hostType", 1);
                    // Request code 104 comes back to onActivityResult and becomes
                    // commentSuccess(3), which inserts the new comment at the top.
                    this.startActivityForResult(intent1, 104);
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
                break;
            // 换一批
            case R.id.company_detail_similar_change:
                // Spins the refresh icon and fetches the next four recommendations with
                // first=false, keeping the stored total.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.refresh_rotate);
                findViewById(R.id.company_detail_similar_changeImg).startAnimation(animation);
                getSimilarData(false);
                break;
            // 不感兴趣
            case R.id.company_detail_screen:
                // The current label text decides the mode. In the not-interested state it switches
                // to delete mode with the finish label; otherwise it switches back.
                if (TextUtils.equals(getString(R.string.not_interest), mScreenTv.getText().toString())) {
                    mScreenTv.setText(R.string.finish);
                    mSimilarCompanyAdapter.setDeletable(true);
                } else {
                    mScreenTv.setText(R.string.not_interest);
                    mSimilarCompanyAdapter.setDeletable(false);
                }
                mSimilarCompanyAdapter.notifyDataSetChanged();
                break;
            case R.id.company_detail_sure:
                String detail = mCompanyContentEt.getText().toString().trim();
                // The trimmed text is limited to 600 characters, the same limit given to
                // ImageTextWatcher. Longer text is rejected with a toast and never sent.
                if (detail.length() > 600) {
                    ToastUtil.getInstance().show("\u7ed3\u4f34\u8be6\u60c5\u4e0d\u80fd\u591a\u4e8e600\u4e2a\u5b57\u54e6\uff01");
                    return;
                }
                modifyCompanyDetail(detail);
                break;
            case R.id.company_detail_cancel:
                // Discards unsaved edits by restoring the detail last stored in the model.
                closeEditText(mCompanyDetail.getData().getDetail());
                break;
            case R.id.up_load_layout:
                // Retry is ignored during a gesture. Otherwise it restarts the full load sequence.
                if (!this.mMoveState) {
                    getData();
                }
                break;
            default:
                break;
        }
    }

    // 滑动接口
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on every scroll-state change. It fetches the next page only when part of the footer
        // is visible, the first load succeeded, no page is in flight, and paging is still on.
        Rect rect = new Rect();
        mListView.getHitRect(rect);
        if (mCommentAddTv.getLocalVisibleRect(rect) && mGetDataSuccess && !mCommentGetting && mHaveComFlag) {
            // A page is requested only while fewer comments are shown than the total. Otherwise
            // the footer switches to its final text and no request is made.
            if (mCommentList.size() < mCommentNum) {
                mCommentGetting = true;
                mCommentAddTv.setText(getString(R.string.loading));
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
