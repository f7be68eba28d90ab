/*
 * Handles the push service used when BaseApp.xiaoMiSystem is set, doing here what
 * BaiduPushReceiver and BaiduNotificationClickReceiver do together. The service posts each
 * notification itself, so the arrival callback only decides whether to clear it again and whether
 * to sync user info. A tap stores the message type and a content id in static BaseApp fields and
 * then opens the app. OPEN_PUSH_PAGE is the EventBus event that both tap paths post. The command,
 * pass-through and register callbacks do nothing.
 */
package com.lanrivex.qingyi.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.SplashActivity;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理类
 */

public class XiaoMiPushReceiver extends PushMessageReceiver {
    /**
     * A plain String event on the default EventBus, so subscribers match it by value.
     */
    public static final String OPEN_PUSH_PAGE = "openPushPage";


    /**
     * 点击的回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        try {
            // Uses the same keys as BaiduNotificationClickReceiver. Any parse error lands in the
            // catch, and the app is still opened below.
            JSONObject jsonObject = new JSONObject(miPushMessage.getContent());

            String msgType = jsonObject.getString("msg_type");
            // getString throws when "msg_type" is absent, so only an empty type reaches this
            // toast.
            if (TextUtils.isEmpty(msgType)) {
                BaseApp.showToast(1);
            }else {
                // Set before the event is posted and the splash screen starts below.
                BaseApp.msgType = msgType;
                // Substring test; broadcast types missing from the switch leave params1 unchanged.
                if (msgType.contains("broadcast")) {

                    //content表中的id内容,一些类型的消息不带这些参数
                    // post,topic,company,question,scenic,user,answer
                    switch (msgType) {
                        case "broadcast_post":
                            BaseApp.params1 = jsonObject.getString("post_id");
                            break;
                        case "broadcast_topic":
                            BaseApp.params1 = jsonObject.getString("topic_id");
                            break;
                        case "broadcast_company":
                            BaseApp.params1 = jsonObject.getString("company_id");
                            break;
                        case "broadcast_question":
                            BaseApp.params1 = jsonObject.getString("question_id");
                            break;
                        case "broadcast_scenic":
                            BaseApp.params1 = jsonObject.getString("scenic_id");
                            break;
                        case "broadcast_user":
                            BaseApp.params1 = jsonObject.getString("user_id");
                            break;
                        case "broadcast_answer":
                            BaseApp.params1 = jsonObject.getString("answer_id");
                            break;
                        // route,scenic_review

                        case "broadcast_route":
                            BaseApp.params1 = jsonObject.getString("route_id");
                            break;
                        case "broadcast_scenic_review":
                            BaseApp.params1 = jsonObject.getString("scenic_review_id");
                            break;
                        //  qa_square,  company_square
                        case "broadcast_qa_square":
                        // These two types carry no id, so params1 keeps an earlier value.
                        case "broadcast_company_square":
                            break;
                        case "broadcast_update":
                            BaseApp.params1 = jsonObject.getString("version_path");
                            break;
                    }

                } else {
                    //点击非广播消息进入app时，重新同步用户信息
                    if (BaseApp.status) {
                        UserInfoSync.syncUserInfo(true);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseApp.showToast(1);
        }



        // When the screen is locked and MainActivity is on the stack, both this event and the
        // splash start below happen.
        if (AppUtil.isScreenUnlocked(context) || ActivityStack.getInstance().getActivity(MainActivity.class) != null ) {
            EventBus.getDefault().post(OPEN_PUSH_PAGE);
        }


        if (!AppUtil.isScreenUnlocked(context)) {
            // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            Intent i = new Intent(BaseApp.mContext, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApp.mContext.startActivity(i);
        }

    }

    /**
     * 到达 APP 时的回调,作用同百度推送的 onMessage（）
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {

        String content = miPushMessage.getContent();
        try {
            JSONObject jsonObject = new JSONObject(content);
            String msgType = jsonObject.getString("msg_type");

            // An empty or unknown type is ignored without a toast here, unlike the tap path.
            if (!TextUtils.isEmpty(msgType)) {
                if (msgType.contains("broadcast")) {
                    // Broadcasts are removed from the tray after arrival when BaseApp.ifNotPush is
                    // set. No time throttle applies here, unlike BaiduPushReceiver.judgeTime.
                    if (BaseApp.ifNotPush) {
                        MiPushClient.clearNotification(context, miPushMessage.getNotifyId());
                    }
                } else if (msgType.contains("unicast")) {
                    // Gives the same result as BaiduPushReceiver's rule: the notification stays
                    // only when the screen is not unlocked and BaseApp.status is set.
                    if (AppUtil.isScreenUnlocked(context) || !BaseApp.status) {
                        MiPushClient.clearNotification(context, miPushMessage.getNotifyId());
                    }

                    // Syncs user info for every unicast message while status is set, whether or
                    // not the notification was cleared.
                    if (BaseApp.status) {
                        UserInfoSync.syncUserInfo(true);
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught, so other runtime exceptions leave this method.
            e.printStackTrace();
            BaseApp.showToast(1);
        }


    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {

    }
}
