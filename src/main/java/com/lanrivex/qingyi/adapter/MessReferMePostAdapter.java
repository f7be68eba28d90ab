/*
 * Builds rows for posts that mention the user, reusing the comment-list row layout. Each row shows
 * the poster's avatar, name, time and the post summary, or a deletion string when the post's
 * status is "1". When the post references another post, the quoted area shows that post's author,
 * title and summary, and tapping it opens the referenced post. Otherwise the quoted area is
 * hidden. The reply icon opens TranspondActivity, and the avatar opens the poster's profile.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.message.ReferMePostData;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.ui.TranspondActivity;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.TimeChangeUtils;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.lanrivex.qingyi.widget.FindUrlTouchListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 提及我的状态适配器
 */
public class MessReferMePostAdapter extends BaseListAdapter<ReferMePostData.DataEntity> {

    private int newNum;

    public MessReferMePostAdapter(List<ReferMePostData.DataEntity> list, Context context, int newNum) {
        super(list, context);
        this.newNum = newNum;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // The layout is shared with the received-comments list; the quoted area and title view are
        // shown or hidden below according to each entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mess_com_list, parent, false);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getUserthumb(), (ImageView) ViewHolder.get(convertView, R.id.item_mess_com_userImg), BaseApp.mUserHeadOptions);
        ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_time)).setText(TimeChangeUtils.changeTime(list.get(position).getTime()));
        ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_userName)).setText(list.get(position).getUser_name());
        // One listener per bind, shared by the mention summary and the quoted summary of this row.
        FindUrlTouchListener myTouchListener = new FindUrlTouchListener();
        ((ImageView) ViewHolder.get(convertView, R.id.item_mess_com_commentImg)).setVisibility(View.VISIBLE);

        // The reply icon is made visible just above so recycled rows recover it; a deleted post
        // (status "1") hides it again and shows the comment_have_delete string.
        if (list.get(position).getStatus().equals("1")) {
            ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_comment)).setText(context.getString(R.string.comment_have_delete));
            ((ImageView) ViewHolder.get(convertView, R.id.item_mess_com_commentImg)).setVisibility(View.GONE);
        } else {
            ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_comment)).setOnTouchListener(myTouchListener);
            LinkCheckUtil.setLinkifiedText(list.get(position).getSummary(), (TextView) ViewHolder.get(convertView, R.id.item_mess_com_comment));
        }

        //有被引用的状态时才显示引用区域
        if (!list.get(position).getRef_pid().equals("-1") && list.get(position).getRef_postData() != null) {
            ((LinearLayout) ViewHolder.get(convertView, R.id.item_mess_com_layout)).setVisibility(View.VISIBLE);
            ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_oldUserName)).setText(list.get(position).getRef_postData().getUser_name());
            // An empty or null title hides the title view. Otherwise it is set visible again,
            // because a recycled row may still have it hidden.
            if (TextUtils.isEmpty(list.get(position).getRef_postData().getTitle())) {
                ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_postTitle)).setVisibility(View.GONE);
            } else {
                ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_postTitle)).setVisibility(View.VISIBLE);
                ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_postTitle)).setText(list.get(position).getRef_postData().getTitle());
            }
            // Status "1" on the referenced post replaces its summary with the post_have_delete
            // string and attaches no touch listener.
            if (list.get(position).getRef_postData().getStatus().equals("1"))
                ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_post_content)).setText(context.getString(R.string.post_have_delete));
            else {
                LinkCheckUtil.setLinkifiedText(list.get(position).getRef_postData().getSummary(), (TextView) ViewHolder.get(convertView, R.id.item_mess_com_post_content));
                ((TextView) ViewHolder.get(convertView, R.id.item_mess_com_post_content)).setOnTouchListener(myTouchListener);
            }
            ((LinearLayout) ViewHolder.get(convertView, R.id.item_mess_com_layout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the referenced post's pid, not the pid of the post that mentions the
                    // user.
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("post_id", list.get(position).getRef_postData().getPid());

                    context.startActivity(intent);
                }
            });
        } else {
            ((LinearLayout) ViewHolder.get(convertView, R.id.item_mess_com_layout)).setVisibility(View.GONE);
            ((LinearLayout) ViewHolder.get(convertView, R.id.item_mess_com_layout)).setVisibility(View.GONE);
        }

        ((ImageView) ViewHolder.get(convertView, R.id.item_mess_com_commentImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only this post's pid and the poster's name with type 2; no root or parent
                // comment id is sent here.
                Intent intent = new Intent(context, TranspondActivity.class);
                intent.putExtra("postId", list.get(position).getPid());
                intent.putExtra("userName", list.get(position).getUser_name());
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }
        });

        ((CircleImageView) ViewHolder.get(convertView, R.id.item_mess_com_userImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the poster's profile using the entry's user_id and user_name.
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", list.get(position).getUser_id());
                intent.putExtra("userName", list.get(position).getUser_name());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
