/*
 * Keeps one indeterminate progress dialog for the app through a single static instance; each show
 * first dismisses any current dialog, and remembers the context it was shown with so that only
 * that same context, or null, can close it. The a(...) methods forward to show and dismiss.
 */
package com.lanrivex.qingyi.utils.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局加载框：同一时间只显示一个
 */
public class LoadingDialog {

    private static LoadingDialog instance = new LoadingDialog();

    private ProgressDialog mDialog;
    private Context mContext;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        return instance;
    }

    public static LoadingDialog a() {
        return instance;
    }

    public void show(Context context, String msg) {
        show(context, msg, true);
    }

    /**
     * @param cancelable false 时不可取消
     */
    public void show(Context context, String msg, boolean cancelable) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mContext = context;
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(msg);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public void a(Context context, String msg) {
        show(context, msg);
    }

    /**
     * 关闭由该 context 打开的加载框；context 为 null 时关闭当前加载框
     */
    public void dismiss(Context context) {
        // Contexts are compared by identity, so a dismiss from a different screen leaves the
        // dialog that another screen opened on display.
        if (mDialog != null && (context == null || context == mContext)) {
            mDialog.dismiss();
            mDialog = null;
            mContext = null;
        }
    }

    public void a(Context context) {
        dismiss(context);
    }
}
