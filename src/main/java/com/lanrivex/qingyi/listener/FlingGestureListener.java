package com.lanrivex.qingyi.listener;

import android.view.GestureDetector;

/**
 * 手势监听，只需处理 onFling，其余回调忽略
 */
public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
}
