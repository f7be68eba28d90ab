package com.lanrivex.qingyi.listener;

import android.widget.AbsListView;

/**
 * 列表滚动回调
 */

public interface ListViewScrollCallback {
    /**
     * 当listview滚动时触发
     * @param view
     * @param firstVisibleItem List中第一个可视项的位置(ListView的第一个元素)
     * @param visibleItemCount 可视项数
     * @param totalItemCount 总项数
     * @param top
     */
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int top);

    /**
     * 设置整体布局的位置
     * @param startY
     * @param duration
     */
    public void adjustScroll(int startY, int duration);

}
