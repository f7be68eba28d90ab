/*
 * Grid adapter for picking a cover image. The owning screen supplies the image list, the chosen
 * position and the cell width through setters, each of which refreshes the grid. getView loads
 * each image either from the upload cache or by its URL, depending on which screen opened the
 * picker, and shows the selection mark only on the chosen cell.
 */
package com.lanrivex.qingyi.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.editPage.post.ChooseCoverActivity;
import com.lanrivex.qingyi.upyun.UnstructedImageUploadTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择封面图的图片列表，选中的一张显示标记
 * 从写帖子页面打开时，图片刚上传过，显示本地缓存的图片；从修改帖子页面打开时显示网络图片
 */
public class CoverImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Compared with ChooseCoverActivity.OPEN_FROM_WRITE_POST; any other value loads the image as a
     * URL.
     */
    private int openFrom;
    /**
     * Starts empty so that getCount works before setImageList is called. setImageList keeps the
     * caller's own list rather than a copy.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Defaults to 0, so the first image is marked until setSelectPosition is called.
     */
    private int selectPosition;
    private int itemWidth;

    public CoverImageAdapter(Context context, int openFrom) {
        this.context = context;
        this.openFrom = openFrom;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public String getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_cover, parent, false);
        }
        // A positive width makes each cell square: 200 gives a 200 x 200 cell. At 0 the inflated
        // size stays.
        if (itemWidth > 0) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.choose_cover_item_image);
        String url = imageList.get(position);
        if (openFrom == ChooseCoverActivity.OPEN_FROM_WRITE_POST) {
            ImageLoader.getInstance().displayImage(UnstructedImageUploadTask.getCacheUri(url), image, BaseApp.mGrayOptions);
        } else {
            ImageLoader.getInstance().displayImage(url, image, BaseApp.mGrayOptions);
        }
        // Visibility is set on every call because a recycled view would otherwise keep the mark
        // from its previous position.
        convertView.findViewById(R.id.choose_cover_item_selected)
                .setVisibility(position == selectPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
