/*
 * Full-screen gallery that pages through the image URLs passed in the intent, starting at the
 * given index. setViewPager builds one zoomable view per URL up front, each showing a black
 * placeholder until its page is selected and the image loader fills it. A long press opens a save
 * dialog, and a second view tag records that the dialog is open, so a tap does not close the
 * gallery meanwhile. Saving cuts the URL at its first '!' and writes the loaded bitmap under a
 * timestamp name.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.BaseActivity;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.listener.SimpleImageLoadingListener;
import com.lanrivex.qingyi.listener.SimplePageChangeListener;
import com.lanrivex.qingyi.constant.AppConstant;
import com.lanrivex.qingyi.utils.AppUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.widget.touchimageview.GalleryViewPager;
import com.lanrivex.qingyi.widget.touchimageview.TouchImageView;
import com.lanrivex.qingyi.widget.touchimageview.UrlPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：大图查看页面
 */
public class ImageViewerActivity extends BaseActivity{

    /**
     * Intent extra keys: a string list of image URLs and the index to show first (default 0).
     */
    public static final String COVER_PATH="coverPath";
    public static final String POSITION="position";
    private GalleryViewPager mImagePager;     //图片viewPager

    TextView mIndicator; //提示几页
    List<String> coverPath=new ArrayList<String>();
    private int position=0;

    List<TouchImageView> imageViewList=new ArrayList<TouchImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        mImagePager= (GalleryViewPager) findViewById(R.id.company_cover_viewPager);
        mIndicator= (TextView) findViewById(R.id.company_cover_indicator);
        // Every page, the counter and the save path index into this list, so it must contain the
        // start position.
        coverPath = getIntent().getStringArrayListExtra(COVER_PATH);
        position=getIntent().getIntExtra(POSITION,0);
        setViewPager();
        mImagePager.setCurrentItem(position,false);
        // The page-change listener loads images only as pages are selected, so the starting page
        // is loaded directly here.
        ImageLoader.getInstance().displayImage(coverPath.get(position),imageViewList.get(position), BaseApp.mOptions2);
        // The counter is 1-based: position 2 of 5 URLs reads "3/5".
        mIndicator.setText(position + 1 + "/" + coverPath.size());
    }

    private void setViewPager(){
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                ,ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i =0;i<coverPath.size();i++){
            // Captured copy of the loop index, so each view's dialog saves its own URL.
            final int index=i;
            final TouchImageView imageView = new TouchImageView(mContext);
            imageView.setImageBitmap(AppUtils.getBitmap(mContext, R.mipmap.black));
            imageView.setLayoutParams(params);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    // Requires a Boolean under this tag, and the dialog opens only when it is
                    // true.
                    if ((boolean)v.getTag(R.string.touch_imageView_tag)
                            ) {
                        View rootView = getLayoutInflater().inflate(R.layout.save_image_dialog,null);
                        final AlertDialog dialog = new AlertDialog
                                .Builder(mContext, R.style.transparent_dialog).setView(rootView).create();
                        // Marks the dialog as open, which makes the tap handler below skip
                        // finishing.
                        v.setTag(R.string.touch_imageView_tag2, true);

                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        // Dialog width is 80% of the screen width, e.g. 864 px on a 1080 px
                        // screen.
                        params.width = ((int) (AppConstant.SCREEN_WIDTH * 0.8));

                        window.setAttributes(params);
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Using cancel() also runs the cancel listener, which clears the
                                // open flag.
                                dialog.cancel();
                                // Saves the part before the first '!', so "a/b.jpg!small" gives
                                // "a/b.jpg". The URL must contain '!', or substring throws.
                                saveOriginalBitmap(coverPath.get(index).substring(0, coverPath.get(index).indexOf("!")));
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Clears the flag on every cancel, so taps close the gallery
                                // again.
                                v.setTag(R.string.touch_imageView_tag2, false);
                            }
                        });
                        dialog.show();
                    }
                    return true;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A view whose dialog never opened has no tag here, so the tap finishes the
                    // page.
                    if (v.getTag(R.string.touch_imageView_tag2)==null
                            || !(boolean) v.getTag(R.string.touch_imageView_tag2)) {
                        myFinish();
                    }
                }
            });
            imageViewList.add(imageView);
        }

        UrlPagerAdapter adapter = new UrlPagerAdapter(mContext, imageViewList);
        mImagePager.setAdapter(adapter);
        mImagePager.addOnPageChangeListener(new SimplePageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mIndicator.setText(position + 1 + "/" + coverPath.size());
                ImageLoader.getInstance().displayImage(coverPath.get(position), imageViewList.get(position), BaseApp.mOptions2);
            }
        });
    }

    /***保存原始大小的图片***/
    public void saveOriginalBitmap(String picUrl){
        // Only success is handled: the bitmap is written as a .jpg named by the current
        // millisecond time.
        ToastUtils.getInstance().showLoading("正在保存...",true);
        ImageLoader.getInstance().loadImage(picUrl, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                AppUtils.saveBitmap(mContext,loadedImage, AppConstant.SAVE_DIR,System.currentTimeMillis()+".jpg",true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        myFinish();
    }

    /**
     * Tap and back both close through here, so they share the same transition after finish().
     */
    final void myFinish() {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }
}
