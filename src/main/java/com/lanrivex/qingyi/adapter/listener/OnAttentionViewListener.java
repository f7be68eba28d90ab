/*
 * Like OnAttentionListener, but its one method also passes a TextView along with the position.
 */
package com.lanrivex.qingyi.adapter.listener;

import android.widget.TextView;

/**
 * 关注或粉丝点击，接口传递position和TextView参数，用于操作view和数据
 */
public interface OnAttentionViewListener {
    void setAttention(int position, TextView textView);
}
