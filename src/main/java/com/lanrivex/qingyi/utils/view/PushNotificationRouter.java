/*
 * Turns the pending push message kept in BaseApp into navigation. route reads the message type and
 * id, then clears both fields before acting on them. It then maps the type to a detail page with
 * that page's own extra key, posts a string event on the default EventBus for the two square
 * types, or runs an update check. An empty or unknown type does nothing.
 */
package com.lanrivex.qingyi.utils.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.utils.app.UpdateManager;

import de.greenrobot.event.EventBus;

/**
 * 点击推送通知后打开对应页面：推送接收器把消息类型存入 BaseApp.msgType、内容 id 存入 BaseApp.params1
 */
public class PushNotificationRouter {

    public static void route(final Context context) {
        String msgType = BaseApp.msgType;
        String id = BaseApp.params1;
        // Cleared before the empty check, so a second call finds nothing and returns instead of
        // opening the same page twice.
        BaseApp.msgType = null;
        BaseApp.params1 = null;
        if (TextUtils.isEmpty(msgType)) {
            return;
        }
        Intent intent = null;
        // Each detail page reads the id under its own key, such as post_id, companyId or
        // mQuestionId, so a new type must use the key its activity expects; the id is passed
        // through even if it is null.
        switch (msgType) {
            case "broadcast_post":
                intent = new Intent(context, PostDetailActivity.class);
                intent.putExtra("post_id", id);
                break;
            case "broadcast_topic":
                intent = new Intent(context, TopicActivity.class);
                intent.putExtra("topic_id", id);
                break;
            case "broadcast_company":
                intent = new Intent(context, CompanyDetailActivity.class);
                intent.putExtra("companyId", id);
                break;
            case "broadcast_question":
                intent = new Intent(context, QuestionDetailActivity.class);
                intent.putExtra("mQuestionId", id);
                break;
            case "broadcast_scenic":
                intent = new Intent(context, ScenicActivity.class);
                intent.putExtra("scenic_id", id);
                break;
            case "broadcast_user":
                intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("user_id", id);
                break;
            case "broadcast_answer":
                intent = new Intent(context, AnswerDetailActivity.class);
                intent.putExtra("answerId", id);
                break;
            case "broadcast_route":
                intent = new Intent(context, RouteDetailActivity.class);
                intent.putExtra("routeId", id);
                break;
            case "broadcast_scenic_review":
                intent = new Intent(context, ScenicReviewActivity.class);
                intent.putExtra("scenicReviewId", id);
                break;
            case "broadcast_qa_square":
                // No page is started here; the string goes to any EventBus subscriber, and intent
                // stays null so the final start is skipped.
                EventBus.getDefault().post("openQaSquare");
                break;
            case "broadcast_company_square":
                EventBus.getDefault().post("openCompanySquare");
                break;
            case "broadcast_update":
                // The check is given true and a callback; when the callback reports an important
                // update, the caller is finished if it is an Activity, and nothing else happens
                // otherwise.
                UpdateManager.checkUpdate(context, true, new UpdateManager.ImportantCallback() {
                    @Override
                    public void onImportant() {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
                break;
        }
        // Only the nine detail cases set intent, so the square, update and unknown types reach
        // here without starting anything.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
