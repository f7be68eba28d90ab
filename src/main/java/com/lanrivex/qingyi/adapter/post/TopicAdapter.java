/*
 * Fills topic square rows with a cover image, the topic name wrapped in # signs and its post
 * count, reading each entry from the inherited list by position.
 */
package com.lanrivex.qingyi.adapter.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.topic.TopicDetailData;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 话题广场的adapter
 */
public class TopicAdapter extends BaseListAdapter<TopicDetailData.DataEntity> {

    public TopicAdapter(List<TopicDetailData.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no view is offered for reuse.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_topic_square_list,parent,false);
        }

        // Loads the cover with the inherited image options, then sets the title and count. For
        // example, name 旅行 with post_num 12 shows #旅行# and 12篇讨论.
        ImageLoader.getInstance().displayImage(list.get(position).getImg_cover_posteditor(), (ImageView) ViewFinder.findView(convertView,
                R.id.topic_square_list_image),options);
        ((TextView) ViewFinder.findView(convertView,R.id.topic_square_list_title)).setText("#"+list.get(position).getName()+"#");
        ((TextView) ViewFinder.findView(convertView,R.id.topic_square_list_num)).setText(list.get(position).getPost_num()+"篇讨论");

        return convertView;
    }
}
