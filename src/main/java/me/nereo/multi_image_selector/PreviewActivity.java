/*
 * Shows the image paths passed in the intent as swipeable pages and lets the user turn the current
 * page in 90-degree steps, confirming or discarding the turns when done. Each turn is animated on
 * the current page's view and stored as a per-path ChangeImage in the adapter's shared
 * mImageChangeMap. Confirming writes a rotated copy of every turned image on a background thread.
 * Each copy that saves is recorded in MultiImageSelectorActivity.mChangeList, and the activity
 * then finishes with RESULT_OK. Discarding, through the dialog or the back key, finishes without
 * setting a result.
 */
package me.nereo.multi_image_selector;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.nereo.multi_image_selector.adapter.ImageViewPagerAdapter;
import me.nereo.multi_image_selector.bean.ChangeData;
import me.nereo.multi_image_selector.bean.ChangeImage;
import me.nereo.multi_image_selector.constant.Config;
import me.nereo.multi_image_selector.utils.DialogUtils;
import me.nereo.multi_image_selector.utils.FileUtils;
import me.nereo.multi_image_selector.utils.ImageUtil;

public class PreviewActivity extends Activity {
    /**
     * Holds the last scroll state the pager reported; rotate clicks are ignored unless it is idle,
     * so a turn always applies to a page that has settled.
     */
    private int pagerScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Milliseconds used both for every rotate and scale animation and for how long the rotate
     * button stays unclickable.
     */
    private static final int CHANGE_TIME = 500;
    /**
     * Intent extra key under which the caller passes a string array list of image file paths.
     */
    public static final String IMAGES = "images";
    private List<String> selectedImages;
    private ViewPager mViewPager;
    private ImageViewPagerAdapter mViewPagerAdapter;
    private TextView mIndicator;
    private ImageView mRotateImage;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initData();
        // finish() inside initData does not stop onCreate, so returning here keeps the pager from
        // being built with a null or empty list.
        if (isFinishing())
            return;
        initView();
        setView();
    }

    /**
     * 传入选择的图片数据
     */
    private void initData() {
        selectedImages = getIntent().getStringArrayListExtra(IMAGES);
        if (selectedImages == null || selectedImages.size() == 0)
            finish();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.preview_viewPager);
        mIndicator = (TextView) findViewById(R.id.preview_indicator);
        mRotateImage = (ImageView) findViewById(R.id.preview_rotate);
    }

    private void setView() {
        mViewPagerAdapter = new ImageViewPagerAdapter(selectedImages, this);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The page index is zero-based, so with 5 images, page 0 shows "1/5".
                mIndicator.setText((i + 1) + "/" + selectedImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                pagerScrollState = i;
            }
        });
        // The pager does not report selection of its first page, so the indicator is set by hand
        // here.
        mIndicator.setText("1/" + selectedImages.size());
        mRotateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pagerScrollState == ViewPager.SCROLL_STATE_IDLE) {//viewpager不处于滚动状态
                    try {
                        changeImageView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        findViewById(R.id.preview_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    /**
     * 修改结果图片的view
     */
    private void changeImageView() {
        // Change records are keyed by file path and created on first turn, so myFinish can later
        // look up every turned image by the same path.
        String filePath = selectedImages.get(mViewPager.getCurrentItem());
        ChangeImage change = mViewPagerAdapter.mImageChangeMap.get(filePath);
        if (change == null) {
            change = new ChangeImage();
            mViewPagerAdapter.mImageChangeMap.put(filePath, change);
        }
        View view = mViewPagerAdapter.getPrimaryItem();//获取当前页面对应的view
        float rotationDegree = view.getRotation();
        // The angle is read back from the view, so after four turns it sits at 360; folding that
        // to 0 keeps it in the range 0 to 360, e.g. 270 goes to 360, and the next click animates 0
        // to 90.
        if (rotationDegree == 360) {//旋转角度为360时重置为0
            rotationDegree = 0;
        }
        float beforeRotationDegree = rotationDegree;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
                new float[]{rotationDegree, rotationDegree += 90f});
        animator.setDuration(CHANGE_TIME);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.start();

        change.setRotateDegree(rotationDegree);//设置的旋转角度

        //当旋转角度为180的整数倍时，view被拉伸倍数归1
        if (change.getScale() != -1) {//-1的情况时不需要变换的
            // When the page starts at 0 or 180, the turn puts it sideways, so it is shrunk to the
            // stored factor. The factor is worked out only once: screen width over view height,
            // e.g. 1080 / 2000 = 0.54. A view no taller than the screen gets -1, which turns
            // scaling off for all later turns of that image.
            if (beforeRotationDegree % 180 == 0) {//旋转前为180度整数倍时，缩放到拉伸系数
                if (change.getScale() == 0) {//没有设置拉伸系数
                    int viewHeight = view.getMeasuredHeight();//改变之前
                    int deviceWidth = getResources().getDisplayMetrics().widthPixels;
                    if (viewHeight > deviceWidth) {//原图片高度超过屏幕宽度
                        change.setScale((float) deviceWidth / (float) viewHeight);
                    } else {//原图片高度未超过屏幕宽度
                        change.setScale(-1f);//设置成-1，不再对view的拉伸系数做设置
                    }
                }

                if (change.getScale() != -1) {//-1时已经不需要再设置拉伸倍数
                    ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX",
                            new float[]{1f, change.getScale()});
                    scaleAnimatorX.setDuration(CHANGE_TIME);
                    scaleAnimatorX.setRepeatCount(0);
                    scaleAnimatorX.start();

                    ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY",
                            new float[]{1f, change.getScale()});
                    scaleAnimatorY.setDuration(CHANGE_TIME);
                    scaleAnimatorY.setRepeatCount(0);
                    scaleAnimatorY.start();
                }
            } else {//旋转前不为180度整数倍时，拉伸系数恢复为1
                ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX",
                        new float[]{change.getScale(), 1f});
                scaleAnimatorX.setDuration(CHANGE_TIME);
                scaleAnimatorX.setRepeatCount(0);
                scaleAnimatorX.start();

                ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY",
                        new float[]{change.getScale(), 1f});
                scaleAnimatorY.setDuration(CHANGE_TIME);
                scaleAnimatorY.setRepeatCount(0);
                scaleAnimatorY.start();
            }
        }

        //旋转的动画时间为500ms，效果完成后再打开旋转功能
        mRotateImage.setClickable(false);
        mRotateImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRotateImage.setClickable(true);
            }
        }, CHANGE_TIME);
    }


    private void showDialog() {
        // The confirm branch saves the turned images and sets a result; the cancel branch just
        // closes the activity.
        new DialogUtils(PreviewActivity.this).showDialog(new DialogUtils.ClickSure() {
            @Override
            public void sureClicked(AlertDialog dialog) {
                dialog.cancel();
                myFinish();
            }
        }, new DialogUtils.ClickCancel() {
            @Override
            public void cancelClicked(AlertDialog dialog) {
                dialog.cancel();
                finish();
            }
        });
    }

    /**
     * 保存图片
     */
    private void myFinish() {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread so that writing several image files does not block the
                // UI while the progress dialog is shown.
                for (int i = 0; i < selectedImages.size(); i++) {
                    ChangeImage change = mViewPagerAdapter.mImageChangeMap.get(selectedImages.get(i));
                    // 0 and 360 mean the image is upright; the stored angle can be 360 because it
                    // is only folded back to 0 on the next click.
                    if (change != null && change.getRotateDegree() != 0 && change.getRotateDegree() != 360) {
                        // The copy gets a random 10-character name with a .jpg extension under
                        // Config.ROTATE_IMAGE_SAVE_PATH; only copies whose save returns true are
                        // added to the shared list.
                        String name = FileUtils.getRandomString(10) + ".jpg";
                        if (ImageUtil.saveImage(PreviewActivity.this, mIndicator,
                                Config.ROTATE_IMAGE_SAVE_PATH, name,
                                selectedImages.get(i), change.getRotateDegree())) {
                            ChangeData changeData = new ChangeData();
                            changeData.setChanged(true);
                            changeData.setOriginImagePath(selectedImages.get(i));
                            changeData.setChangeImagePath(Config.ROTATE_IMAGE_SAVE_PATH + name);
                            MultiImageSelectorActivity.mChangeList.add(changeData);
                        }
                    }
                }
                // The result is set only after every selected path has been checked, so the caller
                // sees the full change list.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }.start();
    }


    /**
     * Built once and reused. It cannot be cancelled and shows no progress value, which keeps the
     * user from acting while the save thread runs.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("处理中...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the same confirm-or-discard dialog as the complete button, rather
        // than leaving at once.
        showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the activity's window.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}
