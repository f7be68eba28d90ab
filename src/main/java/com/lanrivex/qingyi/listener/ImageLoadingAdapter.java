package com.lanrivex.qingyi.listener;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Imageload 监听类，处理的时候只处理 完成状态时的操作，其他的忽略。
 */

public abstract class ImageLoadingAdapter implements ImageLoadingListener{

    /**
     * 加载前回调
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * 加载失败
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    /**
     * 加载取消
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
