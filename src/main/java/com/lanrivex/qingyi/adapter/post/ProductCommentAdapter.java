/*
 * Renders each comment row of a list: avatar, decorated user name, formatted time, the comment
 * text and an optional label beside the name. The owner id, tag text, host type, editor mode and
 * click settings are held in fields and read on every bind, so the setters must be called before
 * the list draws or refreshes. A tap on the row passes action 0 to the shared click listener
 * together with the row's praise icon and like-count views. The comment icon passes action 1 and
 * then opens the comment editor for a result. The avatar opens the author's profile page.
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
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProductCommentAdapter extends BaseListAdapter<ProductCommentData.DataEntity> {

    private PostDetailAdapter.OnItemClickListener clickListener;
    private boolean disableClick;
    private String ownerUserId;
    private String tagText;
    /**
     * Only 1 and 8 get an author label in getItemView; any other value leaves the label untouched
     * when the author is the owner.
     */
    private int hostType; // 1约伴行程 8景点
    /**
     * Compared only against 1: in host type 8 it hides the editor label that would otherwise mark
     * the owner's comments.
     */
    private int editorMode;

    public void setEditorMode(int editorMode) {
        this.editorMode = editorMode;
    }

    public void setDisableClick(boolean disableClick) {
        this.disableClick = disableClick;
    }

    /**
     * Stores the owner id, which decides which author is labelled, and the text that is attached
     * as a tag to each comment's content view.
     */
    public void setOwnerInfo(String ownerUserId, String tagText) {
        this.ownerUserId = ownerUserId;
        this.tagText = tagText;
    }

    public void setClickListener(PostDetailAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The list is kept by the base adapter and read by position at bind time and again inside the
     * click handlers.
     */
    public ProductCommentAdapter(List<ProductCommentData.DataEntity> list, Context context, int hostType) {
        super(list, context);
        this.hostType = hostType;
    }


    @Override
    public View getItemView(final int position, View view, ViewGroup parent) {
        CommentViewHolder holder;

        // A recycled row is reused only if it already carries a holder as its tag; otherwise a new
        // row is inflated and tagged.
        if (view != null && view.getTag() != null) {
            holder = (CommentViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_post_comment_list, parent, false);
            holder = new CommentViewHolder(view);
            view.setTag(holder);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getUsercover(), holder.avatar, BaseApp.mUserHeadOptions);
        UserNameUtil.setUserName(holder.userName, list.get(position).getUser_name(),
                list.get(position).getIs_kol(), list.get(position).getIs_cert());
        holder.time.setText(TimeFormatter.formatPostTime(list.get(position).getTime()));
        // 判断评论是否被删除
        if (!String.valueOf(0).equals(list.get(position).getStatus())) {
            holder.content.setText(R.string.comment_have_delete);
            holder.commentIcon.setVisibility(View.GONE);
        } else {
            holder.commentIcon.setVisibility(View.VISIBLE);
            // 判断是对内容还是评论进行的评论
            if ("2".equals(list.get(position).getParent_type())) {
                LinkCheckUtil.setLinkText(list.get(position).getContent(), holder.content);
            } else if ("1".equals(list.get(position).getParent_type())) {
                if (list.get(position).getCommentParent() != null) {
                    String text = "<a href=http://www.travel-app.example/user/"
                            + list.get(position).getCommentParent().getUser_id() + ">@"
                            + list.get(position).getCommentParent().getUser_name()
                            + "</a>：";
                    LinkCheckUtil.setLinkText("回复" + text + list.get(position).getContent(), holder.content);
                } else {
                    LinkCheckUtil.setLinkText(list.get(position).getContent(), holder.content);
                }
            } else {
                LinkCheckUtil.setLinkText(list.get(position).getContent(), holder.content);
            }
        }

        // A server-supplied remark wins and is shown with HTML stripped inside full-width
        // parentheses. Otherwise the owner label is shown only to viewers who are logged out or
        // are not the owner, and only on comments written by the owner.
        if (!TextUtils.isEmpty(list.get(position).getRemark())) {
            holder.remark.setText("（" + AppUtil.stripHtml(list.get(position).getRemark()) + "）");
        } else if (!BaseApp.status || (BaseApp.status && !TextUtils.equals(BaseApp.mUserInfo.getData().getId(), ownerUserId))) {
            if (TextUtils.equals(list.get(position).getUser_id(), ownerUserId)) {
                if (hostType == 1) {
                    holder.remark.setText(R.string.company_sponsor); // 标记约伴行程的发起人
                } else if (hostType == 8) {
                    // 标记景点点评的编辑
                    if (editorMode == 1) {
                        holder.remark.setText("");
                    } else {
                        holder.remark.setText(R.string.scenic_review_editor);
                    }
                }
            } else {
                holder.remark.setText("");
            }
        } else {
            holder.remark.setText("");
        }

        holder.gap.setVisibility(View.VISIBLE);
        // 点赞评论
        final CommentViewHolder holder1 = holder;
        // Listeners are re-attached on every bind so a recycled row acts on its current position.
        // disableClick suppresses only this row tap, not the icon or avatar taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!disableClick && clickListener != null) {
                    clickListener.clicked(position, 0, holder1.praiseIcon, holder1.likerNum);
                }
            }
        });
        // 评论内容，高亮显示
        holder.content.setOnTouchListener(new LinkTouchListener());
        // The tag is set on the content child, not on the row, so it doesn't clash with the row's
        // holder tag.
        holder.content.setTag(tagText);

        // 操作
        // 评论
        holder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login prompt and no action 1 callback.
                if (BaseApp.status) {
                    if (clickListener != null) {
                        clickListener.clicked(position, 1, null, null);
                    }
                    // 发评论
                    Intent intent = new Intent(context, EditCommentActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("userName", list.get(position).getUser_name());
                    intent.putExtra("productId", list.get(position).getProduct_id());
                    intent.putExtra("parentCommentId", list.get(position).getComment_id());
                    intent.putExtra("hostType", hostType);
                    ((Activity) context).startActivityForResult(intent, 105);
                } else {
                    LoginPrompt.getInstance().show(context);
                }
            }
        });

        // 查看用户
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", list.get(position).getUser_id());
                intent.putExtra("userName", list.get(position).getUser_name());
                context.startActivity(intent);
            }
        });


        return view;
    }

    /**
     * Looks up the row's child views once per inflated row so rebinding skips findViewById.
     */
    private class CommentViewHolder {
        CircleImageView avatar;
        TextView userName;
        TextView remark;
        TextView time;
        ImageView commentIcon;
        LinearLayout praiseLayout;
        ImageView praiseIcon;
        TextView likerNum;
        TextView content;
        View gap;

        public CommentViewHolder(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.item_post_comment_userImg);
            userName = (TextView) view.findViewById(R.id.item_post_comment_userName);
            remark = (TextView) view.findViewById(R.id.item_post_comment_remark);
            time = (TextView) view.findViewById(R.id.item_post_comment_time);
            commentIcon = (ImageView) view.findViewById(R.id.item_post_comment_commentImg);
            praiseLayout = (LinearLayout) view.findViewById(R.id.item_post_comment_praise_layout);
            praiseIcon = (ImageView) view.findViewById(R.id.item_post_comment_praise_praiseImg);
            gap = view.findViewById(R.id.item_post_comment_gap);
            likerNum = (TextView) view.findViewById(R.id.item_post_comment_praise_likerNum);
            content = (TextView) view.findViewById(R.id.item_post_comment_text);
        }
    }

}
