package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.PushMessageReceiver (not served): the app's receiver of pushes
 * (register it in the manifest for the action {@link #ACTION}). A push reaches it through {@link #deliver}, as the
 * push service would bring it: inside the accept time (MiPushClient.setAcceptTime) a notification with the message's
 * title and description is shown (id = notifyId) and onNotificationMessageArrived is called; clicking the
 * notification calls onNotificationMessageClicked. Whoever gets pushes from the stand-in server hands them to deliver.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String EXTRA_MESSAGE = "mipush_message";
    private static final String EXTRA_CLICKED = "mipush_clicked";

    /**
     * Hands a pushed message to the app's receiver. Returns false when it falls outside the accept time (dropped).
     */
    public static boolean deliver(Context context, MiPushMessage message) {
        if (!MiPushClient.acceptsNow(context)) {
            return false;
        }
        Context app = context.getApplicationContext();
        Intent clicked = new Intent(ACTION).setPackage(app.getPackageName())
                .putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_CLICKED, true);
        PendingIntent pi = PendingIntent.getBroadcast(app, message.getNotifyId(), clicked,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("mipush", "push", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(app, "mipush");
        } else {
            b = new Notification.Builder(app);
        }
        nm.notify(message.getNotifyId(), b.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getTitle()).setContentText(message.getDescription())
                .setContentIntent(pi).setAutoCancel(true).build());
        app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName()).putExtra(EXTRA_MESSAGE, message));
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message == null) {
            return;
        }
        if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onNotificationMessageArrived(context, message);
        }
    }

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
