/*
 * Keeps a single Toast, created eagerly from BaseApp.mContext, and reuses it, so each show call
 * replaces that toast's text rather than queueing another toast.
 */
package com.lanrivex.qingyi.utils;

import android.widget.Toast;

import com.lanrivex.qingyi.BaseApp;

public class ToastUtils {

    private static ToastUtils toastUtils = new ToastUtils();
    private static Toast toast = Toast.makeText(BaseApp.mContext, "", Toast.LENGTH_SHORT);

    private ToastUtils() {
    }

    public static ToastUtils getInstances() {

        return toastUtils;
    }


    public void show(String text) {
        toast.setText(text);
        toast.show();
    }
}
