/*
 * Callback whose one method, deleteSuccess, takes no arguments and returns nothing.
 */
package com.lanrivex.qingyi.adapter.listener;

public interface OnDeleteListener {
    void deleteSuccess();
}
