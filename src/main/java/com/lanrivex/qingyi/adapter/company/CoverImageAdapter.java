/*
 * Lays out a row of cover images whose heights come from the width of a parent view passed in by
 * the caller, rounding only the row's outer corners and loading each URL through ImageLoader. The
 * constructors chain into the four-argument one, each adding one setting: click handling, a
 * separate large-image list, or single-image sizing. When clickable, a tap opens
 * ImageViewerActivity on the large and thumbnail lists at that position.
 */
package com.lanrivex.qingyi.adapter.company;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 封面图列表，singleImage 为 true 且只有一张图时，封面高度为宽度的 2/3
 */
public class CoverImageAdapter extends BaseListAdapter<String>{

    /**
     * Corner radius in pixels: 5dp converted for the device density.
     */
    private int cornerRadius;
    private View parentView;
    private List<String> bigImages;
    private List<String> thumbImages;
    private boolean clickable, singleImage;

    public CoverImageAdapter(List<String> list, List<String> thumbs, Context context,  View parentView) {
        super(list, context);
        this.parentView = parentView;
        this.thumbImages = thumbs;
        cornerRadius = DensityUtils.dp2px(context, 5);
    }

    public CoverImageAdapter(List<String> list, List<String> thumbs, Context context, boolean clickable, View parentView){
        this(list, thumbs, context, parentView);
        this.clickable = clickable;
    }
    /**
     * bigImages is set only here or in updateData, and the click handler passes it to the viewer
     * as is.
     */
    public CoverImageAdapter(List<String> list,  List<String> bigImages,List<String> thumbs, Context context, boolean clickable, View parentView){
        this(list, thumbs, context, clickable, parentView);
        this.bigImages = bigImages;
    }

    public CoverImageAdapter(List<String> list,  List<String> thumbs, Context context,  View parentView, boolean singleImage) {
        this(list, thumbs, context, parentView);
        this.singleImage = singleImage;
    }

    public void updateData(List<String> list, List<String> bigs,  List<String> thumbs){
        this.list = list;
        this.thumbImages = thumbs;
        this.bigImages = bigs;
        notifyDataSetChanged();
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {

        // A recycled view is reused only when it carries a tag; otherwise a fresh layout is
        // inflated.
        if(convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.company_cover_layout, parent, false);
        }
        ImageView iv = ViewFinder.findView(convertView, R.id.company_detail_cover);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();

        // The parent reads width 0 until it has been measured, so the screen width is used
        // instead.
        int refWidth = parentView.getMeasuredWidth();
        if(refWidth == 0){
            refWidth = BaseApp.screenWidth;
        }
        // Example at a density where 4dp is 12px and refWidth is 1080: one image in single mode
        // gets (1080 - 12) * 2 / 3 = 712px, and otherwise (1080 - 12) / 3 = 356px. Three or more
        // images, with 8dp at 24px, get (1080 - 24) / 3 = 352px.
        if(list.size() < 3) {
            if (list.size() == 1 && singleImage) {
                params.height = ( (refWidth - DensityUtils.dp2px(context, 4)) * 2 / 3); //2/3的宽度
            } else {
                params.height = ( (refWidth - DensityUtils.dp2px(context, 4)) / 3); //1/3的宽度
            }
        }else{
            params.height = ( (refWidth - DensityUtils.dp2px(context, 8)) / 3); //1/3的宽度
        }

        if(list.size() == 1){
            //单张的话四个角都是圆角
        }else {
            // setCornerRadius takes top-left, top-right, bottom-left and bottom-right. The first
            // cover rounds its left side, the last of two or three rounds its right side, and
            // every other cell gets square corners.
            if (position == 0) {
                ((RoundedImageView) ViewFinder.findView(convertView, R.id.company_detail_cover)).setCornerRadius(cornerRadius, 0, cornerRadius, 0);
            } else if ((list.size() == 2 && position == 1) || (list.size() == 3 && position == 2)) {
                ((RoundedImageView) ViewFinder.findView(convertView, R.id.company_detail_cover)).setCornerRadius(0, cornerRadius, 0, cornerRadius);
            } else {
                ((RoundedImageView) ViewFinder.findView(convertView, R.id.company_detail_cover)).setCornerRadius(0, 0, 0, 0);
            }
        }
        iv.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(list.get(position), ViewFinder.<ImageView>findView(convertView, R.id.company_detail_cover), options);
        if(clickable) {
            ViewFinder.findView(convertView, R.id.company_detail_cover).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context must be an Activity, or this cast fails.
                    ImageViewerActivity.openViewImages((Activity) context, bigImages, thumbImages, position);
                }
            });
        }
        return convertView;
    }
}
