/*
 * Binds user search results to the common row with an avatar, a name, a description with HTML
 * stripped, and a follow button. The name is set directly, without the badge handling from
 * UserNameUtil that the other user lists use. The button is hidden for the logged-in user's own
 * row and otherwise reflects if_fans and if_my_fans. Taps forward only the position to
 * OnAttentionListener, which has to be set before clicks arrive.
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
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.bean.other.SearchClickInfo;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索结果用户适配器
 */
public class SearchUserAdapter extends BaseListAdapter<SearchClickInfo.DataEntity.UsersEntity> {


    /**
     * Receives follow taps by position only; unlike OnAttentionViewListener, no view is handed
     * over.
     */
    private OnAttentionListener attentionListener;


    public SearchUserAdapter(List<SearchClickInfo.DataEntity.UsersEntity> list, Context context) {
        super(list, context);
    }

    public void setAttentionListener(OnAttentionListener attentionListener) {
        this.attentionListener = attentionListener;
    }

    @Override
    public View getItemView(final int position, View v, ViewGroup container) {

        // Existing rows are reused as they are, so every view below is rewritten on each bind.
        if (v == null) {
            v = inflater.inflate(R.layout.item_user_list_common, container, false);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(), (ImageView) ViewFinder.findView(v, R.id.item_ssl_userImg), BaseApp.mUserHeadOptions);
        ((TextView) ViewFinder.findView(v, R.id.item_ssl_name)).setText(list.get(position).getName());
        ((TextView) ViewFinder.findView(v, R.id.item_ssl_sub)).setText(AppUtil.stripHtml(list.get(position).getDescription()));

        // Compares uid with the current user's id, and only when logged in.
        if (BaseApp.status && TextUtils.equals(list.get(position).getUid(), BaseApp.mUserInfo.getData().getId())) {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setVisibility(View.GONE);
        } else {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setVisibility(View.VISIBLE);
        }


        // There are three states: not followed gives the add text, followed with if_my_fans gives
        // the mutual text, and followed alone gives the followed text.
        if (list.get(position).getIf_fans()) {
            if (list.get(position).getIf_my_fans()) {
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setText(R.string.each_attention);
            } else {
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setText(R.string.have_attention);
            }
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
                // Sends the position captured when this row was bound.
                attentionListener.setAttention(position);
            }
        });
        return v;
    }
}
