/*
 * Tests changing the head image on the profile editor. pickFromGallery logs in and opens
 * SignNextActivity once from the user's own PersonalActivity, keeping the user in me and the
 * editor in edit. Each call then opens the head's menu, feeds a file path back as the picker's
 * result, and returns the crop request the editor started. The tests write a PNG at the crop
 * intent's output URI and return RESULT_OK, as the system cropper would. The editor then has a
 * cropped file to upload.
 */
package com.lanrivex.qingyi.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.loginAndSign.SignNextActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.api.UserApi;

/**
 * The head image is changed on the profile editor (SignNextActivity, opened by "edit" on the own page): picked from
 * the gallery, cropped by the system's cropper, uploaded through UpYun, then saved with the profile.
 */
public class HeadImageTest extends AppTest {

    private UserApi.User me;
    private SignNextActivity edit;

    @Test
    public void picksCropsAndUploadsANewHeadImage() throws Exception {
        ShadowActivity.IntentForResult crop = pickFromGallery(png(new File(Environment.getExternalStorageDirectory(), "DCIM/me.png"), 0));
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The cropper never runs, so its output file is created here at the path the editor asked
        // for, before the result is delivered.
        png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitForToast(edit.getString(R.string.upload_success));

        click(edit, R.id.activity_sign_next_sure);
        waitForToast("修改资料成功");
        // The saved address must lie under foruser/ with an 8-digit folder and a 32-character word
        // name ending in .jpg.
        assertTrue(me.imgSrc, me.imgSrc.matches("http://qingyi\\.b0\\.upaiyun\\.com/foruser/\\d{8}/\\w{32}\\.jpg"));
        // Waits until the app's cached user info carries the same image address as the saved
        // profile.
        waitFor(() -> me.imgSrc.equals(BaseApp.mUserInfo.getData().getImgSrc()));
    }

    @Test
    public void aWebpImageIsRefusedAndAFailedUploadIsToldOf() throws Exception {
        File webp = new File(Environment.getExternalStorageDirectory(), "DCIM/me.webp");
        webp.getParentFile().mkdirs();
        // Only a short WebP header is written; the editor must refuse the file by its format, so
        // no real image data is needed.
        Files.write(webp.toPath(), "RIFF\0\0\0\0WEBPVP8 ".getBytes("ISO-8859-1"));
        pickFromGallery(webp.getPath());
        // The result of this pick is not used; only the refusal toast is awaited.
        waitForToast(edit.getString(R.string.cover_upload_fail2));

        ShadowActivity.IntentForResult crop = pickFromGallery(png(new File(Environment.getExternalStorageDirectory(), "DCIM/me.png"), 0));
        png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0);
        // Stopped after the crop request but before its result, so the upload that follows the
        // crop fails and the failure toast is shown.
        server.stop();
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitForToast("上传图片失败");
    }

    /** Opens the editor once, then picks the file through the head's menu "from the gallery"; returns the crop request. */
    private ShadowActivity.IntentForResult pickFromGallery(String path) throws Exception {
        // The editor is built on the first call only; later calls reuse it, so the second pick in
        // the WebP test happens on the same screen.
        if (edit == null) {
            me = logIn("13800000051", "secret51");
            PersonalActivity own = Robolectric.buildActivity(PersonalActivity.class,
                    new Intent().putExtra("user_id", me.id).putExtra("open_for", 1)).setup().get();
            click(own, R.id.fm_person_edit);
            edit = Robolectric.buildActivity(SignNextActivity.class, shadowOf(own).getNextStartedActivity()).setup().get();
        }
        click(edit, R.id.activity_sign_next_head);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickImages(edit, path);
        // Robolectric gives null here if nothing was started for a result since the last read.
        return shadowOf(edit).getNextStartedActivityForResult();
    }
}
