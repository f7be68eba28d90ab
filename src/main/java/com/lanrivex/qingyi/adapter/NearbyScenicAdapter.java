/*
 * Fills rows of nearby scenic spots with a cover image, a name and a follower line. The follower
 * line is filled only when the parsed fan count is above two. Otherwise it is cleared, so a
 * recycled row does not keep an earlier count.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.scenic.ScenicNearbyScenicBean;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearbyScenicAdapter extends BaseListAdapter<ScenicNearbyScenicBean.DataBean> {

    public NearbyScenicAdapter(List<ScenicNearbyScenicBean.DataBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup viewGroup) {

        // A recycled view is reused only when it carries a tag. A missing view or an untagged one
        // gets a fresh inflation.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.item_scenic_nearby_scenics_layout, viewGroup, false);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getScenecover(), (ImageView) ViewFinder.findView(view, R.id.scenic_nearby_scenics_list_cover), options);
        ((TextView) ViewFinder.findView(view, R.id.scenic_nearby_scenics_list_name)).setText(list.get(position).getName());

        // Example: fans_num "3" parses to 3, which is above 2, so the line gets the count with the
        // suffix "位驿友关注". For "2" or lower the else branch blanks the text.
        int count = AppUtil.parseInt(list.get(position).getFans_num());
        if (count > 2) {
            AppUtil.setCountTextWithAffixes((TextView) ViewFinder.findView(view, R.id.scenic_nearby_scenics_list_num), count, "", "位驿友关注");
        } else {
            ((TextView) ViewFinder.findView(view, R.id.scenic_nearby_scenics_list_num)).setText("");
        }

        return view;
    }
}
