/*
 * Fills rows of item_sign_success_listview with users: an avatar loaded through ImageLoader with
 * BaseApp.mUserHeadOptions, the name, the introduction and a follow button. A row counts as
 * followed when either getIf_fans or getFollowFlag is true. A tap on the button goes to the
 * AttentionListener with the position and the tapped TextView, so the caller can send the request
 * and restyle that button itself.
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
import com.lanrivex.qingyi.bean.other.MyAttentionUser;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SignSuccessListAdapter extends BaseListAdapter<MyAttentionUser.DataEntity> {

    /**
     * Must be set through setAttentionListener before a button is tapped, since onClick calls it
     * without a null check.
     */
    private AttentionListener attentionListener;

    public void setAttentionListener(AttentionListener attentionListener) {
        this.attentionListener = attentionListener;
    }

    public SignSuccessListAdapter(List<MyAttentionUser.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sign_success_listview, parent, false);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(), (ImageView) ViewHolder.get(convertView, R.id.item_ssl_userImg),BaseApp.mUserHeadOptions);
        ((TextView) ViewHolder.get(convertView, R.id.item_ssl_name)).setText(list.get(position).getName());
        ((TextView) ViewHolder.get(convertView, R.id.item_ssl_sub)).setText(list.get(position).getIntroduction());
        // Example: getIf_fans false and getFollowFlag true still gives the "已关注" (followed) style;
        // only both false gives "+关注" (follow). Both branches set text, color and background, so a
        // recycled row keeps nothing from its last position.
        if (list.get(position).getIf_fans() || list.get(position).getFollowFlag()) {
            ((TextView) ViewHolder.get(convertView, R.id.item_ssl_attention)).setText("已关注");
            ((TextView) ViewHolder.get(convertView, R.id.item_ssl_attention)).setTextColor(context.getResources().getColor(R.color.mainLine));
            ((TextView) ViewHolder.get(convertView, R.id.item_ssl_attention)).setBackgroundResource(R.drawable.bg_have_attention);
        } else {
            ((TextView) ViewHolder.get(convertView, R.id.item_ssl_attention)).setText("+关注");
            ((TextView) ViewHolder.get(convertView, R.id.item_ssl_attention)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) ViewHolder.get(convertView, R.id.item_ssl_attention)).setBackgroundResource(R.drawable.bg_send_letter);
        }
        ((TextView) ViewHolder.get(convertView, R.id.item_ssl_attention)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the attention TextView the listener was set on, so the cast holds. position
                // is captured on each bind and matches the current entry.
                attentionListener.setAttention(position, (TextView) v);
            }
        });

        return convertView;
    }

    /**
     * Implemented by the caller; receives the row position and that row's follow button.
     */
    public interface AttentionListener {
        public void setAttention(int position, TextView textView);
    }
}
