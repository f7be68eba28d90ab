/*
 * Feeds a list whose first row is always one shared indicator header with four tabs, and whose
 * other rows show a placeholder picture and message chosen by the type given at construction. The
 * header is inflated once and returned for position 0 on every call. Tapping tab n reports index
 * n-1, together with the header view, to the OnIndicatorClicked set from outside. getIndicatorView
 * hands out that same instance, so any tab state the caller changes on it shows in the list.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.utils.other.ImageUtils;

import java.util.List;

public class FmFirstListAdapter3 extends BaseListAdapter<DataEntity> {
    /**
     * Values for type, each of which picks one message string for placeholder rows; any other
     * value leaves the layout's own text and image.
     */
    public static final int TYPE_NO_ONE = 1;
    public static final int TYPE_NO_WEB = 2;
    public static final int TYPE_SERVICE_BUSY = 3;
    public static final String LOG = "FmFirstListAdapter";
    /**
     * One instance for the adapter's lifetime, inflated without a parent and shared by position 0
     * and getIndicatorView.
     */
    private View indicatorView;
    private int type;
    private OnIndicatorClicked onIndicatorClicked;

    public interface OnIndicatorClicked {
        void onClicked(int position, View view);
    }

    /**
     * Must be set before a tab is tapped, since the tab listeners call it directly.
     */
    public void setOnIndicatorClicked(OnIndicatorClicked onIndicatorClicked) {
        this.onIndicatorClicked = onIndicatorClicked;
    }

    public FmFirstListAdapter3(List<DataEntity> list, Context context, int type) {
        super(list, context);
        this.type = type;
        indicatorView = LayoutInflater.from(context).inflate(R.layout.person_indicetor_layout, null);
    }

    public View getIndicatorView() {
        return this.indicatorView;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // The convertView passed in is ignored for the header, so the same header object is used
        // whichever row view the list offers.
        if (position == 0) {
            final View finalConvertView = indicatorView;
            // Listeners are set again each time position 0 is bound, and each one overwrites the
            // last, so only one is active per tab.
            indicatorView.findViewById(R.id.indicator1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClicked.onClicked(0, finalConvertView);
                }
            });

            indicatorView.findViewById(R.id.indicator2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClicked.onClicked(1, finalConvertView);
                }
            });

            indicatorView.findViewById(R.id.indicator3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClicked.onClicked(2, finalConvertView);
                }
            });

            indicatorView.findViewById(R.id.indicator4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClicked.onClicked(3, finalConvertView);
                }
            });
            return indicatorView;
        }

        // A fresh placeholder is inflated for each non-header position rather than reusing
        // convertView, so the shared header is never rewritten even if the list offers it back as
        // convertView.
        convertView = LayoutInflater.from(context).inflate(R.layout.loading_layout2, parent, false);
        // All three cases show default_img_scenic loaded through ImageUtils.loadRawBitmap and
        // differ only in the string: no_one, no_web_show or service_busy.
        if (type == TYPE_NO_ONE) {
            ((ImageView) convertView.findViewById(R.id.loading_img))
                    .setImageBitmap(ImageUtils.loadRawBitmap(context, R.mipmap.default_img_scenic));
            ((TextView) convertView.findViewById(R.id.nothing_text)).setText(context.getString(R.string.no_one));
        } else if (type == TYPE_NO_WEB) {
            ((ImageView) convertView.findViewById(R.id.loading_img))
                    .setImageBitmap(ImageUtils.loadRawBitmap(context, R.mipmap.default_img_scenic));
            ((TextView) convertView.findViewById(R.id.nothing_text)).setText(context.getString(R.string.no_web_show));
        } else if (type == TYPE_SERVICE_BUSY) {
            ((ImageView) convertView.findViewById(R.id.loading_img))
                    .setImageBitmap(ImageUtils.loadRawBitmap(context, R.mipmap.default_img_scenic));
            ((TextView) convertView.findViewById(R.id.nothing_text)).setText(context.getString(R.string.service_busy));
        }
        return convertView;
    }


}
