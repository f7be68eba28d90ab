/*
 * Updates the pull-to-refresh header's tip text and arrow image as the refresh library reports
 * state changes and pull position. Use the two-argument constructor: the no-argument one leaves
 * both views null, and the callbacks that touch them would throw.
 */
package com.lanrivex.qingyi.listener;

import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部的提示文字和图片处理
 */

public class PullRefreshUiHandler implements PtrUIHandler{

    private TextView tipText;
    private ImageView arrowImage;

    public PullRefreshUiHandler() {
    }

    public PullRefreshUiHandler(TextView tipText, ImageView arrowImage) {
        this.tipText = tipText;
        this.arrowImage = arrowImage;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Both reset and prepare restore the pull prompt.
        tipText.setText(R.string.pull_continue);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        tipText.setText(R.string.pull_continue);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }

    /**
     * 不在加载中时，根据是否超过刷新距离切换提示文字和图片
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame,
                                   boolean isUnderTouch, byte status,
                                   PtrIndicator ptrIndicator) {

        // While the tip shows the loading string, position changes leave both views alone.
        // Otherwise, moving past the refresh offset switches between the release prompt with the
        // second image and the pull prompt with the first.
        if (!tipText.getResources().getString(R.string.loading).equals(tipText.getText())) {
            if (ptrIndicator.isOverOffsetToRefresh()) {
                tipText.setText(R.string.release_refresh);
                arrowImage.setBackgroundResource(R.mipmap.refresh_img_02);
            } else {
                tipText.setText(R.string.pull_continue);
                arrowImage.setBackgroundResource(R.mipmap.refresh_img_01);
            }
        }
    }
}
