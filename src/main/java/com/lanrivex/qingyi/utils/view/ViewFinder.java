/*
 * Finds a child View by id once per item view and caches it in a SparseArray stored as that view's
 * tag, so later lookups skip findViewById. Any tag that is not a SparseArray is overwritten, so
 * the item view's tag can't hold anything else; find and findView are aliases.
 */
package com.lanrivex.qingyi.utils.view;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项里按 id 查找子 View，并把找到的 View 缓存在 convertView 的 tag 里
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> views;
        Object tag = view.getTag();
        if (tag instanceof SparseArray) {
            views = (SparseArray<View>) tag;
        } else {
            views = new SparseArray<>();
            view.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }

    public static <T extends View> T find(View view, int id) {
        return get(view, id);
    }

    public static <T extends View> T findView(View view, int id) {
        return get(view, id);
    }
}
