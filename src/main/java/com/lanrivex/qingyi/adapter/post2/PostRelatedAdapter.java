/*
 * Binds rows of related posts for a list view: each row shows a cover, the title with HTML
 * stripped, reply and praise counts, and the author's avatar, and tapping the row opens that
 * post's detail page. Rows are recycled, so getItemView resets every view's visibility and
 * listeners on each call instead of only changing them in some cases. currentUserId, fixed at
 * construction, decides when the author-name view is visible. setClickDisabled switches off the
 * row tap, while avatar taps keep working.
 */
package com.lanrivex.qingyi.adapter.post2;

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
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.post.PostRelatedModel;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PostRelatedAdapter extends BaseListAdapter<PostRelatedModel> {

    private boolean clickDisabled;

    private String currentUserId;

    public PostRelatedAdapter(List<PostRelatedModel> list, Context context, String currentUserId) {
        super(list, context);
        this.currentUserId = currentUserId;
    }

    /**
     * 设置item禁止点击
     */
    public void setClickDisabled(boolean clickDisabled) {

        this.clickDisabled = clickDisabled;
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup parent) {

        // Inflates only when no recycled view is passed in.
        if (view == null) {
            view = inflater.inflate(R.layout.item_post_raleted_layout, parent, false);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getPostcover(),
                (ImageView) ViewFinder.find(view, R.id.item_post_related_cover), BaseApp.mGrayOptions);

        ((TextView) ViewFinder.find(view, R.id.item_post_related_title))
                .setText(AppUtil.stripHtml(list.get(position).getTitle()));

        //分割线
        if (position == list.size() - 1) {
            // The last row has no divider below it; every other row gets it back, because a
            // recycled view may have had it hidden.
            ViewFinder.find(view, R.id.item_post_related_gap).setVisibility(View.GONE);
        } else {
            ViewFinder.find(view, R.id.item_post_related_gap).setVisibility(View.VISIBLE);
        }

        // Both counts come through AppUtil.parseInt before they are compared with zero.
        int replyNum = AppUtil.parseInt(list.get(position).getComment_cnt());
        int praiseNum = AppUtil.parseInt(list.get(position).getPraise_cnt());

        TextView replyNumView = (TextView) ViewFinder.find(view, R.id.item_post_related_reply_num);
        View replyImg = ViewFinder.find(view, R.id.item_post_related_reply_img);

        TextView praiseNumView = (TextView) ViewFinder.find(view, R.id.item_post_related_praise_num);
        View praiseImg = ViewFinder.find(view, R.id.item_post_related_praise_img);

        // A count is shown with its icon only when it is above zero; e.g. 3 replies and 0 praises
        // shows just the reply pair.
        if (replyNum > 0 || praiseNum > 0) {
            if (replyNum > 0) {
                replyNumView.setVisibility(View.VISIBLE);
                replyImg.setVisibility(View.VISIBLE);
                AppUtil.setCountText(replyNumView, replyNum);
            } else {
                replyNumView.setVisibility(View.GONE);
                replyImg.setVisibility(View.GONE);
            }
            if (praiseNum > 0) {
                praiseNumView.setVisibility(View.VISIBLE);
                praiseImg.setVisibility(View.VISIBLE);
                AppUtil.setCountText(praiseNumView, praiseNum);
            } else {
                praiseNumView.setVisibility(View.GONE);
                praiseImg.setVisibility(View.GONE);
            }
        } else {
            replyNumView.setVisibility(View.GONE);
            replyImg.setVisibility(View.GONE);
            praiseNumView.setVisibility(View.GONE);
            praiseImg.setVisibility(View.GONE);
        }

        // Posts without a user still need their avatar and listener reset, which the else branch
        // does.
        if (list.get(position).getUser() != null) {
            ImageLoader.getInstance().displayImage(list.get(position).getUser().getUserthumb(),
                    (ImageView) ViewFinder.find(view, R.id.item_post_related_user_icon), BaseApp.mUserHeadOptions);
            ViewFinder.find(view, R.id.item_post_related_user_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_id", list.get(position).getUser().getUid());
                    intent.putExtra("userName", list.get(position).getUser().getName());
                    context.startActivity(intent);
                }
            });

            // The name view is visible only when the post's author is currentUserId; by
            // TextUtils.equals, a null currentUserId matches only a null uid.
            if (TextUtils.equals(currentUserId, list.get(position).getUser().getUid())) {
                ViewFinder.find(view, R.id.item_post_related_user_name).setVisibility(View.VISIBLE);
            } else {
                ViewFinder.find(view, R.id.item_post_related_user_name).setVisibility(View.GONE);
            }
        } else {
            // Loading null replaces the image left by a recycled row, and the listener is removed
            // so the icon no longer opens the old profile.
            ImageLoader.getInstance().displayImage(null,
                    (ImageView) ViewFinder.find(view, R.id.item_post_related_user_icon), BaseApp.mUserHeadOptions);
            ViewFinder.find(view, R.id.item_post_related_user_icon).setOnClickListener(null);
            ViewFinder.find(view, R.id.item_post_related_user_name).setVisibility(View.GONE);
        }

        // position is captured per bind, so a reused view always opens the post it currently shows
        // unless clicks are disabled.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickDisabled) {
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("post_id", list.get(position).getPid());
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }
}
