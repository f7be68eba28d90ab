/*
 * Pager adapter that serves fragments and their tab titles from two parallel lists given by the
 * caller, with the list index as the page position for both. The FragmentPagerAdapter base handles
 * adding, detaching and reattaching the fragments.
 */
package com.lanrivex.qingyi.adapter.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 带页面标题的fragmentPagerAdapter
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter{

    private List<? extends Fragment> fragments;
    private List<String> titles = new ArrayList<>();

    public FragmentListPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments,
                                    List<String> titles) {
        super(fm);
        this.fragments = fragments;
        // titles must be at least as long as fragments whenever getPageTitle is used, because both
        // lists are read with the same position.
        this.titles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
