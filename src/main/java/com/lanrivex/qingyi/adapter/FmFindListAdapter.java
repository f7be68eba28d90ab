/*
 * Builds find-feed rows from item_fm_fnt_listview: a cover picture, the author's avatar, name and
 * formatted time, a title and a linkified summary, refilled in full on each bind so recycled rows
 * carry nothing over. The openType given at construction decides which cover field is shown for
 * every row. Tapping the author area starts PersonalActivity with the entry's user_id and
 * userName. This is the same layout and flow as FmFindEditorListAdapter, but the fields are read
 * straight from each entry.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.find.Recommend;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.TimeChangeUtils;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.lanrivex.qingyi.widget.FindUrlTouchListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class FmFindListAdapter extends BaseListAdapter<Recommend.DataEntity> {
    /**
     * Fixed for the adapter's life, and only the value 2 is tested.
     */
    private int openType;

    public FmFindListAdapter(List<Recommend.DataEntity> list, Context context, int openType) {
        super(list, context);
        this.openType = openType;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {

        final FindUrlTouchListener textNotUrlTouch = new FindUrlTouchListener();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fm_fnt_listview, parent, false);
        }

        // With false, the image loader does not use the view's measured size to size the decoded
        // cover.
        ImageAware imageAware = new ImageViewAware(
                ((ImageView) ViewHolder.get(convertView, R.id.item_fm_fnt_listview_img)), false);

        // openType 2 shows getTopic_cover(); any other value, for example 1, falls through to
        // getPostcover().
        if (openType == 2) {
            ImageLoader.getInstance().displayImage(list.get(position).getTopic_cover(), imageAware, options);
        } else {
            ImageLoader.getInstance().displayImage(list.get(position).getPostcover(), imageAware, options);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUserthumb()
                , ((ImageView) ViewHolder.get(convertView, R.id.include_userinfo_userImg))
                , BaseApp.mUserHeadOptions);

        ((TextView) ViewHolder.get(convertView, R.id.item_fm_fnt_listview_title)).setText(list.get(position).getTitle());

        ((TextView) ViewHolder.get(convertView, R.id.include_userinfo_userName)).setText(list.get(position).getUser_name());
        ((TextView) ViewHolder.get(convertView, R.id.include_userinfo_time)).setText(TimeChangeUtils.changeTime(list.get(position).getTime()));

        // LinkCheckUtil handles the summary so it can carry links, and the fresh
        // FindUrlTouchListener set next replaces the one from the row's previous entry.
        LinkCheckUtil.setLinkifiedText(list.get(position).getSummary(),(TextView)ViewHolder.get(convertView,R.id.item_fm_fnt_listview_summary));
        ((TextView) ViewHolder.get(convertView, R.id.item_fm_fnt_listview_summary)).setOnTouchListener(textNotUrlTouch);
        ((LinearLayout) ViewHolder.get(convertView, R.id.item_fm_fnt_user_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time with the captured position, so a change to the
                // list between bind and tap changes which user is opened.
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", list.get(position).getUser_id());
                intent.putExtra("userName", list.get(position).getUser_name());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
