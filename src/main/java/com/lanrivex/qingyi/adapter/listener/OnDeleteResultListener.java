/*
 * Callback whose one method hands back two strings, aid and tag, and returns nothing.
 */
package com.lanrivex.qingyi.adapter.listener;

public interface OnDeleteResultListener {
    void deleteSuccess(String aid, String tag);
}
