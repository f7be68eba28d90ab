package com.lanrivex.qingyi.listener;

import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换监听，省略了不需要处理的回调
 */

public abstract class ViewPageChangeAdapter implements ViewPager.OnPageChangeListener {

    /**
     * @param position 当前所在页码
     * @param positionOffset 0 ~ 1,表示偏移百分比
     * @param positionOffsetPixels 偏移像素
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 滑动状态改变后
     *
     * @param state 0 静止 1滑动 2 滑动后放开
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
