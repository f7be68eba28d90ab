/*
 * Shows one image, loaded from a URL passed in the launching Intent, in a zoomable view, and lets
 * the user save it. dispatchTouchEvent sees every gesture first and records whether the finger has
 * moved far, so onLongClick can ignore long presses that are really drags. Otherwise a long press
 * opens a dialog whose click cancels it and calls saveImage. saveImage fetches the bitmap through
 * ImageLoader and keeps the result of ImageUtils.a in mIfSave, which decides whether a later save
 * loads again or only shows a toast.
 */
package com.lanrivex.qingyi.activity.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.d;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.c.ImageLoadListener;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.utils.ImageUtils;
import com.lanrivex.qingyi.utils.ToastUtil;
import com.lanrivex.qingyi.widget.touchimageview.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * 名称：个人中心，点击头像，查看大图
 */
public class UserHeadImageActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    //Intent key
    public static final String USER_HEAD_IMAGE_URL = "userHeadImageUrl";

    //属性
    private String mUserHeadImgUrl;
    /**
     * Starts false and is set to the boolean returned by ImageUtils.a after a load; once true,
     * each further saveImage call skips loading and only shows the toast.
     */
    private boolean mIfSave;
    private TouchImageView mImageView;
    /**
     * Reset on each ACTION_DOWN, set once movement passes 50, and read by onLongClick.
     */
    private boolean mMoveState;
    /**
     * Coordinates of the last ACTION_DOWN, the origin for the move distance.
     */
    private float mDownX;
    private float mDownY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_head_image);
        // May be null if the extra is absent; it is passed as it is to both displayImage and
        // loadImage.
        mUserHeadImgUrl = getIntent().getStringExtra(USER_HEAD_IMAGE_URL);
        initView();
    }

    private void initView() {
        //top close
        findViewById(R.id.user_head_image_close).setOnClickListener(this);
        mImageView = (TouchImageView) findViewById(R.id.user_head_image_img);
        mImageView.setOnLongClickListener(this);
        ImageLoader.getInstance().displayImage(mUserHeadImgUrl, mImageView, BaseApp.mUserHeadOptions);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_head_image_close:
                finish();
                // Called after finish so closing fades instead of using the default activity
                // transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    /**
     * 判断是移动还是其他动作，此处以移动距离超过50作为判断标准
     **/
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoveState = false;
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point: down at (0,0) and now at (30,40)
                // gives 50, which is not a move, while (30,41) gives about 50.6, which is.
                final double distance = Math.sqrt(Math.abs(mDownX - event.getX()) * Math.abs(mDownX - event.getX())
                        + Math.abs(mDownY - event.getY()) * Math.abs(mDownY - event.getY()));
                if (distance > 50)
                    mMoveState = true;
                break;
        }
        // Every event is still passed on, so this tracking never takes away the touches the image
        // view uses for zoom and pan.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View view) {
        // Opens the dialog only when the view's boolean tag is true and the current gesture has
        // not passed the move threshold.
        if ((Boolean) view.getTag(R.string.touch_imageView_tag) && !mMoveState) {
            View dialogView = getLayoutInflater().inflate(R.layout.save_image_dialog, null);
            final d dialog = new d.a_2(mContext, R.style.transparent_dialog)
                    .b(dialogView)
                    .b();
            view.setTag(R.string.touch_imageView_tag2, true);
            final Window window = dialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams attributes = window.getAttributes();
                // 80% of BaseApp.screenWidth, truncated to int; 1080 gives 864.
                attributes.width = (int) (BaseApp.screenWidth * 0.8);
                window.setAttributes(attributes);
            }
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before saving starts, so the save runs with no
                    // dialog open.
                    dialog.cancel();
                    saveImage();
                }
            });
            dialog.show();
        }
        // Returns true even when no dialog opened, so the long press is consumed either way.
        return true;
    }

    private void saveImage() {
        if (!mIfSave) {
            ImageLoader.getInstance().loadImage(mUserHeadImgUrl, new ImageLoadListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mIfSave = false;
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null)
                        mIfSave = ImageUtils.a(mContext, loadedImage, AppConfig.SAVE_IMAGE_PATH, System.currentTimeMillis() + ".jpg", true);
                }
            });
        } else {
            ToastUtil.a().a(getString(R.string.save_image_path), true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


}
