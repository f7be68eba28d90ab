/*
 * Converts dp to whole pixels as dp times display density plus 0.5, then truncates, so 1dp at
 * density 1.5 gives 1.5 + 0.5 = 2px.
 */
package com.lanrivex.qingyi.utils.view;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
