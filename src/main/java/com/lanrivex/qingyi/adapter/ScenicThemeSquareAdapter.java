/*
 * Renders the theme-square list: each row shows a title made of month plus theme, with the month
 * part tinted, and a horizontal strip of that theme's scenic spots. The strip is a RecyclerView
 * inside the list row. On every bind it gets a fresh horizontal layout manager and a new
 * ScenicThemeAdapter built from that row's spots. A recycled row therefore shows the current
 * theme's spots.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.company.ScenicThemeAdapter;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeSquareBean;
import com.lanrivex.qingyi.utils.view.ViewFinder;

import java.util.List;

/**
 * 景区专题广场列表
 */
public class ScenicThemeSquareAdapter extends BaseListAdapter<ScenicThemeSquareBean.DataBean> {

    public ScenicThemeSquareAdapter(List<ScenicThemeSquareBean.DataBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_scenic_theme_square, parent, false);

        // The tinted span runs from 0 to the month length plus 2, covering the month and the two
        // characters "月丨"; for month "10" the text "10月丨..." is tinted over indices 0 to 4.
        SpannableString stringBuilder = new SpannableString(list.get(position).getMonth() + "月丨" + list.get(position).getTheme());
        stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.commentColor)), 0, 2 + textLength(list.get(position).getMonth()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) ViewFinder.findView(convertView, R.id.item_scenic_theme_square_title)).setText(stringBuilder);
        RecyclerView recyclerView = (RecyclerView) ViewFinder.findView(convertView, R.id.item_scenic_theme_square_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ScenicThemeAdapter scenicListAdapter = new ScenicThemeAdapter(context, list.get(position).getScenics(),3);
        recyclerView.setAdapter(scenicListAdapter);
        return convertView;
    }
    /**
     * Returns 0 for a null or empty month, so with an empty month only "月丨" (indices 0 to 2) is
     * tinted.
     */
    private int textLength(String month){
        if (TextUtils.isEmpty(month)){
            return 0;
        }else{
            return month.length();
        }
    }
}
