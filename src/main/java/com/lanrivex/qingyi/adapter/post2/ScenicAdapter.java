/*
 * Shows at most four related scenic spots as image tiles, each with a title bar laid over the
 * bottom edge of its image. Tapping a tile opens that spot's page unless clicks are disabled. Each
 * bind sizes the image from the screen width and places the title using that height.
 */
package com.lanrivex.qingyi.adapter.post2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.scenic.ScenicInfo;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ScenicAdapter  extends BaseListAdapter<ScenicInfo.DataEntity> {

    private boolean clickDisabled;

    /**
     * Cap applied by getCount; entries beyond it are never shown.
     */
    private final static int DISPLAY_COUNT = 4;

    public ScenicAdapter(List<ScenicInfo.DataEntity> list, Context context) {
        super(list, context);
    }

    /**
     * 设置item禁止点击
     */
    public void setClickDisabled(boolean clickDisabled) {

        this.clickDisabled = clickDisabled;
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.item_relate_scenic_layout, parent, false);
        }

        // Multiplying before dividing keeps precision, since 17/50 alone is 0 in integer math.
        // E.g. with screenWidth 1080 and 144 px for 48dp: (1080 - 144) * 17 / 50 = 318.
        int h = (BaseApp.screenWidth - DensityUtils.dp2px(context, 48.0F))*17/50;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
        ((ImageView) ViewFinder.find(view, R.id.relate_scenic_list_image)).setLayoutParams(params);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 35.0F));
        // A top margin of the image height minus the bar height puts the title on the image's
        // bottom edge; if the bar is 105 px, 318 - 105 = 213. Both params are FrameLayout ones, so
        // these views must sit inside a FrameLayout.
        textParams.setMargins(0, h - textParams.height , 0, 0);
        ((TextView) ViewFinder.find(view, R.id.relate_scenic_list_title)).setLayoutParams(textParams);

        ((TextView) ViewFinder.find(view, R.id.relate_scenic_list_title))
                .setText(AppUtil.stripHtml(list.get(position).getName()));

        ImageLoader.getInstance().displayImage(list.get(position).getScenecover(),
                (ImageView) ViewFinder.find(view, R.id.relate_scenic_list_image), options);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does nothing while clicks are disabled; otherwise it passes the spot's
                // uid and name to ScenicActivity.
                if(!clickDisabled){
                    Intent intent = new Intent(context, ScenicActivity.class);
                    intent.putExtra("scenic_id", list.get(position).getUid());
                    intent.putExtra("scenicName", list.get(position).getName());
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }


    @Override
    public int getCount() {

        // A null list counts as empty; otherwise the count is min(size, 4), so 7 entries show 4.
        return list == null ? 0 : list.size() <= DISPLAY_COUNT ? list.size() : DISPLAY_COUNT;
    }
}
