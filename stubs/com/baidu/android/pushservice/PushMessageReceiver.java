package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Baidu push's com.baidu.android.pushservice.PushMessageReceiver (not served): the app's receiver of
 * pushes (register it in the manifest for the action {@link #ACTION_MESSAGE}). A pass-through push reaches its
 * onMessage(context, message, customContent) through {@link #deliver}, as the push service would bring it; whoever
 * gets pushes from the stand-in server hands them to deliver.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    private static final String EXTRA_MESSAGE = "message_string";
    private static final String EXTRA_CUSTOM = "custom_content";

    /** Hands a pass-through message (the app's JSON) to the app's receiver. */
    public static void deliver(Context context, String message, String customContent) {
        Context app = context.getApplicationContext();
        app.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_CUSTOM, customContent));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
