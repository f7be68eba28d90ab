/*
 * Supplies the pages of one topic's horizontal pager: one page per post showing its cover, title,
 * author and counts, plus a final page that opens the whole topic. Page views are wrapped in
 * holders. destroyItem returns a holder to a pool, and instantiateItem takes one from there before
 * inflating, so anything one kind of page sets must be reset on the other kind. setTopicId must be
 * called before the final page is tapped so the opened topic gets its id, and setPosts forces
 * every page to be rebuilt.
 */
package com.lanrivex.qingyi.adapter.post;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.bean.post.PostInfo;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FindTopicPagerAdapter extends PagerAdapter {

    private Context context;
    private List<PostInfo.DataEntity> posts;
    /**
     * Holders of pages removed from the pager, waiting to be reused.
     */
    private List<TopicViewHolder> holderPool;
    private String topicId;
    /**
     * MODE_SHOW_EMPTY shows the reply and praise counts even when they are zero; any other mode
     * hides a zero count together with its icon.
     */
    private int mode;

    public static int MODE_SHOW_EMPTY = 2;
    public static int MODE_NORMAL = 1;

    public FindTopicPagerAdapter(Context context, List<PostInfo.DataEntity> posts, int mode) {
        //数据
        this.context = context;
        this.posts = posts;
        //Views
        holderPool = new ArrayList<>();
        this.mode = mode;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setPosts(List<PostInfo.DataEntity> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position1) {
        View view;
        TopicViewHolder holder;
        // Reuses the oldest pooled holder when one exists and inflates a new page only when the
        // pool is empty.
        if (holderPool.isEmpty()) {
            view = LayoutInflater.from(context).inflate(R.layout.item_find_feeds_topic, null);
            holder = new TopicViewHolder(view);
        } else {
            holder = holderPool.remove(0);
            view = holder.itemView;
        }

        // The page one past the last post is the "more" page; with 3 posts it is position 3.
        if (position1 == posts.size()) {///下标从0开始
            //显示查看更多
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.userLayout.setVisibility(View.GONE);
            holder.cover.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent topicIntent = new Intent(context, TopicActivity.class);
                    topicIntent.putExtra("topic_id", topicId);
                    context.startActivity(topicIntent);
                }
            });
        } else {
            // Visibilities are set in both branches because a pooled holder may come from the
            // other kind of page.
            holder.moreButton.setVisibility(View.GONE);
            holder.userLayout.setVisibility(View.VISIBLE);
            holder.cover.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            if (posts != null && posts.size() > position1) {
                ImageLoader.getInstance().displayImage(posts.get(position1).getPoststd(), holder.cover, BaseApp.mGrayOptions);
                // A post without a title shows its summary, with links handled, in the title
                // field.
                if (TextUtils.isEmpty(posts.get(position1).getTitle())) {
                    LinkCheckUtil.setLinkText(posts.get(position1).getSummary(), holder.title);
                } else
                    holder.title.setText(AppUtil.stripHtml(posts.get(position1).getTitle()));
                ImageLoader.getInstance().displayImage(posts.get(position1).getUserthumb(), holder.userIcon, BaseApp.mUserHeadOptions);
                holder.userName.setText(posts.get(position1).getUser_name());
                // The count strings are parsed once and used both for the visibility test and for
                // the displayed text.
                int commentNo = AppUtil.parseInt(posts.get(position1).getComment_cnt());
                int praiseNo = AppUtil.parseInt(posts.get(position1).getPraise_cnt());
                if (commentNo > 0 || mode == MODE_SHOW_EMPTY) {
                    holder.replyCount.setVisibility(View.VISIBLE);
                    holder.replyIcon.setVisibility(View.VISIBLE);
                    AppUtil.setCountText(holder.replyCount, commentNo);
                } else {
                    holder.replyCount.setVisibility(View.GONE);
                    holder.replyIcon.setVisibility(View.GONE);
                }
                if (praiseNo > 0 || mode == MODE_SHOW_EMPTY) {
                    holder.praiseCount.setVisibility(View.VISIBLE);
                    holder.praiseIcon.setVisibility(View.VISIBLE);
                    AppUtil.setCountText(holder.praiseCount, praiseNo);
                } else {
                    holder.praiseCount.setVisibility(View.GONE);
                    holder.praiseIcon.setVisibility(View.GONE);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent postIntent = new Intent(context, PostDetailActivity.class);
                    // Reads posts at tap time, so it uses whatever list setPosts last supplied.
                    postIntent.putExtra("post_id", posts.get(position1).getPid());
                    context.startActivity(postIntent);
                }
            });
            holder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userIntent = new Intent(context, PersonalActivity.class);
                    userIntent.putExtra("user_id", posts.get(position1).getUser_id());
                    userIntent.putExtra("userName", posts.get(position1).getUser_name());
                    context.startActivity(userIntent);
                }
            });
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userIntent = new Intent(context, PersonalActivity.class);
                    userIntent.putExtra("user_id", posts.get(position1).getUser_id());
                    userIntent.putExtra("userName", posts.get(position1).getUser_name());
                    context.startActivity(userIntent);
                }
            });
        }
        container.addView(view);
        // The holder itself is the key object handed back to destroyItem and isViewFromObject.
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the container, and its holder goes back into the pool for the next
        // instantiateItem.
        TopicViewHolder holder = (TopicViewHolder) object;
        container.removeView(holder.itemView);
        holderPool.add(holder);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes notifyDataSetChanged destroy and recreate all
        // pages, which is how setPosts refreshes them.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (posts == null)
            return 0;
        // Adds one slot for the "more" page; a null list gives no pages at all, not even that one.
        return posts.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((TopicViewHolder) object).itemView == view;
    }

    /**
     * Caches the view lookups for one page so that reused pages skip findViewById.
     */
    private class TopicViewHolder {
        View itemView;
        ImageView cover;
        TextView title;
        ImageView userIcon;
        TextView userName;
        TextView replyCount;
        TextView praiseCount;
        View replyIcon;
        View praiseIcon;
        View userLayout;
        View moreButton;

        public TopicViewHolder(View v) {
            this.itemView = v;
            cover = (ImageView) v.findViewById(R.id.item_find_feeds_topic_cover);
            title = (TextView) v.findViewById(R.id.item_find_feeds_topic_title);
            userIcon = (ImageView) v.findViewById(R.id.item_find_feeds_topic_user_icon);
            userName = (TextView) v.findViewById(R.id.item_find_feeds_topic_user_name);
            replyCount = (TextView) v.findViewById(R.id.item_find_feeds_topic_reply);
            replyIcon = v.findViewById(R.id.item_find_feeds_topic_img1);
            praiseCount = (TextView) v.findViewById(R.id.item_find_feeds_topic_praise);
            praiseIcon = v.findViewById(R.id.item_find_feeds_topic_img2);
            userLayout = v.findViewById(R.id.item_find_feeds_topic_user_layout);
            moreButton = v.findViewById(R.id.item_find_feeds_topic_more);
        }
    }
}
