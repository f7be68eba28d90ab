/*
 * Feeds a RecyclerView with one flat list that stacks a supplied header view, the post's content
 * blocks, a supplied comment-header view, the comments, and a supplied footer view.
 * getItemViewType maps each adapter position to one of these sections, onCreateViewHolder turns
 * the type into a holder, and onBindViewHolder converts the position back into an index into
 * contents or comments. The author ids, comment tag, read-only flag and listener set through the
 * setters are read during binding and inside click handlers. setExtraViews must run before the
 * first layout, because the placeholder rows are built from those views. Taps open the image
 * viewer, a user profile or the reply editor, and some of them also notify the listener.
 */
package com.lanrivex.qingyi.adapter.detail;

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
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter.OnItemClickListener;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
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

public class PostDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Notified with action 0 for a comment-row tap and action 1 for a reply-button tap; it may
     * stay null, since every call site checks it first.
     */
    private OnItemClickListener clickListener;

    private Context context;

    /**
     * Post body blocks; each one occupies one row, at positions 1 through contents.size().
     */
    private List<PostContent> contents;

    /**
     * Comments shown after the comment header; comment i sits at position contents.size() + 2 + i.
     */
    private List<ProductCommentData.DataEntity> comments;

    /**
     * Handed to the image viewer; it is cast to ArrayList on click, so the list passed in must be
     * an ArrayList.
     */
    private List<String> imageUrls;

    /**
     * When true, tapping a content image or a comment row does nothing; the reply button and
     * avatar ignore it.
     */
    private boolean readOnly;

    /**
     * Compared with comment author ids and the current user's id to decide which comments get the
     * question-author label.
     */
    private String questionAuthorId;

    /**
     * Compared with comment author ids to pick the answer-author label, and with the current
     * user's id to choose which labelling rule applies.
     */
    private String answerAuthorId;

    /**
     * Stored as the tag of every comment's text view on each bind.
     */
    private String commentTag;

    /**
     * Returned by getItemViewType for content rows; its value 0 equals TYPE_HEADER, the constant
     * onCreateViewHolder tests, so content rows get a ContentHolder.
     */
    public final static int TYPE_CONTENT = 0;

    /**
     * Returned for comment rows; its value 1 equals TYPE_FIRST_CONTENT, the constant that makes
     * onCreateViewHolder build a CommentHolder.
     */
    public final static int TYPE_COMMENT = 1;

    private final static int TYPE_HEADER = 0;

    private final static int TYPE_FIRST_CONTENT = 1;

    /**
     * Position 0 only; rendered with headerView.
     */
    private final static int TYPE_PLACEHOLDER_HEAD = 2;

    /**
     * Last position only; rendered with footerView, which is also the fallback in
     * onCreateViewHolder.
     */
    private final static int TYPE_PLACEHOLDER_FOOT = 3;

    /**
     * Position contents.size() + 1, between content and comments; rendered with commentHeaderView.
     */
    private final static int TYPE_PLACEHOLDER_MID = 4;

    private View headerView;

    private View footerView;

    private View commentHeaderView;

    public void setReadOnly(boolean readOnly) {

        this.readOnly = readOnly;
    }

    public void setAnswerAuthorAndTag(String answerAuthorId, String commentTag) {

        this.answerAuthorId = answerAuthorId;
        this.commentTag = commentTag;
    }

    public void setQuestionAuthorId(String questionAuthorId) {

        this.questionAuthorId = questionAuthorId;
    }

    public void setClickListener(OnItemClickListener clickListener) {

        this.clickListener = clickListener;
    }

    public PostDetailAdapter(Context context, List<PostContent> contents, List<String> imageUrls, List<ProductCommentData.DataEntity> comments) {

        this.context = context;
        this.contents = contents;
        this.imageUrls = imageUrls;
        this.comments = comments;
    }

    /**
     * Must be called before the list is first laid out: onCreateViewHolder wraps these views
     * directly, and RecyclerView.ViewHolder rejects a null item view. Each view backs exactly one
     * position.
     */
    public void setExtraViews(View headerView, View commentHeaderView, View footerView) {

        this.headerView = headerView;
        this.commentHeaderView = commentHeaderView;
        this.footerView = footerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Content rows return 0 from getItemViewType, so this branch builds their holder.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(context).inflate(R.layout.post_detail_list_layout, parent, false);
            return new ContentHolder(v);
        }

        // Comment rows return 1 and land here.
        if (viewType == TYPE_FIRST_CONTENT) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_post_comment_list, parent, false);
            return new CommentHolder(v);
        }

        if(viewType == TYPE_PLACEHOLDER_HEAD) {
            return new EmptyHolder(headerView);
        }

        if (viewType == TYPE_PLACEHOLDER_MID) {
            return new EmptyHolder(commentHeaderView);
        }

        // Only TYPE_PLACEHOLDER_FOOT is left at this point.
        return new EmptyHolder(footerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_CONTENT) {
            // Position 0 is the header, so the content row at position 1 maps to contents index 0.
            final int pos = position-1;
            ContentHolder contentHolder = (ContentHolder) holder;
            //文字
            if (TextUtils.isEmpty(contents.get(pos).getText())) {
                // Hidden when the block has no text, so a recycled holder doesn't keep showing an
                // earlier block's text.
                contentHolder.contentText.setVisibility(View.GONE);
            } else {
                contentHolder.contentText.setVisibility(View.VISIBLE);
                LinkCheckUtil.setLinkifiedText(contents.get(pos).getText(),
                        contentHolder.contentText);
                contentHolder.contentText.setOnTouchListener(new LinkTouchListener());
            }
            //图片
            if (TextUtils.isEmpty(contents.get(pos).getImage())) {
                // Same reset for the image, so a text-only block never shows a recycled picture.
                contentHolder.contentImage.setVisibility(View.GONE);
            } else {
                contentHolder.contentImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(contents.get(pos).getImage(), contentHolder.contentImage, BaseApp.mGrayOptions);

                contentHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing opens in read-only mode or when there are no image URLs to page
                        // through.
                        if (!readOnly && imageUrls.size() != 0) {
                            // When the stored isHaveImage flag is true, only a toast is shown
                            // instead of the viewer.
                            if (BaseApp.mStateSp.getBoolean("isHaveImage", false)) {
                                ToastUtil.getInstance().show(context.getString(R.string.note_close_no_image));
                            } else {
                                Intent intent = new Intent(context, ImageViewerActivity.class);
                                intent.putStringArrayListExtra("coverStd", (ArrayList<String>) imageUrls);
                                // The viewer starts at the tapped block's content index, the pos
                                // captured at bind time.
                                intent.putExtra("position", pos);
                                intent.putExtra("openAnim", true);
                                // Shared-element transitions need API 21, so older devices get a
                                // scale-up animation from the tapped view's position and measured
                                // size.
                                if (android.os.Build.VERSION.SDK_INT < 21) {
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                                            (int) view.getX(),
                                            (int) view.getY(),
                                            view.getMeasuredWidth(),
                                            view.getMeasuredHeight()
                                    );
                                    // context is cast to Activity here and in the other branch, so
                                    // the adapter must be built with an Activity.
                                    ActivityCompat.startActivity((Activity)context, intent, options.toBundle());
                                } else {
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)context,
                                            view,// Now we can set any element as the transition view, as long as it is a shared element
                                            context.getString(R.string.transition_photo_background));// A unique string name to serve as a key within the transition names of both Activities.
                                    ActivityCompat.startActivity((Activity)context, intent, options.toBundle());
                                }
                            }
                        }

                    }
                });
            }
        } else if (getItemViewType(position) == TYPE_COMMENT) {
            // Skips the content rows plus the two placeholders that come before the comments; with
            // 3 content blocks, position 5 gives index 5 - 3 - 2 = 0.
            final int index = position-contents.size()-2;
            final CommentHolder commentHolder = (CommentHolder) holder;
            //用户头像
            ImageLoader.getInstance().displayImage(comments.get(index).getUsercover(),
                    commentHolder.userAvatar, BaseApp.mUserHeadOptions);
            //用户名
            UserNameUtil.setUserNameView(
                    commentHolder.userName,
                    comments.get(index).getUser_name(),
                    comments.get(index).getIs_kol(),
                    comments.get(index).getIs_cert()
            );
            //时间
            commentHolder.timeText.setText(
                    TimeFormatter.formatPostTime(
                            comments.get(index).getTime()
                    ));
            //评论内容
            if (String.valueOf(1).equals(comments.get(index).getStatus())) {
                // A status of "1" replaces the text with the deleted-comment string and hides the
                // reply button; any other status shows the button and the content.
                commentHolder.contentText.setText(R.string.comment_have_delete);
                commentHolder.commentButton.setVisibility(View.GONE);
            } else {
                commentHolder.commentButton.setVisibility(View.VISIBLE);
                // Parent type "2" shows the content alone; type "1" prefixes "回复" and an anchor
                // pointing at the replied-to user's profile, so the text reads as a reply to @name
                // before being linkified.
                if ("2".equals(comments.get(index).getParent_type())) {
                    LinkCheckUtil.setLinkifiedText(comments.get(index).getContent(), commentHolder.contentText);
                } else if ("1".equals(comments.get(index).getParent_type())) {
                    String uid = "<a href=http://www.travelcommunity.example/user/" +
                            comments.get(index).getCommentParent().getUser_id() + ">@" + comments.get(index).getCommentParent().getUser_name() + "</a>：";
                    LinkCheckUtil.setLinkifiedText("回复" + uid + comments.get(index).getContent(), commentHolder.contentText);
                }
            }
            // A non-empty remark takes precedence: its HTML is stripped and it is wrapped in
            // full-width parentheses. A role label is computed only when there is no remark.
            if (!TextUtils.isEmpty(comments.get(index).getRemark())) {
                commentHolder.remarkText.setText(
                        "（"+AppUtil.stripHtml(comments.get(index).getRemark())+"）"
                );
            } else {
                //当前用户为答主
                if (BaseApp.status &&
                        (!BaseApp.status || TextUtils.equals(BaseApp.mUserInfo.getData().getId(), answerAuthorId))) {
                    //问题用户
                    if (BaseApp.status && !TextUtils.equals(BaseApp.mUserInfo.getData().getId(), comments.get(index).getUser_id())
                            && TextUtils.equals(comments.get(index).getUser_id(), this.questionAuthorId)) {
                        // The outer test reduces to: logged in and the current user is the answer
                        // author. BaseApp.status is read as the login state, and mUserInfo is only
                        // dereferenced after it is true, through short-circuiting. For that
                        // viewer, comments by the question author get this label unless the
                        // question author is the viewer too.
                        commentHolder.remarkText.setText(R.string.question_master);
                    } else {
                        // Cleared explicitly because the holder may be reused from a labelled
                        // comment.
                        commentHolder.remarkText.setText("");
                    }

                } else {
                    //答主
                    if (TextUtils.equals(comments.get(index).getUser_id(), this.answerAuthorId)) {
                        // For a viewer who is logged out or is not the answer author, comments by
                        // the answer author get the answer label. Comments by the question author
                        // get the question label unless the viewer is that question author; e.g.
                        // viewer Q reading Q's own comment sees no label.
                        commentHolder.remarkText.setText(R.string.answer_master);
                    } else if (TextUtils.equals(comments.get(index).getUser_id(), this.questionAuthorId)
                            && (!BaseApp.status ||
                            (BaseApp.status && !TextUtils.equals(BaseApp.mUserInfo.getData().getId(), this.questionAuthorId)))) {
                        commentHolder.remarkText.setText(R.string.question_master);
                    } else {
                        commentHolder.remarkText.setText("");
                    }
                }
            }
            //点赞
            commentHolder.praiseLayout.setVisibility(View.GONE);
            // The praise area is always hidden in this list, and the gap view is shown in its
            // place.
            commentHolder.gapView.setVisibility(View.VISIBLE);
            //点赞事件
            commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports action 0 along with the praise icon and count views; skipped in
                    // read-only mode.
                    if (!readOnly && clickListener != null) {
                        clickListener.clicked(index, 0, commentHolder.praiseIcon, commentHolder.praiseCount);
                    }
                }
            });
            //链接监听
            commentHolder.contentText.setOnTouchListener(new LinkTouchListener());
            // Every comment text view carries the same commentTag.
            commentHolder.contentText.setTag(commentTag);
            //评论监听
            commentHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users get the login prompt instead of the editor.
                    if (BaseApp.status) {
                        if (clickListener != null) {
                            // The listener hears action 1 before the editor opens.
                            clickListener.clicked(index, 1, null, null);
                        }
                        // Opens the reply editor for this comment; the result returns to the
                        // hosting Activity with request code 105, which again requires context to
                        // be an Activity.
                        Intent intent = new Intent(context, EditCommentActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("userName", comments.get(index).getUser_name());
                        intent.putExtra("productId", comments.get(index).getProduct_id());
                        intent.putExtra("parentCommentId", comments.get(index).getComment_id());
                        intent.putExtra("hostType", 2);
                        ((Activity) context).startActivityForResult(intent, 105);
                    } else {
                        LoginPrompt.getInstance().show(context);
                    }
                }
            });
            //头像监听
            commentHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the commenter's profile; this handler checks neither readOnly nor the
                    // login state.
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_id", comments.get(index).getUser_id());
                    intent.putExtra("userName", comments.get(index).getUser_name());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // Three fixed rows (header, comment header, footer) plus one row per content block and
        // comment; with both lists empty there are still 3 rows.
        return contents.size() + comments.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Sections in order, where n and m are the list sizes: header at 0, contents at 1..n,
        // comment header at n+1, comments at n+2..n+m+1, footer at n+m+2. E.g. n=2, m=1 gives 0
        // head, 1-2 content, 3 mid, 4 comment, 5 foot.
        if(position == 0){
            return TYPE_PLACEHOLDER_HEAD;
        }
        if(position<contents.size()+1){
            return TYPE_CONTENT;
        } else if (position == contents.size() + 1) {
            return TYPE_PLACEHOLDER_MID;
        } else if (position<contents.size()+comments.size()+2) {
            return TYPE_COMMENT;
        } else {
            return TYPE_PLACEHOLDER_FOOT;
        }
    }

    //内容
    private class ContentHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        ImageView contentImage;

        /**
         * Looks up the text and image views once per holder, so binding reuses them.
         */
        public ContentHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.post_detail_list_text);
            contentImage = (ImageView) itemView.findViewById(R.id.post_detail_list_image);
        }
    }
    //评论
    private class CommentHolder extends RecyclerView.ViewHolder {
        CircleImageView userAvatar;
        TextView userName;
        TextView remarkText;
        TextView timeText;
        ImageView commentButton;
        LinearLayout praiseLayout;
        ImageView praiseIcon;
        View gapView;
        TextView praiseCount;
        TextView contentText;

        /**
         * Caches every view of the comment row once; binding then only sets their contents and
         * listeners.
         */
        public CommentHolder(View itemView) {
            super(itemView);
            userAvatar = (CircleImageView) itemView.findViewById(R.id.item_post_comment_userImg);
            userName = (TextView) itemView.findViewById(R.id.item_post_comment_userName);
            remarkText = (TextView) itemView.findViewById(R.id.item_post_comment_remark);
            timeText = (TextView) itemView.findViewById(R.id.item_post_comment_time);
            commentButton = (ImageView) itemView.findViewById(R.id.item_post_comment_commentImg);
            praiseLayout = (LinearLayout) itemView.findViewById(R.id.item_post_comment_praise_layout);
            praiseIcon = (ImageView) itemView.findViewById(R.id.item_post_comment_praise_praiseImg);
            gapView = itemView.findViewById(R.id.item_post_comment_gap);
            praiseCount = (TextView) itemView.findViewById(R.id.item_post_comment_praise_likerNum);
            contentText = (TextView) itemView.findViewById(R.id.item_post_comment_text);
        }
    }

    //占位View
    private class EmptyHolder extends RecyclerView.ViewHolder {

        /**
         * Holds one of the supplied extra views as-is; nothing is ever bound to it.
         */
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
