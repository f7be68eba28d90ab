/*
 * Renders nearby-user entries as list rows. Each bind toggles a gap that only the first row shows,
 * and loads the avatar through the shared ImageLoader with BaseApp's head options. It then sets a
 * gender icon, passes the name to UserNameUtil, and joins the distance with an optional time
 * description before showing the description with HTML stripped. Rows are recycled, so every view
 * that varies per entry is rewritten on each bind rather than set once at inflation.
 */
package com.lanrivex.qingyi.adapter.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.location.NearByUser;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearbyUserAdapter extends BaseListAdapter<NearByUser.DataEntity> {
    public NearbyUserAdapter(List<NearByUser.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_nearby_listview, parent, false);
        }

        // Only the row at position 0 shows the gap; the else branch is needed because a recycled
        // first row reused further down would otherwise keep its gap.
        if (position == 0) {
            ViewFinder.get(convertView, R.id.item_nearby_gap).setVisibility(View.VISIBLE);
        } else {
            ViewFinder.get(convertView, R.id.item_nearby_gap).setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(), (ImageView) ViewFinder.get(convertView, R.id.item_nearby_userImg), BaseApp.mUserHeadOptions);

        // Gender "1" and "2" each set an icon and make it visible, while "3" hides it; equals is
        // called on the literal, so a null gender matches none of them without throwing.
        if ("1".equals(list.get(position).getGender())) {
            ((ImageView) ViewFinder.get(convertView, R.id.item_nearby_gender)).setImageResource(R.mipmap.icon_boy);
            ((ImageView) ViewFinder.get(convertView, R.id.item_nearby_gender)).setVisibility(View.VISIBLE);
        } else if ("2".equals(list.get(position).getGender())) {
            ((ImageView) ViewFinder.get(convertView, R.id.item_nearby_gender)).setImageResource(R.mipmap.icon_girl);
            ((ImageView) ViewFinder.get(convertView, R.id.item_nearby_gender)).setVisibility(View.VISIBLE);
        } else if ("3".equals(list.get(position).getGender())) {
            ((ImageView) ViewFinder.get(convertView, R.id.item_nearby_gender)).setVisibility(View.GONE);
        }

        UserNameUtil.setUserName((TextView) ViewFinder.get(convertView, R.id.item_nearby_name), list.get(position).getName(),list.get(position).getIs_kol(),list.get(position).getIs_cert());

        StringBuffer sb = new StringBuffer();
        sb.append(list.get(position).getDistance());
        // The full-width comma and time text are added only when the time description is
        // non-empty: a distance of 1.2km with no time gives "1.2km", and with a time it gives the
        // distance, the comma, then the time.
        if (!TextUtils.isEmpty(list.get(position).getTime_desc())) {
            sb.append("，");
            sb.append(list.get(position).getTime_desc());
        }

        ((TextView) ViewFinder.get(convertView, R.id.item_nearby_distance)).setText(sb.toString());

        ((TextView) ViewFinder.get(convertView, R.id.item_nearby_description)).setText(AppUtil.stripHtml(list.get(position).getDescription()));

        return convertView;
    }
}
