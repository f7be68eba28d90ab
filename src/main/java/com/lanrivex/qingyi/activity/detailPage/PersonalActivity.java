/*
 * Shows a user's profile page: a collapsible header (avatar, name, follow and fan counts,
 * introduction, badges, background image) above a tabbed pager of seven list pages, each built for
 * the user id from the intent. onCreate reads the intent, builds the pages and titles, binds
 * views, then either shows the signed-in user's cached info (self mode) or fetches the other
 * user's info over HTTP (other mode). Each page reports its list scroll to onListViewScroll, which
 * slides the shared header, moves the background and fades the title bar. Page changes ask the
 * incoming page to align its list with the header's current offset. Follow, remark, letter,
 * report, block, share and wallpaper actions update mUserInfo and the views in place, and string
 * events sent to onEventMainThread trigger refreshes.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.RemarkDialog;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseGestureActivity;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterDetailActivity;
import com.lanrivex.qingyi.activity.loginAndSign.SignNextActivity;
import com.lanrivex.qingyi.activity.sliding.MyAttentionActivity;
import com.lanrivex.qingyi.activity.sliding.MyFansActivity;
import com.lanrivex.qingyi.adapter.base.CachedFragmentPagerAdapter;
import com.lanrivex.qingyi.bean.other.NewUserInfo;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.fragment.common.CommonPageFragment;
import com.lanrivex.qingyi.fragment.common.CompanyPageFragment;
import com.lanrivex.qingyi.fragment.common.QuestionPageFragment;
import com.lanrivex.qingyi.fragment.common.RoutePageFragment;
import com.lanrivex.qingyi.fragment.common.ScenicReviewPageFragment;
import com.lanrivex.qingyi.fragment.common.ScrollHeadFragment;
import com.lanrivex.qingyi.listener.FlingGestureListener;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.listener.ViewPageChangeAdapter;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.app.ReportDialog;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageLoaderManager;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoadingDialog;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;
import com.lanrivex.qingyi.widget.UserHeaderBgView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadType;

import java.util.ArrayList;
import java.util.List;

public class PersonalActivity extends BaseGestureActivity implements View.OnClickListener, ListViewScrollCallback {
    /**
     * Intent extra keys and the two open modes; initData falls back to OPEN_OTHER when OPEN_FOR is
     * absent, and may override it with OPEN_SELF when the id matches the signed-in user.
     */
    public static final String USER_ID = "user_id";
    public static final String UNAME = "userName";
    public static final String MARK_NAME = "markName";
    public static final int OPEN_SELF = 1;
    public static final int OPEN_OTHER = 2;
    public static final String OPEN_FOR = "open_for";

    private View mHeader;
    private UserHeaderBgView mHeaderView;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    private CachedFragmentPagerAdapter mAdapter;
    private ImageView mUserImg;
    private TextView mUserNameTv, mUserNameTitleTv;
    private LinearLayout mTitleLayout;
    private TextView mFansNumTv;
    private TextView mAttentionNumTv;
    private TextView mRemarkNameTv;
    private View mRemarkBt;
    private TextView mIntroductionTv;
    private Button mAttentionBtn;
    private Button mEditBtn;
    private ImageView mSendLetter;

    private View mKolView;
    private View mCertView;
    private ImageView mBgView;

    /**
     * fragments and mTitle are parallel lists: the title at index i labels the page at index i, so
     * pages and titles must be added or removed together.
     */
    private List<ScrollHeadFragment> fragments;
    private List<String> mTitle;
    private int mOpenFor;
    private String mUid;
    /**
     * Null in other mode until getUserInfo succeeds, so click handlers and the header tap check it
     * first. In self mode it is the same object as BaseApp.mUserInfo, so edits through either
     * reference show in both.
     */
    private NewUserInfo mUserInfo;
    private String mMarkName;

    /**
     * Index of the selected page, set in onPageSelected and read by the back-swipe gesture.
     */
    private int mCurrentPage;
    /**
     * Full header height, that is the header view plus the tab strip plus 1dp, measured after
     * layout in getHeaderHeight; zero until then.
     */
    private int mHeaderHeight;
    /**
     * Largest distance the header may slide up, so the title bar and tab strip stay on screen when
     * the list is scrolled far down.
     */
    private int mMinHeaderTrans;
    /**
     * Last ViewPager scroll state, read by the fling handler so a swipe while the pager is moving
     * does not close the page.
     */
    private int mPagerState;
    /**
     * Time of the previous title-bar tap, used to detect a double tap within 500 ms; zero means no
     * pending first tap.
     */
    private long mTabLastClickTime = 0;

    /**
     * Share title, link, text and image. setShare fills them; they stay empty until user info is
     * known, which is why the menu only opens once mUserInfo is set.
     */
    private String mTitleStr = "";
    private String mUrlStr = "";
    private String mContentStr = "";
    private String mShareImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        // Order matters: setView reads fragments, mTitle and mOpenFor from initData and
        // dereferences every view that initView looks up.
        initData();
        initView();
        setView();
    }

    private void initData() {
        mUid = getIntent().getStringExtra(USER_ID);
        mMarkName = getIntent().getStringExtra(MARK_NAME);
        mOpenFor = getIntent().getIntExtra(OPEN_FOR, OPEN_OTHER);

        // Self mode needs a signed-in state, a cached profile and an id equal to mUid; it
        // overrides whatever OPEN_FOR the caller sent. A null mUid never matches, so the page
        // stays in other mode.
        if (BaseApp.status && BaseApp.mUserInfo != null && BaseApp.mUserInfo.getData().getId().equals(mUid)) {//打开自己的信息页

            mOpenFor = OPEN_SELF;
            mUserInfo = BaseApp.mUserInfo;
        }

        fragments = new ArrayList<>();
        // The seven pages, in the same order as the titles added below; each is created for mUid.
        fragments.add(CommonPageFragment.getInstances(1, 0, mUid, 0));
        fragments.add(CommonPageFragment.getInstances(2, 1, mUid, 0));
        fragments.add(CommonPageFragment.getInstances(3, 2, mUid, 0));

        fragments.add(ScenicReviewPageFragment.getInstances(3, mUid, 1));
        fragments.add(RoutePageFragment.getInstances(4, mUid, 1, ""));

        fragments.add(QuestionPageFragment.getInstances(5, 2, mUid));
        fragments.add(CompanyPageFragment.getInstances(6, 2, mUid));

        mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.title_dynamic));
        mTitle.add(getString(R.string.title_travels));
        mTitle.add(getString(R.string.title_strategy));

        mTitle.add(getString(R.string.title_scenic_review));

        mTitle.add(getString(R.string.title_route));

        mTitle.add(getString(R.string.title_question));
        mTitle.add(getString(R.string.title_company));
    }

    private void initView() {
        mHeader = findViewById(R.id.personal_header_layout);
        mHeaderView = (UserHeaderBgView) findViewById(R.id.personal_header);
        mViewPager = (ViewPager) findViewById(R.id.personal_viewPager);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.personal_tabStrip);
        mTitleLayout = (LinearLayout) findViewById(R.id.personal_title_layout);

        mUserImg = (ImageView) findViewById(R.id.fm_person_userImg);
        mUserNameTv = (TextView) findViewById(R.id.fm_person_userName);
        mRemarkNameTv = (TextView) findViewById(R.id.fm_person_remark_name);
        mUserNameTitleTv = (TextView) findViewById(R.id.personal_title_name);
        mRemarkBt = findViewById(R.id.fm_person_remark);
        mAttentionNumTv = (TextView) findViewById(R.id.fm_person_attentionNum);
        mFansNumTv = (TextView) findViewById(R.id.fm_person_fansNum);
        mSendLetter = (ImageView) findViewById(R.id.fm_person_send_letter);
        mIntroductionTv = (TextView) findViewById(R.id.fm_person_introduction);
        mAttentionBtn = (Button) findViewById(R.id.fm_person_addAttention);
        mEditBtn = (Button) findViewById(R.id.fm_person_edit);
        mKolView = findViewById(R.id.fm_person_kol);
        mCertView = findViewById(R.id.fm_person_cert);

        mBgView = (ImageView) findViewById(R.id.personal_bg);
    }

    private void setView() {
        mAdapter = new CachedFragmentPagerAdapter(getSupportFragmentManager(), fragments, mTitle);
        // With a limit equal to the page count (7), the pager keeps every page alive.
        // onPageSelected only aligns pages once the adapter's fragment cache holds as many entries
        // as there are pages.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.myGreen));

        findViewById(R.id.personal_ab_back).setOnClickListener(this);
        mUserImg.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        mIntroductionTv.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);

        findViewById(R.id.fm_person_attention_layout).setOnClickListener(this);
        findViewById(R.id.fm_person_fans_layout).setOnClickListener(this);
        findViewById(R.id.personal_ab_more).setOnClickListener(this);


        // Other mode: show the follow button instead of edit, wire the remark, letter and follow
        // clicks, and show the name passed in the intent until getUserInfo replaces it. The remark
        // controls keep their layout visibility until the response arrives.
        if (mOpenFor == OPEN_OTHER) {
            mEditBtn.setVisibility(View.GONE);
            mAttentionBtn.setVisibility(View.VISIBLE);
            mRemarkBt.setOnClickListener(this);
            mRemarkNameTv.setOnClickListener(this);

            mAttentionBtn.setOnClickListener(this);
            mSendLetter.setOnClickListener(this);
            String uname = getIntent().getStringExtra(UNAME);
            // TextUtils.isEmpty covers both a missing extra (null) and an empty one, so the text
            // is never set to null.
            mUserNameTv.setText(TextUtils.isEmpty(uname) ? "" : uname);
            mUserNameTitleTv.setText(TextUtils.isEmpty(uname) ? "" : uname);
            getUserInfo();
        } else if (mOpenFor == OPEN_SELF) {
            // Self mode: the cached profile is already present, so the views are filled at once
            // and the remark and letter controls, which only make sense for another user, are
            // hidden.
            mUserInfo = BaseApp.mUserInfo;
            mRemarkNameTv.setVisibility(View.GONE);
            mRemarkBt.setVisibility(View.GONE);
            mSendLetter.setVisibility(View.GONE);
            setUserInfo();
        }

        // First measurement, without a background: in other mode mUserInfo may still be null here.
        // setUserInfo measures again with the background once data exists.
        getHeaderHeight(false);

        // Back-swipe gesture: a rightward fling closes the page. The pointer must travel farther
        // than verticalMinDistance to the right, faster than minVelocity, and drift less than
        // verticalMinDistance vertically.
        mGestureDetector = new GestureDetector(mContext, new FlingGestureListener() {
            /**
             * 返回监听
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can deliver a fling with a missing start event; the gesture is
                // ignored then.
                if (e1 == null || e2 == null) {
                    return false;
                }
                if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity
                        && Math.abs(e2.getY() - e1.getY()) < verticalMinDistance) {
                    // Closes only on the first tab or while the pager is idle, so a swipe that is
                    // dragging the pager between tabs does not also close the page. Returning
                    // false lets the event continue to other handlers.
                    if (mCurrentPage == 0 || mPagerState == ViewPager.SCROLL_STATE_IDLE) {
                        finish();
                    }
                }
                return false;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPageChangeAdapter() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the left page of the pair on screen. If it is left of
                // the current item, the user is moving toward position; otherwise toward position
                // + 1.
                int pos = mViewPager.getCurrentItem();
                if (positionOffsetPixels > 0) {
                    SparseArrayCompat<ListViewScrollCallback> map = mAdapter.getFragmentCache();
                    ListViewScrollCallback callback = position < pos ? map.get(position) : map.get(position + 1);
                    // Tells the incoming page where the header's visible bottom is, so its list
                    // lines up before it slides into view. For example, a 600px header translated
                    // by -200 gives 400.
                    callback.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                SparseArrayCompat<ListViewScrollCallback> map = mAdapter.getFragmentCache();
                // Until every page has been created and cached, an entry could be missing, so
                // alignment is skipped.
                if (map == null || map.size() != fragments.size()) {
                    return;
                }
                map.get(position).adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()), mHeader.getHeight());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerState = state;
            }
        });

        mKolView.setOnClickListener(this);
        mCertView.setOnClickListener(this);

        registerForContextMenu(mHeaderView);
    }

    private void setShare() {
        // Share title and profile link are built from the user's name and id.
        mTitleStr = mUserInfo.getData().getName() + " 的青驿页面";
        mUrlStr = "http://www.trailhub.example/user/" + mUserInfo.getData().getId();
        StringBuilder stringBuilder = new StringBuilder();

        boolean appended = false;
        // A value of -1 from AppUtil.parseInt is treated as zero, for this count and the two
        // below, so one bad field cannot lower the post total.
        int discussionNum = AppUtil.parseInt(mUserInfo.getData().getDiscussion_num());
        if (discussionNum == -1) {
            discussionNum = 0;
        }
        int strategyNum = AppUtil.parseInt(mUserInfo.getData().getStrategyQty());
        if (strategyNum == -1) {
            strategyNum = 0;
        }
        int travelNoteNum = AppUtil.parseInt(mUserInfo.getData().getTravelNoteQty());
        if (travelNoteNum == -1) {
            travelNoteNum = 0;
        }

        // Parts are joined with full-width commas, and a full stop is added only if any part was
        // written. Example: 2 discussions, 1 strategy and 0 notes, 5 fans and 0 follows give
        // "发布了3篇文，收获了5个粉丝。" followed by the fixed tagline.
        if (discussionNum + strategyNum + travelNoteNum > 0) {
            appended = true;
            stringBuilder.append("发布了");
            stringBuilder.append(discussionNum + strategyNum + travelNoteNum);
            stringBuilder.append("篇文");
        }
        if (mUserInfo.getData().getFans_num() > 0) {
            stringBuilder.append(appended ? "，" : "");
            appended = true;
            stringBuilder.append("收获了");
            stringBuilder.append(mUserInfo.getData().getFans_num());
            stringBuilder.append("个粉丝");
        }
        if (mUserInfo.getData().getFollowQty() > 0) {
            stringBuilder.append(appended ? "，" : "");
            appended = true;
            stringBuilder.append("关注了");
            stringBuilder.append(mUserInfo.getData().getFollowQty());
            stringBuilder.append("个驿友");
        }
        stringBuilder.append(appended ? "。" : "");
        stringBuilder.append("青驿，让3000万人旅途不再陌生。");
        mContentStr = stringBuilder.toString();

        // The avatar URL doubles as the share image.
        mShareImage = mUserInfo.getData().getUsercover();
    }

    private void setUserInfo() {
        // Requires a non-null mUserInfo. Share text is rebuilt first so the menu shares the counts
        // now on screen.
        setShare();
        if (mUserInfo.getData().getIs_kol() == 1) {
            mKolView.setVisibility(View.VISIBLE);
        } else {
            mKolView.setVisibility(View.GONE);
        }

        if (mUserInfo.getData().getIs_cert() == 1) {
            mCertView.setVisibility(View.VISIBLE);
        } else {
            mCertView.setVisibility(View.GONE);
        }
        // Badge visibility is decided above from is_kol and is_cert being exactly 1; any other
        // value hides the badge.
        ImageLoader.getInstance().displayImage(mUserInfo.getData().getUsercover(), mUserImg, BaseApp.mUserHeadOptions);
        mUserNameTv.setText(mUserInfo.getData().getName());
        mUserNameTitleTv.setText(mUserInfo.getData().getName());
        AppUtil.setCountText(mAttentionNumTv, mUserInfo.getData().getFollowQty());
        AppUtil.setCountText(mFansNumTv, mUserInfo.getData().getFans_num());
        if (TextUtils.isEmpty(mUserInfo.getData().getIntroduction())) {
            mIntroductionTv.setText(R.string.introduction_nothing);
        } else {
            // The introduction may contain HTML markup, which Html.fromHtml renders as styled
            // text.
            mIntroductionTv.setText(Html.fromHtml(mUserInfo.getData().getIntroduction()));
        }

        // The header is measured again and the wallpaper is now applied, because the new name and
        // introduction can change the header's height.
        getHeaderHeight(true);
    }

    private void getHeaderHeight(final boolean setBg) {
        // Posting to the header's queue runs the block after the pending layout pass, so the
        // measured heights are real rather than zero.
        mHeader.post(new Runnable() {
            @Override
            public void run() {
                // Example: header view 500px, tab strip 40px and 1dp = 3px give titleheight 43 and
                // mHeaderHeight 543. A title layout of 150px then gives mMinHeaderTrans 350,
                // leaving 193px (title bar plus tabs) showing when the header is fully slid up.
                int titleheight = mTabStrip.getMeasuredHeight() + DensityUtils.dp2px(mContext, 1.0F);
                mHeaderHeight = mHeaderView.getMeasuredHeight() + titleheight;

                mMinHeaderTrans = mHeaderHeight - titleheight - mTitleLayout.getMeasuredHeight();

                //set background for user header view
                ViewGroup.LayoutParams params = mBgView.getLayoutParams();
                // The background only spans the header view, not the tab strip beneath it.
                params.height = mHeaderView.getMeasuredHeight();
                mBgView.setLayoutParams(params);
                if (setBg) {
                    setBg(mUserInfo.getData().getWallpaper());
                }

                // Each page is told the header height so its list can reserve that space at its
                // top. This is skipped when layout produced no height.
                if (mHeaderHeight != 0) {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).setListHeaderHeight(mHeaderHeight);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_ab_back:
                finish();
                break;
            case R.id.personal_title_layout:
                // Two taps on the title bar within 500 ms scroll every page to the top. The time
                // is reset to 0 afterwards, so a third tap starts a new pair instead of firing
                // again.
                if (System.currentTimeMillis() - mTabLastClickTime < 500) {
                    mTabLastClickTime = 0;
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).scrollToTop();
                    }
                } else {
                    mTabLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.fm_person_send_letter:
                // Sending a letter needs a signed-in user (otherwise a login prompt is shown) and
                // loaded profile data to fill the letter screen's extras.
                if (BaseApp.status) {
                    if (mUserInfo != null) {
                        Intent intent = new Intent(mContext, LetterDetailActivity.class);
                        intent.putExtra("name", mUserInfo.getData().getName());
                        intent.putExtra("userId", mUserInfo.getData().getId());
                        intent.putExtra("userImg", mUserInfo.getData().getUsercover());
                        startActivity(intent);
                    }
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
                break;
            case R.id.fm_person_userImg:
                if (mUserInfo != null) {
                    // The avatar opens the full-size raw image, not the cover thumbnail shown in
                    // the header.
                    ImageViewerActivity.openViewImage(this, mUserInfo.getData().getRawImg(), null);
                }
                break;
            case R.id.fm_person_remark_name:
            case R.id.fm_person_remark:
                if (BaseApp.status) {
                    if (mUserInfo != null) {
                        remarkName();
                    }
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
                break;
            case R.id.fm_person_attention_layout:
                // The follow and fan lists get the id from the intent plus the current counts, so
                // they need loaded data.
                if (mUserInfo != null) {
                    Intent intent = new Intent(mContext, MyAttentionActivity.class);
                    intent.putExtra("userId", mUid);
                    intent.putExtra("userName", mUserInfo.getData().getName());
                    intent.putExtra("attentionNum", mUserInfo.getData().getFollowQty());
                    startActivity(intent);
                }
                break;
            case R.id.fm_person_fans_layout:
                if (mUserInfo != null) {
                    Intent intent = new Intent(mContext, MyFansActivity.class);
                    intent.putExtra("userId", mUid);
                    intent.putExtra("userName", mUserInfo.getData().getName());
                    intent.putExtra("fansNum", mUserInfo.getData().getFans_num());
                    startActivity(intent);
                }
                break;
            case R.id.fm_person_addAttention:
                if (BaseApp.status) {
                    if (mUserInfo != null) {
                        changeAttention();
                    }
                } else {
                    LoginPrompt.getInstance().show(mContext);
                }
                break;
            case R.id.fm_person_edit:
                // The edit button is hidden in other mode, so this reads the signed-in user's
                // cached profile rather than mUserInfo.
                Intent intent = new Intent(mContext, SignNextActivity.class);
                intent.putExtra("openType", 4);
                intent.putExtra("userName", BaseApp.mUserInfo.getData().getName());
                intent.putExtra("userLogo", BaseApp.mUserInfo.getData().getUsercover());
                startActivity(intent);
                break;
            case R.id.fm_person_kol:
            case R.id.fm_person_cert:
                // Both badges open the same answer page, fixed by this id.
                Intent aIntent = new Intent(mContext, AnswerDetailActivity.class);
                aIntent.putExtra("answerId", "420418280277147648");
                startActivity(aIntent);
                break;
            case R.id.personal_ab_more:
                // Every action in the menu reads mUserInfo, so the menu stays closed until the
                // profile has loaded.
                if (mUserInfo != null) {
                    openActionMenu(v);
                }
                break;
        }
    }

    private void openActionMenu(View v) {
        // Self and other mode inflate different menus. The listener is attached after show(),
        // which still works because item clicks only arrive later.
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        MenuInflater inflater = getMenuInflater();
        if (mOpenFor == OPEN_SELF) {
            inflater.inflate(R.menu.menu_user_right_self, popupMenu.getMenu());
        } else {
            inflater.inflate(R.menu.menu_user_right_other, popupMenu.getMenu());
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_user_right_other_report:
                        if (BaseApp.status) {
                            // Reporting needs sign-in; the report carries both the signed-in
                            // user's id and the shown user's id.
                            ReportDialog.getInstance().show(mContext, new ReportModel("", "6", "0", "0", BaseApp.mUserInfo.getData().getId(), mUserInfo.getData().getId(), "", ""));
                        } else {
                            LoginPrompt.getInstance().show(mContext);
                        }
                        break;
                    case R.id.menu_user_right_other_share:
                    case R.id.menu_user_right_self_share:
                        // Both share items use the strings setShare last built.
                        ShareUtils.showShareBoard(PersonalActivity.this, mTitleStr, mUrlStr, mContentStr, mShareImage, "", null, true);
                        break;
                    case R.id.menu_user_right_other_block:
                        if (BaseApp.status) {
                            UserActions.blacklistUser(mUserInfo.getData().getId(), mContext, null);
                        } else {
                            LoginPrompt.getInstance().show(mContext);
                        }
                        break;
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }


    private void getUserInfo() {
        // Loads the shown user's profile by mUid; the handle is kept in httpCanceler, which later
        // requests overwrite.
        String url = "http://www.trailhub.example/user/getUserInfo?user_id=" + mUid;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A parse failure, a null result or any status other than 1 ends in the
                    // network-error toast.
                    NewUserInfo info = JSONObject.parseObject(response, NewUserInfo.class);
                    if (info != null && info.getStatus() == 1) {
                        mUserInfo = info;
                        setUserInfo();
                        // Follow state decides the button: mutual follow gets the each icon and
                        // "互相关注", one-way follow gets the tick icon and "已关注". If the user is not
                        // followed, the button keeps its layout text.
                        if (mUserInfo.getData().getFollowFlag()) {
                            if (mUserInfo.getData().getIf_my_fans()) {
                                mAttentionBtn.setText("互相关注");
                                Drawable drawable = getResources().getDrawable(R.mipmap.ic_each);
                                // setCompoundDrawables draws with the drawable's own bounds, so
                                // bounds must be set; the left offset (10px here, 20px for the
                                // tick) moves the icon right inside the button.
                                drawable.setBounds(10, 0, drawable.getMinimumWidth() + 10, drawable.getMinimumHeight());
                                mAttentionBtn.setCompoundDrawables(drawable, null, null, null);
                            } else {
                                mAttentionBtn.setText("已关注");
                                Drawable drawable = getResources().getDrawable(R.mipmap.ic_tick);
                                drawable.setBounds(20, 0, drawable.getMinimumWidth() + 20, drawable.getMinimumHeight());
                                mAttentionBtn.setCompoundDrawables(drawable, null, null, null);
                            }
                            // 更新备注名称
                            if (!TextUtils.isEmpty(mUserInfo.getData().getRemark())) {
                                // A remark is shown in full-width brackets with HTML tags
                                // stripped, replacing the add-remark button; without one, only the
                                // button shows.
                                mRemarkNameTv.setVisibility(View.VISIBLE);
                                mRemarkNameTv.setText("（" + AppUtil.stripHtml(mUserInfo.getData().getRemark()) + "）");
                                mRemarkBt.setVisibility(View.GONE);
                            } else {
                                mRemarkNameTv.setVisibility(View.GONE);
                                mRemarkBt.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Remarks only apply to followed users, so both remark controls are
                            // hidden otherwise.
                            mRemarkNameTv.setVisibility(View.GONE);
                            mRemarkBt.setVisibility(View.GONE);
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

    private void changeAttention() {
        // Passes the current follow flag so the prompt knows whether this is a follow or an
        // unfollow. On success the local state is flipped without refetching; on failure nothing
        // changes.
        UserActions.promptFollowChange(mUserInfo.getData().getId(), mUserInfo.getData().getFollowFlag(), true, mContext, new UserActions.ResultCallback() {
            @Override
            public void onRequest(boolean requestSuccess) {
                if (requestSuccess) {
                    // Unfollow: plain "+关注" button with no icon, one fewer fan, and remark
                    // controls hidden, matching the not-followed case in getUserInfo.
                    if (mUserInfo.getData().getFollowFlag()) {
                        mAttentionBtn.setText("+关注");
                        mAttentionBtn.setCompoundDrawables(null, null, null, null);
                        mUserInfo.getData().setFollowFlag(false);
                        mUserInfo.getData().setFans_num(mUserInfo.getData().getFans_num() - 1);
                        AppUtil.setCountText(mFansNumTv, mUserInfo.getData().getFans_num());
                        // 不关注，隐藏备注名称和备注按钮
                        mRemarkNameTv.setVisibility(View.GONE);
                        mRemarkBt.setVisibility(View.GONE);

                    } else {
                        // Follow: same icon rules as getUserInfo, then the flag is set and the fan
                        // count goes up by one.
                        if (mUserInfo.getData().getIf_my_fans()) {
                            mAttentionBtn.setText("互相关注");
                            Drawable drawable = getResources().getDrawable(R.mipmap.ic_each);
                            drawable.setBounds(10, 0, drawable.getMinimumWidth() + 10, drawable.getMinimumHeight());
                            mAttentionBtn.setCompoundDrawables(drawable, null, null, null);
                        } else {
                            mAttentionBtn.setText("已关注");
                            Drawable drawable = getResources().getDrawable(R.mipmap.ic_tick);
                            drawable.setBounds(20, 0, drawable.getMinimumWidth() + 20, drawable.getMinimumHeight());
                            mAttentionBtn.setCompoundDrawables(drawable, null, null, null);
                        }
                        mUserInfo.getData().setFollowFlag(true);
                        mUserInfo.getData().setFans_num(mUserInfo.getData().getFans_num() + 1);
                        AppUtil.setCountText(mFansNumTv, mUserInfo.getData().getFans_num());
                        // After following, the remark is fetched so the remark controls can
                        // appear.
                        getRemarkName();
                    }
                }
            }
        }, mUserInfo.getData().getFollowFlag());
    }

    private void getRemarkName() {
        // Same request as getUserInfo. It replaces mUserInfo with the server copy but only updates
        // the remark views; the counts on screen stay as adjusted locally.
        String url = "http://www.trailhub.example/user/getUserInfo?user_id=" + mUid;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    NewUserInfo info = JSONObject.parseObject(response, NewUserInfo.class);
                    if (info != null && info.getStatus() == 1) {
                        mUserInfo = info;
                        // No remark yet: the add-remark button is shown and the remark dialog
                        // opens at once. Otherwise the stored remark is shown and the button
                        // hidden.
                        if (TextUtils.isEmpty(mUserInfo.getData().getRemark())) {
                            mRemarkBt.setVisibility(View.VISIBLE);
                            remarkName();
                        } else {
                            mRemarkNameTv.setText("（" + AppUtil.stripHtml(mUserInfo.getData().getRemark()) + "）");
                            mRemarkBt.setVisibility(View.GONE);
                        }
                        // The remark text view is made visible on both paths; with no remark its
                        // text was cleared on unfollow or never set.
                        mRemarkNameTv.setVisibility(View.VISIBLE);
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


    // 备注功能
    private void remarkName() {
        // Opens the remark dialog with the user id, the mark name from the intent and the current
        // remark.
        RemarkDialog.showRemarkDialog(mContext, mUserInfo.getData().getId(), mMarkName, mUserInfo.getData().getRemark()
                , new RemarkDialog.RemarkCallback() {
                    @Override
                    public void onRemarkSuccess(String remark) {
                        // The new remark is stored locally so later dialogs and views show it
                        // without a refetch.
                        mUserInfo.getData().setRemark(remark);
                        // An empty remark clears the text and brings the add button back; the text
                        // view stays visible but empty.
                        if (TextUtils.isEmpty(remark)) {
                            mRemarkNameTv.setText("");
                            mRemarkBt.setVisibility(View.VISIBLE);
                        } else {
                            mRemarkNameTv.setVisibility(View.VISIBLE);
                            mRemarkNameTv.setText("（" + AppUtil.stripHtml(mUserInfo.getData().getRemark()) + "）");
                            mRemarkBt.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onEventMainThread(String str) {
        switch (str) {
            // Only the follow count is updated, and only in self mode, from the cached profile
            // that other screens change.
            case "refreshAFNum":
                if (mOpenFor == OPEN_SELF) {
                    AppUtil.setCountText(mAttentionNumTv, BaseApp.mUserInfo.getData().getFollowQty());
                }
                break;
            // Both events trigger a full refresh through refresh().
            case "refresh":
            case "refreshUserInfo":
                refresh();
                break;
        }
    }

    private void refresh() {
        // Self mode is checked again because the user may have signed in, or switched accounts,
        // since the page opened.
        if (BaseApp.status && BaseApp.mUserInfo != null && BaseApp.mUserInfo.getData().getId().equals(mUid)) {
            mOpenFor = OPEN_SELF;
            mUserInfo = BaseApp.mUserInfo;
        }
        // Self mode hides every control meant for another user and shows edit, then refills from
        // the cache; other mode fetches the profile again.
        if (mOpenFor == OPEN_SELF) {
            mRemarkNameTv.setVisibility(View.GONE);
            mRemarkBt.setVisibility(View.GONE);
            mSendLetter.setVisibility(View.GONE);
            mAttentionBtn.setVisibility(View.GONE);
            mEditBtn.setVisibility(View.VISIBLE);
            setUserInfo();
        } else {
            getUserInfo();
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int scrollOffset, int first, int total, int index) {
        // Only the visible page's list moves the header; scroll reports from offscreen pages are
        // ignored.
        if (mViewPager.getCurrentItem() == index) {
            // Translation is the list scroll clamped to mMinHeaderTrans and negated. Example with
            // mMinHeaderTrans 350: a scroll of 100 gives -100, a scroll of 500 is clamped to -350.
            float translation = -Math.min(getScrollY(view), mMinHeaderTrans);
            mHeader.setTranslationY(translation);

            // The background moves half as far in the opposite direction: a header translation of
            // -100 gives +50, a parallax effect.
            mBgView.setTranslationY(-(float) (translation * 0.5));

            // The title bar fades in with the slide: 100 / 350 ≈ 0.29, and it is fully opaque once
            // the header reaches its limit.
            float alpha = (-translation) / (float) mMinHeaderTrans;
            mTitleLayout.setAlpha(alpha);
        }
    }

    private int getScrollY(AbsListView view) {
        // An empty list counts as not scrolled.
        View child = view.getChildAt(0);
        if (child == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = child.getTop();
        int head = 0;
        // Once the first visible row is past position 0, the header's full height is added,
        // because that row is no longer on screen to measure.
        if (firstVisiblePosition >= 1) {
            head = mHeaderHeight;
        }
        // Assumes every row is as tall as the first visible child. Example: first visible 3, top
        // -20, row height 200 and header 543 give 20 + 600 + 543 = 1163.
        return -top + firstVisiblePosition * child.getHeight() + head;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // user header view click
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Taps on the header only act once profile data exists.
                if (mUserInfo == null || mHeaderView == null) {
                    break;
                }
                // A tap is a release after the header view recorded a down point (downX and downY
                // nonzero) with no movement (mMoveState). The signed-in owner gets the background
                // menu; others open the wallpaper, if any, in the image viewer.
                if (mHeaderView.downX != 0 && mHeaderView.downY != 0 && !mMoveState) {
                    if (BaseApp.status && mOpenFor == OPEN_SELF) {
                        mHeaderView.showContextMenu();
                    } else if (!TextUtils.isEmpty(mUserInfo.getData().getWallpaper())) {
                        ImageViewerActivity.openViewImage(this, mUserInfo.getData().getWallpaper(), null);
                    }
                }
                // The down point is cleared on every release and cancel so the next gesture starts
                // fresh. The event is always passed on to the base class.
                mHeaderView.downX = 0;
                mHeaderView.downY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderView == null) {
                    break;
                }
                mHeaderView.downX = 0;
                mHeaderView.downY = 0;
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Signed-in users with no wallpaper get the add menu; users with one get the menu from
        // menu_add_personal_bg. A signed-out user gets no items. The check reads the cached
        // profile, which is the shown user in self mode.
        if (BaseApp.status && TextUtils.isEmpty(BaseApp.mUserInfo.getData().getWallpaper())) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_add_personal_bg2, menu);
        } else if (BaseApp.status) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_add_personal_bg, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_personal_bg:
            case R.id.menu_modify_personal_bg:
                // Request code 128 opens the image picker; onActivityResult handles that same
                // code.
                AppUtil.openImagePicker(128, PersonalActivity.this, false, 1);
                break;
            case R.id.menu_remove_personal_bg:
                // Removal asks for confirmation first.
                AttentionDialog dialog = new AttentionDialog(mContext);
                dialog.setButtonTexts("保留", "移除");
                dialog.showWithCallbacks("确定移除背景图吗？", new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(androidx.appcompat.app.AlertDialog dlg) {
                        dlg.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(androidx.appcompat.app.AlertDialog dlg) {
                        // The left button removes the wallpaper by sending an empty URL; the right
                        // button only closes the dialog.
                        dlg.cancel();
                        updateBg("");
                    }
                });
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled picker or a result without data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 128: {
                List<String> list = data.getStringArrayListExtra("select_result");
                // An empty selection shows the upload-failed toast.
                if (list.size() == 0) {
                    ToastUtil.getInstance().showToast(getString(R.string.cover_upload_fail));
                    break;
                }

                // Leading WebP files are skipped and the first remaining image is uploaded.
                // Example: [a.webp, b.jpg] becomes [b.jpg], and b.jpg is uploaded.
                while (list.size() != 0 && ImageUtils.isWebpFile(list.get(0), ".webp")) {
                    list.remove(0);
                }

                if (list.size() != 0) {
                    try {
                        // The loading dialog is dismissed on completion whether or not the upload
                        // succeeded, and also if starting the task throws.
                        LoadingDialog.getInstance().show(mContext, getString(R.string.uploading));
                        SingleImageUploadTask task = new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                            @Override
                            public void onComplete(boolean isSuccess, String imgUrl) {
                                // Only a successful upload sends the new URL to the server as the
                                // wallpaper.
                                if (isSuccess) {
                                    updateBg(imgUrl);
                                }
                                LoadingDialog.getInstance().dismiss(mContext);
                            }
                        }, 7);
                        task.execute(list.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadingDialog.getInstance().dismiss(mContext);
                        ToastUtil.getInstance().showToast(getString(R.string.upload_fail));
                    }
                } else {
                    ToastUtil.getInstance().showToast(getString(R.string.cover_upload_fail2));
                }
                break;
            }
        }
    }

    private void updateBg(final String url) {
        // A null URL becomes empty; an empty URL asks the server to remove the wallpaper.
        String cUrl = url;
        if (TextUtils.isEmpty(cUrl)) {
            cUrl = "";
        }
        final String finalBgUrl = cUrl;
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.trailhub.example/user/wallpaper_upload", HttpParams.buildWallpaperParams(cUrl), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // When the response reports an expired login, the checker handles it and
                    // nothing else happens.
                    if (LoginExpiredChecker.handleLoginExpired(response)) {
                        return;
                    }
                    org.json.JSONObject object = new org.json.JSONObject(response);
                    if (object.getInt("status") == 1) {
                        // The toast is chosen before the wallpaper field changes: empty URL means
                        // removed, no previous wallpaper means uploaded, otherwise modified.
                        if (TextUtils.isEmpty(finalBgUrl)) {
                            ToastUtil.getInstance().showToast("移除成功");
                        } else if (TextUtils.isEmpty(mUserInfo.getData().getWallpaper())) {
                            ToastUtil.getInstance().showToast("上传成功");
                        } else {
                            ToastUtil.getInstance().showToast("修改成功");
                        }
                        response = object.getString("data");
                        org.json.JSONObject o = new org.json.JSONObject(response);
                        String bgUrl = o.getString("wallpaper");
                        // The URL returned by the server is written to the cached profile; in self
                        // mode that is also mUserInfo, so later checks see it.
                        BaseApp.mUserInfo.getData().setWallpaper(bgUrl);
                        setBg(bgUrl);
                    } else {
                        ToastUtil.getInstance().showError(object);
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

    private void setBg(String bgUrl) {
        // With a URL, the image is loaded with the theme color as placeholder and error image.
        if (!TextUtils.isEmpty(bgUrl)) {
            ImageLoader.getInstance().displayImage(bgUrl, mBgView, ImageLoaderManager.getInstance().buildOptions(R.color.myGreen, R.color.myGreen, ImageLoadType.FROM_USUAL));
        } else {
            // Without a URL, the background shows the plain theme color.
            mBgView.setImageResource(R.color.myGreen);
        }
    }

    /**
     * The activity has no list of its own to align, so this callback's body is empty.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {

    }
}
