/*
 * Binds each companion-trip entry into an item_company_list row. Each row has a header showing
 * either a scenic spot or a user, then the destination names, a trip date range, an optional
 * linkified description, and either one cover image or a grid of covers. The cover count drives
 * several layout choices together: the date format, the line caps of the destination and
 * description, and whether the single image or the grid is shown. Clicking the header opens the
 * scenic or personal page unless mode is 2 or 3. When an OnMeasuredListener is set, each newly
 * bound position is measured and the running sum of row heights is reported; the sum restarts
 * whenever position 0 is bound.
 */
package com.lanrivex.qingyi.adapter.company;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Adapter over CompanyDetailData.DataEntity rows. The list, context, inflater and options used
 * here are inherited from BaseListAdapter.
 */
public class CompanyListAdapter extends BaseListAdapter<CompanyDetailData.DataEntity> {

    /**
     * Receives the cumulative height each time an unseen position is measured; while it is null no
     * measuring happens at all.
     */
    private OnMeasuredListener measureListener;
    // 列表高度
    private int totalHeight = 0;
    /**
     * Stays 0 with the two-argument constructor. Mode 2 shows the plain user name without
     * UserNameUtil decoration, and modes 2 and 3 both make the header ignore clicks.
     */
    private int mode;
    /**
     * Positions already added to totalHeight. It is created lazily on the first bind that has a
     * listener set, and cleared together with totalHeight when position 0 binds.
     */
    private Stack<Integer> positionStack;

    public CompanyListAdapter(List<CompanyDetailData.DataEntity> list, Context context) {
        super(list, context);
    }

    public CompanyListAdapter(List<CompanyDetailData.DataEntity> list, Context context, int mode) {
        super(list, context);

        this.mode = mode;
    }

