/*
 * Drives a RecyclerView that stacks a header view, the post's content blocks, a second header
 * view, the comments and a footer view in one list. getItemViewType maps each adapter position to
 * a section, and onCreateViewHolder inflates content and comment rows or wraps the supplied fixed
 * views. onBindViewHolder turns the adapter position back into an index into contents or comments.
 * Content blocks show optional text and an optional image that opens the image viewer, while
 * comment rows report taps through OnItemClickListener using the comment index. isComment decides
 * the praise button, the divider and which reply editor opens.
 */
package com.lanrivex.qingyi.adapter.post2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.editPage.post.EditOpinionActivity;
import com.lanrivex.qingyi.bean.post.PostCommentData;
import com.lanrivex.qingyi.bean.post.PostContent;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:帖子详情的adapter
 */
public class PostDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType: TYPE_CONTENT and TYPE_COMMENT select inflated layouts,
     * and TYPE_HEADER selects the first header view.
     */
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_HEADER = 2;


    private static final int VIEW_TYPE_TOP = 0;
    private static final int VIEW_TYPE_TEXT = 1;
    private static final int VIEW_TYPE_BOTTOM = 2;
    /**
     * The footer type is not tested by name in onCreateViewHolder; it falls to the final else
     * branch there.
     */
    private static final int VIEW_TYPE_FOOTER = 3;//脚布局
    /**
     * Type of the second header, which sits between the content blocks and the comments.
     */
    private static final int VIEW_TYPE_EXTRA = 4;

    private Context context;
    /**
     * Read directly by getItemCount and getItemViewType, so the adapter must be notified after
     * these lists change.
     */
    private List<PostContent> contents;
    private List<PostCommentData.DataEntity> comments;
    /**
     * Handed to the image viewer, so it must be an ArrayList to survive the cast in the image
     * click handler. An image tap does nothing while it is empty.
     */
    private List<String> imageUrls;//预览图片Url

    private boolean disableClick;
    private View headerView;
    private View secondHeaderView;
    private View footerView;
    private String userId;
    /**
     * Receives setUserInfo's userTag and is stored as the tag of each comment's content text.
     */
    private String commentTag;
    /**
     * Also decides whether comment rows show the praise button or the grey divider, and which
     * editor the reply button opens.
     */
    private boolean isComment;//是否为评论，true就是评论，false就是帖子

    private OnItemClickListener listener;

    public void setDisableClick(boolean disableClick) {
        this.disableClick = disableClick;
    }

    public void setUserInfo(String userId,String userTag){
        this.userId = userId;
        this.commentTag = userTag;
    }
    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Keeps the caller's lists themselves, so later changes to them appear once the adapter is
     * notified.
     */
    public PostDetailAdapter(Context context,List<PostContent> contents, List<String> imageUrls,List<PostCommentData.DataEntity> comments,boolean isComment){
        this.context = context;
        this.contents = contents;
        this.imageUrls = imageUrls;
        this.comments = comments;
        this.isComment = isComment;
    }

    /**
     * Must run before holders are created for position 0, position contents.size()+1 and the last
     * position, because those holders wrap these exact views. RecyclerView.ViewHolder rejects a
     * null itemView.
     */
    public void setHeaderViews(View firstHeaderView,View secondHeaderView,View footerView){
        this.headerView = firstHeaderView;
        this.secondHeaderView = secondHeaderView;
        this.footerView = footerView;
    }

    /**
     * Content and comment rows get fresh layouts, but the three fixed views are wrapped as they
     * are, so each can belong to only one holder at a time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == TYPE_CONTENT){
            View view = LayoutInflater.from(context).inflate(R.layout.post_detail_list_layout,parent,false);
            return new ContentViewHolder(view);
        }else if(viewType == TYPE_COMMENT){
            View view = LayoutInflater.from(context).inflate(R.layout.item_post_comment_list,parent,false);
            return new CommentViewHolder(view);
        }else if(viewType == TYPE_HEADER){
            return new EmptyViewHolder(headerView);
        }else if(viewType == VIEW_TYPE_EXTRA){
            return new EmptyViewHolder(secondHeaderView);
        }else {
            return new EmptyViewHolder(footerView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Header, second header and footer are not bound here; their views arrive already filled.
        if(getItemViewType(position) == TYPE_CONTENT){
            // Content starts after the header at position 0, so position 1 maps to contents index
            // 0.
            final int contentPosition = position -1;
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            //初始化内容
            if(!TextUtils.isEmpty(contents.get(contentPosition).getText())){
                contentViewHolder.contentText.setVisibility(View.VISIBLE);
                LinkCheckUtil.setLinkText(contents.get(contentPosition).getText(), contentViewHolder.contentText);
                contentViewHolder.contentText.setOnTouchListener(new LinkTouchListener());
            }else {
                contentViewHolder.contentText.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(contents.get(contentPosition).getImage())){
                contentViewHolder.contentImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(contents.get(contentPosition).getImage(),contentViewHolder.contentImage,BaseApp.mGrayOptions);

                contentViewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored while clicks are disabled or there are no image urls. When the
                        // isHaveImage flag in mStateSp is true, a toast is shown instead of
                        // opening the viewer.
                        if(!disableClick && imageUrls.size() != 0){
                            if(!BaseApp.mStateSp.getBoolean("isHaveImage",false)) {
                                Intent intent = new Intent(context, ImageViewerActivity.class);
                                intent.putStringArrayListExtra("coverStd", (ArrayList<String>) imageUrls);
                                // The viewer starts at contentPosition, the block's index within
                                // contents.
                                intent.putExtra("position", contentPosition);
                                intent.putExtra("openAnim", true);
                                // Below API 21 the viewer opens with a scale-up from the image's
                                // bounds; from 21 on it uses a shared-element transition named by
                                // transition_photo_background.
                                if (Build.VERSION.SDK_INT < 21) {
                                    ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeScaleUpAnimation(v, (int) v.getX(), (int) v.getY(), v.getMeasuredWidth(), v.getMeasuredHeight());
                                    ActivityCompat.startActivity((Activity) context, intent, activityOptions.toBundle());
                                } else {
                                    ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, v, context.getString(R.string.transition_photo_background));
                                    ActivityCompat.startActivity((Activity) context, intent, activityOptions.toBundle());
                                }
                            }else {
                                ToastUtil.getInstance().show(context.getString(R.string.note_close_no_image));
                            }
                        }
                    }
                });
            }else {
                contentViewHolder.contentImage.setVisibility(View.GONE);
            }
        }
        else if(getItemViewType(position) == TYPE_COMMENT){
            final CommentViewHolder holder1;

            // Comments come after the header, the contents and the second header. With 2 content
            // blocks, position 4 gives index 4 - 2 - 2 = 0.
            final int commentPosition = position -contents.size() -2;
            holder1 = (CommentViewHolder) holder;
            //开始初始化
            ImageLoader.getInstance().displayImage(comments.get(commentPosition).getUsercover(), holder1.avatar, BaseApp.mUserHeadOptions);

            UserNameUtil.setUserName(holder1.userName, comments.get(commentPosition).getUser_name(), comments.get(commentPosition).getIs_kol(),comments.get(commentPosition).getIs_cert());

            holder1.time.setText(TimeFormatter.formatRelativeShort(comments.get(commentPosition).getTime()));
            //避免下面的已经刷成正常评论
            if(String.valueOf(1).equals(comments.get(commentPosition).getStatus())){
                holder1.content.setText(R.string.comment_have_delete);
                holder1.commentIcon.setVisibility(View.GONE);
            }else {
                holder1.commentIcon.setVisibility(View.VISIBLE);
                //判断是否为帖子评论或 回复
                if(comments.get(commentPosition).getParent()==null || comments.get(commentPosition).getParent().getObj_id() == null || comments.get(commentPosition).getParent().getObj_id().equals(comments.get(commentPosition).getPost_id())){
                    LinkCheckUtil.setLinkText(comments.get(commentPosition).getContent(), holder1.content);
                }else {
                    // Prefixes an HTML anchor to the parent author's user page, so the text reads
                    // 回复@name： followed by the comment.
                    String link = "<a href=http://www.community.example/user/"+comments.get(commentPosition).getParent().getUser_id()+">"+"@"+comments.get(commentPosition).getParent().getUser_name()+"</a>：";
                    LinkCheckUtil.setLinkText("回复"+link+comments.get(commentPosition).getContent(),holder1.content);
                }
            }

            if (!TextUtils.isEmpty(comments.get(commentPosition).getRemark())) {
                holder1.remark.setText("（" + AppUtil.stripHtml(comments.get(commentPosition).getRemark()) + "）");
                //评论者是帖子作者且不是当前登录用户时显示作者标记
            }else if((!BaseApp.status || (BaseApp.status && !TextUtils.equals(BaseApp.mUserInfo.getData().getId(),userId))) && TextUtils.equals(comments.get(commentPosition).getUser_id(),userId)){
                holder1.remark.setText(R.string.post_editor);
            }else {
                holder1.remark.setText("");
            }
            // Zero praises leaves the count blank; any other count is formatted by
            // AppUtil.setCountText.
            if (comments.get(commentPosition).getPraise_cnt() != 0) {
                AppUtil.setCountText(holder1.likerNum,comments.get(commentPosition).getPraise_cnt());
            } else {
                holder1.likerNum.setText("");
            }

            //判断点赞状态
            if (comments.get(commentPosition).getIf_praise()||(BaseApp.status && TextUtils.equals(comments.get(commentPosition).getUser_id(),BaseApp.mUserInfo.getData().getId()))) {
                holder1.praiseIcon.setImageResource(R.mipmap.btn_comment_praise_press);
            } else {
                holder1.praiseIcon.setImageResource(R.mipmap.btn_comment_praise_nor);
            }

            //判断是否加载灰色分隔线
            if(isComment){
                holder1.praiseLayout.setVisibility(View.VISIBLE);
                holder1.gap.setVisibility(View.GONE);

                holder1.praiseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // Listener positions are indexes into comments, not adapter positions.
                            listener.clicked(commentPosition,2,holder1.praiseIcon,holder1.likerNum);
                        }
                    }
                });
            }else {
                holder1.praiseLayout.setVisibility(View.GONE);
                holder1.gap.setVisibility(View.VISIBLE);
            }


            //点击整个条目
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps are dropped while disableClick is true.
                    if(!disableClick && listener != null){
                        listener.clicked(commentPosition,0,holder1.praiseIcon,holder1.likerNum);
                    }
                }
            });

            holder1.content.setOnTouchListener(new LinkTouchListener());
            holder1.content.setTag(commentTag);

            holder1.commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users get the login prompt; otherwise the listener is notified
                    // with code 1 before the editor opens.
                    if(BaseApp.status){
                        if(listener != null){
                            listener.clicked(commentPosition,1,null,null);
                        }
                        Intent intent;
                        // A comment page opens EditCommentActivity and a post page opens
                        // EditOpinionActivity. Both get type 2, the commenter's name, the post id
                        // and this comment as parent. The context must be an Activity, and the
                        // result returns to it with request code 105.
                        if(isComment){
                            intent = new Intent(context, EditCommentActivity.class);
                        }else {
                            intent = new Intent(context, EditOpinionActivity.class);
                        }
                        intent.putExtra("type",2);
                        intent.putExtra("userName",comments.get(commentPosition).getUser_name());
                        intent.putExtra("productId",comments.get(commentPosition).getPost_id());
                        intent.putExtra("parentCommentId",comments.get(commentPosition).getComment_id());
                        ((Activity) context).startActivityForResult(intent,105);
                    }else {
                        LoginPrompt.getInstance().show(context);
                    }
                }
            });

            // Opens the commenter's personal page regardless of login state.
            holder1.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入用户主页
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_id",comments.get(commentPosition).getUser_id());
                    intent.putExtra("userName",comments.get(commentPosition).getUser_name());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The three added rows are the header, the second header and the footer.
        return contents.size()+comments.size()+3;//加上头布局和脚布局
    }

    @Override
    public int getItemViewType(int position) {

        // With 2 contents and 3 comments there are 8 items: 0 is the header, 1-2 content, 3 the
        // second header, 4-6 comments, 7 the footer. With both lists empty, positions 0, 1 and 2
        // are the header, second header and footer.
        if(position == 0){
            return TYPE_HEADER;
        }else if(position < contents.size()+1){
            return TYPE_CONTENT;
        }else if(position == contents.size()+1){
            return VIEW_TYPE_EXTRA;
        }else if(position < contents.size()+comments.size()+2){
            return TYPE_COMMENT;
        }else {
            return VIEW_TYPE_FOOTER;
        }
    }

    //回调
    public interface OnItemClickListener{
        /**
         * 点击体响应事件
         * @param position
         * clickView：
         *  0：整个条目
         *  1：回复按钮
         *  2：点赞按钮
         */
        void clicked(int position, int clickView, ImageView praiseImg, TextView praiseNum);
    }

    /**
     * Holds one content block's text and image views.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder{
        TextView contentText;
        ImageView contentImage;

        ContentViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.post_detail_list_text);
            contentImage = (ImageView) itemView.findViewById(R.id.post_detail_list_image);
        }
    }

    /**
     * Wraps a supplied header or footer view and binds nothing to it.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder{
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the same child views as CommentAdapter's ViewHolder, since both inflate
     * item_post_comment_list.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder{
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

        CommentViewHolder(View itemView) {
            super(itemView);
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
