/*
 * Binds recommended routes to a compact card with the cover image, the day count and the title
 * stripped of HTML; it has no click handling or extra state beyond the shared base adapter.
 */
package com.lanrivex.qingyi.adapter.route;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RouteRecommendAdapter extends BaseListAdapter<RouteDetailModel.DataBean> {

    public RouteRecommendAdapter(List<RouteDetailModel.DataBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A recycled view whose tag is null is not reused, and a fresh card is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_rec_route_layout, parent, false);
        }

        // The cover uses the standard-size image URL and the base adapter's display options.
        ImageLoader.getInstance().displayImage(list.get(position).getImage_std(), (ImageView) ViewFinder.find(convertView, R.id.item_rec_route_cover), options);
        ((TextView) ViewFinder.find(convertView, R.id.item_rec_route_days)).setText(list.get(position).getDays());
        ((TextView) ViewFinder.find(convertView, R.id.item_rec_route_title)).setText(AppUtil.stripHtml(list.get(position).getTitle()));

        return convertView;
    }

}
