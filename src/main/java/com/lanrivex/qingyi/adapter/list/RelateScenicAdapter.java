/*
 * Builds each row of a list of related scenic spots as a cover image with its title laid over the
 * image's lower edge. The image height is recomputed from the screen width on every bind. The
 * title bar is then positioned from that height.
 */
package com.lanrivex.qingyi.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.scenic.ScenicInfo;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RelateScenicAdapter extends BaseListAdapter<ScenicInfo.DataEntity> {

    public RelateScenicAdapter(List<ScenicInfo.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {
        // Any non-null recycled view is reused as is. Only the layout params, title and image are
        // reset below.
        if(view == null){
            view = inflater.inflate(R.layout.item_relate_scenic_layout,parent,false);
        }

        // image height follows the screen width minus 48dp padding, at a 17:50 ratio
        int image_height = (BaseApp.screenWidth - DensityUtils.dp2px(context,48.0F)) * 17/50;

        // Multiplying before dividing keeps integer precision. For example, a 1080 px screen at
        // density 3 gives (1080 − 144) × 17 / 50 = 318 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,image_height);
        ((ImageView)ViewFinder.findView(view,R.id.relate_scenic_list_image)).setLayoutParams(layoutParams);

        FrameLayout.LayoutParams tvLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context,35.0F));
        // The top margin equals the image height minus the bar height, so the bar sits on the
        // image's bottom edge. At density 3 that is 318 − 105 = 213 px.
        tvLayoutParams.setMargins(0,image_height - tvLayoutParams.height,0,0);
        ((TextView)ViewFinder.findView(view, R.id.relate_scenic_list_title)).setLayoutParams(tvLayoutParams);


        ((TextView)ViewFinder.findView(view,R.id.relate_scenic_list_title)).setText(AppUtil.stripHtml(list.get(position).getName()));
        // The loader draws the cover into the image view using the adapter's inherited options.
        ImageLoader.getInstance().displayImage(list.get(position).getScenecover(),(ImageView)ViewFinder.findView(view,R.id.relate_scenic_list_image),options);
        return view;
    }
}
