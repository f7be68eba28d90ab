/*
 * Sends all toast text through one Toast kept in BaseApp.globalToast, which init creates with the
 * application context and getToast recreates when missing, so each new message replaces the text
 * and duration of the previous one. Text comes from three paths: plain strings or string
 * resources; a network check that picks one of two fixed strings after a failed request; and a
 * server JSON body whose other.desc is shown. The many differently named public methods are
 * aliases that forward to these paths.
 */
package com.lanrivex.qingyi.utils.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

import org.json.JSONObject;

/**
 * 全局 Toast：整个应用共用 BaseApp.globalToast 一个 Toast，新消息替换旧消息
 */
public class ToastUtil {

    private static ToastUtil instance = new ToastUtil();

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        return instance;
    }

    public static ToastUtil a() {
        return instance;
    }

    /**
     * 在 BaseApp 启动时创建全局 Toast
     */
    public static void init() {
        // Created with empty text; show sets the real text and duration each time before
        // displaying it.
        BaseApp.globalToast = Toast.makeText(BaseApp.mContext, "", Toast.LENGTH_SHORT);
    }

    public Toast getToast() {
        // Lazy fallback, so calls still work if init was not run at startup.
        if (BaseApp.globalToast == null) {
            init();
        }
        return BaseApp.globalToast;
    }

    //  ---------------------文字---------------------//

    public void show(String text) {
        show(text, false);
    }

    /**
     * The same Toast object is updated and shown again, so a quick second message replaces the
     * first rather than adding another toast.
     */
    public void show(String text, boolean isLong) {
        Toast toast = getToast();
        toast.setText(text);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToast(String text) {
        show(text, false);
    }

    public void showToast(String text, boolean isLong) {
        show(text, isLong);
    }

    public void showToastWithFlag(String text, boolean isLong) {
        show(text, isLong);
    }

    public void showLong(String text, boolean isLong) {
        show(text, isLong);
    }

    public void showMessage(String text) {
        show(text, false);
    }

    public void showMessage(String text, boolean isLong) {
        show(text, isLong);
    }

    public void a(String text) {
        show(text, false);
    }

    public void a(String text, boolean isLong) {
        show(text, isLong);
    }

    //  ---------------------字符串资源---------------------//

    public void show(int resId) {
        // Resolved with BaseApp.mContext, so these overloads need no caller context.
        show(BaseApp.mContext.getString(resId), false);
    }

    public void showToast(int resId) {
        show(BaseApp.mContext.getString(resId), false);
    }

    public void showToastRes(int resId) {
        show(BaseApp.mContext.getString(resId), false);
    }

    //  ---------------------请求失败：根据网络状态给出不同提示---------------------//

    public void show(Context context) {
        showNetworkError(context);
    }

    public void a(Context context) {
        showNetworkError(context);
    }

    public void showNetworkError(Context context) {
        // A null context falls back to the application context, so callers inside callbacks may
        // pass null.
        if (context == null) {
            context = BaseApp.mContext;
        }
        // With a network available, the failure is reported with service_busy; without one,
        // link_error is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            show(context.getString(R.string.service_busy), false);
        } else {
            show(context.getString(R.string.link_error), false);
        }
    }

    public void showToast(Context context) {
        showNetworkError(context);
    }

    public void showError(Context context) {
        showNetworkError(context);
    }

    public void showRequestError(Context context) {
        showNetworkError(context);
    }

    public void showFailure(Context context) {
        showNetworkError(context);
    }

    public void showRequestFailed(Context context) {
        showNetworkError(context);
    }

    public void showNetError(Context context) {
        showNetworkError(context);
    }

    public void showLoadFailed(Context context) {
        showNetworkError(context);
    }

    public void showLoadFail(Context context) {
        showNetworkError(context);
    }

    public void showLoadError(Context context) {
        showNetworkError(context);
    }

    public void showDefaultError(Context context) {
        showNetworkError(context);
    }

    public void showFailureToast(Context context) {
        showNetworkError(context);
    }

    public void showFailToast(Context context) {
        showNetworkError(context);
    }

    //  ---------------------服务器返回 status 不为 1：msg 是错误码（ERRn），显示 other.desc---------------------//

    private void showMsg(String msg) {
        // A missing desc, whether from a null json, a missing other object or an empty string,
        // falls back to service_busy, so some text is always shown.
        if (TextUtils.isEmpty(msg)) {
            msg = BaseApp.mContext.getString(R.string.service_busy);
        }
        show(msg, false);
    }

    public void show(JSONObject json) {
        // optJSONObject and optString do not throw: a missing other gives null and a missing desc
        // gives an empty string, and both end in the fallback.
        JSONObject other = json == null ? null : json.optJSONObject("other");
        showMsg(other == null ? null : other.optString("desc"));
    }


    public void showError(JSONObject json) {
        show(json);
    }


    public void showMessage(JSONObject json) {
        show(json);
    }


    public void showErrorMessage(JSONObject json) {
        show(json);
    }


    public void showErrorMsg(JSONObject json) {
        show(json);
    }


    public void showResponseMessage(JSONObject json) {
        show(json);
    }


    public void showResponseError(JSONObject json) {
        show(json);
    }


    public void showStatusError(JSONObject json) {
        show(json);
    }


    public void showServerError(JSONObject json) {
        show(json);
    }


    public void showServerMsg(JSONObject json) {
        show(json);
    }


    public void showServerMessage(JSONObject json) {
        show(json);
    }

}
