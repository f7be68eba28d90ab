/*
 * Pages through image URLs using zoomable PinchImageView pages, loading each URL through the
 * shared ImageLoader. Pages removed by destroyItem go into a recycle list that instantiateItem
 * drains before it creates new views. setPrimaryItem records the visible page weakly for
 * getCurrentView, and taps and long presses go to an optional PhotoClickListener.
 */
package com.lanrivex.qingyi.adapter.base;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.widget.PinchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示可缩放的图片 viewpager
 */
public class PinchImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> urls;
    private PhotoClickListener listener;
    private WeakReference<View> currentView;
    /**
     * Detached views waiting for reuse; they are added at the back and taken from the front.
     */
    private List<View> recycledViews;

    public PinchImagePagerAdapter(Context context, List<String> urls, PhotoClickListener listener){
        this.context = context;
        this.urls = urls;
        this.listener = listener;
        recycledViews = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Copied into a final local so the long-press listener reports the position this page was
        // built for.
        final int pos = position;
        PinchImageView pinchImageView;
        if(recycledViews.isEmpty()){
            pinchImageView = new PinchImageView(context);
            pinchImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            pinchImageView = (PinchImageView) recycledViews.remove(0);
        }
        // When urls is null or shorter than the position, the page is still added, but no image
        // request is made.
        if(urls != null && urls.size() > position){
            ImageLoader.getInstance().displayImage(urls.get(position), pinchImageView,  BaseApp.mBlackOptions);
        }
        pinchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick();
                }
            }
        });
        pinchImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null){
                    listener.onLongClick(pos);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        pinchImageView.reset();
        container.addView(pinchImageView);
        return pinchImageView;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        //移除后放入回收列表，供下次复用
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Held weakly so the adapter does not keep a detached page alive; getCurrentView is null
        // before the first call, and its target may later be cleared.
        currentView = new WeakReference<>((View)object);
        super.setPrimaryItem(container, position, object);
    }

    public WeakReference<View> getCurrentView() {
        return currentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The host implements this to handle a tap, which carries no position, or a long press, which
     * carries the page's position.
     */
    public interface PhotoClickListener{
        void onClick();
        void onLongClick(int position);
    }
}
