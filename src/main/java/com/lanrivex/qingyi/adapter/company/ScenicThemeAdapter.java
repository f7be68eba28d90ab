/*
 * Fills a RecyclerView with scenic spots, each showing a cover, a name and a follower/distance
 * line, and each opening the spot's page when clicked. For TYPE_LIST_1 and TYPE_LIST_4 one extra
 * trailing item is counted, and binding that position shows only a "more" button leading to
 * ScenicThemeSquareActivity. Cover width is chosen from the parent's measured width and stored in
 * static fields shared by every instance, so holders created later resize immediately.
 * resetMeasure makes the next created holder measure again.
 */
package com.lanrivex.qingyi.adapter.company;

import android.content.Context;
import android.content.Intent;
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
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicThemeSquareActivity;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ScenicThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_LIST_1 = 1;
    public static final int TYPE_LIST_2 = 2;
    public static final int TYPE_LIST_3 = 3;
    public static final int TYPE_LIST_4 = 4;
    public static final int TYPE_LIST_5 = 5;
    /**
     * Chosen cover width in pixels. Covers are resized only when it differs from defaultWidth.
     */
    private static int itemWidth = 0;
    private static int defaultWidth = 0;
    /**
     * Set when the first posted measurement runs. Because it is static, it stays set across
     * adapters until resetMeasure is called.
     */
    private static boolean sizeMeasured = false;

    private Context context;
    private List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> scenics;
    /**
     * Compared with the TYPE_LIST_ constants: 1 and 4 add the trailing "more" item, and 5 enables
     * the distance text.
     */
    private int type;

    public ScenicThemeAdapter(Context context, List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> scenics, int type) {
        this.context = context;
        this.scenics = scenics;
        this.type = type;
    }

    /**
     * Replaces the list reference and redraws every item.
     */
    public void setScenics(List<ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean> scenics) {
        this.scenics = scenics;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme_scenic,
                parent, false);
        // Every position uses the same layout; the holder receives the parent so it can measure
        // it.
        return new ScenicViewHolder(view, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ScenicViewHolder viewHolder = (ScenicViewHolder) holder;

        // The extra trailing slot hides the scenic views, shows "more", and clears any root click
        // listener left over from an earlier bind.
        if (position == scenics.size()) {
            viewHolder.cover.setVisibility(View.GONE);
            viewHolder.name.setVisibility(View.GONE);
            viewHolder.num.setVisibility(View.GONE);
            viewHolder.more.setVisibility(View.VISIBLE);
            viewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ScenicThemeSquareActivity.class);
                    context.startActivity(i);
                }
            });
            viewHolder.rootView.setOnClickListener(null);
        } else {
            // Restores the views that the "more" slot hides, since holders are recycled between
            // both kinds of item.
            viewHolder.cover.setVisibility(View.VISIBLE);
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.num.setVisibility(View.VISIBLE);
            viewHolder.more.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(scenics.get(position).getScenecover(), viewHolder.cover, BaseApp.mGrayOptions);
            viewHolder.name.setText(scenics.get(position).getSname());
            String dist = "";
            // Distance appears only for TYPE_LIST_5 and positive values. Values under 1000 show as
            // meters, larger ones as whole kilometers, and from 1000 km on as thousands with a K.
            // Division truncates, so 2500 gives "2公里" and 2,500,000 gives "2K公里".
            if (type == TYPE_LIST_5 && scenics.get(position).getDistance() > 0) {
                if (scenics.get(position).getDistance() < 1000) {
                    dist = scenics.get(position).getDistance() + "米";
                } else {
                    int km = scenics.get(position).getDistance() / 1000;
                    if (km < 1000) {
                        dist = km + "公里";
                    } else {
                        dist = km / 1000 + "K公里";
                    }
                }
            }
            // More than 2 followers shows the count through setCountTextWithAffixes, prefixed by
            // the distance and a comma when one exists. Otherwise the line shows only the
            // distance, or nothing.
            int fansNum = AppUtil.parseInt(scenics.get(position).getFans_num());
            if (fansNum > 2) {
                AppUtil.setCountTextWithAffixes(viewHolder.num, fansNum,
                        TextUtils.isEmpty(dist) ? "" : (dist + "，"), "位驿友关注");
            } else {
                if (TextUtils.isEmpty(dist)) {
                    viewHolder.num.setText("");
                } else {
                    viewHolder.num.setText(dist);
                }
            }
            // position is final, so the click opens the spot bound here, passing its id and name.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ScenicActivity.class);
                    i.putExtra("scenic_id", scenics.get(position).getSid());
                    i.putExtra("scenicName", scenics.get(position).getSname());
                    context.startActivity(i);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        if (scenics != null) {
            // A null list yields no items.
            return (type == TYPE_LIST_1 || type == TYPE_LIST_4) ? (scenics.size() + 1) : (scenics.size());
        }
        return 0;
    }


    private class ScenicViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView name;
        TextView num;
        View rootView;
        View more;

        ScenicViewHolder(View itemView, final View parent) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.item_theme_scenic_cover);
            name = (TextView) itemView.findViewById(R.id.item_theme_scenic_name);
            num = (TextView) itemView.findViewById(R.id.item_theme_scenic_num);
            rootView = itemView.findViewById(R.id.item_theme_scenic_rootView);
            more = itemView.findViewById(R.id.item_theme_scenic_more);
            // Once a width is known, new holders resize at once. Otherwise the measurement is
            // posted to run after the parent is laid out, and with a null parent nothing is sized.
            if (sizeMeasured) {
                resizeCover();
            } else {
                if (parent == null) return;
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        sizeMeasured = true;
                        defaultWidth = DensityUtils.dp2px(context, 160);
                        itemWidth = defaultWidth;
                        int parentWidth = parent.getMeasuredWidth();
                        int itemMin = DensityUtils.dp2px(context, 335);
                        int itemMax = DensityUtils.dp2px(context, 350);
                        // Parents wider than 315dp up to 335dp get 180dp covers; parents strictly
                        // between 335dp and 350dp get 140dp; all others keep 160dp. For example,
                        // if 335dp, 350dp and 20dp are 1005, 1050 and 60px, a 960px parent gets
                        // 180dp and a 1020px parent gets 140dp.
                        if (itemMin >= parentWidth && itemMin - parentWidth < DensityUtils.dp2px(context, 20.0F)){
                            itemWidth = DensityUtils.dp2px(context, 180);
                        }
                        if (parentWidth > itemMin && parentWidth < itemMax) {
                            itemWidth = DensityUtils.dp2px(context, 140);
                        }
                        resizeCover();
                    }
                });
            }
        }

        private void resizeCover() {
            // Keeps the layout's own widths when the chosen width is the default. Otherwise both
            // the cover and "more" get itemWidth, so the two kinds of item line up.
            if (defaultWidth == itemWidth) return;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cover.getLayoutParams();
            params.width = itemWidth;
            cover.setLayoutParams(params);

            LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams) more.getLayoutParams();
            moreParams.width = itemWidth;
            more.setLayoutParams(moreParams);
        }
    }

    /**
     * Clears only the flag. The next holder created posts a new measurement, while existing
     * holders keep their sizes.
     */
    public static void resetMeasure() {
        sizeMeasured = false;
    }
}
