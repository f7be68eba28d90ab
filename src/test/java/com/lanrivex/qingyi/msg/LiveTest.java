/*
 * Checks two live paths into the running app. A letter sent while the app's web socket is
 * connected raises the unread badge on the main screen and BaseApp's socket inbox count. A
 * broadcast push, handed to the push receiver, becomes a system notification whose tap opens the
 * post it names. Both tests log in first and then build the main screen.
 */
package com.lanrivex.qingyi.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.android.pushservice.PushMessageReceiver;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.testing.AppTest;

import org.junit.Test;

import standin.api.MessageApi;
import standin.api.PostApi;
import standin.api.UserApi;

/** Messages that reach the app while it runs: over the web socket, through push. */
public class LiveTest extends AppTest {

    @Test
    public void aLetterToMeWhileOnlineRaisesTheUnreadCount() {
        UserApi.User me = logIn("13800000041", "pw4141");
        UserApi.User li = user("13800000042", "pw4242", "小李");
        MainActivity main = mainScreen();
        UserApi users = server.api(UserApi.class);
        // the app's socket is open and logged in (else the port 3232 is held by another test JVM: rerun)
        waitFor(() -> users.pushCounts(me, null) > 0);
        // Before any letter the socket's inbox count is 0, so the later 1 comes from this one
        // letter.
        assertEquals(0, BaseApp.mSocketMsg.getInbox_num());

        server.api(MessageApi.class).send(li, me, "周末去西湖吗");
        waitFor(() -> main.findViewById(R.id.main_ab_msg_num) != null
                && main.findViewById(R.id.main_ab_msg_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.main_ab_msg_num));
        assertEquals(1, BaseApp.mSocketMsg.getInbox_num());
    }

    @Test
    public void aPushBecomesANotificationThatOpensItsPost() throws Exception {
        UserApi.User me = logIn("13800000041", "pw4141");
        // The new post's id comes back in the result map under pId and is turned into a string for
        // the broadcast and the final check.
        String pid = String.valueOf(server.api(PostApi.class)
                .addPost(user("13800000042", "pw4242", "小李").id, "4", "", "西湖边的早晨", "西湖边的早晨", "", "", "0").get("pId"));
        MainActivity main = mainScreen();
        MessageApi messages = server.api(MessageApi.class);
        messages.broadcast("broadcast_post", "post_id", pid, "好文推荐", "西湖边的早晨");
        // Each push the server queued for the logged-in user is handed to the receiver as if the
        // push service had delivered it; the looper is then idled so the notification gets posted.
        for (String push : messages.takePushes(me.id)) {
            PushMessageReceiver.deliver(main, push, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("好文推荐", shadowOf(note).getContentTitle());
        assertEquals("西湖边的早晨", shadowOf(note).getContentText());

        // Sending the notification's intent must start PostDetailActivity with the post's id in
        // its post_id extra.
        note.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pid, opened.getStringExtra("post_id"));
    }
}
