/*
 * Single-method callback that carries only an int position to the implementer.
 */
package com.lanrivex.qingyi.adapter.listener;

/**
 * 关注或粉丝点击，接口传递position参数，用于操作数据
 */
public interface OnAttentionListener {
    void setAttention(int position);
}
