package com.lanrivex.qingyi.adapter.listener;

import android.view.View;

/**
 * 弹出菜单项的点击回调
 */
public interface OnMenuClickListener {
    //adapterIndex为数据位置，popupItem为被点击的菜单项
    void onMenuClicked(int adapterIndex, View view, int popupItem);
}
