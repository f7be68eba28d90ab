/*
 * Binds recommended users to the shared common row: avatar, decorated name, a description with
 * HTML stripped, and a follow button. Like the friend list, it styles the button from if_fans
 * alone and hides it on the logged-in user's own row. Taps pass the bound position and the button
 * view to the OnAttentionViewListener. That listener is called without a null check, so it must be
 * set before the list can be tapped.
 */
package com.lanrivex.qingyi.adapter.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnAttentionViewListener;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐用户
 */
public class RecommendUserAdapter extends BaseListAdapter<DataEntity> {

    /**
     * Handles follow taps; the adapter only displays the state it is given.
     */
    private OnAttentionViewListener attentionListener;

    public void setAttentionListener(OnAttentionViewListener attentionListener) {
        this.attentionListener = attentionListener;
    }

    public RecommendUserAdapter(List<DataEntity> list, Context context) {
        super(list, context);
    }


    @Override
    public View getItemView(final int position, View v, ViewGroup container) {

        // Inflation happens only for a null convertView; unlike FamiliarUserAdapter, the tag is
        // not checked.
        if (v == null) {
            v = inflater.inflate(R.layout.item_user_list_common, container, false);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(), (ImageView) ViewFinder.findView(v, R.id.item_ssl_userImg), BaseApp.mUserHeadOptions);
        UserNameUtil.setUserName((TextView)ViewFinder.findView(v,R.id.item_ssl_name),list.get(position).getName(),list.get(position).getIs_kol(),list.get(position).getIs_cert());
        ((TextView) ViewFinder.findView(v, R.id.item_ssl_sub)).setText(AppUtil.stripHtml(list.get(position).getDescription()));

        // When logged out the check short-circuits before BaseApp.mUserInfo is touched, so every
        // row shows the button.
        if (BaseApp.status && TextUtils.equals(list.get(position).getUid(), BaseApp.mUserInfo.getData().getId())) {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setVisibility(View.GONE);
        } else {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setVisibility(View.VISIBLE);
        }


        // Followed rows use the mainLine colour on bg_have_attention, and the others use white on
        // bg_send_letter.
        if (list.get(position).getIf_fans()) {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setText(R.string.have_attention);
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setTextColor(context.getResources().getColor(R.color.mainLine));
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setBackgroundResource(R.drawable.bg_have_attention);
        } else {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setText(R.string.add_attention);
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setBackgroundResource(R.drawable.bg_send_letter);
        }

        ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time together with the tapped TextView.
                attentionListener.setAttention(position, (TextView) v);

            }
        });
        return v;
    }
}
