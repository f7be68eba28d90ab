/*
 * Binds scenic reviews to list rows showing the author, star rating, scenic name, comment and
 * praise counts, linked text, up to four images and an optional source article. Each row's views
 * are cached in a ReviewViewHolder stored as the view's tag. Every bind rewrites visibility and
 * content, so recycled rows show only the current review. The type field changes behavior (1 keeps
 * author taps from opening a profile, 2 hides the scenic name), and showHead swaps the row
 * background. When a measure listener is set, getItemView also sums row heights and reports the
 * running total.
 */
package com.lanrivex.qingyi.adapter.review;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewData;
import com.lanrivex.qingyi.listener.LinkTouchListener2;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.MyRatingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Stack;

public class ScenicReviewListAdapter extends BaseListAdapter<ScenicReviewData.DataBean.ScenicReviewBean> {
    private int type;//type 1 点击用户不跳转个人主页 type 2 不显示景区名称
    private OnMeasuredListener measureListener;
    /**
     * Running sum of measured row heights plus spacing; it is reset whenever position 0 is bound.
     */
    private int totalHeight = 0;
    /**
     * Positions already added to totalHeight, so a position bound twice is counted once; it is
     * created the first time a row is measured.
     */
    private Stack<Integer> positions;
    private boolean showHead = false;

    public ScenicReviewListAdapter(List<ScenicReviewData.DataBean.ScenicReviewBean> list, Context context, int type) {
        super(list, context);
        this.type = type;
    }

