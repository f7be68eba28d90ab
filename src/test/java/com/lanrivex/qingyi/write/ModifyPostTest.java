/*
 * Tests editing an existing post from its page. openModify logs in and adds a post by that user
 * with images a.png and b.png, with b.png as the cover. It opens PostDetailActivity on that post,
 * waits for the title, and takes "modify" from the "more" popup to build ModifyPostActivity. The
 * fields post, detail and modifyIntent keep those objects for later checks and for handing the
 * editor's result back. One test changes the title and summary, then waits for the page to show
 * the new title. The other moves the cover to a.png through ChooseCoverActivity.
 */
package com.lanrivex.qingyi.write;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.editPage.post.ChooseCoverActivity;
import com.lanrivex.qingyi.activity.editPage.post.ModifyPostActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.api.PostApi;

public class ModifyPostTest extends AppTest {

    /**
     * Shared prefix of both image addresses, so expected covers and the post content are built
     * from it.
     */
    private static final String IMG = "http://qingyi.b0.upaiyun.com/post/201601/";

    private PostApi.Post post;
    private PostDetailActivity detail;
    private Intent modifyIntent;

    @Test
    public void writerChangesTitleAndSummaryFromThePostPage() {
        ModifyPostActivity m = openModify();
        assertEquals("旧标题", text(m, R.id.modify_post_title));
        type(m, R.id.modify_post_title, "新标题");
        type(m, R.id.modify_post_summary, "新的摘要");
        click(m, R.id.modify_post_cover_submit);
        waitForToast("修改成功");
        // Compares title and summary as one list, so a failure shows both stored values at once.
        assertEquals(Arrays.asList("新标题", "新的摘要"), Arrays.asList(post.title, post.summary));
        backToDetail(m);
        waitFor(() -> titleShown("新标题"));
    }

    @Test
    public void writerChoosesAnotherCoverAmongThePostsImages() {
        ModifyPostActivity m = openModify();
        m.findViewById(R.id.modify_post_cover).performLongClick();
        // Item 0 of the cover's long-press menu starts ChooseCoverActivity for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult i = shadowOf(m).getNextStartedActivityForResult();
        ChooseCoverActivity c = Robolectric.buildActivity(ChooseCoverActivity.class, i.intent).setup().get();
        assertEquals("确 定", text(c, R.id.common_ab_next));
        GridView grid = c.findViewById(R.id.choose_cover_grid);
        // The current cover b.png is the second image, so row 1 starts marked as selected.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.choose_cover_item_selected).getVisibility());
        // Choosing row 0 selects a.png, which the save below must store as the cover.
        grid.performItemClick(null, 0, 0);
        click(c, R.id.common_ab_next);
        // Hands the chooser's result back to the editor as Android would, since nothing returns it
        // automatically.
        shadowOf(m).receiveResult(i.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        click(m, R.id.modify_post_cover_submit);
        waitForToast("修改成功");
        assertEquals(IMG + "a.png", post.cover);
    }

    /** The writer's own post with two images, opened on its page, "modify" taken from its "more" menu. */
    private ModifyPostActivity openModify() {
        String uid = logIn("13800000031", "secret31").id;
        // The content lists a.png then b.png; b.png is also passed for two later arguments, and
        // the cover test expects it to be replaced by a.png.
        server.api(PostApi.class).addPost(uid, "2", "旧标题", "<p>湖边</p><img alt=\"\" src=\"" + IMG + "a.png\" title=\"\"/>"
                + "<img alt=\"\" src=\"" + IMG + "b.png\" title=\"\"/>", "旧摘要", IMG + "b.png", IMG + "b.png", "0");
        post = server.api(PostApi.class).posts().iterator().next();
        detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra(PostDetailActivity.POST_ID, post.id)).setup().get();
        waitFor(() -> titleShown("旧标题"));
        click(detail, R.id.post_detail_more_layout);
        // The "more" menu is a PopupWindow, so the modify entry is reached through the latest
        // popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.post_more_modify).performClick();
        modifyIntent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(ModifyPostActivity.class, modifyIntent).setup().get();
    }

    private boolean titleShown(String title) {
        // The null check comes first because the title view may not exist until the post has
        // loaded, and waitFor polls this repeatedly.
        return detail.findViewById(R.id.post_detail_title) != null && text(detail, R.id.post_detail_title).equals(title);
    }

    private void backToDetail(ModifyPostActivity m) {
        // Passes only the editor's result code with no data; the title wait that follows shows the
        // page's reaction.
        shadowOf(detail).receiveResult(modifyIntent, shadowOf(m).getResultCode(), null);
    }
}
