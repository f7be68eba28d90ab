/*
 * Shows search suggestions as rows of item_search_suggestion, each holding an icon and the
 * getCh_name text. The icon is chosen by the from value given to the constructor, so every row of
 * one adapter gets the same icon.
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
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.utils.ViewHolder;

import java.util.List;

public class SearchSuggListAdapter extends BaseListAdapter<EditSuggestionData.DataEntity> {

    /**
     * Values for from: SCENIC picks search_ic_scenis and USER picks search_ic_user.
     */
    public static final int USER = 2;
    public static final int SCENIC = 1;

    private int from;


    public SearchSuggListAdapter(List<EditSuggestionData.DataEntity> list, Context context, int from) {
        super(list, context);
        this.from = from;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_suggestion, parent, false);
        // Any other from value sets no icon, leaving whatever image the inflated layout or
        // recycled view already holds.
        if (from == SCENIC)
            ((ImageView) ViewHolder.get(convertView, R.id.item_search_suggestion_img)).setImageResource(R.mipmap.search_ic_scenis);
        else if (from == USER)
            ((ImageView) ViewHolder.get(convertView, R.id.item_search_suggestion_img)).setImageResource(R.mipmap.search_ic_user);
        ((TextView) ViewHolder.get(convertView, R.id.item_search_suggestion_text)).setText(list.get(position).getCh_name());

        return convertView;
    }
}
