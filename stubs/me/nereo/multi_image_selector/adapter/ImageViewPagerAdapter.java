package me.nereo.multi_image_selector.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.bean.ChangeImage;
import me.nereo.multi_image_selector.utils.ImageUtil;

/**
 * Stand-in for the multi_image_selector library's me.nereo.multi_image_selector.adapter.ImageViewPagerAdapter (not
 * served): the pages of PreviewActivity, one picked image each (read from its file, at most about the screen's size).
 * mImageChangeMap holds the change made to each image (by path); getPrimaryItem is the page shown.
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    public final Map<String, ChangeImage> mImageChangeMap = new HashMap<>();
    private final List<String> images;
    private final Context context;
    private View primaryItem;

    public ImageViewPagerAdapter(List<String> images, Context context) {
        this.images = images;
        this.context = context;
    }

    public View getPrimaryItem() {
        return primaryItem;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(decode(images.get(position)));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = (View) object;
    }

    private Bitmap decode(String path) {
        return ImageUtil.decodeSampled(path, context.getResources().getDisplayMetrics().widthPixels, false);
    }
}
