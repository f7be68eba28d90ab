package com.lanrivex.qingyi.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.lanrivex.qingyi.fragment.first.FirstCommonFragment;
import com.lanrivex.qingyi.fragment.main.first.FirstFragment;
import com.lanrivex.qingyi.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.api.PostApi;
import standin.api.UserApi;

public class PostsTest extends AppTest {

    @Test
    public void feedListsTheServersPostsAndOpensOneWithContentAndComments() {
        UserApi.User me = logIn("13800000001", "secret1");
        UserApi.User other = user("13800000002", "secret2", "Ann");
        me.following.add(other.id);
        String pid = post(other, "Lake walk", "<p>by the lake</p>");
        posts().addComment(other.id, 0, pid, "nice water", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = feed(main);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Lake walk", ((TextView) item.findViewById(R.id.item_ffal_title)).getText().toString());
        list.performItemClick(item, 0, 0);
        PostDetailActivity detail = detail(main);
        assertEquals("Lake walk", text(detail, R.id.post_detail_title));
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
        click(detail, R.id.post_detail_praise_layout);
        waitForToast(detail.getString(R.string.have_praise));
        assertEquals(1, posts().post(pid).praisers.size());
    }

    @Test
    public void storesAndUnstoresAPost() {
        UserApi.User me = logIn("13800000001", "secret1");
        String pid = post(user("13800000002", "secret2", "Ann"), "Lake walk", "<p>x</p>");
        PostDetailActivity detail = open(pid);
        moreMenu(detail, R.id.post_more_store);
        waitForToast(detail.getString(R.string.store_success_long));
        assertTrue(posts().isStored(me.id, "0", pid));
        moreMenu(detail, R.id.post_more_store);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_attention_cancel).performClick();
        waitForToast(detail.getString(R.string.cancel_store_success));
        assertFalse(posts().isStored(me.id, "0", pid));
    }

    @Test
    public void deletesOwnPost() {
        UserApi.User me = logIn("13800000001", "secret1");
        String pid = post(me, "Mine", "<p>x</p>");
        PostDetailActivity detail = open(pid);
        moreMenu(detail, R.id.post_more_store);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_attention_cancel).performClick();
        waitFor(detail::isFinishing);
        assertEquals("1", posts().post(pid).status);
    }

    @Test
    public void showsThePostsImages() {
        UserApi.User me = logIn("13800000001", "secret1");
        String pid = post(me, "Pics", "<p>a</p><img src=\"http://img.example/a.jpg\"><p>b</p><img src=\"http://img.example/b.jpg\">");
        PostDetailActivity detail = open(pid);
        RecyclerView rv = detail.findViewById(R.id.post_detail_recycleView);
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.post_detail_list_image).performClick();
        Intent i = shadowOf(detail).getNextStartedActivity();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, i).setup().get();
        assertEquals("2/2", text(viewer, R.id.image_viewer_indicator));
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.image_viewer_viewPager)).getAdapter().getCount());
    }

    private PostApi posts() {
        return server.api(PostApi.class);
    }

    private String post(UserApi.User u, String title, String content) {
        return (String) posts().addPost(u.id, "2", title, content, title, "", "", "0").get("pId");
    }

    /** Opens the post the way the feed does. */
    private PostDetailActivity open(String pid) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        from.startActivity(new Intent(from, PostDetailActivity.class).putExtra("post_id", pid));
        return detail(from);
    }

    private static PostDetailActivity detail(Activity from) {
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        waitFor(() -> detail.findViewById(R.id.post_detail_recycleView).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void moreMenu(PostDetailActivity detail, int item) {
        click(detail, R.id.post_detail_more_layout);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The first tab's list ("all"), once the server's posts are in. */
    private static ListView feed(MainActivity main) {
        click(main, R.id.main_rb_first);
        ListView[] found = new ListView[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof FirstFragment && f.isAdded()) {
                    for (Fragment c : f.getChildFragmentManager().getFragments()) {
                        if (c instanceof FirstCommonFragment && c.getArguments().getInt(FirstCommonFragment.TYPE) == 1 && c.getView() != null) {
                            found[0] = c.getView().findViewById(R.id.fm_first_all_listView);
                        }
                    }
                }
            }
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getCount() > 1;
        });
        return found[0];
    }
}
