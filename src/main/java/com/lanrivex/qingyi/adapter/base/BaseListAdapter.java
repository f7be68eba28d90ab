/*
 * Generic base for list adapters. It holds the item list, the context, an inflater built from that
 * context and BaseApp.mGrayOptions as the default image options, and it routes getView to the
 * abstract getItemView, so subclasses only build rows.
 */
package com.lanrivex.qingyi.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanrivex.qingyi.BaseApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 列表适配器基类：持有数据 list、context、inflater 和默认图片加载选项，子类只需实现 getItemView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> list;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Defaults to BaseApp.mGrayOptions; subclasses can replace it.
     */
    protected DisplayImageOptions options;

    public BaseListAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.options = BaseApp.mGrayOptions;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
