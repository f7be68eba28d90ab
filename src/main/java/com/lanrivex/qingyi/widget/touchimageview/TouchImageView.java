package com.lanrivex.qingyi.widget.touchimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrivex.qingyi.widget.PinchImageView;

/**
 * 可缩放的图片（与 widget.PinchImageView 是同一个控件）
 */
public class TouchImageView extends PinchImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
