/*
 * Shows a day-by-day travel route and then its comment thread as one flat RecyclerView list.
 * getItemViewType lays the rows out in this order: one header; for each day a day row, one row per
 * entry in its action line and a note row; a comment header; one row per comment; and a footer.
 * getItemCount counts those same rows. onBindViewHolder turns a flat position back into a day,
 * action or comment index with findDayIndex, findActionIndex and findCommentIndex, which repeat
 * the same layout arithmetic, so all of them must change together. The three extra views come from
 * setExtraViews, and readOnly is read only when a click fires.
 */
package com.lanrivex.qingyi.adapter.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteActionActivity;
import com.lanrivex.qingyi.adapter.post2.PostDetailAdapter;
import com.lanrivex.qingyi.bean.company.ProductCommentData;
import com.lanrivex.qingyi.bean.route.RouteDayLineBean;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RouteDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder and onBindViewHolder compare against TYPE_HEADER and TYPE_DAY, while
     * getItemViewType emits TYPE_HEADER_ALT and TYPE_DAY_ALT. Each pair shares the value 0 or 1,
     * so changing one without its twin sends those rows to the wrong holder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_DAY = 1;
    private static final int TYPE_HEADER_ALT = 0;
    private static final int TYPE_DAY_ALT = 1;
    private static final int TYPE_ACTION = 2;
    private static final int TYPE_TRAFFIC = 3;
    private static final int TYPE_NOTE = 4;
    /**
     * TYPE_FOOTER_ALT marks the comment header row, which onCreateViewHolder backs with
     * commentHeaderView. TYPE_FOOTER is the last row and reaches footerView through the final else
     * branch.
     */
    private static final int TYPE_FOOTER_ALT = 5;
    private static final int TYPE_COMMENT = 6;
    private static final int TYPE_FOOTER = 7;
    /**
     * Started activities use this context. The image viewer and the reply editor cast it to
     * Activity, so those clicks fail with a ClassCastException for any other kind of Context.
     */
    private Context context;
    /**
     * Both lists are the caller's own instances, read live on every count, type lookup and bind.
     * After the caller edits them, the adapter must be notified before the next layout.
     */
    private List<RouteDayLineBean> dayLines;
    private List<ProductCommentData.DataEntity> comments;
    private View headerView;
    private View footerView;
    private View commentHeaderView;
    private PostDetailAdapter.OnItemClickListener clickListener;
    /**
     * When true, the scenic, image, comment, reply and avatar click handlers return at once. The
     * note expand toggle ignores it.
     */
    private boolean readOnly;
    /**
     * Stored as the tag of every comment's content view on each bind.
     */
    private String commentTag;
    /**
     * Compared with each comment's author to show the editor label, and with the logged-in user's
     * id to decide whether that label is shown at all.
     */
    private String userId;
    /**
     * Collapsed height of every note. Each bind and each collapse restore it, because a recycled
     * holder may still be expanded to Integer.MAX_VALUE.
     */
    private final int maxNoteLines = 10;
    /**
     * Scratch list that getItemViewType clears and rebuilds on every call.
     */
    private List<Integer> itemTypes = new ArrayList<>();

    /**
     * getItemCount calls size() on both lists right away, so neither may be null. An empty list
     * simply adds no rows.
     */
    public RouteDetailAdapter(Context context, List<RouteDayLineBean> dayLines, List<ProductCommentData.DataEntity> comments) {
        this.context = context;
        this.dayLines = dayLines;
        this.comments = comments;
    }

    /**
     * Both values are read during binding, so set them before the comment rows are bound, or call
     * notify afterwards.
     */
    public void setUserAndTag(String userId, String commentTag) {
        this.userId = userId;
        this.commentTag = commentTag;
    }

    /**
     * The listener gets clicked(commentIndex, 0, praiseIcon, likeCount) when a comment row is
     * tapped. It gets clicked(commentIndex, 1, null, null) just before the reply editor opens. It
     * may stay null.
     */
    public void setClickListener(PostDetailAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Click handlers read the flag when they fire, so a change applies to rows already on screen
     * without rebinding.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * These three views back the header, comment header and footer rows. They must be set before
     * the list first creates those rows, because a RecyclerView.ViewHolder rejects a null
     * itemView.
     */
    public void setExtraViews(View headerView, View commentHeaderView, View footerView) {
        this.headerView = headerView;
        this.commentHeaderView = commentHeaderView;
        this.footerView = footerView;
    }

    /**
     * Only day, action, traffic, note and comment rows are inflated. The three placeholder rows
     * reuse the views passed to setExtraViews. Any type not matched above, including TYPE_FOOTER,
     * falls through to footerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new PlaceholderViewHolder(headerView);
        } else if (viewType == TYPE_DAY) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_route_detail_list_day, parent, false);
            return new DayViewHolder(v);
        } else if (viewType == TYPE_ACTION) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_route_detail_list_action_other, parent, false);
            return new ActionViewHolder(v);
        } else if (viewType == TYPE_TRAFFIC) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_route_detail_list_action_traffic, parent, false);
            return new TrafficViewHolder(v);
        } else if (viewType == TYPE_NOTE) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_route_detail_list_day_note, parent, false);
            return new NoteViewHolder(v);
        } else if (viewType == TYPE_FOOTER_ALT) {
            return new PlaceholderViewHolder(commentHeaderView);
        } else if (viewType == TYPE_COMMENT) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_post_comment_list, parent, false);
            return new CommentViewHolder(v);
        } else {
            return new PlaceholderViewHolder(footerView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, and the holder is cast to match, so the layout
        // in getItemViewType and the holder classes must agree.
        final int viewType = getItemViewType(position);
        if (viewType == TYPE_DAY) {
            final int dayIndex = findDayIndex(position);
            DayViewHolder dayHolder = ((DayViewHolder) holder);
            // Day numbers shown to the user are 1-based: dayIndex 0 is shown as "Day 1".
            dayHolder.dayNum.setText(String.format("Day %s", dayIndex + 1));
            dayHolder.date.setText(dayLines.get(dayIndex).getDate());
        } else if (viewType == TYPE_ACTION) {

            // For example, take day 0 with 2 actions and day 1 with 3. Day 1's row sits at
            // position 5 and its actions at 6 to 8, so position 7 gives dayIndex 1 and actionIndex
            // 1.
            final int dayIndex = findDayIndex(position);
            final int actionIndex = findActionIndex(dayIndex, position);
            // If the action list is missing or shorter than the computed index, the method returns
            // without binding anything, which avoids an IndexOutOfBoundsException on get().
            if (dayLines.get(dayIndex).getActionline() == null || dayLines.get(dayIndex).getActionline().size() <= actionIndex) {
                return;
            }
            final ActionViewHolder actionHolder = (ActionViewHolder) holder;
            final RouteDayLineBean.ActionsBean action = dayLines.get(dayIndex).getActionline().get(actionIndex);
            // The gap is shown only between consecutive actions of one day, never above the first.
            if (actionIndex == 0) {
                actionHolder.gap.setVisibility(View.GONE);
            } else {
                actionHolder.gap.setVisibility(View.VISIBLE);
            }
            final int type = action.getType();
            // Only types 1, 2 and 4 set an icon; any other value keeps the image the view already
            // holds. Type 3 never reaches here, because getItemViewType routes it to the traffic
            // row.
            switch (type) {
                case 1:
                    actionHolder.typeIcon.setImageResource(R.mipmap.leftbar_ic_scenis);
                    break;
                case 2:
                    actionHolder.typeIcon.setImageResource(R.mipmap.route_action_hotel);
                    break;
                case 4:
                    actionHolder.typeIcon.setImageResource(R.mipmap.route_action_restaurant);
                    break;
            }
            // With a scenic_detail, the cover and English name come from it, and taps open
            // ScenicActivity by its sid. Without one, only scenic_img_cover is shown, and tapping
            // it opens the image viewer.
            if (action.getScenic_detail() != null) {
                if (TextUtils.isEmpty(action.getScenic_detail().getScenecover())) {
                    actionHolder.sceneCover.setVisibility(View.GONE);
                } else {
                    actionHolder.sceneCover.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(action.getScenic_detail().getScenecover(), actionHolder.sceneCover, BaseApp.mGrayOptions);
                }
                if (!TextUtils.isEmpty(action.getScenic_detail().getEnglish_name())) {
                    actionHolder.sceneEName.setVisibility(View.VISIBLE);
                    actionHolder.sceneEName.setText(AppUtil.stripHtml(action.getScenic_detail().getEnglish_name()));
                } else {
                    actionHolder.sceneEName.setVisibility(View.GONE);
                }
                // Both the cover and the whole layout open the same scenic page, and only when sid
                // is non-empty. Otherwise only the layout's click is cleared.
                if (!TextUtils.isEmpty(action.getScenic_detail().getSid())) {
                    actionHolder.sceneCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readOnly)
                                return;
                            Intent intent = new Intent(context, ScenicActivity.class);
                            intent.putExtra("scenic_id", action.getScenic_detail().getSid());
                            context.startActivity(intent);
                        }
                    });
                    actionHolder.sceneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readOnly)
                                return;
                            Intent intent = new Intent(context, ScenicActivity.class);
                            intent.putExtra("scenic_id", action.getScenic_detail().getSid());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    actionHolder.sceneLayout.setOnClickListener(null);
                }
            } else {
                if (!TextUtils.isEmpty(action.getScenic_img_cover())) {
                    actionHolder.sceneCover.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(action.getScenic_img_cover(), actionHolder.sceneCover, BaseApp.mGrayOptions);
                    actionHolder.sceneCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readOnly)
                                return;
                            // The viewer gets the cover URL and the full image URL of this action.
                            ImageViewerActivity.openViewImage((Activity) context, action.getScenic_img_cover(), action.getScenic_img());
                        }
                    });
                } else {
                    actionHolder.sceneCover.setVisibility(View.GONE);
                }
                // Without scenic_detail, the English name is always hidden and the layout is not
                // clickable.
                actionHolder.sceneEName.setVisibility(View.GONE);
                actionHolder.sceneLayout.setOnClickListener(null);
            }
            actionHolder.sceneName.setText(AppUtil.stripHtml(action.getScenic_name()));
            // The start time is hidden when it is empty, exactly "00:00:00", or the action is type
            // 2. A stored "00:00:01" is shown as "00:00:00", so that value is the only way a
            // midnight start appears.
            if (TextUtils.isEmpty(action.getStart_time()) || action.getStart_time().equals("00:00:00") || type == 2) {
                actionHolder.startTimeLayout.setVisibility(View.GONE);
            } else {
                actionHolder.startTimeLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals(action.getStart_time(), "00:00:01")) {
                    actionHolder.startTime.setText("00:00:00");
                } else
                    actionHolder.startTime.setText(action.getStart_time());
            }
            // The minutes are split into days, hours and minutes. For example, 1565 gives 1565 /
            // 60 = 26, so 26 / 24 = 1 day and 26 % 24 = 2 hours, and 1565 % 1440 % 60 = 5 minutes.
            // The row is hidden for 0 and for types 2 and 4.
            int minute = action.getAction_minutes();
            if (minute == 0 || type == 2 || type == 4) {
                actionHolder.durationLayout.setVisibility(View.GONE);
            } else {
                actionHolder.durationLayout.setVisibility(View.VISIBLE);
                int day = minute / 60 / 24;
                int hour = minute / 60 % 24;
                int min = minute % (24 * 60) % 60;
                EditRouteActionActivity.showTime(day, hour, min, actionHolder.duration, true);
            }
            // A cost of -1 hides the cost row. Any other value is stored in hundredths of the
            // currency unit.
            if (action.getCost() == -1) {
                actionHolder.costLayout.setVisibility(View.GONE);
            } else {
                actionHolder.costLayout.setVisibility(View.VISIBLE);
                // The currency index is clamped into the bounds of mCurrencyType. For example, -3
                // becomes 0 and a too-large index becomes the last entry, so the lookup cannot go
                // out of range.
                int currency = action.getCurrency();
                if (currency < 0) {
                    currency = 0;
                }
                if (currency > BaseApp.mCurrencyType.length - 1) {
                    currency = BaseApp.mCurrencyType.length - 1;
                }
                // A cost of 1200 becomes 12.0, which passes the remainder test and shows as "12";
                // 1250 becomes 12.5 and shows as "12.5". The test drops a trailing ".0".
                double cost = action.getCost() / 100.0;
                if (cost % 1.0 == 0) {
                    actionHolder.cost.setText((int) cost + " " + BaseApp.mCurrencyType[currency]);
                } else {
                    actionHolder.cost.setText(cost + " " + BaseApp.mCurrencyType[currency]);
                }
            }
            if (!TextUtils.isEmpty(action.getNote())) {
                actionHolder.noteLayout.setVisibility(View.VISIBLE);
                // The note is reset to collapsed before its text is set. expandIfEllipsized then
                // decides, after layout, whether the expand toggle appears.
                actionHolder.note.setMaxLines(maxNoteLines);
                StringUtils.setTrimmedHtml(action.getNote(), actionHolder.note);
                expandIfEllipsized(actionHolder.noteMoreIcon, actionHolder.noteMoreText, actionHolder.note);
            } else {
                actionHolder.noteLayout.setVisibility(View.GONE);
            }
        } else if (viewType == TYPE_TRAFFIC) {
            // Traffic rows use the same position-to-index mapping and the same out-of-range guard
            // as action rows.
            final int dayIndex = findDayIndex(position);
            final int actionIndex = findActionIndex(dayIndex, position);
            if (dayLines.get(dayIndex).getActionline() == null || dayLines.get(dayIndex).getActionline().size() <= actionIndex) {
                return;
            }
            final TrafficViewHolder trafficHolder = (TrafficViewHolder) holder;
            final RouteDayLineBean.ActionsBean action = dayLines.get(dayIndex).getActionline().get(actionIndex);
            if (actionIndex == 0) {
                trafficHolder.gap.setVisibility(View.GONE);
            } else {
                trafficHolder.gap.setVisibility(View.VISIBLE);
            }
            // Traffic types 1 to 7 each get their own icon; any other value leaves the current
            // image in place.
            switch (action.getTraffic_type()) {
                case 1:
                    trafficHolder.typeIcon.setImageResource(R.mipmap.route_action_airplane);
                    break;
                case 2:
                    trafficHolder.typeIcon.setImageResource(R.mipmap.route_traffic_train);
                    break;
                case 3:
                    trafficHolder.typeIcon.setImageResource(R.mipmap.route_traffic_bus);
                    break;
                case 4:
                    trafficHolder.typeIcon.setImageResource(R.mipmap.route_traffic_ship);
                    break;
                case 5:
                    trafficHolder.typeIcon.setImageResource(R.mipmap.route_traffic_drive);
                    break;
                case 6:
                    trafficHolder.typeIcon.setImageResource(R.mipmap.route_traffic_rent);
                    break;
                case 7:
                    trafficHolder.typeIcon.setImageResource(R.mipmap.route_traffic_subway);
                    break;
            }

            // Both views are forced visible first, because a recycled holder may carry an earlier
            // state. An empty route then turns INVISIBLE, which keeps its space, unlike GONE.
            trafficHolder.routeLine.setVisibility(View.VISIBLE);
            trafficHolder.destLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(action.getTraffic_routine())) {
                trafficHolder.routeLine.setVisibility(View.INVISIBLE);

            } else {
                trafficHolder.routeLine.setVisibility(View.VISIBLE);
                trafficHolder.routeLine.setText(AppUtil.stripHtml(action.getTraffic_routine()));
            }

            // The origin side is built from scenic_detail and the destination side from
            // scenic_dest_detail. Each side opens ScenicActivity only when its own sid is
            // non-empty.
            if (action.getScenic_detail() != null) {
                if (TextUtils.isEmpty(action.getScenic_detail().getScenecover())) {
                    trafficHolder.sceneCover.setVisibility(View.GONE);
                } else {
                    trafficHolder.sceneCover.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(action.getScenic_detail().getScenecover(), trafficHolder.sceneCover, BaseApp.mGrayOptions);
                }
                if (!TextUtils.isEmpty(action.getScenic_detail().getSid())) {
                    trafficHolder.sceneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readOnly)
                                return;
                            Intent intent = new Intent(context, ScenicActivity.class);
                            intent.putExtra("scenic_id", action.getScenic_detail().getSid());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    trafficHolder.sceneLayout.setOnClickListener(null);
                }
            } else {
                trafficHolder.sceneCover.setVisibility(View.GONE);
                trafficHolder.sceneLayout.setOnClickListener(null);
            }
            trafficHolder.sceneName.setText(AppUtil.stripHtml(action.getScenic_name()));
            if (action.getScenic_dest_detail() != null) {
                if (TextUtils.isEmpty(action.getScenic_dest_detail().getScenecover())) {
                    trafficHolder.destCover.setVisibility(View.GONE);
                } else {
                    trafficHolder.destCover.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(action.getScenic_dest_detail().getScenecover(), trafficHolder.destCover, BaseApp.mGrayOptions);
                }
                if (!TextUtils.isEmpty(action.getScenic_dest_detail().getSid())) {
                    trafficHolder.destLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readOnly)
                                return;
                            Intent intent = new Intent(context, ScenicActivity.class);
                            intent.putExtra("scenic_id", action.getScenic_dest_detail().getSid());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    trafficHolder.destLayout.setOnClickListener(null);
                }
            } else {
                trafficHolder.destCover.setVisibility(View.GONE);
                trafficHolder.destLayout.setOnClickListener(null);
            }

            // destGap is shown only when the origin shows a cover and the destination does not.
            // The next block mirrors this for sceneGap. When both sides show a cover, or neither
            // does, both gaps are hidden.
            if ((action.getScenic_detail() != null &&
                    !TextUtils.isEmpty(action.getScenic_detail().getScenecover())) &&
                    (action.getScenic_dest_detail() == null ||
                            TextUtils.isEmpty(action.getScenic_dest_detail().getScenecover())))
                trafficHolder.destGap.setVisibility(View.VISIBLE);
            else
                trafficHolder.destGap.setVisibility(View.GONE);

            if ((action.getScenic_dest_detail() != null &&
                    !TextUtils.isEmpty(action.getScenic_dest_detail().getScenecover())) &&
                    (action.getScenic_detail() == null ||
                            TextUtils.isEmpty(action.getScenic_detail().getScenecover())))
                trafficHolder.sceneGap.setVisibility(View.VISIBLE);
            else
                trafficHolder.sceneGap.setVisibility(View.GONE);
            trafficHolder.destName.setText(AppUtil.stripHtml(action.getScenic_name_dest()));
            // Unlike action rows, traffic rows never hide the start time or duration by type. Only
            // an empty or "00:00:00" start time, or 0 minutes, hides them.
            if (TextUtils.isEmpty(action.getStart_time()) || action.getStart_time().equals("00:00:00")) {
                trafficHolder.startTimeLayout.setVisibility(View.GONE);
            } else {
                trafficHolder.startTimeLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals(action.getStart_time(), "00:00:01")) {
                    trafficHolder.startTime.setText("00:00:00");
                } else
                    trafficHolder.startTime.setText(action.getStart_time());
            }
            int minute = action.getAction_minutes();
            if (minute == 0) {
                trafficHolder.durationLayout.setVisibility(View.GONE);
            } else {
                trafficHolder.durationLayout.setVisibility(View.VISIBLE);
                int day = minute / 60 / 24;
                int hour = minute / 60 % 24;
                int min = minute % (24 * 60) % 60;
                EditRouteActionActivity.showTime(day, hour, min, trafficHolder.duration, true);
            }
            // Same cost rule as action rows: -1 hides the row, values are in hundredths, and the
            // currency index is clamped.
            if (action.getCost() == -1) {
                trafficHolder.costLayout.setVisibility(View.GONE);
            } else {
                trafficHolder.costLayout.setVisibility(View.VISIBLE);
                int currency = action.getCurrency();
                if (currency < 0) {
                    currency = 0;
                }
                if (currency > BaseApp.mCurrencyType.length - 1) {
                    currency = BaseApp.mCurrencyType.length - 1;
                }
                double cost = action.getCost() / 100.0;
                if (cost % 1.0 == 0) {
                    trafficHolder.cost.setText((int) cost + " " + BaseApp.mCurrencyType[currency]);
                } else {
                    trafficHolder.cost.setText(cost + " " + BaseApp.mCurrencyType[currency]);
                }
            }
            if (!TextUtils.isEmpty(action.getNote())) {
                trafficHolder.noteLayout.setVisibility(View.VISIBLE);
                trafficHolder.note.setMaxLines(maxNoteLines);
                StringUtils.setTrimmedHtml(action.getNote(), trafficHolder.note);
                expandIfEllipsized(trafficHolder.noteMoreIcon, trafficHolder.noteMoreText, trafficHolder.note);
            } else {
                trafficHolder.noteLayout.setVisibility(View.GONE);
            }
        } else if (viewType == TYPE_NOTE) {
            final int dayIndex = findDayIndex(position);
            NoteViewHolder noteHolder = (NoteViewHolder) holder;
            // A non-empty day note is shown collapsed, with its label and the heading "全天笔记："
            // (all-day notes).
            if (TextUtils.isEmpty(dayLines.get(dayIndex).getNote())) {
                noteHolder.note.setVisibility(View.GONE);
            } else {
                noteHolder.note.setVisibility(View.VISIBLE);
                noteHolder.note.setMaxLines(maxNoteLines);
                StringUtils.setTrimmedHtml(dayLines.get(dayIndex).getNote(), noteHolder.note);
                expandIfEllipsized(noteHolder.noteMoreIcon, noteHolder.noteMoreText, noteHolder.note);
                noteHolder.noteLabel.setVisibility(View.VISIBLE);
                noteHolder.noteTitle.setText("全天笔记：");
            }

            if (dayLines.get(dayIndex).getImages_cover() == null || dayLines.get(dayIndex).getImages_cover().size() == 0) {
                noteHolder.images.setVisibility(View.GONE);
            } else {
                // The column count is capped at 3, and the grid width is set to its height times
                // the columns. For example, 5 covers give 3 columns and a width of three times the
                // height. The params cast requires the grid's parent to be a LinearLayout.
                int size = dayLines.get(dayIndex).getImages_cover().size();
                if (size > 3) {
                    size = 3;
                }
                noteHolder.images.setVisibility(View.VISIBLE);
                noteHolder.images.setNumColumns(size);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noteHolder.images.getLayoutParams();
                params.width = params.height * size;
                noteHolder.images.setLayoutParams(params);
                // A fresh image adapter is built over the cover list on every bind.
                noteHolder.images.setAdapter(new RouteDayImageAdapter(dayLines.get(dayIndex).getImages_cover(), context));
                noteHolder.images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Here position is the tapped cell in the grid, not the adapter position it
                    // shadows.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!readOnly) {
                            // The viewer opens only when images_std and images both exist and have
                            // the same length as images_cover. That way the tapped index selects
                            // the same photo in every list.
                            if (dayLines.get(dayIndex).getImages_std() != null &&
                                    dayLines.get(dayIndex).getImages() != null &&
                                    dayLines.get(dayIndex).getImages_std().size() == dayLines.get(dayIndex).getImages_cover().size() &&
                                    dayLines.get(dayIndex).getImages().size() == dayLines.get(dayIndex).getImages_cover().size()) {
                                ImageViewerActivity.openViewImages((Activity) context, dayLines.get(dayIndex).getImages_std(), dayLines.get(dayIndex).getImages(), position);
                            }
                        }
                    }
                });
                // When there are photos but no note, the label is hidden and the heading switches
                // to "当日相册：" (that day's album).
                if (TextUtils.isEmpty(dayLines.get(dayIndex).getNote())) {
                    noteHolder.noteLabel.setVisibility(View.GONE);
                    noteHolder.noteTitle.setText("当日相册：");
                }
            }

            // With neither a note nor photos, the whole row, its gaps and its itemView are hidden.
            // The else branch shows them again, because a recycled holder may arrive hidden.
            if (noteHolder.note.getVisibility() == View.GONE && noteHolder.images.getVisibility() == View.GONE) {
                noteHolder.layout.setVisibility(View.GONE);
                noteHolder.gap1.setVisibility(View.GONE);
                noteHolder.gap2.setVisibility(View.GONE);
                noteHolder.itemView.setVisibility(View.GONE);
            } else {
                noteHolder.layout.setVisibility(View.VISIBLE);
                noteHolder.gap1.setVisibility(View.VISIBLE);
                noteHolder.gap2.setVisibility(View.VISIBLE);
                noteHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (viewType == TYPE_COMMENT) {
            // Comment rows follow the header, every day block and the comment header;
            // findCommentIndex subtracts all of these.
            final int commentIndex = findCommentIndex(position);
            final CommentViewHolder commentHolder = (CommentViewHolder) holder;
            ImageLoader.getInstance().displayImage(comments.get(commentIndex).getUsercover(), commentHolder.avatar, BaseApp.mUserHeadOptions);
            UserNameUtil.setUserName(commentHolder.userName, comments.get(commentIndex).getUser_name(), comments.get(commentIndex).getIs_kol(), comments.get(commentIndex).getIs_cert());
            commentHolder.time.setText(TimeFormatter.formatRelativeShort(comments.get(commentIndex).getTime()));
            // The status is compared as the string "1". A match replaces the content with the
            // deleted-comment text and hides the reply button.
            if (String.valueOf(1).equals(comments.get(commentIndex).getStatus())) {
                commentHolder.contentText.setText(R.string.comment_have_delete);
                commentHolder.commentButton.setVisibility(View.GONE);
            } else {
                commentHolder.commentButton.setVisibility(View.VISIBLE);
                // A parent_type of "2" shows the content as is. A parent_type of "1" with a known
                // parent prefixes "回复" (reply), an anchor reading "@" plus the parent's name
                // linked to that user's page, and a full-width colon. Any other case shows plain
                // content.
                if ("2".equals(comments.get(commentIndex).getParent_type())) {
                    LinkCheckUtil.setLinkText(comments.get(commentIndex).getContent(), commentHolder.contentText);
                } else if ("1".equals(comments.get(commentIndex).getParent_type()) && comments.get(commentIndex).getCommentParent() != null) {
                    String parentComment = "<a href=http://www.travelapp.example/user/" + comments.get(commentIndex).getCommentParent().getUser_id() + ">" + "@" + comments.get(commentIndex).getCommentParent().getUser_name() + "</a>：";
                    LinkCheckUtil.setLinkText("回复" + parentComment + comments.get(commentIndex).getContent(),
                            commentHolder.contentText);
                } else {
                    LinkCheckUtil.setLinkText(comments.get(commentIndex).getContent(), commentHolder.contentText);
                }
            }
            if (!TextUtils.isEmpty(comments.get(commentIndex).getRemark())) {
                // A non-empty remark is shown, stripped of HTML, inside full-width parentheses,
                // and takes the place of the editor label.
                commentHolder.remark.setText("（" + AppUtil.stripHtml(comments.get(commentIndex).getRemark()) + "）");
            } else {
                // mark comments by the editor, unless the viewer is the editor
                if (!BaseApp.status || (BaseApp.status && !TextUtils.equals(BaseApp.mUserInfo.getData().getId(), userId))) {
                    if (TextUtils.equals(comments.get(commentIndex).getUser_id(), userId)) {
                        commentHolder.remark.setText(R.string.post_editor);
                    } else {
                        commentHolder.remark.setText("");
                    }
                } else {
                    commentHolder.remark.setText("");
                }
            }
            // Praise is always hidden here, but praiseIcon and likeCount are still passed to the
            // listener on a row tap.
            commentHolder.praiseLayout.setVisibility(View.GONE);   //隐藏点赞
            commentHolder.gap.setVisibility(View.VISIBLE);
            // commentIndex is captured at bind time, so the handlers below act on the comment that
            // was bound into this holder.
            commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (readOnly)
                        return;
                    if (clickListener != null) {
                        clickListener.clicked(commentIndex, 0, commentHolder.praiseIcon, commentHolder.likeCount);
                    }
                }
            });

            // The comment's tag is stored on the content view and a LinkTouchListener is attached
            // to it, both on every bind.
            commentHolder.contentText.setOnTouchListener(new LinkTouchListener());
            commentHolder.contentText.setTag(commentTag);
            // When logged in, the listener gets code 1 first. Then EditCommentActivity opens with
            // type 2, hostType 3 and the product and parent comment ids, and its result returns to
            // the host Activity under request code 105. When logged out, only LoginPrompt is
            // shown.
            commentHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (readOnly)
                        return;
                    if (BaseApp.status) {
                        if (clickListener != null) {
                            clickListener.clicked(commentIndex, 1, null, null);
                        }
                        Intent intent = new Intent(context, EditCommentActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("userName", comments.get(commentIndex).getUser_name());
                        intent.putExtra("productId", comments.get(commentIndex).getProduct_id());
                        intent.putExtra("parentCommentId", comments.get(commentIndex).getComment_id());
                        intent.putExtra("hostType", 3);
                        ((Activity) context).startActivityForResult(intent, 105);

                    } else {
                        LoginPrompt.getInstance().show(context);
                    }
                }
            });
            // Opens the commenter's profile, passing the user id and name.
            commentHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (readOnly)
                        return;
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_id", comments.get(commentIndex).getUser_id());
                    intent.putExtra("userName", comments.get(commentIndex).getUser_name());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * The check is posted so it runs after the note has laid out its new text and maxLines. Before
     * that, getLayout returns null and the method returns. A positive ellipsis count on the last
     * visible line means the text was cut at maxNoteLines, so the icon and an "展开" (expand) toggle
     * are shown; otherwise both are hidden. readOnly is not consulted.
     */
    private void expandIfEllipsized(final ImageView icon, final TextView toggle, final TextView note) {
        note.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = note.getLayout();
                if (layout == null) {
                    return;
                }
                int lines = layout.getLineCount();
                if (lines <= 0) {
                    return;
                }
                // The last line index is lines - 1, which is at most maxNoteLines - 1 while the
                // note is collapsed.
                if (layout.getEllipsisCount(lines - 1) <= 0) {
                    // text is not ellipsized
                    icon.setVisibility(View.GONE);
                    toggle.setVisibility(View.GONE);
                } else {
                    // ellipsis is shown
                    icon.setVisibility(View.VISIBLE);
                    toggle.setVisibility(View.VISIBLE);
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleExpand(icon, toggle, note);
                        }
                    });
                    toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleExpand(icon, toggle, note);
                        }
                    });
                    // The label is reset to "展开" so toggleExpand treats the note as collapsed,
                    // matching the maxLines the bind just restored.
                    toggle.setText("展开");
                }
            }
        });
    }

    /**
     * The toggle's label is the only expand state. "收起" (collapse) means the note is expanded, so
     * it collapses back to maxNoteLines with the open icon. Any other label expands the note to
     * Integer.MAX_VALUE lines. Changing the label text anywhere else breaks the toggle.
     */
    private void toggleExpand(ImageView icon, TextView toggle, TextView note) {
        if (TextUtils.equals("收起", toggle.getText().toString())) {
            icon.setImageResource(R.mipmap.q_edit_cover_open);
            toggle.setText("展开");
            note.setMaxLines(maxNoteLines);
        } else {
            icon.setImageResource(R.mipmap.q_edit_cover_close);
            toggle.setText("收起");
            note.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * The count is two rows per day (the day row and the note row), plus every action, plus every
     * comment, plus 3 for the header, comment header and footer. For example, days with 2 and 3
     * actions and 4 comments give 4 + 5 + 4 + 3 = 16. A null action line counts as 0, just as in
     * getItemViewType.
     */
    @Override
    public int getItemCount() {
        int actions = 0;
        for (int i = 0; i < dayLines.size(); i++) {
            if (dayLines.get(i).getActionline() != null) {
                actions += dayLines.get(i).getActionline().size();
            }
        }
        return dayLines.size() * 2 + actions + comments.size() + 3;
    }

    /**
     * The full type list is rebuilt on every call and then indexed, so each lookup costs time
     * linear in the row count. A position outside 0 to getItemCount() - 1 throws from get().
     */
    @Override
    public int getItemViewType(int position) {
        itemTypes.clear();
        itemTypes.add(TYPE_HEADER_ALT);   // 0
        for (int i = 0; i < dayLines.size(); i++) {
            itemTypes.add(TYPE_DAY_ALT);
            if (dayLines.get(i).getActionline() != null) {
                for (int j = 0; j < dayLines.get(i).getActionline().size(); j++) {
                    // Only action type 3 becomes a traffic row; every other type, including
                    // unknown ones, becomes an action row.
                    if (dayLines.get(i).getActionline().get(j).getType() == 3) {
                        itemTypes.add(TYPE_TRAFFIC);
                    } else {
                        itemTypes.add(TYPE_ACTION);
                    }
                }
            }
            itemTypes.add(TYPE_NOTE);
        }
        itemTypes.add(TYPE_FOOTER_ALT);
        for (int i = 0; i < comments.size(); i++) {
            itemTypes.add(TYPE_COMMENT);
        }
        itemTypes.add(TYPE_FOOTER);
        return itemTypes.get(position);
    }

    /**
     * Wraps one of the views from setExtraViews. onBindViewHolder has no branch for it, so its
     * content is whatever the caller put in that view.
     */
    private class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the day number and date text views.
     */
    private class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayNum;
        TextView date;
        View gap;

        DayViewHolder(View itemView) {
            super(itemView);
            gap = itemView.findViewById(R.id.route_detail_list_gap);
            dayNum = (TextView) itemView.findViewById(R.id.route_detail_list_dayNum);
            date = (TextView) itemView.findViewById(R.id.route_detail_list_date);
        }
    }

    /**
     * Holds the views for a non-traffic action: the place cover and names, start time, duration,
     * cost and a collapsible note. Each value has its own layout view for hiding.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder {
        View gap;
        ImageView typeIcon;
        ImageView sceneCover;
        TextView sceneName;
        TextView sceneEName;
        TextView startTime;
        TextView duration;
        TextView cost;
        TextView note;
        View sceneLayout;
        View startTimeLayout;
        View durationLayout;
        View costLayout;
        View noteLayout;
        ImageView noteMoreIcon;
        TextView noteMoreText;

        ActionViewHolder(View itemView) {
            super(itemView);
            gap = itemView.findViewById(R.id.route_detail_list_action_gap);
            typeIcon = (ImageView) itemView.findViewById(R.id.route_detail_list_action_type);
            sceneCover = (ImageView) itemView.findViewById(R.id.route_detail_list_action_scenic_cover);
            sceneName = (TextView) itemView.findViewById(R.id.route_detail_list_action_scenic_name);
            sceneEName = (TextView) itemView.findViewById(R.id.route_detail_list_action_scenic_eName);
            startTime = (TextView) itemView.findViewById(R.id.route_detail_list_action_startTime);
            duration = (TextView) itemView.findViewById(R.id.route_detail_list_action_duration);
            cost = (TextView) itemView.findViewById(R.id.route_detail_list_action_cost);
            note = (TextView) itemView.findViewById(R.id.route_detail_list_action_note);
            sceneLayout = itemView.findViewById(R.id.route_detail_list_action_scenic_layout);
            startTimeLayout = itemView.findViewById(R.id.route_detail_list_action_startTime_layout);
            durationLayout = itemView.findViewById(R.id.route_detail_list_action_duration_layout);
            costLayout = itemView.findViewById(R.id.route_detail_list_action_cost_layout);
            noteLayout = itemView.findViewById(R.id.route_detail_list_action_note_layout);
            noteMoreIcon = (ImageView) itemView.findViewById(R.id.route_detail_list_action_note_more_iv);
            noteMoreText = (TextView) itemView.findViewById(R.id.route_detail_list_action_note_more_tv);
        }
    }

    /**
     * The scene views describe the origin and the dest views the destination. sceneGap and destGap
     * are toggled when only one side shows a cover.
     */
    private class TrafficViewHolder extends RecyclerView.ViewHolder {
        View gap;
        ImageView typeIcon;
        ImageView sceneCover;
        TextView sceneName;
        TextView startTime;
        TextView duration;
        TextView cost;
        TextView note;
        ImageView destCover;
        TextView routeLine;
        TextView destName;
        View sceneLayout;
        View startTimeLayout;
        View durationLayout;
        View costLayout;
        View destLayout;
        View noteLayout;
        View sceneGap;
        View destGap;
        ImageView noteMoreIcon;
        TextView noteMoreText;

        TrafficViewHolder(View itemView) {
            super(itemView);
            gap = itemView.findViewById(R.id.route_detail_list_traffic_gap);
            typeIcon = (ImageView) itemView.findViewById(R.id.route_detail_list_traffic_type);
            sceneCover = (ImageView) itemView.findViewById(R.id.route_detail_list_traffic_scenic_cover);
            sceneName = (TextView) itemView.findViewById(R.id.route_detail_list_traffic_scenic_name);
            startTime = (TextView) itemView.findViewById(R.id.route_detail_list_traffic_startTime);
            duration = (TextView) itemView.findViewById(R.id.route_detail_list_traffic_duration);
            cost = (TextView) itemView.findViewById(R.id.route_detail_list_traffic_cost);
            note = (TextView) itemView.findViewById(R.id.route_detail_list_traffic_note);
            destCover = (ImageView) itemView.findViewById(R.id.route_detail_list_traffic_dest_cover);
            routeLine = (TextView) itemView.findViewById(R.id.route_detail_list_traffic_routeline);
            destName = (TextView) itemView.findViewById(R.id.route_detail_list_traffic_dest_name);
            sceneLayout = itemView.findViewById(R.id.route_detail_list_traffic_scenic_layout);
            startTimeLayout = itemView.findViewById(R.id.route_detail_list_traffic_startTime_layout);
            durationLayout = itemView.findViewById(R.id.route_detail_list_traffic_duration_layout);
            costLayout = itemView.findViewById(R.id.route_detail_list_traffic_cost_layout);
            destLayout = itemView.findViewById(R.id.route_detail_list_traffic_dest_layout);
            noteLayout = itemView.findViewById(R.id.route_detail_list_traffic_note_layout);
            sceneGap = itemView.findViewById(R.id.route_detail_list_traffic_scenic_gap);
            destGap = itemView.findViewById(R.id.route_detail_list_traffic_dest_gap);
            noteMoreIcon = (ImageView) itemView.findViewById(R.id.route_detail_list_traffic_note_more_iv);
            noteMoreText = (TextView) itemView.findViewById(R.id.route_detail_list_traffic_note_more_tv);
        }
    }

    /**
     * Holds one day's note, its heading and label, the photo grid and the outer layout and gaps
     * that hide together when the day has no note and no photos.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView note;
        TextView noteTitle;
        ImageView noteLabel;
        BaseGridView images;
        ImageView noteMoreIcon;
        TextView noteMoreText;
        View gap1;
        View gap2;

        NoteViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.route_detail_list_day_note_layout);
            note = (TextView) itemView.findViewById(R.id.route_detail_list_day_note);
            noteTitle = (TextView) itemView.findViewById(R.id.route_detail_list_day_note_title);
            noteLabel = (ImageView) itemView.findViewById(R.id.route_detail_list_day_note_label);
            images = (BaseGridView) itemView.findViewById(R.id.route_detail_list_day_images);
            noteMoreIcon = (ImageView) itemView.findViewById(R.id.route_detail_list_day_note_more_iv);
            noteMoreText = (TextView) itemView.findViewById(R.id.route_detail_list_day_note_more_tv);
            gap1 = itemView.findViewById(R.id.route_detail_list_day_gap1);
            gap2 = itemView.findViewById(R.id.route_detail_list_day_gap2);
        }
    }

    /**
     * praiseLayout is always hidden on bind, while praiseIcon and likeCount only travel to the
     * click listener.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView userName;
        TextView remark;
        TextView time;
        ImageView commentButton;
        LinearLayout praiseLayout;
        ImageView praiseIcon;
        View gap;
        TextView likeCount;
        TextView contentText;

        CommentViewHolder(View itemView) {
            super(itemView);

            avatar = (CircleImageView) itemView.findViewById(R.id.item_post_comment_userImg);
            userName = (TextView) itemView.findViewById(R.id.item_post_comment_userName);
            remark = (TextView) itemView.findViewById(R.id.item_post_comment_remark);
            time = (TextView) itemView.findViewById(R.id.item_post_comment_time);
            commentButton = (ImageView) itemView.findViewById(R.id.item_post_comment_commentImg);
            praiseLayout = (LinearLayout) itemView.findViewById(R.id.item_post_comment_praise_layout);
            praiseIcon = (ImageView) itemView.findViewById(R.id.item_post_comment_praise_praiseImg);
            gap = itemView.findViewById(R.id.item_post_comment_gap);
            likeCount = (TextView) itemView.findViewById(R.id.item_post_comment_praise_likerNum);
            contentText = (TextView) itemView.findViewById(R.id.item_post_comment_text);
        }
    }

    /**
     * Subtracting 1 skips the header. t is the running exclusive end of each day's block (2 + its
     * actions), and the first day whose end exceeds index wins. For example, day 0 with 2 actions
     * covers index 0 to 3; position 5 gives index 4, which is not below 4, so the loop moves on to
     * the next day. A position past all days returns 0.
     */
    private int findDayIndex(int position) {
        int index = position - 1;
        int t = 0;
        for (int i = 0; i < dayLines.size(); i++) {
            t += 2;
            if (dayLines.get(i).getActionline() != null) {
                t += dayLines.get(i).getActionline().size();
            }
            if (index < t) {
                // position falls within the ith day
                return i;
            }
        }
        return 0;
    }

    /**
     * Adds up the blocks of the days before dayIndex, plus 1 for this day's own row, then
     * subtracts that from index. For example, position 2 gives index 1 and t = 1, so the result is
     * 0. For a note row the result would equal the day's action count.
     */
    private int findActionIndex(int dayIndex, int position) {
        int index = position - 1;
        int t = 0;
        for (int i = 0; i < dayIndex; i++) {
            t += 2;
            if (dayLines.get(i).getActionline() != null) {
                t += dayLines.get(i).getActionline().size();
            }
        }
        t += 1;
        return index - t;
    }

    /**
     * Subtracting 2 skips the header and comment header; the loop then removes every day block.
     * For example, with one day of 2 actions the first comment is at position 6: 6 - 2 - 4 = 0.
     */
    private int findCommentIndex(int position) {
        int index = position - 2;
        int t = 0;
        for (int i = 0; i < dayLines.size(); i++) {
            t += 2;
            if (dayLines.get(i).getActionline() != null) {
                t += dayLines.get(i).getActionline().size();
            }
        }
        return index - t;
    }
}
