/*
 * Switches the app between logged-in and logged-out state and stores the flag in BaseApp.mStateSp.
 * Logging in saves the credentials, connects the message socket, stores and syncs user info, and
 * starts device info upload and analytics sign-in. Logging out tears these down, but only when
 * BaseApp.status shows a previous login. BaseApp.status is updated last, followed by an EventBus
 * "refresh" post.
 */
package com.lanrivex.qingyi.utils.other;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.bean.WebSocket.SocketMsg;
import com.lanrivex.qingyi.quarantine.http.CookieHelper;
import com.lanrivex.qingyi.utils.app.MessageSocketClient;
import com.lanrivex.qingyi.utils.date.UserInfoStore;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import me.leolin.shortcutbadger.ShortcutBadger;

public class LoginStateManager {

    public static void setLoginStatus(boolean isLogin) {

        // The flag is persisted before either branch runs.
        BaseApp.mStateSp.edit().putBoolean("isLogIn", isLogin).apply();

        if (isLogin) {      //登录，刷新所有用户数据
            //保存登录后的用户名密码
            BaseApp.mStateSp.edit().putString("userEmailOrPhone", BaseApp.mUserAccount).apply();
            BaseApp.mStateSp.edit().putString("userPassword", BaseApp.mUserPassword).apply();
            BaseApp.mStateSp.edit().putString("logType", BaseApp.mLoginType).apply();

            MessageSocketClient.connectServer();
            UserInfoStore.saveUserInfo(BaseApp.mContext, BaseApp.mUserInfo);
            UserInfoSync.syncUserInfo(false);
            LoginPrompt.getInstance().onLoginSuccess();
            UserActions.startDeviceInfoUpload();
            // Requires BaseApp.mUserInfo and its data to be non-null at login.
            MobclickAgent.onProfileSignIn(BaseApp.mLoginType, BaseApp.mUserInfo.getData().getId());
            if (MainActivity.headImage != null) {
                MainActivity.headImage = null;
            }
        } else if (BaseApp.status) { //退出登录，清空用户数据
            UserActions.logout();
            BaseApp.mSocketMsg = new SocketMsg();
            MessageSocketClient.disconnect();
            MobclickAgent.onProfileSignOff();
            CookieHelper.clearCookies();
            ShortcutBadger.applyCount(BaseApp.mContext, 0);
        }

        // The previous value must be read before it is overwritten. Refresh is posted on any
        // change and on every login, even a repeated one; a repeated logout posts nothing.
        boolean wasLogin = BaseApp.status;
        BaseApp.status = isLogin;
        if (wasLogin != isLogin || isLogin) {
            EventBus.getDefault().post("refresh");
        }
    }

}
