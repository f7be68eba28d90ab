/*
 * Drives the feedback flow end to end. openFeedback creates a feedback post owned by one user,
 * logs in as a second user, and opens OpinionDetailActivity on that post. It then captures the
 * intent that the page's comment button starts and builds EditOpinionActivity from it. The detail
 * and edit fields keep that page and intent, so a test can hand the editor's result back to the
 * page by hand. One test sends text and checks both the stored comment and the page's count. The
 * other checks that empty text is refused and that backing out with text does not finish the
 * editor.
 */
package com.lanrivex.qingyi.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.editPage.post.EditOpinionActivity;
import com.lanrivex.qingyi.activity.sliding.OpinionDetailActivity;
import com.lanrivex.qingyi.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.api.PostApi;

/** Feedback: nothing built opens OpinionDetailActivity, so it is started as its code reads it (extra "post_id"). */
public class FeedbackTest extends AppTest {

    private OpinionDetailActivity detail;
    private Intent edit;

    @Test
    public void sendsFeedbackWithTheDeviceInfoAndTheListCountsIt() {
        EditOpinionActivity e = openFeedback();
        type(e, R.id.transcend_edit, "搜索太慢了");
        e.abRightIcon.performClick();
        waitForToast("反馈成功");
        PostApi.Comment c = server.api(PostApi.class).comments().iterator().next();
        // The stored content is the typed text, a break tag, then device info, so only its
        // beginning is compared.
        assertTrue(c.content, c.content.startsWith("搜索太慢了<br />系统信息：[app_version="));
        // Hands the editor's result code and data to the page as Android would on finish; the
        // count is awaited only after this.
        shadowOf(detail).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        waitFor(() -> text(detail, R.id.post_detail_comment_head).equals("全部反馈(1)"));
    }

    @Test
    public void emptyFeedbackIsRefusedAndLeavingWithTextAsksFirst() {
        EditOpinionActivity e = openFeedback();
        e.abRightIcon.performClick();
        waitForToast("内容不能为空");
        type(e, R.id.transcend_edit, "还没写完");
        e.onBackPressed();
        // Still open after back means the editor asks before leaving; the check below shows
        // nothing was sent either.
        assertFalse(e.isFinishing());
        assertEquals(0, server.api(PostApi.class).comments().size());
    }

    private EditOpinionActivity openFeedback() {
        String admin = user("13800000041", "secret41", "轻游客服").id;
        logIn("13800000042", "secret42");
        // The post belongs to the first user with tag "4"; the page opened on it lists its
        // comments.
        server.api(PostApi.class).addPost(admin, "4", "意见反馈", "<p>欢迎反馈</p>", "欢迎反馈", "", "", "0");
        String pid = server.api(PostApi.class).posts().iterator().next().id;
        detail = Robolectric.buildActivity(OpinionDetailActivity.class, new Intent().putExtra("post_id", pid)).setup().get();
        waitFor(() -> detail.findViewById(R.id.post_detail_title) != null);
        click(detail, R.id.post_detail_comment_layout);
        edit = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(EditOpinionActivity.class, edit).setup().get();
    }
}
