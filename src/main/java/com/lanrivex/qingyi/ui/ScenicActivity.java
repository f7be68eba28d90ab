/*
 * Shows one scenic spot: a header with cover image, name, follower count and follow button, above
 * a four-page ViewPager of list fragments, all inside a BaseScrollView. A Timer task polls the
 * scroll offset every 100 ms and reports the visible window frame to the main-thread handler,
 * which resizes the pager to fit it. dispatchTouchEvent tracks the finger's direction and, with
 * isTop callbacks from the inner lists, decides when the outer scroll view intercepts touches.
 * Details load once after the views exist, and follow toggling goes through changeAttention,
 * guarded by mSetting. The timer is cancelled in onDestroy.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.support.v7.app.j;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.av;
import com.lanrivex.qingyi.bean.ScenicInfo;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.fragment.FirstInnerFragment2;
import com.lanrivex.qingyi.fragment.TravelFriendsFragment;
import com.lanrivex.qingyi.utils.PagerSlidingTabStrip;
import com.lanrivex.qingyi.utils.ah;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.r;
import com.lanrivex.qingyi.utils.s;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 景点页面
 */
public class ScenicActivity extends BaseActivity implements View.OnClickListener, FirstInnerFragment2.OnListViewIsTop {

    /**
     * Intent extra key for the scenic id; the same key carries the id into each
     * FirstInnerFragment2's arguments.
     */
    public static final String SCENIC_ID = "scenic_id";
    public static final String NAME = "scenicName";
    /**
     * Type argument for the first three pages, indexed by page position, so the strategy tab (page
     * 1) gets 3 and the travels tab (page 2) gets 2.
     */
    private static int[] type = new int[]{0, 3, 2};

    private PagerSlidingTabStrip mTabStrip;
    private List<String> mTitle;
    ViewPager mViewPager;
    BaseScrollView mScrollView;
    RelativeLayout mRootView;
    /**
     * Set once the scroll offset passes mLimit and interception is switched on, so the timer does
     * this only once per crossing. It is cleared when the offset drops below mLimit or a list
     * reports it is at its top.
     */
    boolean mGoInFlag = false;


    /**
     * Whether the current page's list reports being at its top; a downward drag at mLimit releases
     * interception only while this is true.
     */
    boolean mListTop = true;
    /**
     * Raw Y of the previous touch event; 0 means no move is being tracked, because ACTION_UP
     * resets it.
     */
    private float mLastScroll = 0;

    ScenicInfo mScenicInfo;

