/*
 * Binds post comments from the inherited list into rows built from item_post_comment_list. Each
 * getItemView call inflates or reuses a row and fills in the avatar, name, relative time and
 * content, adding an @reply link when the comment answers another comment. It then sets a remark
 * or author label and the praise state, and rebinds every click handler. Taps go to the shared
 * OnItemClickListener with a code: 0 for the row, 1 for reply, 2 for praise. Reply also opens the
 * comment editor, and the avatar opens the commenter's personal page.
 */
package com.lanrivex.qingyi.adapter.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter.OnItemClickListener;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 帖子页评论列表的adapter
 */
public class CommentAdapter extends BaseListAdapter<PostCommentData.DataEntity> {
    /**
     * When true, taps on the whole row are not forwarded; reply, praise and avatar taps still
     * work.
     */
    private boolean disableClick;
    /**
     * Compared with each commenter's id to decide whether the post_editor label is shown.
     */
    private String userId;
    /**
     * Stored as the tag of each content TextView when a row is bound.
     */
    private String userTag;
    private OnItemClickListener listener;


    public void setDisableClick(boolean disableClick) {
        this.disableClick = disableClick;
    }

    /**
     * Only stores the values; rows already on screen keep their old label and tag until they are
     * bound again.
     */
    public void setUserInfo(String userId,String userTag){
        this.userId = userId;
        this.userTag = userTag;
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public CommentAdapter(List list, Context context) {
        super(list, context);
    }

    /**
     * Every view and listener is set again on each call, so a recycled row never keeps another
     * comment's text, icons or captured position.
     */
    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view without a holder tag is inflated fresh. The holder tag lives on the row
        // itself, while userTag goes on the content TextView, so the two never clash.
        if(convertView == null || convertView.getTag() == null){
            convertView = inflater.inflate(R.layout.item_post_comment_list,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        //开始初始化
        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(), holder.avatar, BaseApp.mUserHeadOptions);

        UserNameUtil.setUserName(holder.userName, list.get(position).getUser_name(), list.get(position).getIs_kol(),list.get(position).getIs_cert());

        holder.time.setText(TimeFormatter.formatRelativeShort(list.get(position).getTime()));
        //避免下面的已经刷成正常评论
        if(!list.get(position).getStatus().equals(String.valueOf(0))){
            holder.content.setText(R.string.comment_have_delete);
            holder.commentIcon.setVisibility(View.GONE);
        }else {
            holder.commentIcon.setVisibility(View.VISIBLE);
            //判断是否为帖子评论或 回复
            if(list.get(position).getParent()==null || list.get(position).getParent().getObj_id() == null || list.get(position).getParent().getObj_id().equals(list.get(position).getPost_id())){
                LinkCheckUtil.setLinkText(list.get(position).getContent(), holder.content);
            }else {
                // Wraps the parent author's name in an HTML anchor to their user page and prefixes
                // 回复, so the text reads 回复@name： followed by the comment.
                String link = "<a href=http://www.community.example/user/"+list.get(position).getParent().getUser_id()+">"+"@"+list.get(position).getParent().getUser_name()+"</a>：";
                LinkCheckUtil.setLinkText("回复"+link+list.get(position).getContent(),holder.content);
            }
        }

        // A non-empty remark wins and is shown with HTML stripped inside full-width parentheses.
        // Otherwise the author label may apply, and failing both the text is cleared for recycled
        // rows.
        if (!TextUtils.isEmpty(list.get(position).getRemark())) {
            holder.remark.setText("（" + AppUtil.stripHtml(list.get(position).getRemark()) + "）");
            //评论者是帖子作者且不是当前登录用户时显示作者标记
        }else if((!BaseApp.status || (BaseApp.status && !TextUtils.equals(BaseApp.mUserInfo.getData().getId(),userId))) && TextUtils.equals(list.get(position).getUser_id(),userId)){
            holder.remark.setText(R.string.post_editor);
        }else {
            holder.remark.setText("");
        }
        // Zero praises leaves the count blank instead of showing 0.
        if (list.get(position).getPraise_cnt() != 0) {
            AppUtil.setCountText(holder.likerNum,list.get(position).getPraise_cnt());
        } else {
            holder.likerNum.setText("");
        }

        //判断点赞状态
        if (list.get(position).getIf_praise()||(BaseApp.status && TextUtils.equals(list.get(position).getUser_id(),BaseApp.mUserInfo.getData().getId()))) {
            holder.praiseIcon.setImageResource(R.mipmap.btn_comment_praise_press);
        } else {
            holder.praiseIcon.setImageResource(R.mipmap.btn_comment_praise_nor);
        }

        holder.praiseLayout.setVisibility(View.VISIBLE);
        // Passes the row index, code 2 and the icon and count views, so the listener can update
        // them in place.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.clicked(position,2,holder.praiseIcon,holder.likerNum);
                }
            }
        });

        //点击整个条目
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!disableClick && listener != null){
                    listener.clicked(position,0,holder.praiseIcon,holder.likerNum);
                }
            }
        });

        holder.content.setOnTouchListener(new LinkTouchListener());
        holder.content.setTag(userTag);

        holder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BaseApp.status){
                    if(listener != null){
                        listener.clicked(position,1,null,null);
                    }
                    // Logged-out users get the login prompt instead. Otherwise the listener is
                    // told first (code 1, no views), then the editor opens with type 2, the
                    // commenter's name, the post id and this comment as parent. The context must
                    // be an Activity for the cast, and the result returns to it with request code
                    // 105.
                    Intent intent = new Intent(context,EditCommentActivity.class);
                    intent.putExtra("type",2);
                    intent.putExtra("userName",list.get(position).getUser_name());
                    intent.putExtra("productId",list.get(position).getPost_id());
                    intent.putExtra("parentCommentId",list.get(position).getComment_id());
                    ((Activity) context).startActivityForResult(intent,105);
                }else {
                    LoginPrompt.getInstance().show(context);
                }
            }
        });

        // Opens the commenter's personal page with their id and name, whether or not anyone is
        // logged in.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入用户主页
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id",list.get(position).getUser_id());
                intent.putExtra("userName",list.get(position).getUser_name());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder{

        TextView userName;
        TextView remark;//备注
        TextView time;
        ImageView commentIcon;
        LinearLayout praiseLayout;//点赞布局
        ImageView praiseIcon;//点赞图标
        TextView likerNum;
        TextView content;
        CircleImageView avatar;//用户头像
        View gap;//点赞灰色分隔线

        public ViewHolder(View itemView) {
            avatar = (CircleImageView) itemView.findViewById(R.id.item_post_comment_userImg);
            userName = (TextView) itemView.findViewById(R.id.item_post_comment_userName);
            remark = (TextView) itemView.findViewById(R.id.item_post_comment_remark);
            time = (TextView) itemView.findViewById(R.id.item_post_comment_time);
            commentIcon = (ImageView) itemView.findViewById(R.id.item_post_comment_commentImg);
            praiseLayout = (LinearLayout) itemView.findViewById(R.id.item_post_comment_praise_layout);
            praiseIcon = (ImageView) itemView.findViewById(R.id.item_post_comment_praise_praiseImg);
            gap = itemView.findViewById(R.id.item_post_comment_gap);
            likerNum = (TextView) itemView.findViewById(R.id.item_post_comment_praise_likerNum);
            content = (TextView) itemView.findViewById(R.id.item_post_comment_text);
        }
    }
}
