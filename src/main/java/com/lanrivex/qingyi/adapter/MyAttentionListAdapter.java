/*
 * Lists users for the following, fans or letter screens, chosen by the type string given at
 * construction. It reuses the sign-up row layout with the follow button hidden, and shows avatar,
 * name, introduction and an optional remark. Tapping the avatar opens that user's profile.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.other.MyAttentionUser;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyAttentionListAdapter extends BaseListAdapter<MyAttentionUser.DataEntity> {
    /**
     * Screen types for the type field; getItemView compares only against FROM_MY_ATTENTION, and
     * other values rely on the per-user fan and follow flags.
     */
    public static final String FROM_MY_ATTENTION = "myAttention";  //关注的人
    public static final String FROM_MY_FANS = "myFans"; //我的粉丝
    public static final String FROM_LETTER = "letter";
    private String type;

    public MyAttentionListAdapter(List<MyAttentionUser.DataEntity> list, Context context, String type) {
        super(list, context);
        this.type = type;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A recycled row is reused; otherwise the row is inflated without attaching it to the
            // parent.
            convertView = (LayoutInflater.from(context).inflate(R.layout.item_sign_success_listview, parent, false));
        }
        // The remark is shown in parentheses, so remark Li gives "(Li)". It appears only for the
        // following list, or for a user who is a fan or followed, and only when the remark is
        // non-empty. Otherwise the view is hidden, which also clears a recycled row.
        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(), (ImageView) ViewHolder.get(convertView, R.id.item_ssl_userImg), BaseApp.mUserHeadOptions);
        //信件中的获取到的用户如果不是我的好友，则不显示备注
        if ((type.equals(FROM_MY_ATTENTION) || list.get(position).getIf_fans() || list.get(position).getFollowFlag()) && !TextUtils.isEmpty(list.get(position).getRemark())) {
            ((TextView) ViewHolder.get(convertView, R.id.item_ssl_markName)).setVisibility(View.VISIBLE);
            ((TextView) ViewHolder.get(convertView, R.id.item_ssl_markName)).setText("(" + list.get(position).getRemark() + ")");
        } else ((TextView) ViewHolder.get(convertView, R.id.item_ssl_markName)).setVisibility(View.GONE);

        ((TextView) ViewHolder.get(convertView, R.id.item_ssl_name)).setText(list.get(position).getName());
        ((TextView) ViewHolder.get(convertView, R.id.item_ssl_sub)).setText(list.get(position).getIntroduction());

        //公用item_sign_success_listview布局，此处不显示关注按钮
        ((TextView) ViewHolder.get(convertView, R.id.item_ssl_attention)).setVisibility(View.GONE);
        ((CircleImageView) ViewHolder.get(convertView, R.id.item_ssl_userImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is opened with this entry's id and name as user_id and userName.
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", list.get(position).getId());
                intent.putExtra("userName", list.get(position).getName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