    private Timer mTimer;
    TextView mScenicName, mAttentionNum;
    /**
     * Current page and pager scroll state, read by the fling handler to decide whether a swipe may
     * close the screen.
     */
    int mCurrentPage;
    int mPagerState;
    ImageView mScenicImg;
    TextView mAttentionBtn;
    /**
     * True while a follow or unfollow request is in flight; onClick ignores the button while it is
     * set.
     */
    boolean mSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic);
        // initData must run before initView, because the adapter is built from fragments and
        // mTitle. getScenicData runs last because its callback writes into the views.
        initData();
        initView();
        getScenicData();
    }

    private String mScenicId;
    private List<Fragment> fragments;

    private void initData() {
        mScenicId = getIntent().getStringExtra(SCENIC_ID);

        fragments = new ArrayList<>();
        // Pages 0 to 2 are FirstInnerFragment2 instances that differ only in their type value.
        for (int i = 0; i < 3; i++) {
            FirstInnerFragment2 fragment = new FirstInnerFragment2();
            Bundle b = new Bundle();
            b.putInt("type", type[i]);
            b.putString(SCENIC_ID, mScenicId);
            b.putString("fafm_open_type", "scenic");
            fragment.setArguments(b);
            fragments.add(fragment);
        }
        // The fourth page takes the id under the key "sid" rather than SCENIC_ID.
        TravelFriendsFragment fragment = new TravelFriendsFragment();
        Bundle b = new Bundle();
        b.putString("sid", mScenicId);
        fragment.setArguments(b);
        fragments.add(fragment);

        // Titles must stay in the same order as fragments, since both lists go to the adapter by
        // position.
        mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.title_all));
        mTitle.add(getString(R.string.title_strategy));
        mTitle.add(getString(R.string.title_travels));
        mTitle.add(getString(R.string.title_travel_friends));

        // Threshold scroll offset compared in the timer task and dispatchTouchEvent.
        mLimit = r.a(mContext, 201);
    }

    private void initView() {
        mRootView = (RelativeLayout) findViewById(R.id.rootView);
        mScrollView = (BaseScrollView) findViewById(R.id.scenic_ScrollView);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.scenic_tabStrip);
        mViewPager = (ViewPager) findViewById(R.id.scenic_viewPager);
        findViewById(R.id.common_ab_back).setOnClickListener(this);

        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        av adapter = new av(getSupportFragmentManager(), fragments, mTitle);
        mViewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every page alive offscreen, so their isTop reports
        // and scroll state survive tab switches.
        mViewPager.setOffscreenPageLimit(4);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.myGreen));

        mScenicName = (TextView) findViewById(R.id.scenic_scenic_name);
        mScenicImg = (ImageView) findViewById(R.id.scenic_head_img);
        mAttentionNum = (TextView) findViewById(R.id.scenic_attentionNum);
        mAttentionBtn = (TextView) findViewById(R.id.scenic_addAttention);
        mAttentionBtn.setOnClickListener(this);
        mTimer = new Timer();
        // Runs on the Timer's own thread, starting at once and repeating every 100 ms. Example
        // with mLimit 600: py 650 sets the flag and turns interception on; py 500 clears the flag
        // so the next crossing turns it on again; at exactly 600 neither branch runs.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int py = mScrollView.getScrollY();
                if (py > mLimit && !mGoInFlag) {
                    mGoInFlag = true;
                    mScrollView.setIfIntercept(true);
                }
                if (py < mLimit) {
                    mGoInFlag = false;
                }
                try {
                    if (mRootView != null) {
                        Rect r = new Rect();
                        mRootView.getWindowVisibleDisplayFrame(r);
                        // Frame top and bottom go to handler as message 1, so the pager is resized
                        // on the main thread.
                        Message m = handler.obtainMessage(1);
                        m.arg1 = r.top;
                        m.arg2 = r.bottom;
                        handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (py == 0) {
                    // Tells the scroll view whether it sits at offset 0.
                    mScrollView.setIsTop(true);
                } else {
                    mScrollView.setIsTop(false);
                }
            }
        }, 0, 100);

        initSystemBar();

        mGestureDetector = new GestureDetector(new com.lanrivex.qingyi.b.d() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // A rightward fling of more than 100 horizontally with under 100 of vertical drift
                // closes the screen. This happens only on page 0 or while the pager is idle, and
                // only if the scroll view is not moving. Since minVelocity is 0, any nonzero speed
                // counts. Example: dx 150, dy 30 on page 0 finishes the activity.
                if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if (Math.abs(e2.getY() - e1.getY()) < verticalMinDistance &&
                            (mCurrentPage == 0 || mPagerState == 0) && !mScrollView.getIsMove()) {
                        finish();
                    }
                }
                // Returns false so the fling is not consumed.
                return false;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.e() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page is treated as at its top until its fragment reports
                // otherwise.
                mListTop = true;
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerState = state;
            }
        });
    }

    private void getScenicData() {
        // GET request to c.n followed by the scenic id; the callback fills the header.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.n + mScenicId,
                new com.lidroid.xutils.http.a.d<String>() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                        String result = responseInfo.a.toString();
                        try {
                            ScenicInfo info = JSONObject.parseObject(result, ScenicInfo.class);
                            // Only status 1 fills the header; any other status, or any exception
                            // while parsing or filling, falls through to ca.a().a(mContext).
                            if (info.getStatus() == 1) {
                                mScenicInfo = info;
                                setTitle(mScenicInfo.getData().getName());
                                ImageLoader.getInstance().displayImage(mScenicInfo.getData().getScenecover(), mScenicImg, BaseApp.mOptions);
                                mScenicName.setText(mScenicInfo.getData().getName());
                                int fansNum = Integer.valueOf(mScenicInfo.getData().getFans_num());
                                // Counts above 1000 are shown in thousands with integer division,
                                // so 1500 becomes "1K人关注", while exactly 1000 stays "1000人关注".
                                if (fansNum > 1000) {
                                    fansNum = fansNum / 1000;
                                    mAttentionNum.setText(fansNum + "K人关注");
                                } else {
                                    mAttentionNum.setText(fansNum + "人关注");
                                }
                                // Button text, background and colour reflect whether the user
                                // already follows this spot.
                                if (mScenicInfo.getData().getIf_fans()) {
                                    mAttentionBtn.setText("已关注");
                                    mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter_nor);
                                    mAttentionBtn.setTextColor(getResources().getColor(R.color.mainLine));
                                } else {
                                    mAttentionBtn.setText("+关注");
                                    mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter);
                                    mAttentionBtn.setTextColor(getResources().getColor(R.color.white));
                                }
                            } else {
                                ca.a().a(mContext);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ca.a().a(mContext);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ca.a().a(mContext);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.scenic_addAttention:
                // When BaseApp.state is false, the tap goes to ah.a().a(mContext) instead.
                if (BaseApp.state) {
                    // Does nothing before the details have loaded or while a previous request is
                    // pending.
                    if (!mSetting && mScenicInfo != null) {
                        // Unfollowing asks for confirmation through the dialog, and its callbacks
                        // cancel the dialog first; following is sent at once.
                        if (mScenicInfo.getData().getIf_fans()) {
                            final s dialog = new s(mContext);
                            final j d = dialog.a();
                            dialog.a("确定取消关注吗",
                                    new s.b() {
                                        @Override
                                        public void sureClicked() {
                                            d.cancel();
                                            changeAttention();
                                        }
                                    }, new s.a_2() {
                                        @Override
                                        public void cancelClicked() {
                                            d.cancel();
                                        }
                                    });
                        } else {
                            changeAttention();
                        }
                    }
                } else {
                    ah.a().a(mContext);
                }
                break;
        }
    }

    final void changeAttention() {
        // Set before the request and cleared in both callbacks, including after a JSON parse
        // error.
        mSetting = true;
        // The action word is captured before sending because if_fans flips on success. The same
        // flag picks "unset" or "set" for bl.c.
        final String actionName = mScenicInfo.getData().getIf_fans() ? "取消" : "添加";
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.y,
                bl.c(mScenicInfo.getData().getIf_fans() ? "unset" : "set",
                        mScenicId), new com.lidroid.xutils.http.a.d<String>() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                        String result = responseInfo.a;
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                ca.a().a(actionName + "关注成功");
                                // Flips the local follow state and adjusts the count by one
                                // without a server reload. The count is shown without the K
                                // format, so "1500" becomes "1499人关注" after unfollowing.
                                if (mScenicInfo.getData().getIf_fans()) {
                                    mScenicInfo.getData().setIf_fans(false);
                                    mAttentionBtn.setText("+关注");
                                    mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter);
                                    mAttentionBtn.setTextColor(getResources().getColor(R.color.white));
                                    mScenicInfo.getData().setFans_num(String.valueOf(Integer.valueOf(mScenicInfo.getData().getFans_num()) - 1));
                                    mAttentionNum.setText(mScenicInfo.getData().getFans_num() + "人关注");
                                } else {
                                    mScenicInfo.getData().setIf_fans(true);
                                    mAttentionBtn.setText("已关注");
                                    mAttentionBtn.setBackgroundResource(R.drawable.bg_send_letter_nor);
                                    mAttentionBtn.setTextColor(getResources().getColor(R.color.mainLine));
                                    mScenicInfo.getData().setFans_num(String.valueOf(Integer.valueOf(mScenicInfo.getData().getFans_num()) + 1));
                                    mAttentionNum.setText(mScenicInfo.getData().getFans_num() + "人关注");
                                }
                            } else {
                                // A non-1 status hands the whole response object to ca.a().a.
                                ca.a().a(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mSetting = false;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ca.a().a(actionName + "关注失败");
                        mSetting = false;
                    }
                }
        );
    }


    int mLimit;
    int verticalMinDistance = 100;
    int minVelocity = 0;

    private GestureDetector mGestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A falling raw Y means the finger is moving up. Example: previous 800, now 780, so 800 −
        // 780 = 20 > 0; if the scroll view sits exactly at mLimit, interception is turned on.
        if (mLastScroll != 0 && (mLastScroll - ev.getRawY() > 0) && mScrollView.getScrollY() == mLimit) {
            mScrollView.setIfIntercept(true);
            mGoInFlag = true;
        }
        // On a downward move at mLimit with the list at its top, interception is released so the
        // outer view can scroll back. setOrt records whether the move was downward.
        if (mLastScroll != 0 && (mLastScroll - ev.getRawY() < 0)) {
            if (mScrollView.getScrollY() == mLimit && mListTop) {
                mScrollView.setIfIntercept(false);
            }
            mScrollView.setOrt(true);
        } else {
            mScrollView.setOrt(false);
        }

        // ACTION_UP resets the tracker, so the first event of the next gesture skips both
        // direction checks.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mLastScroll = 0;
            mScrollView.setOrt(false);
        } else {
            mLastScroll = ev.getRawY();
        }

        // Every event also goes to the fling detector before normal dispatch; the detector's
        // result does not change the return value.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void isTop(boolean isTop) {
        if (isTop) {
            mScrollView.setIfIntercept(false);
            mGoInFlag = false;
            mListTop = true;
        } else {
            mListTop = false;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Pager height is the visible frame height minus r.a(mContext, 40). Example: top
                // 50, bottom 1920 gives 1870 before that subtraction. The new params replace any
                // set in the layout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, msg.arg2 - msg.arg1 - r.a(mContext, 40));
                mViewPager.setLayoutParams(layoutParams);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the polling task so it no longer touches the views or posts messages after the
        // activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

}
