/*
 * Tests the post writer. openWriter goes through ChooseEditTypeActivity and builds
 * WritePostActivity from the intent the chosen kind starts, so travel, strategy and discussion
 * writers open as in the app. The tests cover publishing with images and a cover, the fields each
 * kind requires, and the length limits. They also cover WebP refusal, failures while the server is
 * stopped, and a draft kept between openings. insertImages feeds the picker's result, dialogText
 * reads the latest dialog, and shows searches the view tree for visible text.
 */
package com.lanrivex.qingyi.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.editPage.post.ChooseCoverActivity;
import com.lanrivex.qingyi.activity.editPage.post.WritePostActivity;
import com.lanrivex.qingyi.activity.mainPage.ChooseEditTypeActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.io.File;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.api.PostApi;

public class WritePostTest extends AppTest {

    @Test
    public void publishesTravelLogWithTwoImagesAndTheFeedListsIt() throws Exception {
        String uid = logIn("13800000021", "secret21").id;
        WritePostActivity w = openWriter(R.id.write_travel);
        type(w, R.id.write_post_title, "西湖一日");
        type(w, R.id.write_post_content, "断桥残雪，苏堤春晓。");
        // Two PNGs made with different colour values are inserted in one pick.
        insertImages(w, png(new File(w.getFilesDir(), "a.png"), 0xff0000), png(new File(w.getFilesDir(), "b.png"), 0x0000ff));
        // The upload layout hides once uploading ends; the content is read only after that.
        waitFor(() -> w.findViewById(R.id.up_load_layout).getVisibility() == View.GONE);
        String content = text(w, R.id.write_post_content);
        // Splitting on the host suffix yields one more piece than there are matches; for example,
        // 3 pieces means 2 uploaded addresses.
        assertEquals(2, content.split("upaiyun.com/").length - 1);

        w.abRightIcon.performClick();
        // Sending a post with images first starts ChooseCoverActivity for a result; the post is
        // awaited only after that result is handed back.
        ShadowActivity.IntentForResult coverIntent = shadowOf(w).getNextStartedActivityForResult();
        ChooseCoverActivity cover = Robolectric.buildActivity(ChooseCoverActivity.class, coverIntent.intent).setup().get();
        // Confirms without clicking a row, so the chooser returns its default choice.
        cover.ab_layout.findViewById(R.id.common_ab_next).performClick();
        shadowOf(w).receiveResult(coverIntent.intent, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        waitFor(() -> server.api(PostApi.class).posts().size() == 1);

        PostApi.Post p = server.api(PostApi.class).posts().iterator().next();
        assertEquals(Arrays.asList(uid, "2", "西湖一日"), Arrays.asList(p.userId, p.tags, p.title));
        assertEquals(2, p.content.split("upaiyun.com/").length - 1);
        String first = coverIntent.intent.getStringArrayListExtra("allImages").get(0);
        // The expected cover is the first image address up to '!' with "!postcover" appended, so
        // an address A!x gives A!postcover.
        assertEquals(first.substring(0, first.indexOf('!')) + "!postcover", p.cover);
        waitFor(() -> "发布成功".equals(dialogText(R.id.dialog_attention_title)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work queued on the main looper before the first tab is clicked, so the feed can
        // load.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.main_rb_first);
        waitFor(() -> shows(main.getWindow().getDecorView(), "西湖一日"));
    }

    @Test
    public void emptyTitleOrTextIsRefusedButADiscussionNeedsNoTitle() {
        logIn("13800000022", "secret22");
        WritePostActivity w = openWriter(R.id.write_strategy);
        type(w, R.id.write_post_content, "路线：灵隐寺");
        w.abRightIcon.performClick();
        // A strategy post needs a title, so this first send is refused.
        waitForToast("请输入标题");
        type(w, R.id.write_post_title, "杭州攻略");
        // Content of spaces only counts as empty.
        type(w, R.id.write_post_content, "  ");
        w.abRightIcon.performClick();
        waitForToast("请输入正文");
        // Neither refused send reached the server.
        assertEquals(0, server.api(PostApi.class).posts().size());

        WritePostActivity d = openWriter(R.id.write_discuss);
        type(d, R.id.write_post_content, "今天天气不错");
        d.abRightIcon.performClick();
        // A discussion goes out with tag "4", an empty title, and its text wrapped in a paragraph.
        waitForToast("发布文章成功");
        PostApi.Post p = server.api(PostApi.class).posts().iterator().next();
        assertEquals(Arrays.asList("4", "", "<p>今天天气不错</p>"), Arrays.asList(p.tags, p.title, p.content));
    }

    @Test
    public void lengthLimitsAreToldWhileTypingAndRefusedOnSending() {
        logIn("13800000026", "secret26");
        WritePostActivity w = openWriter(R.id.write_travel);
        // 81 characters is one over the limit of 80, so the typing toast reports an excess of 1.
        type(w, R.id.write_post_title, repeat("长", 81));
        waitForToast("标题不能多于80个字。超过1个字");
        type(w, R.id.write_post_content, "正文");
        w.abRightIcon.performClick();
        waitForToast("标题不能多于80个字");
        type(w, R.id.write_post_title, "标题");
        type(w, R.id.write_post_content, repeat("字", 6001));
        waitForToast("正文不能多于6000个字。超过1个字");
        // A send with too-long content is refused with a second, different message.
        w.abRightIcon.performClick();
        waitForToast("正文内容不能多于6000个字");
        assertEquals(0, server.api(PostApi.class).posts().size());
    }

    private static String repeat(String s, int n) {
        // Replacing each of n NUL characters with s repeats s n times; n = 0 gives "".
        return new String(new char[n]).replace("\0", s);
    }

    @Test
    public void webpImagesAreNotUploaded() throws Exception {
        logIn("13800000023", "secret23");
        WritePostActivity w = openWriter(R.id.write_travel);
        File webp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c.webp");
        java.nio.file.Files.write(webp.toPath(), "RIFF\0\0\0\0WEBPVP8 ".getBytes("ISO-8859-1"));
        insertImages(w, webp.getPath(), png(new File(w.getFilesDir(), "a.png"), 0x00ff00));
        // One WebP file is refused and one PNG is uploaded; the toast counts each, and the content
        // holds just one address.
        waitForToast("1张.webp格式的图片不支持上传\n其余上传成功1张");
        assertEquals(1, text(w, R.id.write_post_content).split("upaiyun.com/").length - 1);
    }

    @Test
    public void whenTheServerIsDownUploadAndPublishFail() throws Exception {
        logIn("13800000024", "secret24");
        WritePostActivity w = openWriter(R.id.write_discuss);
        // Stopped before the insert, so both the upload and the later send fail.
        server.stop();
        insertImages(w, png(new File(w.getFilesDir(), "a.png"), 0x00ff00));
        waitForToast(w.getString(R.string.image_upload_fail));
        // The upload layout is hidden again after the failure, as it is after success.
        assertEquals(View.GONE, w.findViewById(R.id.up_load_layout).getVisibility());
        type(w, R.id.write_post_content, "没有网也想发");
        w.abRightIcon.performClick();
        waitForToast(w.getString(R.string.service_busy));
        // The writer stays open after the failed send.
        assertFalse(w.isFinishing());
    }

    @Test
    public void draftIsSavedOnLeavingAndRestoredOnReopening() {
        logIn("13800000025", "secret25");
        WritePostActivity w = openWriter(R.id.write_travel);
        type(w, R.id.write_post_title, "未完的游记");
        type(w, R.id.write_post_content, "第一天");
        w.onBackPressed();
        // Backing out with text opens a dialog whose second title is the save-draft note.
        assertEquals(w.getString(R.string.save_draft_note), dialogText(R.id.dialog_attention_title2));
        // The cancel button finishes the writer; reopening the same kind below shows the draft was
        // kept even so.
        dialogClick(R.id.dialog_attention_cancel);
        assertTrue(w.isFinishing());

        WritePostActivity again = openWriter(R.id.write_travel);
        assertEquals("未完的游记", text(again, R.id.write_post_title));
        assertEquals("第一天", text(again, R.id.write_post_content));
        again.onBackPressed();
        // On this second exit the sure button leads to a writer of the same kind opening with
        // empty content.
        dialogClick(R.id.dialog_attention_sure);
        assertEquals("", text(openWriter(R.id.write_travel), R.id.write_post_content));
    }

    /** The writer as the app opens it: the "write" choice screen, then one kind of post. */
    private WritePostActivity openWriter(int kind) {
        ChooseEditTypeActivity choose = Robolectric.buildActivity(ChooseEditTypeActivity.class).setup().get();
        click(choose, kind);
        Intent i = shadowOf(choose).getNextStartedActivity();
        return Robolectric.buildActivity(WritePostActivity.class, i).setup().get();
    }

    /** Clicks "insert image" and hands back the picker's result as Android would. */
    private static void insertImages(WritePostActivity w, String... paths) {
        click(w, R.id.write_post_insertImg);
        // The intent that pickImages returns must name MultiImageSelectorActivity, which proves
        // the click opened that picker.
        assertEquals(MultiImageSelectorActivity.class.getName(), pickImages(w, paths).getComponent().getClassName());
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields null when there is no dialog, it is hidden, or it lacks that view, so polling
        // with waitFor never fails on a missing dialog.
        android.widget.TextView tv = d == null || !d.isShowing() ? null : (android.widget.TextView) d.findViewById(id);
        return tv == null ? null : tv.getText().toString();
    }

    /** Whether a shown TextView under v holds the text (list rows included). */
    private static boolean shows(View v, String text) {
        // Only shown views count, so hidden text does not match; contains lets a title match
        // inside longer row text.
        if (v instanceof android.widget.TextView && v.isShown()
                && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // Depth-first search through the children, returning on the first match; a view with
            // no children yields false.
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
