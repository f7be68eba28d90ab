/*
 * Robolectric tests of the post features: the first tab's feed with its paging, refresh and
 * failure handling, and the post screen with praise, store, delete, images, comments, replies and
 * forwarding. Missing posts and topics are covered too. Posts and comments are seeded through the
 * server's PostApi, the screens are built and driven with inherited helpers, and results are
 * checked both on screen and on the server's objects. Activities that the app would start are
 * built here from recorded intents, and send hands the comment editor's result back. The private
 * helpers at the end reach the feed list through the fragment managers and read rows and comments
 * from the lists.
 */
package com.lanrivex.qingyi.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.ImageViewerActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.activity.detailPage.TransDetailActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.fragment.first.FirstCommonFragment;
import com.lanrivex.qingyi.fragment.main.first.FirstFragment;
import com.lanrivex.qingyi.testing.AppTest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.api.PostApi;
import standin.api.UserApi;

public class PostsTest extends AppTest {

    @Test
    public void feedListsTheServersPostsAndOpensOneWithContentAndComments() {
        UserApi.User me = logIn("13800000001", "secret1");
        UserApi.User other = user("13800000002", "secret2", "Ann");
        // Ann is followed before her post is added, and her post then becomes the feed's first
        // item.
        me.following.add(other.id);
        String pid = post(other, "Lake walk", "<p>by the lake</p>");
        posts().addComment(other.id, 0, pid, "nice water", null);
        MainActivity main = mainScreen();
        ListView list = feed(main);
        // The row is built straight from the adapter, so the test does not depend on it being laid
        // out.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Lake walk", ((TextView) item.findViewById(R.id.item_ffal_title)).getText().toString());
        list.performItemClick(item, 0, 0);
        PostDetailActivity detail = loaded(next(PostDetailActivity.class));
        assertEquals("Lake walk", text(detail, R.id.post_detail_title));
        // The post's HTML content is shown as plain text; the trim removes surrounding whitespace.
        assertEquals("by the lake", text(detail, R.id.post_detail_list_text).trim());
        assertEquals("nice water", text(detail, R.id.item_post_comment_text));
        assertEquals("全部评论(1)", text(detail, R.id.post_detail_comment_head));
    }

    @Test
    public void praisesAPostOnceOnly() {
        UserApi.User me = logIn("13800000001", "secret1");
        UserApi.User other = user("13800000002", "secret2", "Ann");
        String pid = post(other, "Lake walk", "<p>by the lake</p>");
        PostDetailActivity detail = open(pid);
        click(detail, R.id.post_detail_praise_layout);
        waitFor(() -> "1".equals(text(detail, R.id.post_detail_praiseNum)));
        assertTrue(posts().post(pid).praisers.contains(me.id));
        // A second praise is refused with a toast and leaves exactly one praiser.
        click(detail, R.id.post_detail_praise_layout);
        waitForToast(detail.getString(R.string.have_praise));
        assertEquals(1, posts().post(pid).praisers.size());
    }

    @Test
    public void praiseIsRefusedOnOwnAndDeletedPosts() {
        UserApi.User me = logIn("13800000001", "secret1");
        String mine = post(me, "Mine", "<p>x</p>");
        PostDetailActivity own = open(mine);
        click(own, R.id.post_detail_praise_layout);
        waitForToast(own.getString(R.string.cant_praise_self));
        String gone = post(user("13800000002", "secret2", "Ann"), "Gone", "<p>x</p>");
        // Status "1" marks the post as deleted: its screen shows the deleted text in place of the
        // content.
        posts().post(gone).status = "1";
        PostDetailActivity deleted = open(gone);
        assertEquals(deleted.getString(R.string.post_have_delete2), text(deleted, R.id.post_detail_list_text));
        click(deleted, R.id.post_detail_praise_layout);
        waitForToast(deleted.getString(R.string.cant_praise_for_delete));
        assertTrue(posts().post(mine).praisers.isEmpty() && posts().post(gone).praisers.isEmpty());
    }

