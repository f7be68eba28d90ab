/*
 * Grid adapter that turns each integer in the list into an image cell by passing it straight to
 * setImageResource, reusing a recycled cell when the grid offers one.
 */
package com.lanrivex.qingyi.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.view.ViewFinder;

import java.util.List;

/**
 * 表情面板，列表项为表情图片的资源id
 */
public class FaceGridAdapter extends BaseListAdapter<Integer> {

    public FaceGridAdapter(List<Integer> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled, and the image is set on every call so a
        // reused cell shows its own face.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_face_gridview, parent, false);
        }
        ImageView imageView = ViewFinder.findView(convertView, R.id.item_face_gridView_img);
        imageView.setImageResource(list.get(position));
        return convertView;
    }
}
