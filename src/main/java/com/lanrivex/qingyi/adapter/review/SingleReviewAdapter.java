/*
 * Supplies rows that are just the item_rec_sr_layout view; the review list is held, but no review
 * data is bound to any row.
 */
package com.lanrivex.qingyi.adapter.review;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewData;

import java.util.List;

public class SingleReviewAdapter extends BaseListAdapter<ScenicReviewData.DataBean.ScenicReviewBean>{

    public SingleReviewAdapter(List<ScenicReviewData.DataBean.ScenicReviewBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A missing view or one without a tag is replaced by a fresh inflate; otherwise the passed
        // view is returned unchanged.
        if (convertView == null || convertView.getTag()==null){
            convertView = inflater.inflate(R.layout.item_rec_sr_layout,parent,false);
        }
        return convertView;
    }
}
