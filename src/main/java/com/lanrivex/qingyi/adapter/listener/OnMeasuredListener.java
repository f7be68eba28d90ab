/*
 * Callback whose one method receives a single int width and returns nothing.
 */
package com.lanrivex.qingyi.adapter.listener;

public interface OnMeasuredListener {
    void onMeasured(int width);
}