    @Test
    public void storesAndUnstoresAPost() {
        UserApi.User me = logIn("13800000001", "secret1");
        String pid = post(user("13800000002", "secret2", "Ann"), "Lake walk", "<p>x</p>");
        PostDetailActivity detail = open(pid);
        // The store item sits in the popup of the more button, and the first tap stores the post
        // without a dialog.
        moreMenu(detail, R.id.post_more_store);
        waitForToast(detail.getString(R.string.store_success_long));
        assertTrue(posts().isStored(me.id, "0", pid));
        moreMenu(detail, R.id.post_more_store);
        // The second tap asks for confirmation before unstoring, and the button with the cancel id
        // is the one that goes ahead.
        dialogClick(R.id.dialog_attention_cancel);
        waitForToast(detail.getString(R.string.cancel_store_success));
        assertFalse(posts().isStored(me.id, "0", pid));
    }

    @Test
    public void deletesOwnPost() {
        UserApi.User me = logIn("13800000001", "secret1");
        String pid = post(me, "Mine", "<p>x</p>");
        PostDetailActivity detail = open(pid);
        // On one's own post, the same menu item leads to a dialog after which the screen closes
        // and the post gets status "1", the deleted status used above.
        moreMenu(detail, R.id.post_more_store);
        dialogClick(R.id.dialog_attention_cancel);
        waitFor(detail::isFinishing);
        assertEquals("1", posts().post(pid).status);
    }

