/*
 * Fills a list view with Province entries, showing each entry's name in a row inflated from
 * item_provinces; recycled rows are reused and only their text label is replaced.
 */
package com.lanrivex.qingyi.adapter.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.other.Province;
import com.lanrivex.qingyi.utils.view.ViewFinder;

import java.util.List;

public class ProvinceAdapter extends BaseListAdapter<Province> {
    public ProvinceAdapter(List<Province> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        // Inflation happens only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_provinces, parent, false);
        }

        ((TextView) ViewFinder.get(convertView, R.id.item_provinces_text)).setText(list.get(position).getName());

        return convertView;
    }
}
