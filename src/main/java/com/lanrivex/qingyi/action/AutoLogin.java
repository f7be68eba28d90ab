/*
 * Restores a lost login session. autoLogin is guarded by the static autoLoginRunning flag, so
 * overlapping calls collapse into one attempt. For login type "_adhoc" it posts the saved account
 * and password, syncs cookies and then loads user info through UserActions. For "tencent", "sina"
 * and "weChat" it hands the top activity to the matching ThirdPartyLogin2 method. On the account
 * path every outcome clears the flag, and only a rejected or unreadable login response goes
 * through loginFailed, which also marks the user as logged out.
 */
package com.lanrivex.qingyi.action;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.bean.login.LogInData;
import com.lanrivex.qingyi.quarantine.http.CookieHelper;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ThirdPartyLogin2;
import com.lanrivex.qingyi.utils.other.LoginStateManager;
import com.lanrivex.qingyi.utils.view.ActivityStack;

/**
 * 登录失效后重新自动登录：本应用账号用保存的账号密码登录，第三方账号重新走第三方授权登录
 */
public class AutoLogin {

    /** 自动登录进行中（第三方授权回调时结束） */
    public static boolean autoLoginRunning = false;

    public static void autoLogin() {
        // A second call while an attempt is pending returns at once, so a burst of expired-session
        // responses starts only one login.
        if (autoLoginRunning) {
            return;
        }
        autoLoginRunning = true;
        if (TextUtils.equals(BaseApp.mLoginType, "_adhoc")) {
            loginWithAccount(BaseApp.mUserAccount, BaseApp.mUserPassword);
            return;
        }
        // The third-party methods need an Activity, so when the stack has none the attempt is
        // dropped and the flag is cleared for a later retry.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            autoLoginRunning = false;
        } else if (TextUtils.equals(BaseApp.mLoginType, "tencent")) {
            ThirdPartyLogin2.loginWithQq(activity);
        } else if (TextUtils.equals(BaseApp.mLoginType, "sina")) {
            ThirdPartyLogin2.loginWithSina(activity);
        } else if (TextUtils.equals(BaseApp.mLoginType, "weChat")) {
            ThirdPartyLogin2.loginWithWeChat(activity);
        } else {
            // Any other login type has no way to log in again, so only the flag is cleared.
            autoLoginRunning = false;
        }
    }

    private static void loginWithAccount(String account, String password) {
        final String url = "http://www.travelnotes.example/user/login";
        // If wrapping the request yields null, no callback will ever clear the flag, so it is
        // cleared here.
        if (RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams.buildLoginParams(account, password), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    LogInData logInData = JSONObject.parseObject(response, LogInData.class);
                    // Status is compared as the string "1", matching the String status field of
                    // LogInData.
                    if ("1".equals(logInData.getStatus())) {
                        CookieHelper.syncCookies(url);
                        UserActions.loadUserInfo(new AccountCallback() {
                            @Override
                            public void onSuccess() {
                                autoLoginRunning = false;
                            }

                            @Override
                            public void onHaveRequest() {
                                loginFailed();
                            }

                            @Override
                            public void onWebNotConnect() {
                                autoLoginRunning = false;
                            }

                            @Override
                            public void onFailure() {
                                autoLoginRunning = false;
                            }
                        });
                    } else {
                        loginFailed();
                    }
                } catch (Exception e) {
                    // A response that fails to parse counts as a failed login.
                    e.printStackTrace();
                    loginFailed();
                }
            }

            @Override
            public void onFailure() {
                autoLoginRunning = false;
            }
        })) == null) {
            autoLoginRunning = false;
        }
    }

    /** 保存的账号密码已不能登录：退出登录 */
    private static void loginFailed() {
        autoLoginRunning = false;
        LoginStateManager.setLoginStatus(false);
    }
}
