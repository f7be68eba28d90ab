/*
 * Full-screen pager for viewing one or more images, launched through the two static helpers that
 * pack URL lists and a start index into the intent extras. initView reads those extras, turning
 * missing lists into empty ones and negative indexes into zero, then setViewPager builds the
 * pinch-zoom pages over the compressed URLs. dispatchTouchEvent marks a gesture as a move once the
 * finger travels more than 50 pixels, and the tap and long-press callbacks ignore such gestures.
 * Taps, back presses and finished swipe-back gestures all close through myFinish. A long press
 * offers to save the image and prefers the original-size URL.
 */
package com.lanrivex.qingyi.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.PinchImagePagerAdapter;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.listener.ImageLoadingAdapter;
import com.lanrivex.qingyi.listener.ViewPageChangeAdapter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.SwipeBackLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片
 *
 */
public class ImageViewerActivity extends BaseActivity implements SwipeBackLayout.OnSwipeListener {

    /**
     * Extra keys: COVER_PATH carries the compressed URLs that the pager shows, and COVER_SRC_PATH
     * carries the optional original-size URLs at the same indexes.
     */
    public static final String COVER_PATH = "coverStd";
    public static final String COVER_SRC_PATH = "coverSrcPath";
    public static final String OPEN_ANIM = "openAnim";
    public static final String POSITION = "position";

    private ViewPager mImagePager;
    private TextView mIndicator;

    private RelativeLayout mRootView;

    private List<String> coverStd;
    private List<String> coverSrc;
    private int position;
    private float downX;
    private float downY;

    /**
     * Only true when the launching intent sets OPEN_ANIM; neither static helper sets it, so
     * viewers opened through them close with the fade.
     */
    private boolean openAnim = false;
    private PinchImagePagerAdapter mPagerAdapter;

