/*
 * Shows each suggestion's getCh_name() in a company_pop_list_item row, optionally forcing every
 * row's text view to one fixed height.
 */
package com.lanrivex.qingyi.adapter.company;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ViewFinder;

import java.util.List;

/**
 * Tip: 下拉建议列表
 */
public class EditSuggestionAdapter extends BaseListAdapter<EditSuggestionData.DataEntity> {

    // 标记是否要修正条目高度
    private boolean alignHeight = false;
    /**
     * Pixel value of 30dp, computed once in the constructor and only when alignHeight is true;
     * otherwise it stays 0 and is never read.
     */
    private int fixedHeight;

    public EditSuggestionAdapter(List<EditSuggestionData.DataEntity> list, Context context, boolean alignHeight) {
        super(list, context);

        this.alignHeight = alignHeight;
        if (alignHeight) {
            fixedHeight = DensityUtils.dp2px(context, 30.0F);
        }
    }

    public EditSuggestionAdapter(List<EditSuggestionData.DataEntity> list, Context context) {
        // Defaults to the rows' natural heights.
        this(list, context, false);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.company_pop_list_item, parent, false);
        }
        TextView textView = (TextView) ViewFinder.find(convertView, R.id.company_spinner_text);
        // The height is applied on every bind, so recycled rows keep the fixed value too. This
        // assumes the text view sits in a LinearLayout.
        if (alignHeight) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.height = fixedHeight;
            textView.setLayoutParams(params);
        }
        textView.setText(list.get(position).getCh_name());
        return convertView;
    }
}
