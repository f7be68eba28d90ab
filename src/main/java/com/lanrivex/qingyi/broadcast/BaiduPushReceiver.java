/*
 * Receives messages from the push service, decides whether to show them, and builds tray
 * notifications. A tap on one goes to BaiduNotificationClickReceiver with the full message JSON
 * attached. Unicast messages are shown only when the screen is not unlocked and BaseApp.status is
 * set; they also update the launcher badge and trigger a user info sync whenever status is set.
 * Broadcast messages are shown unless BaseApp.ifNotPush is set, and judgeTime throttles them. The
 * whole receiver returns early when BaseApp.xiaoMiSystem is true, leaving XiaoMiPushReceiver to
 * run the same flow. Static fields keep counters across receiver instances.
 */
package com.lanrivex.qingyi.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.utils.other.AppUtil;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceiver extends PushMessageReceiver {

    /**
     * Incremented for every notification, so each PendingIntent gets its own request code and
     * keeps its own extras.
     */
    private static int requestCode;//通知栏
    /**
     * Time in milliseconds of the previous broadcast checked by judgeTime. It starts at 0, so the
     * first broadcast always passes.
     */
    private static long lastMessageTime;

    @Override
    public void onBind(Context context, int i, String s, String s1, String s2, String s3) {

        // An empty value keeps any channel id stored earlier.
        if (!TextUtils.isEmpty(s2)) {
            BaseApp.baiduChannelId = s2;
        }

    }

    @Override
    public void onListTags(Context context, int i, List<String> list, String s) {

    }

    @Override
    public void onUnbind(Context context, int i, String s) {

    }

    @Override
    public void onSetTags(Context context, int i, List<String> list, List<String> list1, String s) {

    }

    @Override
    public void onDelTags(Context context, int i, List<String> list, List<String> list1, String s) {

    }

    @Override
    public void onMessage(Context mContext, String s, String s1) {
        //小米系统使用小米推送
        if (BaseApp.xiaoMiSystem) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(s);

            String msgType = jsonObject.getString("msg_type");
            if (TextUtils.isEmpty(msgType)) {
                BaseApp.showToast(1);
            }else {
                if (msgType.contains("unicast")) {
                    if (!AppUtil.isScreenUnlocked(mContext)) {

                        if (BaseApp.status) {
                            // Unicast notifications use id 1 and broadcasts use id 0, so a new
                            // message of either kind replaces the previous one of that kind in the
                            // tray.
                            createNote(mContext, jsonObject, s, 1);//通知使用unicast类型的消息
                            // The badge is read after the notification is posted. A missing or
                            // non-numeric "badge" throws into the catch, which leaves the
                            // notification shown but the badge unchanged.
                            int badgeNum = jsonObject.getInt("badge");
                            ShortcutBadger.applyCount(BaseApp.mContext, badgeNum);
                        }
                    }
                    if (BaseApp.status) {
                        UserInfoSync.syncUserInfo(true);
                    }
                } else if (msgType.contains("broadcast")) {
                    // ifNotPush is checked first, so suppressed broadcasts never call judgeTime
                    // and do not move its time window.
                    if (!BaseApp.ifNotPush && judgeTime()) {
                        createNote(mContext, jsonObject, s, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseApp.showToast(1);
        }


    }

    @Override
    public void onNotificationClicked(final Context context, String s, String s1, String s2) {

    }

    @Override
    public void onNotificationArrived(Context context, String s, String s1, String s2) {
    }

    /**
     * Throws JSONException before anything is posted if "title" or "description" is missing. id is
     * the notification id passed to notify, and info is the raw JSON handed to the click receiver.
     */
    private void createNote(Context context, JSONObject jsonObject, String info, int id) throws JSONException {

        String title = jsonObject.getString("title");
        String content = jsonObject.getString("description");

            /*创建notification对象*/

        Intent notificationIntent = new Intent(context, BaiduNotificationClickReceiver.class);
        notificationIntent.putExtra(BaiduNotificationClickReceiver.NOTE_STRING, info);

        // FLAG_ONE_SHOT lets the tap intent fire only once. The distinct request code keeps two
        // pending notifications from sharing one PendingIntent and its extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestCode++, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        // The builder and the channel created below use this same id, so they match on Android O
        // and later.
        String id1 = context.getPackageName() + "2";

        Notification notification = new NotificationCompat.Builder(
                context, id1)
                .setSmallIcon(R.drawable.ic_small)
                        // 设置通知小ICON
                .setContentTitle(title)
                        // 设置通知标题
                .setContentText(content)
                        // 设置通知内容
                .setTicker(title)
                .setAutoCancel(true)
                .setDefaults(-1)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                        // 设置通知大ICON
                .setContentIntent(contentIntent)

                .build();


        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        /**
         * 开始推通知
         */

        if (nm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = null;
                // On O and later the channel must exist before notify or the notification is not
                // shown. Creating an existing channel again does not reset settings the user
                // changed.
                mChannel = new NotificationChannel(id1, "旅行", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                nm.createNotificationChannel(mChannel);
            }
            nm.notify(id, notification);

        }
    }

    /**
     * 判断距上一条广播消息是否超过10秒
     */
    private synchronized boolean judgeTime() {
        // Returns true when more than 10000 ms separate this call from the previous one, and
        // records the current time in every case. Example: calls at T, T+4 s and T+12 s return
        // true, false, false, because the last call is only 8 s after the one before it. Math.abs
        // also lets a call pass when the clock moved back by more than 10 s. synchronized makes
        // the read and the write of lastMessageTime one step.
        boolean firstOne = false;
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastMessageTime) > 10000) {
            firstOne = true;
        } else {
            firstOne = false;
        }

        lastMessageTime = currentTime;
        return firstOne;
    }
}