    /**
     * Only rows bound while a listener is set contribute to the reported height.
     */
    public void setOnMeasureListener(OnMeasuredListener listener) {
        measureListener = listener;
    }


    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row when there is no view to recycle, or when the recycled view carries
        // no tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_company_list, parent, false);
        }

        // Source type "2" marks an entry tied to a scenic spot, so its thumbnail and scene name
        // fill the header and the remark is blanked. Any other value, including null, falls
        // through to the user fields.
        if (String.valueOf(2).equals(list.get(position).getSource_type())) {
            ImageLoader.getInstance().displayImage(list.get(position).getScenethumb(), (ImageView) ViewFinder.find(convertView, R.id.item_company_list_userImg), BaseApp.mUserHeadOptions);
            ((TextView) ViewFinder.find(convertView, R.id.item_company_list_userName)).setText(list.get(position).getScene_name());
            ((TextView) ViewFinder.find(convertView, R.id.item_company_list_remarkName)).setText("");
        } else {
            // The image and both texts are reset even when the user is missing, so a recycled row
            // never keeps the previous entry's header.
            if (list.get(position).getUser() != null) {
                ImageLoader.getInstance().displayImage(list.get(position).getUser().getUserthumb(), (ImageView) ViewFinder.find(convertView, R.id.item_company_list_userImg), BaseApp.mUserHeadOptions);
                if (mode == 2) {
                    ((TextView) ViewFinder.find(convertView, R.id.item_company_list_userName)).setText(list.get(position).getUser().getName());
                } else {
                    UserNameUtil.setUserName(((TextView) ViewFinder.find(convertView, R.id.item_company_list_userName)),
                                   list.get(position).getUser().getName(),
                                    list.get(position).getUser().getIs_kol(),
                                    list.get(position).getUser().getIs_cert());
                }

                // The remark is shown with HTML stripped; an empty or null remark clears the
                // field.
                if (!TextUtils.isEmpty(list.get(position).getUser().getRemark())) {
                    ((TextView) ViewFinder.find(convertView, R.id.item_company_list_remarkName)).setText(AppUtil.stripHtml(list.get(position).getUser().getRemark()));
                } else {
                    ((TextView) ViewFinder.find(convertView, R.id.item_company_list_remarkName)).setText("");
                }
            } else {
                ImageLoader.getInstance().displayImage(null, (ImageView) ViewFinder.find(convertView, R.id.item_company_list_userImg), BaseApp.mUserHeadOptions);
                ((TextView) ViewFinder.find(convertView, R.id.item_company_list_userName)).setText("");
                ((TextView) ViewFinder.find(convertView, R.id.item_company_list_remarkName)).setText("");
            }
        }
        ((TextView) ViewFinder.find(convertView, R.id.item_company_list_time)).setText(TimeFormatter.formatRelativeShort(list.get(position).getTime()));
        // The listener captures position, so a click acts on the entry most recently bound to this
        // row.
        ViewFinder.find(convertView, R.id.item_company_list_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes 2 and 3 leave the header inert. Otherwise the same source-type check
                // chooses between the scenic page (passing name and id) and, when a user is
                // present, the personal page (passing uid and name).
                if (mode == 2 || mode == 3) {
                    // 直接不响应点击
                } else {
                    // 其他列表进入景点页或个人主页
                    if (String.valueOf(2).equals(list.get(position).getSource_type())) {
                        Intent intent = new Intent(context, ScenicActivity.class);
                        intent.putExtra("scenicName", list.get(position).getScene_name());
                        intent.putExtra("scenic_id", list.get(position).getScene_id());
                        context.startActivity(intent);
                    } else {
                        if (list.get(position).getUser() != null) {
                            Intent intent = new Intent(context, PersonalActivity.class);
                            intent.putExtra("user_id", list.get(position).getUser().getUid());
                            intent.putExtra("userName", list.get(position).getUser().getName());
                            context.startActivity(intent);
                        }
                    }
                }

            }
        });

        // Joins the scenic names with a full-width comma, skipping null entries. When getScenics()
        // returns null, the goal text is not set here.
        if (list.get(position).getScenics() != null) {
            StringBuffer scenicsName = new StringBuffer();
            for (int i = 0; i < list.get(position).getScenics().size(); i++) {
                if (list.get(position).getScenics().get(i) != null) {
                    scenicsName.append(list.get(position).getScenics().get(i).getName());
                    // The separator follows every non-null name except the one at the last index.
                    if (i != list.get(position).getScenics().size() - 1) {
                        scenicsName.append("，");
                    }
                }
            }
            ((TextView) ViewFinder.find(convertView, R.id.item_company_list_goal)).setText(scenicsName);
        }

        // The post cover comes first, followed by any attached covers, so covers.size() is at
        // least 1. A size of 1 selects the single-image layout; 2 or more selects the grid.
        List<String> covers = new ArrayList<>();
        covers.add(list.get(position).getPostcover());
        if (list.get(position).getAttach_imgs_cover() != null) {
            covers.addAll(list.get(position).getAttach_imgs_cover());
        }
        // Dates are handled as strings whose first 10 characters hold the full date, with the year
        // in characters 0 to 3.
        String startDate = list.get(position).getStart_date();
        String endDate = list.get(position).getEnd_date();
        // If either date is empty or shorter than 10 characters, both are shown as they are. When
        // the end year matches the current year and there is only one cover, characters 5 to 9 of
        // each date are shown. Otherwise the first 10 characters of each date are shown.
        if (TextUtils.isEmpty(startDate) || startDate.length() < 10 || TextUtils.isEmpty(endDate) || endDate.length() < 10) {
            ((TextView) ViewFinder.find(convertView, R.id.item_company_list_cTime)).setText(startDate + " 至 " + endDate);
        } else if (TextUtils.equals(TimeFormatter.DATE_TIME_FORMAT.format(new Date()).substring(0, 4), endDate.substring(0, 4))
                && covers.size() < 2) {
            ((TextView) ViewFinder.find(convertView, R.id.item_company_list_cTime))
                    .setText(startDate.substring(5, 10) + " 至 " + endDate.substring(5, 10));
        } else {
            ((TextView) ViewFinder.find(convertView, R.id.item_company_list_cTime))
                    .setText(startDate.substring(0, 10) + " 至 " + endDate.substring(0, 10));
        }

        // Without detail text, the description block and its gap are hidden. The destination may
        // then use up to 4 lines with one cover, or 2 lines with a grid.
        if (TextUtils.isEmpty(list.get(position).getDetail())) {
            ViewFinder.find(convertView, R.id.item_company_list_content_layout).setVisibility(View.GONE);
            ViewFinder.find(convertView, R.id.item_company_list_content_gap).setVisibility(View.GONE);
            if (covers.size() <= 1) {
                ((TextView) ViewFinder.find(convertView, R.id.item_company_list_goal)).setMaxLines(4);
            } else {
                ((TextView) ViewFinder.find(convertView, R.id.item_company_list_goal)).setMaxLines(2);
            }
        } else {
            ViewFinder.find(convertView, R.id.item_company_list_content_layout).setVisibility(View.VISIBLE);
            ViewFinder.find(convertView, R.id.item_company_list_content_gap).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.find(convertView, R.id.item_company_list_goal)).setMaxLines(2);
            // Used only to turn getDetail() into a String before linkifying it.
            StringBuilder mContent = new StringBuilder();
            if (covers.size() <= 1) {
                // With one cover, the destination and description share a budget of 4 lines. The
                // destination's line count is known only after layout, hence the post. For
                // example, a destination that wraps to 2 lines leaves the description 2 lines.
                final View finalConvertView = convertView;
                ((TextView) ViewFinder.find(convertView, R.id.item_company_list_goal)).post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) ViewFinder.find(finalConvertView, R.id.item_company_list_content)).setMaxLines(4 - ((TextView) ViewFinder.find(finalConvertView, R.id.item_company_list_goal)).getLineCount());
                        // 防止有竖向偏差
                        ViewFinder.find(finalConvertView, R.id.item_company_list_content).post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the description has been laid out with its new cap.
                                // If the goal, date and description heights together exceed the
                                // detail container, the description loses one more line. The step
                                // is skipped below API 16, where TextView.getMaxLines is
                                // unavailable.
                                if (!(ViewFinder.find(finalConvertView, R.id.item_company_list_goal).getMeasuredHeight()
                                        + ViewFinder.find(finalConvertView, R.id.item_company_list_cTime).getMeasuredHeight()
                                        + ViewFinder.find(finalConvertView, R.id.item_company_list_content).getMeasuredHeight() > ViewFinder.find(finalConvertView, R.id.item_company_list_detail).getMeasuredHeight()) || Build.VERSION.SDK_INT < 16)
                                    return;
                                ((TextView) ViewFinder.find(finalConvertView, R.id.item_company_list_content)).setMaxLines(((TextView) ViewFinder.find(finalConvertView, R.id.item_company_list_content)).getMaxLines() - 1);
                            }
                        });

                    }
                });
            } else {
                ((TextView) ViewFinder.find(convertView, R.id.item_company_list_content)).setMaxLines(2);
            }

            // The detail text is linkified into the description view, and LinkTouchListener takes
            // the touches on it.
            mContent.append(list.get(position).getDetail());
            LinkCheckUtil.setLinkifiedText(mContent.toString(), (TextView) ViewFinder.find(convertView, R.id.item_company_list_content));
            ViewFinder.find(convertView, R.id.item_company_list_content).setOnTouchListener(new LinkTouchListener());
        }

        // Full-size sources in the same order as covers (post source first, then attached
        // sources), passed alongside the covers to the grid adapter.
        List<String> srcs = new ArrayList<>();
        srcs.add(list.get(position).getPostsrc());
        if (list.get(position).getAttach_imgs_src() != null) {
            srcs.addAll(list.get(position).getAttach_imgs_src());
        }

        BaseGridView rollAdView = (BaseGridView) ViewFinder.find(convertView, R.id.item_company_list_covers);
        ImageView rollAdImg = (ImageView) ViewFinder.find(convertView, R.id.item_company_list__right_img);
        // With a single cover, the lone image shows the post cover at a height of one third of the
        // screen width minus 40dp. For example, if 40dp converts to 120px on a 1080px screen, the
        // height is (1080 − 120) / 3 = 320px.
        if (covers.size() <= 1) {
            rollAdImg.setVisibility(View.VISIBLE);
            rollAdView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rollAdImg.getLayoutParams();
            params.height = (BaseApp.screenWidth - DensityUtils.dp2px(context, 40.0F)) / 3;
            rollAdImg.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(list.get(position).getPostcover(), rollAdImg, options);
        } else {
            rollAdImg.setVisibility(View.GONE);
            rollAdView.setVisibility(View.VISIBLE);
            rollAdView.setClickable(false);
            rollAdView.setPressed(false);
            rollAdView.setEnabled(false);
            // Two covers give 2 columns; three or more give 3.
            if (covers.size() < 3) {
                rollAdView.setNumColumns(2);
            } else {
                rollAdView.setNumColumns(3);
            }
            CoverImageAdapter adapter;
            // The CoverImageAdapter is kept in the grid's tag, so a recycled row updates the
            // existing adapter instead of building a new one. The adapter is set on the grid again
            // in both cases.
            if (rollAdView.getTag() != null) {
                adapter = (CoverImageAdapter) rollAdView.getTag();
                adapter.updateData(covers, null, srcs);
            } else {
                adapter = new CoverImageAdapter(covers, srcs, context, false, rollAdView);
                rollAdView.setTag(adapter);
            }
            rollAdView.setAdapter(adapter);
        }

        // Height tracking runs only while a listener is set.
        if (measureListener != null) {
            if (positionStack == null) {
                positionStack = new Stack<>();
            }
            // Binding position 0 starts a fresh total, discarding earlier positions and heights.
            if (position == 0) {
                positionStack.clear();
                totalHeight = 0;
            }
            // search returns -1 only for positions not yet pushed, so each position adds its
            // height once per cycle; rebinding it later changes nothing.
            if (positionStack.search(position) == -1) {
                positionStack.push(position);
                // Measured with both specs at 0, which is MeasureSpec.UNSPECIFIED. Each row adds
                // 4dp on top of its measured height before the running total is reported.
                convertView.measure(0, 0);
                totalHeight += convertView.getMeasuredHeight() + DensityUtils.dp2px(context, 4.0F);
                measureListener.onMeasured(totalHeight);
            }
        }

        return convertView;
    }
}
