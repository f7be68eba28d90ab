/*
 * Shows a user's head image full-screen from the URL passed as an intent extra, and falls back to
 * a default drawable when the extra is missing or loading fails. The loaded bitmap is kept so that
 * a long press can offer a save dialog. Touch dispatch records whether the current gesture has
 * moved far enough for the long press to be ignored. After a successful save, later save taps only
 * show a toast with the save-path text. The close button and back both finish with the same
 * transition animation.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.listener.ImageLoadingAdapter;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.touchimageview.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class UserHeadImageActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Intent extra key that callers use to pass the image URL; a missing extra shows the default
     * image.
     */
    public static final String USER_HEAD_IMAGE_URL = "userHeadImageUrl";

    TouchImageView mImageView;
    /**
     * Set only when loading completes with a non-null bitmap; saveImage does nothing while this is
     * null, so the default image is never saved.
     */
    Bitmap mBitmap;

    /**
     * True once the current gesture has moved more than 50 px from its down point; it is reset on
     * each new down event.
     */
    private boolean mMoveState;
    /**
     * Becomes true only when saveBitmap reports success; after that, saveImage shows a toast and
     * writes no further file.
     */
    private boolean mIfSave;

    private String mUserHeadImgUrl;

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
            // Loads without a target view, so the callbacks must set the image view themselves.
            ImageLoader.getInstance().loadImage(mUserHeadImgUrl, new ImageLoadingAdapter() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mImageView.setImageResource(R.mipmap.default_leftbar_188);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) {
                        return;
                    }
                    mBitmap = loadedImage;
                    mImageView.setImageBitmap(loadedImage);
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
            default:
                break;
        }
    }

    /**
     * Down-point coordinates recorded in dispatchTouchEvent and compared against each later move
     * event.
     */
    private float x1, y1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoveState = false;
                x1 = ev.getX();
                y1 = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x2 = ev.getX();
                float y2 = ev.getY();

                // a move of more than 50px cancels the long-click save dialog
                double d = Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
                // This is Euclidean distance: a down at (0,0) and a move to (30,40) gives exactly
                // 50, which does not set the flag, while (30,41) does.
                if (d > 50) {
                    mMoveState = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Always forwards the event, so the image view still receives its pinch and drag gestures.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View v) {

        // The dialog appears only when the view's tag holds true and the gesture has not moved
        // far; returning true consumes the long press in either case.
        if ((Boolean) v.getTag(R.string.touch_imageView_tag) && !mMoveState) {
            View view = getLayoutInflater().inflate(R.layout.save_image_dialog, null);

            final AlertDialog dialog = new AlertDialog
                    .Builder(mContext, R.style.transparent_dialog)
                    .setView(view)
                    .create();

            v.setTag(R.string.touch_imageView_tag2, true);

            Window window = dialog.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is 80% of the screen width; for example, a 1080 px screen gives 864.
            lp.width = (int) (com.lanrivex.qingyi.BaseApp.screenWidth * 0.8);
            window.setAttributes(lp);

            // The whole inflated dialog view is the tap target; a tap dismisses the dialog and
            // then saves.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    saveImage();
                }
            });
            dialog.show();
        }
        return true;
    }

    final void saveImage() {
        if (mBitmap != null) {
            if (!mIfSave) {
                // The file name is the current time in milliseconds plus .jpg, so each successful
                // save writes a new file name.
                mIfSave = ImageUtils.saveBitmap(mContext, mBitmap,
                        AppConfig.SAVE_IMAGE_PATH, System.currentTimeMillis() + ".jpg", true, false);
            } else {
                ToastUtil.getInstance().show(getString(R.string.save_image_path));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same animation pair as the close button so both exits look alike.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
