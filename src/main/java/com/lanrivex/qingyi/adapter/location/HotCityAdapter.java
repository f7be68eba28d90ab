/*
 * Binds a list of plain strings to list rows, inflating item_setlocation_hot only when no recycled
 * row is given and otherwise just rewriting the row's single text label.
 */
package com.lanrivex.qingyi.adapter.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.utils.view.ViewFinder;

import java.util.List;

public class HotCityAdapter extends BaseListAdapter<String> {
    public HotCityAdapter(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        // A recycled row already holds the inflated layout, so only a null convertView costs an
        // inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_setlocation_hot, parent, false);
        }

        ((TextView) ViewFinder.get(convertView, R.id.item_setlocation_text)).setText(list.get(position));

        return convertView;
    }
}
