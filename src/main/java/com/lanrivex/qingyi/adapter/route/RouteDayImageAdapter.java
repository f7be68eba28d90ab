/*
 * Shows the image URLs of one route day as a short strip of at most three cells. getCount caps the
 * row count at three, and when the list holds more images, the third cell overlays a "+N" badge
 * counting the ones left out. Images load through the shared ImageLoader with the options
 * inherited from BaseListAdapter.
 */
package com.lanrivex.qingyi.adapter.route;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RouteDayImageAdapter extends BaseListAdapter<String> {

    public RouteDayImageAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_route_detail_day_image, parent, false);
        }
        // Loads the URL at this position into the cell's image view using the base adapter's
        // display options.
        ImageLoader.getInstance().displayImage(list.get(position), (ImageView) ViewFinder.find(convertView, R.id.item_route_detail_day_image), options);

        // the third image shows how many more images are hidden
        if (list.size() > 3 && position == 2) {
            ViewFinder.find(convertView, R.id.item_route_detail_day_num).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.find(convertView, R.id.item_route_detail_day_num)).setText("+" + (list.size() - 3));
        } else {
            // Hiding the badge explicitly matters because a recycled view may still carry a badge
            // made visible at position 2.
            ViewFinder.find(convertView, R.id.item_route_detail_day_num).setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // For example, 5 URLs give a count of 3, and the third cell reads "+2"; 2 URLs give a
        // count of 2 with no badge.
        if (list.size() <= 3) {
            return list.size();
        } else {
            return 3;
        }
    }

}
