/*
 * Shows followed scenic spots, each with an image, its name, a fixed "已关注" label and its fan
 * count. Tapping the label passes the row position to a CancelAttention callback, which the caller
 * must set through setCancelAttention before any tap.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.scenic.MyScenicData;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyScenicListAdapter extends BaseListAdapter<MyScenicData.DataEntity> {

    /**
     * Set only through setCancelAttention, not by the constructor, so it must be assigned before a
     * label can be tapped.
     */
    private CancelAttention cancelAttention;

    public MyScenicListAdapter(List list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_scenic_list, parent, false);
        }

        // The cover image loads with the inherited options; the fan count is turned into text such
        // as "12人关注" for 12 fans.
        ImageLoader.getInstance().displayImage(list.get(position).getSceneStd(), (ImageView) ViewHolder.get(convertView, R.id.item_my_scenic_list_img), options);
        ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_title)).setText(list.get(position).getSceneName());
        ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setText("已关注");
        ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_attentionNum)).setText(list.get(position).getFans_num() + "人关注");
        ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed on; removing the spot or updating the list is left
                // to the callback.
                cancelAttention.cancelAttention(position);
            }
        });
        return convertView;
    }


    public void setCancelAttention(CancelAttention cancelAttention) {
        this.cancelAttention = cancelAttention;
    }

    public interface CancelAttention {
        void cancelAttention(int position);
    }
}
