/*
 * Measures its height with an AT_MOST bound of Integer.MAX_VALUE >> 2, a large value that fits a
 * MeasureSpec's size bits, so the list takes the full height of all items and has nothing to
 * scroll itself.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：高度按全部列表项展开，用于嵌在可滚动的页面中
 */
public class BaseListView extends ListView {

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
