/*
 * Refreshes user info on each network change broadcast, but only when the network is available,
 * the app is running and BaseApp.status is set. It passes false where the push handlers pass true.
 */
package com.lanrivex.qingyi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.NetworkUtils;

public class WebStatusChangeReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        //监测网络状态，网络可用时刷新用户信息
        if (NetworkUtils.isNetworkAvailable(context) && AppUtil.isAppRunning(BaseApp.mContext) && BaseApp.status) {
            UserInfoSync.syncUserInfo(false);
        }
    }
}
