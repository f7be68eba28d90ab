/*
 * Turns a server response whose status is not 1 and whose msg is "ERR17" into an expired-login
 * flow. When BaseApp.status is set, it shows a toast, resets login state for every login type
 * except "_adhoc", and starts AutoLogin. It returns true for such a response even when
 * BaseApp.status is false.
 */
package com.lanrivex.qingyi.utils.app;

import android.text.TextUtils;
import android.widget.Toast;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.AutoLogin;
import com.lanrivex.qingyi.utils.other.LoginStateManager;
import com.lanrivex.qingyi.utils.view.ActivityStack;

import org.json.JSONObject;

public class LoginExpiredChecker {

    /**
     * One shared Toast, created when the class is first loaded, so BaseApp.mContext must already
     * be set by then; repeated calls replace its text instead of stacking toasts.
     */
    private static Toast toast = Toast.makeText(BaseApp.mContext, "", Toast.LENGTH_SHORT);

    /**
     * 响应为登录失效时提示并重新自动登录，返回是否为登录失效。
     */
    public static boolean handleLoginExpired(String responseStr) {
        try {
            JSONObject response = new JSONObject(responseStr);
            // A missing status or msg field throws, is caught below, and the method returns false.
            if (response.getInt("status") != 1 && TextUtils.equals(response.getString("msg"), "ERR17")) {
                if (BaseApp.status) {
                    toast.setText(R.string.log_past_auto_log);
                    toast.show();
                    if (!TextUtils.equals(BaseApp.mLoginType, "_adhoc")) {
                        ActivityStack.getInstance().onLoginExpired();
                        LoginStateManager.setLoginStatus(false);
                    }
                    AutoLogin.autoLogin();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