    @Test
    public void showsThePostsImages() {
        UserApi.User me = logIn("13800000001", "secret1");
        String pid = post(me, "Pics", "<p>a</p><img src=\"http://img.example/a.jpg\"><p>b</p><img src=\"http://img.example/b.jpg\">");
        PostDetailActivity detail = open(pid);
        RecyclerView rv = detail.findViewById(R.id.post_detail_recycleView);
        // The holder at adapter position 2 carries an image whose tap opens the viewer at the
        // second of the two pictures.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.post_detail_list_image).performClick();
        Intent i = shadowOf(detail).getNextStartedActivity();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, i).setup().get();
        assertEquals("2/2", text(viewer, R.id.image_viewer_indicator));
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.image_viewer_viewPager)).getAdapter().getCount());

        // two fingers held down for a pinch past the long-press time open no save menu
        Dialog before = ShadowDialog.getLatestDialog();
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1));
        // Pointer index 1 is placed in the action's index bits, so the event reports the second
        // finger going down.
        viewer.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        // Two seconds is well past the system long-press timeout, so any long press that had not
        // been cancelled would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same latest dialog as before means the hold opened no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** A touch of that many fingers, 100 px apart, on the screen. */
    private static MotionEvent touch(long downTime, int action, int fingers) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Finger i sits at (100 + 100i, 100 + 100i), so two fingers are at (100, 100) and
            // (200, 200).
            at[i].x = at[i].y = 100 + 100 * i;
        }
        // The trailing arguments are meta state and button state, x and y precision of 1, then
        // device id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void commentsOnAPostAndAnEmptyCommentIsRefused() {
        logIn("13800000001", "secret1");
        // This post is added with type "4" and an empty title rather than through post(), which
        // uses type "2". Here the comment tap stays a plain comment, so the server still holds one
        // post at the end, unlike in forwardsAPostWithAComment.
        String pid = posts().addPost(user("13800000002", "secret2", "Ann").id, "4", "", "<p>x</p>", "x", "", "", "0").get("pId").toString();
        PostDetailActivity detail = open(pid);
        click(detail, R.id.post_detail_comment_layout);
        EditCommentActivity edit = edit(detail);
        // Sending with nothing typed is refused and stores no comment.
        click(edit, R.id.common_ab_rightIcon);
        waitForToast("内容不能为空");
        assertEquals(0, posts().commentCount(0, pid));
        send(detail, edit, "well said");
        assertEquals("well said", posts().comments().iterator().next().content);
        // Comment rows are read from the recycler only after the reload, so this waits until row 0
        // shows the new text.
        waitFor(() -> "well said".equals(commentText(detail, 0)));
        assertEquals("全部评论(1)", text(detail, R.id.post_detail_comment_head));
        assertEquals(1, posts().posts().size());
    }

    @Test
    public void repliesToAComment() {
        logIn("13800000001", "secret1");
        UserApi.User ann = user("13800000002", "secret2", "Ann");
        String pid = post(ann, "Lake walk", "<p>x</p>");
        PostApi.Comment first = posts().addComment(ann.id, 0, pid, "come along", null);
        PostDetailActivity detail = open(pid);
        // Tapping a comment opens a menu whose reply entry starts the comment editor.
        commentItem(detail, 0).performClick();
        dialogClick(R.id.post_detail_menu_reply);
        send(detail, edit(detail), "I will");
        // The reply is shown prefixed with the replied-to user's name, and it is stored with the
        // first comment as its parent.
        waitFor(() -> "回复@Ann：I will".equals(commentText(detail, 0)));
        assertEquals("全部评论(2)", text(detail, R.id.post_detail_comment_head));
        assertEquals(first.id, posts().comments().stream().filter(c -> c.content.equals("I will")).findFirst().get().parentId);
    }

    @Test
    public void deletesOwnComment() {
        UserApi.User me = logIn("13800000001", "secret1");
        String pid = post(user("13800000002", "secret2", "Ann"), "Lake walk", "<p>x</p>");
        PostApi.Comment mine = posts().addComment(me.id, 0, pid, "oops", null);
        PostDetailActivity detail = open(pid);
        // For one's own comment, the menu offers delete, which the dialog's sure button confirms.
        commentItem(detail, 0).performClick();
        dialogClick(R.id.post_detail_menu_delete);
        dialogClick(R.id.dialog_attention_sure);
        waitFor(() -> "全部评论(0)".equals(text(detail, R.id.post_detail_comment_head)));
        // Deleting marks the comment with status "1" instead of removing it.
        assertEquals("1", mine.status);
    }

    @Test
    public void forwardsAPostWithAComment() {
        UserApi.User me = logIn("13800000001", "secret1");
        String pid = post(user("13800000002", "secret2", "Ann"), "Lake walk", "<p>x</p>");
        PostDetailActivity detail = open(pid);
        click(detail, R.id.post_detail_comment_layout);
        // On a post made by post(), the comment screen's text becomes a forward: a new post by the
        // user that refers to the original.
        send(detail, edit(detail), "go see it");
        MainActivity main = mainScreen();
        ListView list = feed(main);
        // The forward is the feed's first item and opens TransDetailActivity, whose intent carries
        // the forward's id as "pid".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        TransDetailActivity trans = Robolectric.buildActivity(TransDetailActivity.class, open).setup().get();
        waitFor(() -> "Lake walk".equals(text(trans, R.id.trans_detail_ref_title)));
        assertEquals("go see it", text(trans, R.id.trans_detail_comment));
        PostApi.Post forward = posts().post(open.getStringExtra("pid"));
        assertEquals(me.id, forward.userId);
        assertEquals(pid, forward.refPid);
    }

    @Test
    public void feedRefreshesOnTheTabAndLoadsMoreAtTheEnd() {
        UserApi.User me = logIn("13800000001", "secret1");
        for (int i = 0; i < 21; i++) {
            post(me, "walk " + i, "<p>x</p>");
        }
        MainActivity main = mainScreen();
        ListView list = feed(main);
        // 20 posts on the first page, plus one extra row.
        assertEquals(20 + 1, list.getAdapter().getCount());
        // Selecting position 20, the extra row, reaches the end and loads the rest: one more post,
        // and then the no_more text in the footer.
        list.setSelection(20);
        waitFor(() -> main.getString(R.string.no_more).equals(((TextView) list.findViewById(R.id.footer_fm_list_text)).getText().toString()));
        assertEquals(21 + 1, list.getAdapter().getCount());
        // Position 20 holds the first post made, so the feed lists the newest posts first.
        assertEquals("walk 0", title(list, 20));
        post(me, "fresh", "<p>x</p>");
        click(main, R.id.main_rb_first);
        // Tapping the tab again refreshes through the pull-down header, whose animation needs
        // animateUntil rather than waitFor.
        animateUntil(() -> "fresh".equals(title(list, 0)));
    }

    @Test
    public void feedAsksToLogInAndReportsAFailedRequest() {
        MainActivity out = mainScreen();
        click(out, R.id.main_rb_first);
        // While logged out, the first tab shows the not_log_note text instead of posts.
        waitFor(() -> out.getString(R.string.not_log_note).equals(firstTabLoadingText(out)));
        // From here on, every post list request fails.
        server.route("/post/getPostList", r -> standin.Reply.fail("ERR2", 2, "x"));
        logIn("13800000001", "secret1");
        // Logging in reloads the feed, and the reload fails, so the tab shows service_busy and a
        // toast says the same.
        waitFor(() -> out.getString(R.string.service_busy).equals(firstTabLoadingText(out)));
        waitForToast(out.getString(R.string.service_busy));
    }

    @Test
    public void feedKeepsItsLastPageWhenTheServerFails() {
        UserApi.User me = logIn("13800000001", "secret1");
        post(me, "Lake walk", "<p>x</p>");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first main screen loads the feed once, so a last page exists.
        feed(first.get());
        first.pause().stop().destroy(); // the app keeps one main screen
        server.route("/post/getPostList", r -> standin.Reply.fail("ERR2", 2, "x"));
        MainActivity main = mainScreen();
        ListView list = feed(main);
        // The failing reload shows a toast, yet feed() returned only because the list still held
        // the earlier post.
        waitForToast(main.getString(R.string.service_busy));
        assertEquals("Lake walk", title(list, 0));
    }

    @Test
    public void postThatIsGoneSaysSo() {
        logIn("13800000001", "secret1");
        // No post has the id "999".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("post_id", "999");
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        waitFor(() -> detail.getString(R.string.post_not_exist).equals(text(detail, R.id.loading_text)));
        // The recycler stays hidden, and the loading text reports the post as missing.
        assertEquals(View.GONE, detail.findViewById(R.id.post_detail_recycleView).getVisibility());
    }

    @Test
    public void opensATopicFromAPostAndSeesItsPosts() {
        UserApi.User me = logIn("13800000001", "secret1");
        post(me, "Hill walk", "<p>#Lakes# up the hill</p>");
        PostDetailActivity detail = open(post(me, "Lake walk", "<p>#Lakes# by the lake</p>"));
        TextView content = detail.findViewById(R.id.post_detail_list_text);
        // Two pixels inside the text's padding land on its first characters, the "#Lakes#" tag,
        // and a down followed by an up there taps it.
        int x = content.getTotalPaddingLeft() + 2, y = content.getTotalPaddingTop() + 2;
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Intent i = shadowOf(detail).getNextStartedActivity();
        // The tap starts TopicActivity with the id of the topic named "Lakes".
        assertEquals(posts().topicByName("Lakes").id, i.getStringExtra("topic_id"));
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, i).setup().get();
        ListView list = topic.findViewById(R.id.topic_listView);
        // Besides the two posts carrying the tag, the adapter counts two extra rows.
        waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        assertEquals("#Lakes#", text(topic, R.id.topic_head_title));
        assertEquals("Lake walk", title(list, 1));
        // Rows 1 and 2 are the tagged posts, with the newer "Lake walk" first.
        assertEquals("Hill walk", title(list, 2));
    }

    private PostApi posts() {
        return server.api(PostApi.class);
    }

    private String post(UserApi.User u, String title, String content) {
        // Post type "2", with the title also passed as the fifth argument; the new id comes back
        // under "pId".
        return (String) posts().addPost(u.id, "2", title, content, title, "", "", "0").get("pId");
    }

    /** Opens the post with the intent the feed opens it with. */
    private PostDetailActivity open(String pid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("post_id", pid);
        // The extra is "post_id", as in the feed, and loaded waits for the post to show.
        return loaded(Robolectric.buildActivity(PostDetailActivity.class, i).setup().get());
    }

    /** The post's screen, once it shows the post. */
    private static PostDetailActivity loaded(PostDetailActivity detail) {
        // The recycler is shown only once the post has loaded; for a missing post it stays GONE.
        waitFor(() -> detail.findViewById(R.id.post_detail_recycleView).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void moreMenu(PostDetailActivity detail, int item) {
        click(detail, R.id.post_detail_more_layout);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static EditCommentActivity edit(Activity from) {
        // Peeks without consuming, so send can still take the same intent with
        // getNextStartedActivityForResult.
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(EditCommentActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(EditCommentActivity.class, i).setup().get();
    }

    /** Sends the text from the comment screen and hands its result back to the screen that opened it. */
    private static void send(Activity from, EditCommentActivity edit, String text) {
        type(edit, R.id.transcend_edit, text);
        click(edit, R.id.common_ab_rightIcon);
        // The editor finishes once it has sent, and its result code and intent are then delivered
        // to the opener, as the system would do.
        waitFor(edit::isFinishing);
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static String commentText(PostDetailActivity detail, int i) {
        View item = commentItem(detail, i);
        // Returns null while the row or its text view does not exist yet, so waitFor can poll
        // this.
        TextView tv = item == null ? null : item.findViewById(R.id.item_post_comment_text);
        return tv == null ? null : tv.getText().toString();
    }

    private static View commentItem(PostDetailActivity detail, int i) {
        RecyclerView rv = detail.findViewById(R.id.post_detail_recycleView);
        // Comment rows start at adapter position 3, and rows that are not laid out have no holder.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(3 + i);
        return h == null ? null : h.itemView;
    }

    /**
     * The pull-down header scrolls with a task that posts itself again at once (idle() would spin on it): run the
     * looper task by task while the clock moves, until the condition holds and the header has settled.
     */
    private static void animateUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // settle counts consecutive ticks on which the condition holds and drops to 0 when it
        // fails. The loop ends after 200 such ticks in a row, about 3.2 s of clock at 16 ms a
        // tick, and gives up after 10 s of real time.
        for (int settle = 0; settle < 200; settle = done.getAsBoolean() ? settle + 1 : 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static String title(ListView list, int i) {
        // Builds row i fresh from the adapter, so this works for rows that are off screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_ffal_title)).getText().toString();
    }

    private static String firstTabLoadingText(MainActivity main) {
        View page = firstTabPage(main);
        // Returns null before the page exists, for use inside waitFor.
        return page == null ? null : ((TextView) page.findViewById(R.id.up_load_layout).findViewById(R.id.loading_text)).getText().toString();
    }

    /** The view of the first tab's first page ("all"), null before it is made. */
    private static View firstTabPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FirstFragment && f.isAdded()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof FirstCommonFragment && c.getArguments().getInt(FirstCommonFragment.TYPE) == 1) {
                        return c.getView();
                    }
                }
            }
        }
        return null;
    }

    /** The first tab's list ("all"), once the server's posts are in. */
    private static ListView feed(MainActivity main) {
        click(main, R.id.main_rb_first);
        // getCount includes one extra row (21 for 20 posts), so a count above 1 means at least one
        // post has arrived.
        waitFor(() -> firstTabPage(main) != null && ((ListView) firstTabPage(main).findViewById(R.id.fm_first_all_listView)).getAdapter().getCount() > 1);
        return firstTabPage(main).findViewById(R.id.fm_first_all_listView);
    }
}
