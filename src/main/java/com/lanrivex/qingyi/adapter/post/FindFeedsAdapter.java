/*
 * Binds a feed list in which entry 0 is a featured post shown as a cover on top of the first row,
 * and every row otherwise shows the entry one index ahead, so row p displays list index p + 1.
 * After every fourth displayed entry, a horizontally paging topic block is appended, built from
 * the topic model given to setTopicModel. Topic views and their pager adapters are cached per
 * topic index and reattached on rebind. A divider appears under row dividerPosition - 1 and
 * reports taps through OnDividerClickListener, while OnItemShowListener hears each list index as
 * it is bound.
 */
package com.lanrivex.qingyi.adapter.post;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.find.EditorHotData;
import com.lanrivex.qingyi.bean.find.FindFeedsTopicModel;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.listener.ViewPageChangeAdapter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFeedsAdapter extends BaseListAdapter<EditorHotData.DataEntity> {

    /**
     * Both caches are keyed by the topic index as a string, so scrolling a row back into view
     * reuses the same pager adapter and topic view instead of inflating new ones.
     */
    private Map<String, FindTopicPagerAdapter> topicAdapters = new HashMap<>();
    private Map<String, View> topicViews = new HashMap<>();
    /**
     * One instance is shared by every attached topic view: full width, 280dp high, with a 2dp
     * margin above and below.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private OnItemShowListener recommendAdapter;
    private OnDividerClickListener topicPagerAdapter;
    private FindFeedsTopicModel topicModel;
    /**
     * Zero means no divider; any other value shows it under row dividerPosition - 1.
     */
    private int dividerPosition;

    public FindFeedsAdapter(List<EditorHotData.DataEntity> list, Context context) {
        super(list, context);
        itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 280.0F));
        int margin = DensityUtils.dp2px(context, 2.0F);
        itemLayoutParams.setMargins(0, margin, 0, margin);
    }

    /**
     * Until a model is set, no row gets a topic block.
     */
    public void setTopicModel(FindFeedsTopicModel topicModel) {
        this.topicModel = topicModel;
    }

    @Override
    public View getItemView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_find_feeds, parent, false);
        // Only row 0 carries the featured cover, taken from list index 0, which no row shows as a
        // normal entry.
        if (position == 0) {
            //显示编辑推荐
            ViewFinder.get(convertView, R.id.item_feeds_cover_layout).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(list.get(0).getHybrid_cover_std(), (ImageView) ViewFinder.get(convertView, R.id.item_feeds_cover_img), options);
            ((TextView) ViewFinder.get(convertView, R.id.item_feeds_cover_title))
                    .setText(AppUtil.stripHtml(list.get(0).getHybrid_title()));
            //编辑推荐点击
            ViewFinder.get(convertView, R.id.item_feeds_cover_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-checked at tap time because the list may have been emptied after the row
                    // was bound.
                    if (list.size() != 0) {
                        Intent postIntent = new Intent(context, PostDetailActivity.class);
                        postIntent.putExtra("post_id", list.get(0).getPid());
                        context.startActivity(postIntent);
                    }
                }
            });
            //回调
            if (recommendAdapter != null) {
                // Reports index 0 as shown; the row's own entry is reported separately at the end
                // of the method.
                recommendAdapter.onGet(position);
            }
        } else {
            // Hidden explicitly because a recycled convertView may previously have served row 0.
            ViewFinder.get(convertView, R.id.item_feeds_cover_layout).setVisibility(View.GONE);
        }
        //显示分割线
        if (position == dividerPosition - 1 && dividerPosition != 0) {
            ViewFinder.get(convertView, R.id.item_feeds_divider_textView).setVisibility(View.VISIBLE);
            ViewFinder.get(convertView, R.id.item_feeds_divider_textView).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (topicPagerAdapter != null)
                                topicPagerAdapter.onClicked();
                        }
                    });
        } else {
            ViewFinder.get(convertView, R.id.item_feeds_divider_textView).setVisibility(View.GONE);
        }
        // Rows are offset by one because index 0 is the cover; with 6 entries getCount is 5, and
        // row 4 shows index 5.
        final int positionV2 = position + 1;
        ImageLoader.getInstance().displayImage(list.get(positionV2).getHybrid_cover_std(), (ImageView) ViewFinder.get(convertView, R.id.item_feeds_img), options);
        ((TextView) ViewFinder.get(convertView, R.id.item_feeds_title))
                .setText(AppUtil.stripHtml(list.get(positionV2).getHybrid_title()));
        ImageLoader.getInstance().displayImage(list.get(positionV2).getUsercover(), (ImageView) ViewFinder.get(convertView, R.id.item_feeds_userImg), BaseApp.mUserHeadOptions);
        ((TextView) ViewFinder.get(convertView, R.id.item_feeds_userName)).setText(list.get(positionV2).getUser_name());
        LinkCheckUtil.setLinkText(list.get(positionV2).getPost_summary(), (TextView) ViewFinder.get(convertView, R.id.item_feeds_summary));
        ((TextView) ViewFinder.get(convertView, R.id.item_feeds_summary)).setOnTouchListener(new LinkTouchListener());
        //设置监听
        ((LinearLayout) ViewFinder.get(convertView, R.id.item_feeds_user_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against the list shrinking between binding and the tap.
                if (list.size() > positionV2) {
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_id", list.get(positionV2).getUser_id());
                    intent.putExtra("userName", list.get(positionV2).getUser_name());
                    context.startActivity(intent);
                }
            }
        });
        ViewFinder.get(convertView, R.id.item_feeds_post_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() > positionV2) {
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("post_id", list.get(positionV2).getPid());
                    context.startActivity(intent);
                }
            }
        });

        //设置每四个post下面增加一个TopicView
        LinearLayout rootView = (LinearLayout) ViewFinder.get(convertView, R.id.item_find_feeds_rootView);
        // Keeps the first three children and strips any after them, so a topic block attached
        // while this convertView served another row does not linger.
        try {
            while (rootView.getChildCount() >= 4) {
                rootView.removeViewAt(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A topic block follows every fourth entry: index 4 gets topic 0, index 8 gets topic 1,
        // and index 12 gets topic 2.
        if (topicModel != null && positionV2 % 4 == 0 && topicModel.getData() != null) {
            //positionV2 表示list和四个一增list的index
            final int indexOfTopic = positionV2 / 4 - 1;
            // A topic index past the model's size, a null topic or a topic without posts leaves
            // the row without a block.
            if (indexOfTopic < topicModel.getData().size() && topicModel.getData().get(indexOfTopic) != null
                    && topicModel.getData().get(indexOfTopic).getPosts() != null) {
                //Topic有效
                View topicViewRoot;
                if (topicViews.get(String.valueOf(indexOfTopic)) != null) {
                    topicViewRoot = topicViews.get(String.valueOf(indexOfTopic));
                } else {
                    // Inflated without a parent; it is attached further down once it has none.
                    topicViewRoot = inflater.inflate(R.layout.find_feeds_topic_layout, null);
                    topicViews.put(String.valueOf(indexOfTopic), topicViewRoot);
                }
                SpannableString spannableString = new SpannableString("旅行话题丨"
                        + topicModel.getData().get(indexOfTopic).getName());
                // The prefix is five characters long, so colouring from offset 5 to the end tints
                // only the topic name.
                spannableString.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(R.color.myGreen)),
                        5, spannableString.length(), 33);
                TextView topicText = (TextView) topicViewRoot.findViewById(R.id.item_feeds_topic_title);
                topicText.setText(spannableString);
                topicText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Topic详情
                        Intent topicIntent = new Intent(context, TopicActivity.class);
                        topicIntent.putExtra("topic_id", topicModel.getData().get(indexOfTopic).getTopic_id());
                        context.startActivity(topicIntent);
                    }
                });
                ViewPager topicViewPager = (ViewPager) topicViewRoot.findViewById(R.id.item_feeds_topic_viewPager);
                topicViewPager.setPageMargin(DensityUtils.dp2px(context, 11.0F));
                topicViewPager.setOffscreenPageLimit(2);
                // Cleared first because the cached pager is rebound on every bind and would
                // otherwise collect one more listener each time.
                topicViewPager.clearOnPageChangeListeners();
                topicViewPager.addOnPageChangeListener(new ViewPageChangeAdapter() {
                    @Override
                    public void onPageSelected(int position) {
                        // Tells subscribers whether the pager sits at its first page or has moved
                        // past it.
                        if (position == 0)
                            EventBus.getDefault().post("pagerLeft");
                        else
                            EventBus.getDefault().post("pagerOther");
                    }
                });
                FindTopicPagerAdapter topicPagerAdapter;
                if (topicAdapters.get(String.valueOf(indexOfTopic)) != null) {
                    topicPagerAdapter = topicAdapters.get(String.valueOf(indexOfTopic));
                    // A cached adapter is handed the current posts, which calls
                    // notifyDataSetChanged and rebuilds its pages.
                    topicPagerAdapter.setPosts(topicModel.getData().get(indexOfTopic).getPosts());
                } else {
                    topicPagerAdapter = new FindTopicPagerAdapter(context, topicModel.getData().get(indexOfTopic).getPosts(), FindTopicPagerAdapter.MODE_NORMAL);
                    topicAdapters.put(String.valueOf(indexOfTopic), topicPagerAdapter);
                }
                topicViewPager.setAdapter(topicPagerAdapter);
                topicPagerAdapter.setTopicId(topicModel.getData().get(indexOfTopic).getTopic_id());
                try {
                    // A cached topic view may still sit in another recycled row. It is detached
                    // there first, since a view can have only one parent, and then appended here.
                    if (topicViewRoot.getParent() != null && topicViewRoot.getParent() != rootView)
                        ((ViewGroup) topicViewRoot.getParent()).removeView(topicViewRoot);
                    if (topicViewRoot.getParent() == null)
                        rootView.addView(topicViewRoot, itemLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //回调
        if (recommendAdapter != null) {
            // Reports the list index this row displays.
            recommendAdapter.onGet(positionV2);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // One fewer than the list size because entry 0 is drawn inside row 0. A list of 0 or 1
        // entries gives no rows, since row 0 also needs entry 1.
        return list == null || list.size() <= 1 ? 0 : list.size() - 1;
    }

    public void setRecommendAdapter(OnItemShowListener recommendAdapter) {
        this.recommendAdapter = recommendAdapter;
    }

    public void setTopicPagerAdapter(OnDividerClickListener topicPagerAdapter) {
        this.topicPagerAdapter = topicPagerAdapter;
    }

    public void setDividerPosition(int dividerPosition) {
        this.dividerPosition = dividerPosition;
    }

    public int getDividerPosition() {
        return dividerPosition;
    }

    /**
     * Called with each list index as its row binds: 0 for the cover, then position + 1 for the
     * row's entry.
     */
    public interface OnItemShowListener {
        void onGet(int position);
    }

    public interface OnDividerClickListener {
        void onClicked();
    }
}