    /**
     * Set by dispatchTouchEvent when the current gesture has moved more than 50 pixels, and
     * cleared on each new finger-down.
     */
    private boolean mMoveState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        initView();
    }

    private void initView() {
        mRootView = (RelativeLayout) findViewById(R.id.imageViewer_rootView);
        mImagePager = (ViewPager) findViewById(R.id.image_viewer_viewPager);
        mIndicator = (TextView) findViewById(R.id.image_viewer_indicator);

        coverStd = getIntent().getStringArrayListExtra(COVER_PATH);
        coverStd = coverStd == null ? new ArrayList<String>() : coverStd;

        coverSrc = getIntent().getStringArrayListExtra(COVER_SRC_PATH);
        coverSrc = coverSrc == null ? new ArrayList<String>() : coverSrc;

        openAnim = getIntent().getBooleanExtra(OPEN_ANIM, false);

        position = getIntent().getIntExtra(POSITION, 0);
        // A negative start index is clamped to 0; an index past the end of the list is not clamped
        // here.
        position = position >= 0 ? position : 0;

        SwipeBackLayout layout = (SwipeBackLayout) findViewById(R.id.imageViewer_swipeBackLayout);
        layout.setOnSwipeListener(this);

        setViewPager();
    }

    /**
     * @param activity 上下文的Activity
     * @param coverStd 图片高度压缩版本的地址集合
     * @param coverSrc 图片原图地址集合
     * @param position 图片集合在合集中的位置
     */
    public static void openViewImages(Activity activity, List<String> coverStd, List<String> coverSrc, int position) {
        // A null coverStd leaves nothing to show, so no activity starts; a null coverSrc is
        // allowed and only leaves out the original-URL extra.
        if (activity == null || coverStd == null) {
            return;
        }
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putStringArrayListExtra(COVER_PATH, (ArrayList<String>) coverStd);
        if (coverSrc != null) {
            intent.putStringArrayListExtra(COVER_SRC_PATH, (ArrayList<String>) coverSrc);
        }
        intent.putExtra(POSITION, position);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 打开图片
     * @param coverStd 图片高度压缩版地址
     * @param coverSrc 图片原图地址
     */
    public static void openViewImage(Activity activity, String coverStd, String coverSrc) {
        // Wraps the single URLs into one-element lists so the viewer reads them the same way as
        // the multi-image case; no POSITION extra is set, so the viewer starts at index 0.
        if (activity == null || TextUtils.isEmpty(coverStd)) {
            return;
        }
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        List<String> coverStdList = new ArrayList<>();
        coverStdList.add(coverStd);
        intent.putStringArrayListExtra(COVER_PATH, (ArrayList<String>) coverStdList);
        if (!TextUtils.isEmpty(coverSrc)) {
            List<String> coverSrcList = new ArrayList<>();
            coverSrcList.add(coverSrc);
            intent.putStringArrayListExtra(COVER_SRC_PATH, (ArrayList<String>) coverSrcList);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void setViewPager() {
        mPagerAdapter = new PinchImagePagerAdapter(mContext, coverStd, new PinchImagePagerAdapter.PhotoClickListener() {
            @Override
            public void onClick() {
                // A tap that ends a drag is ignored, so moving an image does not close the viewer.
                if (!mMoveState) {
                    myFinish();
                }
            }

            @Override
            public void onLongClick(int position) {
                if (!mMoveState) {
                    openSaveMenu(position);
                }
            }
        });
        mImagePager.setAdapter(mPagerAdapter);
        mImagePager.addOnPageChangeListener(new ViewPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                // The indicator is 1-based: selecting page index 2 of 5 images shows "3/5".
                mIndicator.setText((position + 1) + "/" + coverStd.size());
            }
        });
        // Jumps to the start page without a scroll animation, and keeps up to 3 pages on each side
        // of the current one loaded.
        mImagePager.setCurrentItem(this.position, false);
        mImagePager.setOffscreenPageLimit(3);
        mIndicator.setText((position + 1) + "/" + coverStd.size());
    }

    private void openSaveMenu(final int position) {
        final AlertDialog dialog;
        View view = getLayoutInflater().inflate(R.layout.save_image_dialog, null);
        dialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog)
                .setView(view).create();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The original-size URL at the same index wins; only when coverSrc is too short,
                // for example empty because no originals were passed, does it fall back to the
                // compressed URL passed through ImageUtils.stripImageStyle.
                if (coverSrc.size() > position) {
                    // 先保存coverSrc
                    saveOriginalBitmap(coverSrc.get(position));
                } else if (coverStd.size() > position) {
                    // 再保存coverStd
                    saveOriginalBitmap(ImageUtils.stripImageStyle(coverStd.get(position)));
                }
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams p = window.getAttributes();
            // The dialog width is set to 80% of the screen width, e.g. 864 pixels on a
            // 1080-pixel-wide screen; the window attributes are changed after show().
            p.width = (int) (BaseApp.screenWidth * 0.8);
            window.setAttributes(p);
        }
    }

    public void saveOriginalBitmap(String url) {
        // The toast appears at once, but the file is only written when the image loader reports
        // completion, under a random 10-character name with a .jpg extension in
        // AppConfig.SAVE_IMAGE_PATH.
        ToastUtil.getInstance().showToastWithFlag("正在保存...", true);
        ImageLoader.getInstance().loadImage(url, BaseApp.mBlackOptions, new ImageLoadingAdapter() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageUtils.saveBitmap(mContext, loadedImage, AppConfig.SAVE_IMAGE_PATH, AppUtil.generateRandomString(10) + ".jpg", true, false);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the event reaches any child view, so mMoveState is already current when the
        // pager's click callbacks fire.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoveState = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point: a move from (0,0) to (30,40) gives
                // exactly 50 and is still a tap, while (30,41) gives about 50.6 and counts as a
                // move.
                double distance = Math.sqrt((Math.abs(downX - ev.getX()) * Math.abs(downX - ev.getX())) + (Math.abs(downY - ev.getY()) * Math.abs(downY - ev.getY())));
                if (distance > 50) {
                    mMoveState = true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        myFinish();
    }

    private void myFinish() {
        // The shared-element return transition is used only when OPEN_ANIM was set, the user is
        // still on the page the viewer opened at, and the device runs API 21 or later, where
        // finishAfterTransition exists; every other case finishes with a fade.
        if (!openAnim || position != mImagePager.getCurrentItem() || Build.VERSION.SDK_INT < 21) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            finishAfterTransition();
        }
    }

    @Override
    public boolean canSwipeBack(int dir) {
        // Delegates the decision to SwipeBackLayout.canSwipeBack, passing the view the adapter
        // reports as its current page.
        return SwipeBackLayout.canSwipeBack(mPagerAdapter.getCurrentView().get(), dir);
    }

    @Override
    public void onSwipeFinish(int dir) {
        myFinish();
    }

    @Override
    public void OnSwipeMove(float percent) {
        // Fades the black backdrop with swipe progress: percent 0 is fully opaque (alpha 255), 0.5
        // gives alpha 127, and 1 is fully transparent.
        mRootView.setBackgroundColor(Color.argb((int) (255.0f - 255.0f * percent), 0, 0, 0));
    }
}
