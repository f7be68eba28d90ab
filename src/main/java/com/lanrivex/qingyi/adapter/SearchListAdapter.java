/*
 * Binds scenic search results into rows of item_my_scenic_list, each showing a cover image loaded
 * through ImageLoader, the name, a follower count and a follow button. The button's look comes
 * from the entry's getIf_fans flag. A tap goes to the ChangeAttention callback with the row
 * position, so the caller owns the follow request and any list refresh.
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
import com.lanrivex.qingyi.bean.other.SearchScenicInfo;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchListAdapter extends BaseListAdapter<SearchScenicInfo.DataEntity> {


    /**
     * Callback for follow-button taps. It must be set through setChangeAttention before any row is
     * tapped, because onClick calls it with no null check.
     */
    private ChangeAttention changeAttention;

    public void setChangeAttention(ChangeAttention changeAttention) {
        this.changeAttention = changeAttention;
    }

    public SearchListAdapter(List<SearchScenicInfo.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below is set on each call, in both
        // branches, to overwrite values left from an earlier position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_scenic_list, parent, false);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getScenecover(), (ImageView) ViewHolder.get(convertView, R.id.item_my_scenic_list_img), options);
        ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_title)).setText(list.get(position).getName());

        // True shows "已关注" (followed) in mainLine color on bg_have_attention. False shows "+关注"
        // (follow) in white on bg_send_letter.
        if (list.get(position).getIf_fans()) {
            ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setText("已关注");
            ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setTextColor(context.getResources().getColor(R.color.mainLine));
            ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setBackgroundResource(R.drawable.bg_have_attention);
        } else {
            ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setText("+关注");
            ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setBackgroundResource(R.drawable.bg_send_letter);
        }
        ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_attentionNum)).setText(list.get(position).getFans_num() + "人关注");
        ((TextView) ViewHolder.get(convertView, R.id.item_my_scenic_list_addAttention)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is set on every bind, so the captured position always matches the
                // entry this recycled view now shows.
                changeAttention.changeAttention(position);
            }
        });
        return convertView;
    }

    /**
     * Implemented by the screen that holds the list; receives the index of the tapped row in the
     * adapter's list.
     */
    public interface ChangeAttention {
        public void changeAttention(int position);
    }


}
