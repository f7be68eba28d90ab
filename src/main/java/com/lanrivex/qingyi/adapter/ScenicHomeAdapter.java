/*
 * Builds one vertical feed out of five lists. The order is one horizontal scenic carousel per
 * theme, an always-present first header, and one carousel holding all scenics when there are any.
 * Then come header-plus-rows groups for reviews, routes and posts, each added only when its list
 * is non-empty. getItemViewType rebuilds this sequence on every call and getItemCount counts the
 * same sequence. onBindViewHolder turns a position back into a list index by subtracting the rows
 * that come before each section. The four header holders come from setHeaderViews and are handed
 * out as they are by onCreateViewHolder.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.company.ScenicThemeAdapter;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.bean.post.PostInfo;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeSquareBean;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewData;
import com.lanrivex.qingyi.adapter.review.ScenicReviewImageAdapter;
import com.lanrivex.qingyi.listener.LinkTouchListener2;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.MyRatingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScenicHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The five lists are stored by reference from the constructor. Their current sizes drive both
     * getItemCount and the index arithmetic, so any change to them must be followed by a notify
     * call on the adapter.
     */
    private List<ScenicThemeSquareBean.DataBean> themes;
    private List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> scenics;
    private List<ScenicReviewData.DataBean.ScenicReviewBean> reviews;
    private List<RouteDetailModel.DataBean> routes;
    private List<PostInfo.DataEntity> posts;

    /**
     * These stay null until setHeaderViews runs. Before that, onCreateViewHolder returns null for
     * the four header types.
     */
    private HeaderViewHolder headerView1;
    private HeaderViewHolder headerView2;
    private HeaderViewHolder headerView3;
    private HeaderViewHolder headerView4;

    /**
     * Pixel heights are worked out once from 225dp for theme carousels and 180dp for the scenic
     * carousel. onBindViewHolder applies them to the carousel's layout params.
     */
    private int themeItemHeight;
    private int scenicItemHeight;

    private static final int TYPE_NONE = 0;
    /**
     * The numeric values only tell rows apart. The order of rows on screen comes solely from the
     * sequence built in getItemViewType.
     */
    private static final int TYPE_THEME = 1;
    private static final int TYPE_HEADER_1 = 2;
    private static final int TYPE_SCENIC = 3;
    private static final int TYPE_HEADER_2 = 4;
    private static final int TYPE_REVIEW = 5;
    private static final int TYPE_HEADER_3 = 6;
    private static final int TYPE_ROUTE = 7;
    private static final int TYPE_HEADER_4 = 8;
    private static final int TYPE_POST = 9;

    public ScenicHomeAdapter(Context context, List<ScenicThemeSquareBean.DataBean> themes, List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> scenics, List<ScenicReviewData.DataBean.ScenicReviewBean> reviews, List<RouteDetailModel.DataBean> routes, List<PostInfo.DataEntity> posts) {
        this.context = context;
        this.themes = themes;
        this.scenics = scenics;
        this.reviews = reviews;
        this.routes = routes;
        this.posts = posts;

        themeItemHeight = DensityUtils.dp2px(context,225);
        scenicItemHeight = DensityUtils.dp2px(context,180);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_THEME:
            // Theme and scenic rows share one layout. onBindViewHolder then changes the height and
            // hides or shows the title parts depending on the type.
            case TYPE_SCENIC:
                ThemeViewHolder themeViewHolder = new ThemeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scenic_square_scenics, parent, false));
                holder = themeViewHolder;
                break;
            case TYPE_REVIEW:
                ReviewViewHolder reviewViewHolder = new ReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scenic_review_list,parent,false));
                holder = reviewViewHolder;
                break;
            case TYPE_ROUTE:
                RouteViewHolder routeViewHolder = new RouteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nearby_route_layout,parent,false));
                holder = routeViewHolder;
                break;
            case TYPE_POST:
                PostViewHolder postViewHolder = new PostViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nearby_post_layout,parent,false));
                holder = postViewHolder;
                break;
            // Header types are not inflated here. They get the single holder made in
            // setHeaderViews, and each header type appears at most once in the sequence.
            case TYPE_HEADER_1:
                holder = headerView1;
                break;

            case TYPE_HEADER_2:
                holder = headerView2;
                break;

            case TYPE_HEADER_3:
                holder = headerView3;
                break;

            case TYPE_HEADER_4:
                holder = headerView4;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is found again from the position so that the index arithmetic below matches the
        // same section layout that getItemViewType produced.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_THEME:
            case TYPE_SCENIC:
                final ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
                ScenicThemeAdapter adapter = null;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.layout.getLayoutParams();
                if (type == TYPE_THEME) {
                    //如果是景区主题
                    params.height = themeItemHeight;
                    viewHolder.gapView.setVisibility(View.VISIBLE);
                    viewHolder.titleLayout.setVisibility(View.VISIBLE);
                    viewHolder.lineView.setVisibility(View.VISIBLE);

                    // The position is used directly as the theme index, because theme rows fill
                    // positions 0 to themes.size()-1 at the very top of the feed.
                    viewHolder.titleText.setText(themes.get(position).getTheme());

                    adapter = new ScenicThemeAdapter(context, themes.get(position).getScenics(), 4);

                } else {
                    //如果是景区列表
                    params.height = scenicItemHeight;
                    viewHolder.gapView.setVisibility(View.GONE);
                    viewHolder.titleLayout.setVisibility(View.GONE);
                    viewHolder.lineView.setVisibility(View.GONE);

                    // A single scenic row shows the whole scenics list in one carousel.
                    // getItemViewType adds that row only when the list is non-empty.
                    adapter = new ScenicThemeAdapter(context, scenics, 5);
                }
                viewHolder.layout.setLayoutParams(params);
                // A new layout manager and adapter are attached on every bind, so a recycled
                // holder never shows the scenics of its earlier position.
                viewHolder.scenicRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                viewHolder.scenicRecyclerView.setAdapter(adapter);
                // Listeners are cleared before one is added, so a holder that is bound many times
                // keeps exactly one scroll listener.
                viewHolder.scenicRecyclerView.clearOnScrollListeners();
                viewHolder.scenicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // canScrollHorizontally(-1) is false only when the carousel sits at its
                        // left edge. In that case "pagerLeft" is posted, and on any other scroll
                        // state change "pagerOther" is posted.
                        if (!recyclerView.canScrollHorizontally(-1)) {
                            EventBus.getDefault().post("pagerLeft");
                        } else {
                            EventBus.getDefault().post("pagerOther");
                        }
                    }
                });
                break;

            case TYPE_REVIEW:
                // Subtracts the theme rows, header 1, the scenic row if present, and header 2.
                // Example: with 3 themes, some scenics and 2 reviews, the reviews sit at positions
                // 6 and 7. Position 6 gives 6-3-1-1-1 = 0.
                final int reviewIndex = position - themes.size() - 1 - (scenics.size() == 0 ? 0 : 1) - 1;

                // An index outside the list returns early and leaves the holder showing whatever
                // it held before.
                if(reviewIndex < 0 || reviewIndex >= reviews.size()){
                    return;
                }
                ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;


                // The gap below a review is hidden only for the last review, so the section ends
                // without spacing.
                if(reviewIndex != reviews.size() - 1){
                    reviewViewHolder.gapView.setVisibility(View.VISIBLE);
                }else {
                    reviewViewHolder.gapView.setVisibility(View.GONE);
                }

                // A review shows as anonymous either when it is user-made (ugc 1) and flagged
                // anonymous, or when it has no userinfo. The click listener is removed so that a
                // recycled row cannot open an earlier author's page.
                if((reviews.get(reviewIndex).getUgc() == 1 && reviews.get(reviewIndex).getAnonymous() == 1) || reviews.get(reviewIndex).getUserinfo() == null){
                    reviewViewHolder.userImage.setImageResource(R.mipmap.default_leftbar_188);
                    reviewViewHolder.userNameText.setText("匿名驿友");
                    reviewViewHolder.userLayout.setOnClickListener(null);
                }else {
                    ImageLoader.getInstance().displayImage(reviews.get(reviewIndex).getUserinfo().getUserthumb(),reviewViewHolder.userImage,BaseApp.mUserHeadOptions);
                    reviewViewHolder.userNameText.setText(reviews.get(reviewIndex).getUserinfo().getName());
                    reviewViewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PersonalActivity.class);
                            // The review is read again from the list when the click happens, not
                            // when the row is bound, so the list must still hold it at the same
                            // index.
                            intent.putExtra("user_id",reviews.get(reviewIndex).getUserinfo().getUid());
                            context.startActivity(intent);
                        }
                    });
                }

                int rating = AppUtil.parseInt(reviews.get(reviewIndex).getAvg_rating());
                reviewViewHolder.ratingView.setRating(rating);

                if(reviews.get(reviewIndex).getScenic_info() != null){
                    reviewViewHolder.scenicNameText.setVisibility(View.VISIBLE);
                    reviewViewHolder.labelView.setVisibility(View.VISIBLE);
                    reviewViewHolder.scenicNameText.setText(reviews.get(reviewIndex).getScenic_info().getSname());
                }else {
                    reviewViewHolder.scenicNameText.setVisibility(View.GONE);
                    reviewViewHolder.labelView.setVisibility(View.GONE);
                }

                // The icon depends on the count. Example: 3 comments shows btn_comment_nor, while
                // 7 shows btn_reply_num. A count of zero or an unparsable one hides both the icon
                // and the number.
                int cmt = AppUtil.parseInt(reviews.get(reviewIndex).getComment_cnt());
                if(cmt > 0){
                    reviewViewHolder.note1Icon.setVisibility(View.VISIBLE);
                    reviewViewHolder.note1Text.setVisibility(View.VISIBLE);
                    AppUtil.setCountText(reviewViewHolder.note1Text,cmt);
                    if(cmt >= 5){
                        reviewViewHolder.note1Icon.setImageResource(R.mipmap.btn_reply_num);
                    }else {
                        reviewViewHolder.note1Icon.setImageResource(R.mipmap.btn_comment_nor);
                    }
                }else {
                    reviewViewHolder.note1Icon.setVisibility(View.GONE);
                    reviewViewHolder.note1Text.setVisibility(View.GONE);
                }

                // Praise follows the same rule as comments. Counts of 5 or more use the pressed
                // praise icon, counts from 1 to 4 use the normal icon, and anything else hides
                // both views.
                int praise = AppUtil.parseInt(reviews.get(reviewIndex).getPraise_cnt());
                if(praise > 0){
                    reviewViewHolder.note2Icon.setVisibility(View.VISIBLE);
                    reviewViewHolder.note2Text.setVisibility(View.VISIBLE);
                    AppUtil.setCountText(reviewViewHolder.note2Text,praise);
                    if(praise >= 5){
                        reviewViewHolder.note2Icon.setImageResource(R.mipmap.btn_comment_praise_press);
                    }else {
                        reviewViewHolder.note2Icon.setImageResource(R.mipmap.btn_comment_praise_nor);
                    }
                }else {
                    reviewViewHolder.note2Icon.setVisibility(View.GONE);
                    reviewViewHolder.note2Text.setVisibility(View.GONE);
                }

                LinkCheckUtil.setLinkifiedText(reviews.get(reviewIndex).getContent(), reviewViewHolder.contentText);

                // The image grid is shown only for a non-null, non-empty cover list. It is made
                // non-clickable and disabled before its adapter is attached.
                if(reviews.get(reviewIndex).getImages_cover() != null && reviews.get(reviewIndex).getImages_cover().size() != 0){
                    ScenicReviewImageAdapter imageAdapter = new ScenicReviewImageAdapter(reviews.get(reviewIndex).getImages_cover(),context,1);
                    reviewViewHolder.imagesGrid.setVisibility(View.VISIBLE);
                    reviewViewHolder.imagesGrid.setClickable(false);
                    reviewViewHolder.imagesGrid.setPressed(false);
                    reviewViewHolder.imagesGrid.setEnabled(false);
                    reviewViewHolder.imagesGrid.setAdapter(imageAdapter);
                }else {
                    reviewViewHolder.imagesGrid.setVisibility(View.GONE);
                }

                // Only reviews that are not user-made (ugc 0) and carry postinfo get the "摘自文章"
                // source line. The link's href is the bracketed title itself. The touch callback
                // ignores its arguments and opens the post by its pid.
                if(reviews.get(reviewIndex).getUgc() == 0 && reviews.get(reviewIndex).getPostinfo() != null){
                    reviewViewHolder.fromText.setVisibility(View.VISIBLE);
                    String title = "《"+ reviews.get(reviewIndex).getPostinfo().getTitle() +"》";

                    String text = "摘自文章 <a href=" + title + ">" + title + "</a>";
                    LinkCheckUtil.setLinkifiedText(text,reviewViewHolder.fromText);
                    reviewViewHolder.fromText.setOnTouchListener(new LinkTouchListener2(new LinkTouchListener2.LinkClickListener() {
                        @Override
                        public void open(String object, int type, int num) {
                            Intent intent = new Intent(context, PostDetailActivity.class);
                            intent.putExtra("post_id", reviews.get(reviewIndex).getPostinfo().getPid());
                            context.startActivity(intent);
                        }
                    }));
                }else {
                    reviewViewHolder.fromText.setVisibility(View.GONE);
                }

                // A tap anywhere on the review row opens the review detail screen, using the
                // review's scenic_review_id.
                reviewViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ScenicReviewActivity.class);
                        intent.putExtra("scenicReviewId", reviews.get(reviewIndex).getScenic_review_id());
                        context.startActivity(intent);
                    }
                });

                break;

            case TYPE_ROUTE:
                // The review group counts as reviews.size()+1 rows, or as none when empty.
                // Example: 3 themes, some scenics, 2 reviews and routes starting after header 3 at
                // position 8 put the first route at 9. That gives 9-3-1-1-3-1 = 0.
                final int routeIndex = position - themes.size() - 1 - (scenics.size() == 0 ? 0 : 1) - (reviews.size() == 0 ? 0 : reviews.size() + 1) - 1;

                if(routeIndex < 0 || routeIndex >= routes.size()){
                    return;
                }
                RouteViewHolder routeViewHolder = (RouteViewHolder) holder;

                ImageLoader.getInstance().displayImage(routes.get(routeIndex).getImage_std(),routeViewHolder.coverImage, BaseApp.mGrayOptions);
                routeViewHolder.daysText.setText(routes.get(routeIndex).getDays());
                // HTML is stripped from the route title before it is shown as plain text.
                String title = AppUtil.stripHtml(routes.get(routeIndex).getTitle());
                routeViewHolder.titleText.setText(title);
                routeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, RouteDetailActivity.class);
                        intent.putExtra("routeId", routes.get(routeIndex).getRoute_id());
                        context.startActivity(intent);
                    }
                });

                break;

            case TYPE_POST:
                // Adds the route group, routes.size()+1 rows or none, to the route arithmetic.
                // Example: the counts above plus 1 route put header 4 at 10 and the first post at
                // 11, giving 11-3-1-1-3-2-1 = 0.
                final int postIndex = position - themes.size() - 1 - (scenics.size() == 0 ? 0 : 1) - (reviews.size() == 0 ? 0 : reviews.size() + 1) - (routes.size() == 0 ? 0 : routes.size() + 1) - 1;

                if(postIndex < 0 || postIndex >= posts.size()){
                    return;
                }
                PostViewHolder postViewHolder = (PostViewHolder) holder;

                ImageLoader.getInstance().displayImage(posts.get(postIndex).getPostcover(),postViewHolder.coverImage, BaseApp.mGrayOptions);
                String mTitle = AppUtil.stripHtml(posts.get(postIndex).getTitle());
                postViewHolder.titleText.setText(mTitle);

                // As with reviews, the gap is hidden only below the final post.
                if(postIndex == posts.size() - 1){
                    postViewHolder.gapView.setVisibility(View.GONE);
                }else {
                    postViewHolder.gapView.setVisibility(View.VISIBLE);
                }
                int cnt = AppUtil.parseInt(posts.get(postIndex).getComment_cnt());
                int like = AppUtil.parseInt(posts.get(postIndex).getPraise_cnt());
                // When neither count is positive, all four count views are hidden. Otherwise each
                // pair is shown only when its own count is above zero. Example: 0 comments and 4
                // likes shows only the praise pair.
                if(cnt <= 0 && like <= 0){
                    postViewHolder.replyCountText.setVisibility(View.GONE);
                    postViewHolder.replyIcon.setVisibility(View.GONE);
                    postViewHolder.praiseCountText.setVisibility(View.GONE);
                    postViewHolder.praiseIcon.setVisibility(View.GONE);
                }else {
                    if(cnt > 0){
                        postViewHolder.replyCountText.setVisibility(View.VISIBLE);
                        postViewHolder.replyIcon.setVisibility(View.VISIBLE);
                        AppUtil.setCountText(postViewHolder.replyCountText,cnt);
                    }else {
                        postViewHolder.replyCountText.setVisibility(View.GONE);
                        postViewHolder.replyIcon.setVisibility(View.GONE);
                    }
                    if(like > 0){
                        postViewHolder.praiseCountText.setVisibility(View.VISIBLE);
                        postViewHolder.praiseIcon.setVisibility(View.VISIBLE);
                        AppUtil.setCountText(postViewHolder.praiseCountText,like);
                    }else {
                        postViewHolder.praiseCountText.setVisibility(View.GONE);
                        postViewHolder.praiseIcon.setVisibility(View.GONE);
                    }
                }

                ImageLoader.getInstance().displayImage(posts.get(postIndex).getUserthumb(), postViewHolder.userIcon, BaseApp.mUserHeadOptions);
                // Tapping the avatar opens the author's page with both the user id and the user
                // name as extras.
                postViewHolder.userIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PersonalActivity.class);
                        intent.putExtra("user_id",posts.get(postIndex).getUser_id());
                        intent.putExtra("userName",posts.get(postIndex).getUser_name());
                        context.startActivity(intent);
                    }
                });

                postViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PostDetailActivity.class);
                        intent.putExtra("post_id",posts.get(postIndex).getPid());
                        context.startActivity(intent);
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count must equal the length of the sequence built in getItemViewType. Example: 3
        // themes, some scenics, 2 reviews, 1 route and no posts give 3+1+1+3+2+0 = 10.
        return themes.size() + 1 + (scenics.size() == 0 ? 0 : 1) + (reviews.size() == 0 ? 0 : reviews.size() + 1) + (routes.size() == 0 ? 0 : routes.size() + 1) + (posts.size() == 0 ? 0 : posts.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The full type sequence is rebuilt on every call, so each lookup costs time in proportion
        // to the item count. Its order is the feed order that the index arithmetic in
        // onBindViewHolder assumes.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < themes.size(); i++) {
            list.add(TYPE_THEME);
        }
        // Header 1 is added even when there are no themes and no scenics. That is why getItemCount
        // always adds 1 for it.
        list.add(TYPE_HEADER_1);
        if (scenics.size() != 0) {
            list.add(TYPE_SCENIC);
        }

        if(reviews.size() != 0){
            list.add(TYPE_HEADER_2);
        }

        for (int i = 0; i < reviews.size(); i++) {
            list.add(TYPE_REVIEW);
        }

        if(routes.size() != 0){
            list.add(TYPE_HEADER_3);
        }

        for (int i = 0; i < routes.size(); i++) {
            list.add(TYPE_ROUTE);
        }

        if(posts.size() != 0){
            list.add(TYPE_HEADER_4);
        }

        for (int i = 0; i < posts.size(); i++) {
            list.add(TYPE_POST);
        }

        // A position at or beyond the sequence length throws IndexOutOfBoundsException.
        // getItemCount has to match the sequence to avoid this.
        return list.get(position);
    }

    /**
     * Wraps four caller-made header views in their own holders. It has to run before the feed is
     * laid out, or the header rows get null holders.
     */
    public void setHeaderViews(View view1, View view2, View view3, View view4) {
        headerView1 = new HeaderViewHolder(view1);
        headerView2 = new HeaderViewHolder(view2);
        headerView3 = new HeaderViewHolder(view3);
        headerView4 = new HeaderViewHolder(view4);
    }

    /**
     * Used by both theme rows and the single scenic row. The title layout, gap and line are shown
     * only for themes.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        View gapView;
        View lineView;
        LinearLayout titleLayout;
        TextView titleText;
        RecyclerView scenicRecyclerView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.item_scenic_square_scenics_layout);
            gapView = itemView.findViewById(R.id.item_scenic_square_scenics_gap);
            lineView = itemView.findViewById(R.id.item_scenic_square_scenics_line);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.item_scenic_square_scenics_title_layout);
            titleText = (TextView) itemView.findViewById(R.id.item_scenic_square_scenics_title);
            scenicRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_scenic_square_scenics_recyclerView);
        }
    }

    private class ReviewViewHolder extends RecyclerView.ViewHolder{
        View layout;
        View userLayout;
        ImageView userImage;
        TextView userNameText;
        TextView remarkNameText;
        MyRatingView ratingView;
        View labelView;
        TextView scenicNameText;
        ImageView note1Icon;
        TextView note1Text;
        ImageView note2Icon;
        TextView note2Text;
        TextView contentText;
        BaseGridView imagesGrid;
        TextView fromText;
        View gapView;
        ReviewViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.item_scenic_review_layout);
            userLayout = itemView.findViewById(R.id.item_scenic_review_user_layout);
            userImage = (ImageView) itemView.findViewById(R.id.item_scenic_review_userImg);
            userNameText = (TextView) itemView.findViewById(R.id.item_scenic_review_userName);
            remarkNameText = (TextView) itemView.findViewById(R.id.item_scenic_review_remarkName);
            ratingView = (MyRatingView) itemView.findViewById(R.id.item_scenic_review_ratingView);
            labelView = itemView.findViewById(R.id.item_scenic_review_label);
            scenicNameText = (TextView) itemView.findViewById(R.id.item_scenic_review_scenic_name);
            note1Icon = (ImageView) itemView.findViewById(R.id.item_scenic_review_note1_img);
            note1Text = (TextView) itemView.findViewById(R.id.item_scenic_review_note1);
            note2Icon = (ImageView) itemView.findViewById(R.id.item_scenic_review_note2_img);
            note2Text = (TextView) itemView.findViewById(R.id.item_scenic_review_note2);
            contentText = (TextView) itemView.findViewById(R.id.item_scenic_review_content);
            imagesGrid = (BaseGridView) itemView.findViewById(R.id.item_scenic_review_images);
            fromText = (TextView) itemView.findViewById(R.id.item_scenic_review_from);
            gapView = itemView.findViewById(R.id.item_scenic_review_gap);
        }
    }

    private class RouteViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImage;
        TextView titleText;
        TextView daysText;
        RouteViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.item_nearby_route_cover);
            titleText = (TextView) itemView.findViewById(R.id.item_nearby_route_title);
            daysText = (TextView) itemView.findViewById(R.id.item_nearby_route_days);
        }
    }

    private class PostViewHolder extends RecyclerView.ViewHolder{
        LinearLayout rootLayout;
        ImageView coverImage;
        TextView titleText;
        ImageView userIcon;
        TextView userNameText;
        ImageView replyIcon;
        TextView replyCountText;
        ImageView praiseIcon;
        TextView praiseCountText;
        View gapView;
        PostViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.item_nearby_post_rootView);
            coverImage = (ImageView) itemView.findViewById(R.id.item_nearby_post_cover);
            titleText = (TextView) itemView.findViewById(R.id.item_nearby_post_title);
            userIcon = (ImageView) itemView.findViewById(R.id.item_nearby_post_user_icon);
            userNameText = (TextView) itemView.findViewById(R.id.item_nearby_post_user_name);
            replyIcon = (ImageView) itemView.findViewById(R.id.item_nearby_post_reply_img);
            replyCountText = (TextView) itemView.findViewById(R.id.item_nearby_post_reply_num);
            praiseIcon = (ImageView) itemView.findViewById(R.id.item_nearby_post_praise_img);
            praiseCountText = (TextView) itemView.findViewById(R.id.item_nearby_post_praise_num);
            gapView = itemView.findViewById(R.id.item_nearby_post_gap);
        }
    }

    /**
     * Adds no fields. It exists only because RecyclerView.ViewHolder is abstract and the header
     * views need a concrete holder to be wrapped in.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
