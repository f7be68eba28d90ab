/*
 * List adapter that shows each scenic entry of a company detail record as a cover image with its
 * name. It recycles convertView when one is given and loads the cover URL through ImageLoader with
 * the options inherited from BaseListAdapter.
 */
package com.lanrivex.qingyi.adapter.company;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ScenicAdapter extends BaseListAdapter<CompanyDetailData.DataEntity.ScenicsEntity> {

    public ScenicAdapter(List<CompanyDetailData.DataEntity.ScenicsEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.company_detail_goal_layout, parent, false);
        }
        // Both the image and the name are set on every call, so a recycled row always reflects its
        // current position.
        ImageLoader.getInstance().displayImage(list.get(position).getScenecover(), ViewFinder.<ImageView>findView(convertView, R.id.company_detail_goal_img), options);
        ((TextView) ViewFinder.findView(convertView, R.id.company_detail_goal_name)).setText(list.get(position).getName());
        return convertView;
    }
}