    /**
     * showHead 为 true 时条目使用景区头部推荐背景
     */
    public ScenicReviewListAdapter(List<ScenicReviewData.DataBean.ScenicReviewBean> list, Context context, int type,boolean showHead) {
        this(list, context, type);
        this.showHead = showHead;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        ReviewViewHolder holder;
        // A view without a tag gets a fresh inflate and a new holder; otherwise the holder cached
        // on it is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_scenic_review_list, parent, false);
            holder = new ReviewViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReviewViewHolder) convertView.getTag();
        }
        // showHead is fixed for the adapter, so every row gets the same background and reused rows
        // need no reset branch.
        if (showHead){
            holder.container.setBackgroundResource(R.drawable.bg_scenic_head_rec_sr);
        }
        // && binds tighter than ||, so a review is anonymous when it is user content flagged
        // anonymous or when it has no user info; this branch removes the click handler, so a
        // reused row cannot open the previous author.
        if (list.get(position).getUgc() == 1 && list.get(position).getAnonymous() == 1 || list.get(position).getUserinfo()==null) {
            //匿名用户
            holder.userImg.setImageResource(R.mipmap.default_leftbar_188);
            holder.userName.setText("匿名驿友");
            holder.userLayout.setOnClickListener(null);
        } else {
            //非匿名用户
            ImageLoader.getInstance().displayImage(list.get(position).getUserinfo().getUserthumb(), holder.userImg, BaseApp.mUserHeadOptions);
            holder.userName.setText(list.get(position).getUserinfo().getName());
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type is checked at tap time, so type 1 rows still get a handler, but it
                    // does nothing.
                    if (type != 1) {
                        Intent intent = new Intent(context, PersonalActivity.class);
                        intent.putExtra("user_id", list.get(position).getUserinfo().getUid());
                        context.startActivity(intent);
                    }
                }
            });
        }
        int rating = AppUtil.parseInt(list.get(position).getAvg_rating());
        holder.ratingView.setRating(rating);
        // The scenic name and its label are hidden together when type is 2 or when the review has
        // no scenic info.
        if (type == 2 || list.get(position).getScenic_info() == null) {
            holder.scenicName.setVisibility(View.GONE);
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.scenicName.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.VISIBLE);
            holder.scenicName.setText(list.get(position).getScenic_info().getSname());
        }
        int commentNum = AppUtil.parseInt(list.get(position).getComment_cnt());
        // Zero comments hides both icon and count; from 5 up the icon switches, so 4 shows
        // btn_comment_nor and 5 shows btn_reply_num.
        if (commentNum > 0) {
            holder.note1Img.setVisibility(View.VISIBLE);
            holder.note1.setVisibility(View.VISIBLE);
            AppUtil.setCountText(holder.note1, commentNum);
            if (commentNum >= 5) {
                holder.note1Img.setImageResource(R.mipmap.btn_reply_num);
            } else {
                holder.note1Img.setImageResource(R.mipmap.btn_comment_nor);
            }
        } else {
            holder.note1Img.setVisibility(View.GONE);
            holder.note1.setVisibility(View.GONE);
        }

        int praiseNum = AppUtil.parseInt(list.get(position).getPraise_cnt());
        // Same rule as for comments: a praise count of 5 or more uses the pressed praise icon.
        if (praiseNum > 0) {
            holder.note2Img.setVisibility(View.VISIBLE);
            holder.note2.setVisibility(View.VISIBLE);
            AppUtil.setCountText(holder.note2, praiseNum);
            if (praiseNum >= 5) {
                holder.note2Img.setImageResource(R.mipmap.btn_comment_praise_press);
            } else {
                holder.note2Img.setImageResource(R.mipmap.btn_comment_praise_nor);
            }
        } else {
            holder.note2Img.setVisibility(View.GONE);
            holder.note2.setVisibility(View.GONE);
        }
        LinkCheckUtil.setLinkifiedText(list.get(position).getContent(), holder.content);

        // Each bind builds a new limited image adapter, so the grid shows at most four images with
        // a "+N" badge; the grid is made non-clickable, unpressed and disabled so it does not
        // react to presses itself.
        if (list.get(position).getImages_cover() == null || list.get(position).getImages_cover().size() == 0) {
            holder.images.setVisibility(View.GONE);
        } else {
            ScenicReviewImageAdapter adapter = new ScenicReviewImageAdapter(list.get(position).getImages_cover(), context, ScenicReviewImageAdapter.TYPE_LIMITED);
            holder.images.setVisibility(View.VISIBLE);
            holder.images.setClickable(false);
            holder.images.setPressed(false);
            holder.images.setEnabled(false);
            holder.images.setAdapter(adapter);
        }

        // Only non-user content (ugc 0) with post info shows the source line; the title in 《》 is
        // both the link target and its text, and a tap on the link opens the post by its pid,
        // whatever uri the listener passes.
        if (list.get(position).getUgc() == 0 && list.get(position).getPostinfo() != null) {
            holder.from.setVisibility(View.VISIBLE);
            String title = "《" + list.get(position).getPostinfo().getTitle() + "》";
            LinkCheckUtil.setLinkifiedText("摘自文章 <a href=" + title + ">" + title + "</a>", holder.from);
            holder.from.setOnTouchListener(new LinkTouchListener2(new LinkTouchListener2.LinkClickListener() {
                @Override
                public void open(String uri, int type, int link_id) {

                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("post_id", list.get(position).getPostinfo().getPid());
                    context.startActivity(intent);
                }
            }));
        } else {
            holder.from.setVisibility(View.GONE);
        }
        // Binding position 0 starts a new pass by clearing the stack and the total. Each new
        // position is then measured unconstrained (a measure spec of 0 is UNSPECIFIED) and adds
        // its height plus 4 dp, and the listener gets the running total. For example, rows of 300
        // and 280 px with 4 dp as 12 px report 312, then 604.
        if (measureListener != null) {
            if (positions == null) positions = new Stack<>();
            if (position == 0) {
                positions.clear();
                totalHeight = 0;
            }
            if (positions.search(position) == -1) {//每个位置的高度只累计一次
                positions.push(position);
                convertView.measure(0, 0);
                totalHeight += convertView.getMeasuredHeight()+DensityUtils.dp2px(context,4);
                measureListener.onMeasured(totalHeight);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's subviews, looked up once when the row is inflated and kept as the view's
     * tag.
     */
    private class ReviewViewHolder {
        public View container;
        public View userLayout;
        public View labelView;
        public ImageView userImg;
        public TextView userName;
        public TextView remarkName;
        public MyRatingView ratingView;
        public TextView scenicName;
        public ImageView note1Img;
        public TextView note1;
        public ImageView note2Img;
        public TextView note2;
        public TextView content;
        public BaseGridView images;
        public TextView from;

        public ReviewViewHolder(View view) {
            container = view.findViewById(R.id.item_scenic_review_layout);
            userLayout = view.findViewById(R.id.item_scenic_review_user_layout);
            userImg = (ImageView) view.findViewById(R.id.item_scenic_review_userImg);
            userName = (TextView) view.findViewById(R.id.item_scenic_review_userName);
            remarkName = (TextView) view.findViewById(R.id.item_scenic_review_remarkName);
            ratingView = (MyRatingView) view.findViewById(R.id.item_scenic_review_ratingView);
            labelView = view.findViewById(R.id.item_scenic_review_label);
            scenicName = (TextView) view.findViewById(R.id.item_scenic_review_scenic_name);
            note1Img = (ImageView) view.findViewById(R.id.item_scenic_review_note1_img);
            note1 = (TextView) view.findViewById(R.id.item_scenic_review_note1);
            note2Img = (ImageView) view.findViewById(R.id.item_scenic_review_note2_img);
            note2 = (TextView) view.findViewById(R.id.item_scenic_review_note2);
            content = (TextView) view.findViewById(R.id.item_scenic_review_content);
            images = (BaseGridView) view.findViewById(R.id.item_scenic_review_images);
            from = (TextView) view.findViewById(R.id.item_scenic_review_from);
        }
    }

    /**
     * Setting a listener turns on height tracking in getItemView; leaving it null skips all
     * measuring.
     */
    public void setMeasureListener(OnMeasuredListener measureListener) {
        this.measureListener = measureListener;
    }
}
