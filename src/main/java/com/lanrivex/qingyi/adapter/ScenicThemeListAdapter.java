/*
 * Binds the scenic spots of a theme to the same row layout used for scenic lists: cover image,
 * name, follower count and a follow toggle. Every bind rewrites all fields, so no stale data
 * survives view reuse. Follow taps go to the OnAttentionListener as a row position, and the caller
 * is left to change the data and refresh. Unlike the search-result list, it takes the name from
 * getSname and the follow labels from string resources.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ScenicThemeListAdapter extends BaseListAdapter<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> {
    /**
     * Must be set through setListener before any follow button is tapped, because the click
     * handler calls it without checking.
     */
    private OnAttentionListener listener;

    public void setListener(OnAttentionListener listener) {
        this.listener = listener;
    }

    public ScenicThemeListAdapter(List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_my_scenic_list, parent, false);
        ImageLoader.getInstance().displayImage(list.get(position).getScenecover(), (ImageView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_img), options);
        ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_title)).setText(list.get(position).getSname());

        // Both states set text, color and background together, so a recycled row cannot mix the
        // followed and not-followed looks; a count of 12 followers reads "12人关注" below.
        if (list.get(position).getIf_fans()) {
            //已关注
            ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_addAttention)).setText(R.string.have_attention);
            ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_addAttention)).setTextColor(context.getResources().getColor(R.color.mainLine));
            ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_addAttention)).setBackgroundResource(R.drawable.bg_have_attention);
        } else {
            //未关注
            ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_addAttention)).setText(R.string.add_attention);
            ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_addAttention)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_addAttention)).setBackgroundResource(R.drawable.bg_send_letter);
        }
        ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_attentionNum)).setText(list.get(position).getFans_num() + "人关注");

        ((TextView) ViewFinder.findView(convertView, R.id.item_my_scenic_list_addAttention)).setOnClickListener(new View.OnClickListener() {
            // Re-attached on every bind with the current position captured, so a recycled view
            // reports the row it now displays.
            @Override
            public void onClick(View v) {
                //添加关注
                listener.setAttention(position);
            }
        });
        return convertView;
    }
}
