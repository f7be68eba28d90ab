/*
 * Binds the user's followed scenic spots into list rows. Each row shows a cover image, the spot
 * name, the fan count followed by "人关注", and an attention button. The button is always drawn in
 * its already-followed look. A click on that button passes the row position to the listener given
 * through setAttentionListener, and does nothing while no listener is set.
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
import com.lanrivex.qingyi.bean.scenic.MyScenicData;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyScenicAdapter extends BaseListAdapter<MyScenicData.DataEntity> {

    /**
     * Stays null until setAttentionListener is called, so clicks are checked against null at click
     * time rather than at bind time.
     */
    private OnAttentionListener attentionListener;

    public MyScenicAdapter(List list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            // A recycled row is reused as is, and a new one is inflated only when none is offered.
            // Every field below is therefore rewritten on each bind, so no row keeps data from an
            // earlier position.
            view = inflater.inflate(R.layout.item_my_scenic_list, viewGroup, false);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getSceneCover(), (ImageView) ViewFinder.findView(view, R.id.item_my_scenic_list_img), options);
        ((TextView) ViewFinder.findView(view, R.id.item_my_scenic_list_title)).setText(list.get(position).getSceneName());
        ((TextView) ViewFinder.findView(view, R.id.item_my_scenic_list_addAttention)).setText(R.string.have_attention);
        ((TextView) ViewFinder.findView(view, R.id.item_my_scenic_list_addAttention)).setTextColor(context.getResources().getColor(R.color.mainLine));
        ((TextView) ViewFinder.findView(view, R.id.item_my_scenic_list_addAttention)).setBackgroundResource(R.drawable.bg_have_attention);
        ((TextView) ViewFinder.findView(view, R.id.item_my_scenic_list_attentionNum)).setText(list.get(position).getFans_num() + "人关注");
        ((TextView) ViewFinder.findView(view, R.id.item_my_scenic_list_addAttention)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attentionListener != null) {
                    // Only the captured position is handed over, so the listener must index the
                    // same list this adapter holds.
                    attentionListener.setAttention(position);
                }
            }
        });


        return view;
    }

    public void setAttentionListener(OnAttentionListener attentionListener) {
        this.attentionListener = attentionListener;
    }
}
