/*
 * Extends the titled fragment pager adapter so that each page it instantiates is also recorded by
 * position as a ListViewScrollCallback, which callers read through getFragmentCache.
 */
package com.lanrivex.qingyi.adapter.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.collection.SparseArrayCompat;
import android.view.ViewGroup;

import com.lanrivex.qingyi.listener.ListViewScrollCallback;

import java.util.List;

public class CachedFragmentPagerAdapter extends FragmentListPagerAdapter {

    private SparseArrayCompat<ListViewScrollCallback> fragmentCache = new SparseArrayCompat<>();
    public CachedFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object o = super.instantiateItem(container, position);
        // Every fragment in the list must implement ListViewScrollCallback or this cast throws;
        // instantiating a position again overwrites its earlier entry.
        fragmentCache.put(position, (ListViewScrollCallback) o);
        return o;
    }

    public SparseArrayCompat<ListViewScrollCallback> getFragmentCache(){
        return fragmentCache;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page on
        // notifyDataSetChanged, which refills the cache.
        return POSITION_NONE;
    }

}
