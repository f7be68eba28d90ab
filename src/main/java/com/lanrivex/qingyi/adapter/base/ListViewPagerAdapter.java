/*
 * Pager adapter whose pages are ready-made ListViews: instantiateItem attaches the view at that
 * position and returns the view itself as the page key, destroyItem detaches it, and
 * isViewFromObject matches by identity.
 */
package com.lanrivex.qingyi.adapter.base;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用ListView作为item显示的ViewPagerAdapter
 */
public class ListViewPagerAdapter extends PagerAdapter {

    private List<ListView> listViews;
    private List<String> titles = new ArrayList<>();

    /**
     * This constructor leaves titles empty, so getPageTitle throws for any position; use the
     * two-list form when titles are shown.
     */
    public ListViewPagerAdapter(List<ListView> listViews) {
        this.listViews = listViews;
    }

    public ListViewPagerAdapter(List<ListView> listViews, List<String> titles){
        this.listViews = listViews;
        this.titles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(listViews.get(position));
        return listViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
