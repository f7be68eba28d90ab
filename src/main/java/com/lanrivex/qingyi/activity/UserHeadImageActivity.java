/*
 * Full-screen viewer for a head image. The URL comes from the USER_HEAD_IMAGE_URL extra and is
 * loaded through Universal Image Loader, with a built-in placeholder when the URL is absent or
 * loading fails. dispatchTouchEvent tracks drags so that a moved finger suppresses the long-press
 * save dialog. Confirming the dialog saves the loaded bitmap through cc.a, and the bitmap is
 * recycled on destroy.
 */
package com.lanrivex.qingyi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.j;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.b.c;
import com.lanrivex.qingyi.constant.a_2;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.cc;
import com.lanrivex.qingyi.widget.touchimageview.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class UserHeadImageActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    public static final String USER_HEAD_IMAGE_URL = "userHeadImageUrl";
    private String mUserHeadImgUrl;
    /**
     * Set by dispatchTouchEvent after the finger moves over 50 px from the last ACTION_DOWN; read
     * by onLongClick.
     */
    private boolean mMoveState;
    private float x1, y1;
    /**
     * Holds cc.a's result; once true, saveImage writes no further file.
     */
    private boolean mIfSave;

    TouchImageView mImageView;
    Bitmap mBitmap;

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
        if (mUserHeadImgUrl == null) {
            mImageView.setImageResource(R.mipmap.default_leftbar_188);
        } else {
            ImageLoader.getInstance().loadImage(mUserHeadImgUrl,new c(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mImageView.setImageResource(R.mipmap.default_leftbar_188);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // The bitmap is kept only after a successful load, so saveImage and
                        // onDestroy do nothing while it is null.
                        mBitmap = loadedImage;
                        mImageView.setImageBitmap(loadedImage);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.user_head_image_close:
                this.finish();
                overridePendingTransition(R.anim.activity_open,R.anim.activity_close);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoveState = false;
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point; e.g. 30 px across and 40 px down
                // gives exactly 50, which does not count as a move.
                double distance = Math.sqrt(Math.abs(x1 - event.getX()) * Math.abs(x1 - event.getX())
                        + Math.abs(y1 - event.getY()) * Math.abs(y1 - event.getY()));
                if (distance > 50) {
                    mMoveState = true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        // The dialog opens only when the view's touch_imageView_tag is true and no drag was seen
        // in this gesture.
        if ((boolean) v.getTag(R.string.touch_imageView_tag) && !mMoveState) {
            View dialogView = getLayoutInflater().inflate(R.layout.save_image_dialog, null);
            final j dialog = new j.a_2(mContext, R.style.transparent_dialog)
                    .b(dialogView).b();
            v.setTag(R.string.touch_imageView_tag2, true);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Dialog width is 80% of a_2.k; e.g. 1080 gives 864.
            lp.width = (int) ((double) a_2.k * 0.8);
            dialogWindow.setAttributes(lp);
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    saveImage();
                }
            });
            dialog.show();
        }
        // Returning true consumes every long click, even when no dialog is shown.
        return true;
    }

    final void saveImage() {
        if (mBitmap != null) {
            if (!mIfSave) {
                // The file is named with the current time in milliseconds plus .jpg. A false
                // result leaves mIfSave unset, so the next request tries again.
                mIfSave = cc.a(mContext, mBitmap,
                        a_2.g, System.currentTimeMillis() + ".jpg", true);
            } else  {
                cb.a().a(getString(R.string.save_image_path));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open,R.anim.activity_close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            // The field is nulled after recycling so no later code draws the recycled bitmap.
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
