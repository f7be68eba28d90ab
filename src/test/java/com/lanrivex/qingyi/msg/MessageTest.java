/*
 * Tests the message centre: summaries and unread counts for praise, comments, reposts, letters and
 * questions, the list behind each entry, the log-in prompt when logged out and the busy-service
 * toast on a failed load. The first test seeds every event as another user, through the server API
 * and HTTP form posts made as that user, then logs in as their target and opens each list. rows()
 * and collect() flatten the rows of every list into one string of texts, so the lists are checked
 * by substring.
 */
package com.lanrivex.qingyi.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.activity.message.MessageActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.api.MessageApi;
import standin.api.PostApi;
import standin.api.UserApi;

public class MessageTest extends AppTest {

    /** Posts the form as that user (see AppTest.as) and checks that the server took it. */
    private static void post(UserApi.User u, String path, String... form) throws Exception {
        String answer = as(u, path, form);
        // The server's answer is the assertion message, so a refused post shows its full reply.
        assertEquals(answer, true, answer.contains("\"status\":1"));
    }

    /** The texts of the rows of every list on the screen. */
    private static String rows(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb, false);
        return sb.toString();
    }

    /**
     * Walks the view tree depth first. A ListView outside a row has each item view built through
     * its adapter, headers and footers stripped, so rows off screen count too, and walked with
     * inRow true; inside a row every TextView adds its text and a '|'. TextViews outside lists are
     * skipped, and a ListView inside a row is walked only through its present children. A row with
     * texts 小李 and 写得真好 adds 小李|写得真好|.
     */
    private static void collect(View v, StringBuilder sb, boolean inRow) {
        if (v instanceof ListView && !inRow) {
            ListAdapter ad = ((ListView) v).getAdapter();
            if (ad instanceof HeaderViewListAdapter) {
                ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
            }
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                collect(ad.getView(i, null, (ListView) v), sb, true);
            }
        } else if (v instanceof TextView && inRow) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb, inRow);
            }
        }
    }

    /**
     * Clicks an entry, takes the intent the message screen started and builds that activity from
     * it, whatever list class the entry names; a class that cannot be found fails the test.
     */
    private Activity openList(MessageActivity m, int item) {
        click(m, item);
        Intent i = shadowOf(m).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsWhatOthersDidWithUnreadCountsAndEachList() throws Exception {
        UserApi.User me = user("13800000031", "pw3131", "阿青");
        UserApi.User li = user("13800000032", "pw3232", "小李");
        PostApi posts = server.api(PostApi.class);
        String pid = String.valueOf(posts.addPost(me.id, "4", "", "西湖边的早晨", "西湖边的早晨", "", "", "0").get("pId"));
        post(li, "/post/praise", "pid", pid, "type", "set");
        post(li, "/comment/add", "pid", pid, "content", "写得真好");
        post(li, "/qa/questionAdd", "title", "灵隐寺要门票吗", "content", "几点开门？", "invite_users", "[\"" + me.id + "\"]");
        // The trailing pid ties this post to mine; it appears as the referPost summary and in the
        // at-me list.
        posts.addPost(li.id, "4", "", "转给大家看看", "转给大家看看", "", "", "0", pid);
        server.api(MessageApi.class).send(li, me, "周六去灵隐寺吗");
        logIn("13800000031", "pw3131");

        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // (the screen first shows what it stored from an earlier load)
        waitFor(() -> "小李: 周六去灵隐寺吗".equals(text(m, R.id.activity_message_letter_sum)));
        assertEquals("小李 点赞了我的文章", text(m, R.id.activity_message_praise_sum));
        assertEquals("小李: 写得真好", text(m, R.id.activity_message_comment_sum));
        assertEquals("小李: 转给大家看看", text(m, R.id.activity_message_referPost_sum));
        assertEquals("小李: 灵隐寺要门票吗", text(m, R.id.activity_message_question_sum));
        // The question badge is waited for on its own before all five badges are read as 1.
        waitFor(() -> m.findViewById(R.id.activity_message_question_num).getVisibility() == View.VISIBLE);
        for (int num : new int[]{R.id.activity_message_praise_num, R.id.activity_message_comment_num,
                R.id.activity_message_referPost_num, R.id.activity_message_letter_num, R.id.activity_message_question_num}) {
            assertEquals("1", text(m, num));
        }

        Activity praise = openList(m, R.id.activity_message_praise);
        waitFor(() -> rows(praise).contains("小李"));
        // a reply to my comment on his post reads as a reply; his comment on my post as a comment
        String hisPid = String.valueOf(posts.addPost(li.id, "4", "", "灵隐寺的秋天", "灵隐寺的秋天", "", "", "0").get("pId"));
        // My comment on his post is made through the API, then his comment answers it through
        // parent_comment_id.
        post(li, "/comment/add", "pid", hisPid, "content", "一起吧",
                "parent_comment_id", posts.addComment(me.id, 0, hisPid, "我也想去", null).id);
        Activity comments = openList(m, R.id.activity_message_comment);
        waitFor(() -> rows(comments).contains("回复@阿青：一起吧"));
        // His plain comment on my post appears as a whole text between separators, without the
        // reply prefix.
        assertTrue(rows(comments).contains("|写得真好|") && !rows(comments).contains("回复@阿青：写得真好"));
        List<View> said = find(comments.getWindow().getDecorView(), R.id.item_mess_com_comment);
        assertFalse(said.isEmpty());
        for (View comment : said) {   // under the writer's head image, not over it
            assertTrue(comment.getTop() >= ((View) comment.getParent()).findViewById(R.id.item_mess_com_userImg).getBottom());
        }
        Activity atMe = openList(m, R.id.activity_message_referPost);
        waitFor(() -> rows(atMe).contains("转给大家看看"));
        Activity questions = openList(m, R.id.activity_message_question);
        waitFor(() -> rows(questions).contains("灵隐寺要门票吗"));
    }

    @Test
    public void aListAsksForALogInWhenLoggedOut() {
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        click(m, R.id.activity_message_praise);
        // Logged out, tapping a list starts nothing and shows the log-in prompt instead.
        assertNull(shadowOf(m).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.notIn_dialog_logIn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        prompt.dismiss(); // LoginPrompt keeps it: a later log-in (next test) would close it in a gone window
    }

    @Test
    public void aFailedLoadSaysTheServiceIsBusy() {
        logIn("13800000031", "pw3131");
        // The route replaces the notification load's reply with a status 0 answer, which the
        // screen turns into the service-busy toast.
        server.route("/user/getNotifyMsg", req -> "{\"status\":0,\"msg\":\"ERR2\"}");
        Robolectric.buildActivity(MessageActivity.class).setup();
        waitForToast(BaseApp.mContext.getString(R.string.service_busy));
    }
}
