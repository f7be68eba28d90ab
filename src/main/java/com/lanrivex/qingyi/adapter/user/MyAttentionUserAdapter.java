/*
 * Binds one row layout for three uses chosen by listType: followed users, fans, and letter
 * recipients. Each row shows an avatar, an optional remark in full-width brackets, a decorated
 * name and the introduction with HTML stripped. Outside the letter type, the row also has a follow
 * button whose text comes from if_fans, followFlag and if_my_fans, and whose taps go by position
 * to OnAttentionListener. Tapping the avatar opens PersonalActivity with the user's id and name in
 * every list type. listType is fixed at construction and compared with the TYPE_ constants.
 */
package com.lanrivex.qingyi.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.bean.other.MyAttentionUser;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 关注和粉丝适配器
 */
public class MyAttentionUserAdapter extends BaseListAdapter<MyAttentionUser.DataEntity> {

    /**
     * Values for listType. Only TYPE_MY_ATTENTION and TYPE_LETTER change behaviour here, so
     * TYPE_MY_FANS or any other string takes the default path.
     */
    public static final String TYPE_MY_ATTENTION = "myAttention";
    public static final String TYPE_MY_FANS = "myFans";
    public static final String TYPE_LETTER = "letter";

    /**
     * Optional; when it is null, follow taps do nothing.
     */
    private OnAttentionListener attentionListener;

    //关注，粉丝和私信
    private String listType;

    public void setAttentionListener(OnAttentionListener attentionListener) {
        this.attentionListener = attentionListener;
    }


    /**
     * listType is compared with equals against the constants, so a null value counts as neither
     * the attention type nor the letter type.
     */
    public MyAttentionUserAdapter(List<MyAttentionUser.DataEntity> list, Context context, String listType) {
        super(list, context);
        this.listType = listType;
    }


    @Override
    public View getItemView(final int position, View v, ViewGroup container) {

        if (v == null) {
            v = inflater.inflate(R.layout.item_user_list_common, container, false);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(), (ImageView) ViewFinder.findView(v, R.id.item_ssl_userImg), BaseApp.mUserHeadOptions);
        // The remark appears only when it is non-empty and the user counts as followed, either
        // because this is the attention list or because if_fans or followFlag is true. For
        // example, in a fans list a user with both flags false shows no remark even if one is set.
        if ((TYPE_MY_ATTENTION.equals(listType) || list.get(position).getIf_fans() ||
                list.get(position).getFollowFlag())
                && !TextUtils.isEmpty(list.get(position).getRemark())) {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_markName)).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_markName)).setText("（"+AppUtil.stripHtml(list.get(position).getRemark()) + "）");
        } else {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_markName)).setVisibility(View.GONE);
        }

        // Both the name and the introduction are rewritten on every bind because rows are
        // recycled.
        UserNameUtil.setUserName((TextView) ViewFinder.findView(v, R.id.item_ssl_name), list.get(position).getName(), list.get(position).getIs_kol(), list.get(position).getIs_cert());
        ((TextView) ViewFinder.findView(v, R.id.item_ssl_sub)).setText(AppUtil.stripHtml(list.get(position).getIntroduction()));

        // Letter lists hide the follow button entirely, and no click handler is attached in that
        // branch.
        if (!TYPE_LETTER.equals(listType)) {
            // The self-row check compares the item's id rather than a uid, and runs only when
            // logged in.
            if (BaseApp.status && TextUtils.equals(list.get(position).getId(), BaseApp.mUserInfo.getData().getId())) {
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setVisibility(View.GONE);
            } else {
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setVisibility(View.VISIBLE);
            }


            // followFlag counts as followed just like if_fans. if_my_fans then picks "互相关注" over
            // "已关注", and unfollowed rows get "+关注" in white.
            if (list.get(position).getIf_fans() || list.get(position).getFollowFlag()) {
                if (list.get(position).getIf_my_fans()) {
                    ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setText("互相关注");
                } else {
                    ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setText("已关注");
                }
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setTextColor(context.getResources().getColor(R.color.mainLine));
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setBackgroundResource(R.drawable.bg_have_attention);
            } else {
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setText("+关注");
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setTextColor(context.getResources().getColor(R.color.white));
                ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setBackgroundResource(R.drawable.bg_send_letter);
            }

            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets screens that never set a listener still show the button
                    // safely.
                    if (attentionListener != null) {
                        attentionListener.setAttention(position);
                    }
                }
            });

        } else {
            ((TextView) ViewFinder.findView(v, R.id.item_ssl_attention)).setVisibility(View.GONE);
        }

        ((CircleImageView) ViewFinder.findView(v, R.id.item_ssl_userImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the intent from the position captured at bind time, passing the user_id
                // and userName extras.
                Intent i = new Intent(context, PersonalActivity.class);
                i.putExtra("user_id", list.get(position).getId());
                i.putExtra("userName", list.get(position).getName());
                context.startActivity(i);
            }
        });
        return v;
    }
}
