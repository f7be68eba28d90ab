/*
 * Shows review images in a grid of square cells, either all of them or, in limited mode, at most
 * four with a "+N" badge on the fourth cell counting the rest. The cell size is fixed once at
 * construction from the screen width. getCount caps the number of cells so that in limited mode
 * only four are built.
 */
package com.lanrivex.qingyi.adapter.review;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ScenicReviewImageAdapter extends BaseListAdapter<String> {
    public static final int TYPE_ALL = 0, TYPE_LIMITED = 1;
    private int itemSize;
    private int mode;//0 显示所有图片 1 最多显示4张图片，多余的角标显示

    public ScenicReviewImageAdapter(List<String> list, Context context,int mode) {
        super(list, context);
        this.mode = mode;
        // Four cells share the screen width minus 45 dp; with screenWidth 1080 and dp2px returning
        // 135 this gives (1080 - 135) / 4 = 236 px per side.
        itemSize = (BaseApp.screenWidth - DensityUtils.dp2px(context, 45)) / 4;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // The size is applied only when a view is inflated here; the image and the badge overlay
        // get the same square, so the badge covers the image exactly.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_scenic_review_image, parent, false);
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) ViewFinder.findView(convertView, R.id.item_scenic_review_images_image).getLayoutParams();
            imageParams.width = itemSize;
            imageParams.height = itemSize;
            ViewFinder.findView(convertView, R.id.item_scenic_review_images_image).setLayoutParams(imageParams);
            FrameLayout.LayoutParams numParams = (FrameLayout.LayoutParams) ViewFinder.findView(convertView, R.id.item_scenic_review_images_num).getLayoutParams();
            numParams.width = itemSize;
            numParams.height = itemSize;
            ViewFinder.findView(convertView, R.id.item_scenic_review_images_num).setLayoutParams(numParams);
        }

        ImageLoader.getInstance().displayImage(list.get(position), (ImageView) ViewFinder.findView(convertView, R.id.item_scenic_review_images_image), options);
        // With 7 images in limited mode the fourth cell (position 3) reads "+3"; every other cell
        // hides the badge, which also clears it when a view is reused.
        if (mode == TYPE_LIMITED && list.size() > 4 && position == 3) {
            ViewFinder.findView(convertView, R.id.item_scenic_review_images_num).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.findView(convertView, R.id.item_scenic_review_images_num)).setText("+" + (list.size() - 4));
        } else {
            ViewFinder.findView(convertView, R.id.item_scenic_review_images_num).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        if (mode==TYPE_ALL){
            return super.getCount();
        }else {
            // Any mode other than TYPE_ALL caps the count at four, and a null list gives 0.
            return list!=null?list.size()>4?4:list.size():0;
        }
    }
}
