/*
 * Shows a user's head image full-screen and lets the user save it with a long press. The URL comes
 * from the USER_HEAD_IMAGE_URL extra: with no URL a default image is shown, otherwise the image
 * loads asynchronously into mBitmap. dispatchTouchEvent sets mMoveState when the image is dragged,
 * which stops onLongClick from opening the save dialog. A tap in that dialog calls saveImage, and
 * mBitmap is recycled in onDestroy.
 */
package com.lanrivex.qingyi.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.j;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.b.c;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.widget.touchimageview.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * 用户头像显示界面
 */
public class UserHeadImageActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * 用户头像链接
     */
    public static final String USER_HEAD_IMAGE_URL = "userHeadImageUrl";

    /**
     * 用户头像链接
     */
    private String mUserHeadImgUrl;

    /**
     * 头像显示
     */
    TouchImageView mImageView;

    /**
     * Holds the loaded head image and is set only when loading succeeds, so saving does nothing
     * after a failed load or when there is no URL.
     */
    Bitmap        mBitmap;
    /**
     * 是否已保存
     */
    private boolean mIfSave;

    /**
     * 移动标识（移动时不弹出保存对话框）
     */
    private boolean mMoveState;
    private float   x1 = 0;
    private float   y1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_head_image);

        mUserHeadImgUrl = getIntent().getStringExtra(USER_HEAD_IMAGE_URL);
        initView();
    }

    private void initView() {
        findViewById(R.id.user_head_image_close).setOnClickListener(this);
        mImageView = (TouchImageView) findViewById(R.id.user_head_image_img);
        mImageView.setOnLongClickListener(this);
        // Without a URL the default image is shown and mBitmap stays null.
        if (mUserHeadImgUrl == null) {
            mImageView.setImageResource(R.mipmap.default_leftbar_188);
        } else {
            ImageLoader.getInstance().loadImage(mUserHeadImgUrl, new c() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mImageView.setImageResource(R.mipmap.default_leftbar_188);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        mBitmap = loadedImage;
                        mImageView.setImageBitmap(loadedImage);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_image_close:
                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                break;
        }
    }

    /**
     * 监听移动事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press clears the move flag, so only a drag within the current gesture
                // can block the dialog.
                mMoveState = false;
                x1 = ev.getX();
                y1 = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                double distance = Math.sqrt(Math.abs(x1 - ev.getX()) *
                        Math.abs(x1 - ev.getX()) +
                        Math.abs(y1 - ev.getY()) *
                                Math.abs(y1 - ev.getY()));
                // A finger that strays more than 50 px counts as a move. From a press at
                // (100,100), a move to (130,140) is exactly 50 and does not count, while (140,140)
                // is about 56.6 and does.
                if (distance > 50) {
                    mMoveState = true;
                }
                break;
        }
        // The event is always passed on, so this tracking never takes touches away from the image
        // view.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 长按的回调
     */
    @Override
    public boolean onLongClick(View v) {


        // The dialog opens only when the view's touch_imageView_tag is true and no drag has
        // happened since the last press. The long click is reported as handled either way.
        if ((Boolean) v.getTag(R.string.touch_imageView_tag) && !mMoveState) {
            LayoutInflater factory = getLayoutInflater();// 从当前Activity获得一个自定义对话框的布局文件
            final View textEntryView = factory.inflate(R.layout.save_image_dialog, null);
            final j exitDialog = new j.a_2(mContext, R.style.transparent_dialog).b(textEntryView).b();

            v.setTag(R.string.touch_imageView_tag2, true);
            Window dialogWindow = exitDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

            // The dialog width is set to 80 percent of a_2.k through the window's layout params.
            lp.width = (int) (com.lanrivex.qingyi.constant.a_2.k * 0.8);
            dialogWindow.setAttributes(lp);
            // 点击保存
            textEntryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitDialog.cancel();
                    saveImage();
                }
            });
            exitDialog.show();
        }
        return true;
    }

    /**
     * 保存头像图片
     */
    final void saveImage() {
        if (mBitmap != null) {
            if (!mIfSave) {
                // The file is named after the current time in milliseconds with a .jpg suffix, and
                // the call's boolean result is stored in mIfSave.
                mIfSave = cb.a(mContext, mBitmap, com.lanrivex.qingyi.constant.a_2.g,
                        System.currentTimeMillis() + ".jpg", true);
            } else {
                // Once a save has returned true, later taps do not save again; instead they pass
                // the save_image_path string to ca.a().a.
                ca.a().a(getString(R.string.save_image_path));
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            // The bitmap is recycled and the field cleared, so a save requested after this point
            // finds null and does nothing.
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
