/*
 * Binds one recommended post per row: its cover image, its title with HTML stripped, the author's
 * avatar and name, and a summary whose links respond to touch. Tapping the author area opens that
 * author's profile, passing their id and name.
 */
package com.lanrivex.qingyi.adapter.post;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.find.Recommend;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendAdapter extends BaseListAdapter<Recommend.DataEntity> {
    public RecommendAdapter(List<Recommend.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_lookaround, parent, false);
        // The cover uses the inherited image options, while the avatar uses the shared user-head
        // options.
        ImageLoader.getInstance().displayImage(list.get(position).getPoststd(), (ImageView) ViewFinder.get(convertView, R.id.item_look_around_img), options);
        ((TextView) ViewFinder.get(convertView, R.id.item_look_around_title)).setText(AppUtil.stripHtml(list.get(position).getTitle()));
        ImageLoader.getInstance().displayImage(list.get(position).getUserthumb(), (ImageView) ViewFinder.get(convertView, R.id.item_look_around_userImg), BaseApp.mUserHeadOptions);
        ((TextView) ViewFinder.get(convertView, R.id.item_look_around_userName)).setText(list.get(position).getUser_name());
        // The summary text is set with link handling first, and then the touch listener is
        // attached so that taps on those links are handled.
        LinkCheckUtil.setLinkText(list.get(position).getSummary(), (TextView) ViewFinder.get(convertView, R.id.item_look_around_summary));
        ((TextView) ViewFinder.get(convertView, R.id.item_look_around_summary)).setOnTouchListener(new LinkTouchListener());
        ((LinearLayout) ViewFinder.get(convertView, R.id.item_look_around_user_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's position is captured when it is bound, and the list is read
                // again at tap time.
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", list.get(position).getUser_id());
                intent.putExtra("userName", list.get(position).getUser_name());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
