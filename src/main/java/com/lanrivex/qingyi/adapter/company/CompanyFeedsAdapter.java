/*
 * Binds company feed entries to list rows. List element 0 serves only as a cover banner on the
 * first row, and the row at position p shows element p+1, which is why getCount reports one fewer
 * than the list size. Each row fills a user header, scenic names, a date range, detail text and
 * either a single image or a grid of covers, then reports the bound index to the item-shown
 * listener. setTotalCount picks the row that shows the divider, and setScenicTheme supplies data
 * for a horizontal scenic carousel appended after every fourth entry, whose views and adapters are
 * cached by theme index across recycled rows.
 */
package com.lanrivex.qingyi.adapter.company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.post.FindFeedsAdapter;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyFeedsAdapter extends BaseListAdapter<CompanyDetailData.DataEntity> {

    /**
     * Invoked when the divider text, shown only on the row at position totalCount - 1, is tapped.
     */
    private FindFeedsAdapter.OnDividerClickListener dividerClickListener;
    /**
     * Receives onGet(0) when the cover banner is bound, and onGet(index) for the list element each
     * row binds.
     */
    private FindFeedsAdapter.OnItemShowListener itemShownListener;
    private int totalCount;
    /**
     * Carousel adapters keyed by the decimal string of the theme index i, so a rebound row updates
     * the existing adapter's scenics instead of building a new one.
     */
    private Map<String, ScenicThemeAdapter> scenicAdapters = new HashMap<>();
    /**
     * While null, no theme carousel is inserted into any row; the setter does not refresh rows
     * already on screen.
     */
    private ScenicThemeModel scenicTheme;
    /**
     * Inflated theme views keyed like scenicAdapters, giving one view per theme index that is
     * reattached to whichever row currently binds that index.
     */
    private Map<String, View> themeViews = new HashMap<>();
    /**
     * Shared params for theme views: full width, 220dp tall, with 2dp top and bottom margins,
     * built once in the constructor.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    public CompanyFeedsAdapter(List<CompanyDetailData.DataEntity> list, Context context) {
        super(list, context);
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 220));
        int px = DensityUtils.dp2px(context, 2);
        itemLayoutParams.setMargins(0, px, 0, px);
    }

    public void setScenicTheme(ScenicThemeModel scenicTheme) {
        this.scenicTheme = scenicTheme;
    }

    /**
     * Row position p binds list element p+1, which exists because getCount never exceeds
     * list.size() - 1; the cover on row 0 instead reads element 0.
     */
    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it carries a tag; otherwise a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_company_feeds_list, parent, false);
        }
        // Only the first row shows the banner, built from element 0 rather than from this row's
        // own element; other rows hide it.
        if (position == 0) {
            ViewFinder.find(convertView, R.id.company_feeds_cover_layout).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(list.get(0).getPoststd(), (ImageView) ViewFinder.find(convertView, R.id.company_feeds_cover_img), options);
            ((TextView) ViewFinder.find(convertView, R.id.company_feeds_cover_title)).setText(AppUtil.stripHtml(list.get(0).getTitle()));
            ViewFinder.find(convertView, R.id.company_feeds_cover_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time because the list may have been emptied after the row
                    // was bound.
                    if (list.size() != 0) {
                        Intent intent = new Intent(context, CompanyDetailActivity.class);
                        intent.putExtra("companyId", list.get(0).getCompany_id());
                        context.startActivity(intent);
                    }
                }
            });

            if (itemShownListener != null) {
                itemShownListener.onGet(position);
            }
        } else {
            ViewFinder.find(convertView, R.id.company_feeds_cover_layout).setVisibility(View.GONE);
        }

        // The divider shows only on the last counted row, and a totalCount of 0 disables it; for
        // example, totalCount 5 puts it on row 4, which displays element 5.
        if (position == totalCount - 1 && totalCount != 0) {
            ViewFinder.find(convertView, R.id.company_feeds_divider_textView).setVisibility(View.VISIBLE);
            ViewFinder.find(convertView, R.id.company_feeds_divider_textView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dividerClickListener != null) {
                        dividerClickListener.onClicked();
                    }
                }
            });
        } else {
            ViewFinder.find(convertView, R.id.company_feeds_divider_textView).setVisibility(View.GONE);
        }

        // The element this row displays; position 0 binds list.get(1). The click listeners below
        // capture it as final.
        final int index = position + 1;
        ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_time)).setText(TimeFormatter.formatRelativeShort(list.get(index).getTime()));

        if (list.get(index).getUser() != null) {
            ImageLoader.getInstance().displayImage(list.get(index).getUser().getUserthumb(),
                    (ImageView) ViewFinder.find(convertView, R.id.company_feeds_list_userImg),
                    BaseApp.mUserHeadOptions);
            ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_userName)).setText(list.get(index).getUser().getName());

            // The remark is cleared explicitly so a recycled row does not keep the previous user's
            // remark.
            if (!TextUtils.isEmpty(list.get(index).getUser().getRemark())) {
                ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_remarkName)).setText(AppUtil.stripHtml(list.get(index).getUser().getRemark()));
            } else {
                ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_remarkName)).setText("");
            }

            ViewFinder.find(convertView, R.id.company_feeds_list_head).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-checks the size at click time so a list that shrank after binding cannot
                    // be indexed past its end.
                    if (list.size() > index) {
                        Intent intent = new Intent(context, PersonalActivity.class);
                        intent.putExtra("user_id", list.get(index).getUser().getUid());
                        intent.putExtra("userName", list.get(index).getUser().getName());
                        context.startActivity(intent);
                    }
                }
            });
        }

        // Joins scenic names with a full-width comma, skipping null entries; names A and B give
        // "A，B".
        if (list.get(index).getScenics() != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < list.get(index).getScenics().size(); i++) {
                if (list.get(index).getScenics().get(i) != null) {
                    stringBuffer.append(list.get(index).getScenics().get(i).getName());
                    if (i != list.get(index).getScenics().size() - 1) {
                        stringBuffer.append("，");
                    }
                }
            }

            ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_goal)).setText(stringBuffer.toString());
        }

        // The post cover followed by any attachment covers; the size of this list picks the
        // layout: 1 gives the single right image, 2 a two-column grid, 3 or more a three-column
        // grid.
        List<String> photoUrls = new ArrayList<>();
        photoUrls.add(list.get(index).getPostcover());
        if (list.get(index).getAttach_imgs_cover() != null) {
            photoUrls.addAll(list.get(index).getAttach_imgs_cover());
        }

        String start = list.get(index).getStart_date();
        String end = list.get(index).getEnd_date();
        // Start or end values that are empty or shorter than 10 characters are shown raw, joined
        // with " 至 ", without any substring cut.
        if (TextUtils.isEmpty(start) || start.length() < 10 || TextUtils.isEmpty(end) || end.length() < 10 ) {
            String date = start + " 至 " + end;
            ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_cTime)).setText(date);
        } else {
            // When the end date's first four characters match the current date's and there is only
            // one photo, characters 5 to 9 of each date are shown; otherwise the first ten
            // characters are shown.
            String today = TimeFormatter.DATE_TIME_FORMAT.format(new Date());
            if (TextUtils.equals(today.substring(0, 4), end.substring(0, 4))
                    && photoUrls.size() < 2) {
                String date = start.substring(5, 10) + " 至 " + end.substring(5, 10);
                ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_cTime)).setText(date);
            } else {
                String date = start.substring(0, 10) + " 至 " + end.substring(0, 10);
                ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_cTime)).setText(date);
            }
        }

        // Without detail text, the content area and its gap are hidden, and the scenic line may
        // take 4 lines beside a single image or 2 above a grid.
        if (TextUtils.isEmpty(list.get(index).getDetail())) {
            ViewFinder.find(convertView, R.id.company_feeds_list_content_layout).setVisibility(View.GONE);
            ViewFinder.find(convertView, R.id.company_feeds_list_content_gap).setVisibility(View.GONE);
            if (photoUrls.size() <= 1) {
                ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_goal)).setMaxLines(4);
            } else {
                ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_goal)).setMaxLines(2);
            }
        } else {
            ViewFinder.find(convertView, R.id.company_feeds_list_content_layout).setVisibility(View.VISIBLE);
            ViewFinder.find(convertView, R.id.company_feeds_list_content_gap).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_goal)).setMaxLines(2);

            // Used only once below, to turn the detail into the string passed to the linkifier.
            StringBuilder stringBuilder = new StringBuilder();
            // With a single image, the scenic line and the content share four lines beside the
            // picture. Posting waits for layout so getLineCount is valid; for example, a scenic
            // line that wraps to 1 line leaves the content 3 lines.
            if (photoUrls.size() <= 1) {
                final View rowView = convertView;
                ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_goal)).post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) ViewFinder.find(rowView, R.id.company_feeds_list_content)).setMaxLines(4 - ((TextView) ViewFinder.find(rowView, R.id.company_feeds_list_goal)).getLineCount());

                        // A second post runs after the content has been measured; if the scenic
                        // line, date and content together are taller than the detail container,
                        // the content loses one more line.
                        ViewFinder.find(rowView, R.id.company_feeds_list_content).post(new Runnable() {
                            @Override
                            public void run() {
                                if ((ViewFinder.find(rowView, R.id.company_feeds_list_goal).getMeasuredHeight()
                                        + ViewFinder.find(rowView, R.id.company_feeds_list_cTime).getMeasuredHeight()
                                        + ViewFinder.find(rowView, R.id.company_feeds_list_content).getMeasuredHeight())
                                        > ViewFinder.find(rowView, R.id.company_feeds_list_detail).getMeasuredHeight()) {
                                    // TextView.getMaxLines exists only from API level 16, so on
                                    // older devices the extra line is not removed.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        ((TextView) ViewFinder.find(rowView, R.id.company_feeds_list_content)).setMaxLines(((TextView) ViewFinder.find(rowView, R.id.company_feeds_list_content)).getMaxLines() - 1);
                                    }
                                }
                            }
                        });

                    }
                });
            } else {
                ((TextView) ViewFinder.find(convertView, R.id.company_feeds_list_content)).setMaxLines(2);
            }
            // The detail is set through the linkifier, and LinkTouchListener handles touches on
            // the resulting text.
            LinkCheckUtil.setLinkifiedText(stringBuilder.append(list.get(index).getDetail()).toString(), (TextView) ViewFinder.find(convertView, R.id.company_feeds_list_content));
            ViewFinder.find(convertView, R.id.company_feeds_list_content).setOnTouchListener(new LinkTouchListener());
        }

        // Tapping the company block opens the detail page of this row's element, not element 0.
        ViewFinder.find(convertView, R.id.company_feeds_company_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() > index) {
                    Intent intent = new Intent(context, CompanyDetailActivity.class);
                    intent.putExtra("companyId", list.get(index).getCompany_id());
                    context.startActivity(intent);
                }
            }
        });

        // stdImages and srcImages follow the same order as photoUrls, with the post image first
        // and then the attachments, so an index chosen on a thumbnail maps to the same picture in
        // the viewer.
        final List<String> stdImages = new ArrayList<>();
        stdImages.add(list.get(index).getPoststd());
        if (list.get(index).getAttach_imgs_std() != null) stdImages.addAll(list.get(index).getAttach_imgs_std());

        final List<String> srcImages = new ArrayList<>();
        srcImages.add(list.get(index).getPostsrc());
        if (list.get(index).getAttach_imgs_src() != null) srcImages.addAll(list.get(index).getAttach_imgs_src());

        BaseGridView gridView = (BaseGridView) ViewFinder.find(convertView, R.id.company_feeds_list_covers);
        ImageView imageView = (ImageView) ViewFinder.find(convertView, R.id.company_feeds_right_img);

        if (photoUrls.size() <= 1) {
            imageView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The single image's height is one third of the screen width minus 40dp.
            params.height = (BaseApp.screenWidth - DensityUtils.dp2px(context, 40)) / 3;
            imageView.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(list.get(index).getPostcover(), imageView, options);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer opens at index 0, the post image.
                    ImageViewerActivity.openViewImages((Activity) context, stdImages, srcImages, 0);
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setClickable(false);
            gridView.setPressed(false);
            gridView.setEnabled(false);

            if (photoUrls.size() < 3) {
                gridView.setNumColumns(2);
            } else {
                gridView.setNumColumns(3);
            }

            // The grid's adapter is cached in the grid's tag, so a recycled row updates its lists
            // instead of creating a new adapter.
            CoverImageAdapter coverImageAdapter;
            if (gridView.getTag() != null) {
                coverImageAdapter = (CoverImageAdapter) gridView.getTag();
                coverImageAdapter.updateData(photoUrls, stdImages, srcImages);
            } else {
                coverImageAdapter = new CoverImageAdapter(photoUrls, stdImages, srcImages, context, true, gridView);
                gridView.setTag(coverImageAdapter);
            }
            gridView.setAdapter(coverImageAdapter);
        }

        // Reports the bound element index, so the cover on row 0 and the element on row 0 report 0
        // and 1.
        if (itemShownListener != null) {
            itemShownListener.onGet(index);
        }

        final View rowView = convertView;
        final LinearLayout rootView = ((LinearLayout) ViewFinder.find(rowView, R.id.item_company_feeds_rootView));
        try {
            // Children from index 3 onward are treated as theme blocks; stripping them detaches
            // any carousel left by an earlier binding of this recycled row before deciding whether
            // this row needs one.
            while (rootView.getChildCount() >= 4) {
                rootView.removeViewAt(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (scenicTheme != null) {
            // Maps every fourth element to a theme: index 4 gives theme 0 and index 8 gives theme
            // 1. The index%4 check below rejects all other indexes, and index is at least 1, so i
            // is never negative when a theme is used.
            int i = index/4 -1;
            if (index%4 == 0
                    && scenicTheme.getData().getScenics() != null
                    && i < scenicTheme.getData().getScenics().size()
                    && scenicTheme.getData().getScenics().get(i) != null
                    && scenicTheme.getData().getScenics().get(i).getScenics() != null) {

                View themeView;
                // A cached view for theme i is reused, keeping one view per theme index.
                if (themeViews.get(String.valueOf(i)) != null) {
                    themeView = themeViews.get(String.valueOf(i));
                } else {
                    themeView = inflater.inflate(R.layout.company_theme_layout, null);
                    themeViews.put(String.valueOf(i),themeView);
                }

                // The prefix is five characters long, so the span starting at offset 5 colors only
                // the theme name in myGreen.
                SpannableString span = new SpannableString("驿友都想丨"+scenicTheme.getData().getScenics().get(i).getTheme());
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.myGreen)), 5, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView)themeView.findViewById(R.id.company_feeds_theme_title)).setText(span);
                RecyclerView recyclerView = (RecyclerView) themeView.findViewById(R.id.company_feeds_theme_recyclerView);
                // The layout manager and scroll listener are set each time the theme is bound,
                // including on cached views.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Whenever the scroll state changes, posts "pagerLeft" on the default
                        // EventBus if the carousel cannot scroll further left, and "pagerOther"
                        // otherwise.
                        if (!recyclerView.canScrollHorizontally(-1)) { //view reaches the left
                            EventBus.getDefault().post("pagerLeft");
                        } else {
                            EventBus.getDefault().post("pagerOther");
                        }
                    }
                });

                ScenicThemeAdapter adapter;
                // A cached adapter is given the current scenics, so a newly set scenicTheme is
                // shown when the row is rebound.
                if (scenicAdapters.get(String.valueOf(i)) != null) {
                    adapter = scenicAdapters.get(String.valueOf(i));
                    adapter.setScenics(scenicTheme.getData().getScenics().get(i).getScenics());
                } else {
                    adapter = new ScenicThemeAdapter(context, scenicTheme.getData().getScenics().get(i).getScenics(), 1);
                    scenicAdapters.put(String.valueOf(i),adapter);
                }
                recyclerView.setAdapter(adapter);

                try {
                    // The shared theme view is only added when it has no parent; if it is still
                    // attached to another row, this row shows no carousel.
                    if (themeView.getParent() == null)
                        rootView.addView(themeView, itemLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Element 0 is the cover, so 11 elements give 10 rows, and a null list or one holding only
        // the cover gives 0 rows.
        return list != null && list.size() > 1 ? list.size() - 1 : 0;
    }

    public void setDividerClickListener(FindFeedsAdapter.OnDividerClickListener listener) {
        this.dividerClickListener = listener;
    }

    public void setItemShownListener(FindFeedsAdapter.OnItemShowListener listener) {
        this.itemShownListener = listener;
    }

    /**
     * Used only to place the divider on row totalCount - 1; it is not checked against getCount.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
