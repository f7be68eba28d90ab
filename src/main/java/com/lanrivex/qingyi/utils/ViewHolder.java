package com.lanrivex.qingyi.utils;

import android.view.View;

import com.lanrivex.qingyi.utils.view.ViewFinder;

/**
 * 旧名字：与 utils.view.ViewFinder 是同一件事（按 id 查找并缓存列表项的子 View）
 */
public class ViewHolder {

    public static <T extends View> T get(View view, int id) {
        return ViewFinder.get(view, id);
    }
}
