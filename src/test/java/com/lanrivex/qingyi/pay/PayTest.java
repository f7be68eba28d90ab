/*
 * Tests tipping a post's author through WeChat pay, sharing a post, the version-update flow and
 * links in posts, each against the test server. installApp decides whether the app sees WeChat
 * installed, and WXAPIFactory.setPayErrCode(0) turns the failed pay result of the first test into
 * a paid one. bobsPost seeds a post by another user and logs in only when nobody is logged in,
 * openPost waits until the post has laid out, and tip walks from the reward button through the
 * amount choice to paying. Update tests start the flow from a tapped push notice or from the main
 * screen, and answer the dialogs ShadowDialog finds.
 */
package com.lanrivex.qingyi.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.WebViewActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.weChatPay.WeChatPayActivity;
import com.lanrivex.qingyi.broadcast.BaiduNotificationClickReceiver;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.testing.AppTest;
import com.lanrivex.qingyi.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;


import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.api.PayApi;
import standin.api.PostApi;
import standin.api.QaApi;
import standin.api.UserApi;

public class PayTest extends AppTest {

    @Test
    public void tipAPostsAuthorAndTheUnpaidAnswerIsShown() {
        installApp("com.tencent.mm");
        PostDetailActivity post = openPost(bobsPost("Spring in Dali", "c"));

        tip(post);
        WXPayEntryActivity answer = next(WXPayEntryActivity.class);
        // With no pay error code set, the result screen reports failure and the cancel toast
        // shows, yet the order was still made on the server, unpaid.
        assertEquals("支付失败", text(answer, R.id.weChat_payEntry_result));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        QaApi.Trade trade = server.api(QaApi.class).trades().get(0);
        // The amount is in the smallest unit: 1000 is the 10 yuan chosen in tip(), which aPaidTip
        // sees shown as 10.00.
        assertEquals(1000, trade.amount);
        assertEquals(post.getIntent().getStringExtra(PostDetailActivity.POST_ID), trade.productId);
        assertFalse(trade.paid);
    }

    @Test
    public void aPaidTipIsCheckedWithTheServerAndThanked() {
        installApp("com.tencent.mm");
        PostDetailActivity post = openPost(bobsPost("Spring in Dali", "c"));
        WXAPIFactory.setPayErrCode(0);
        tip(post);
        // The trade must exist before it is marked paid; the result screen then finds it paid and
        // thanks the user.
        waitFor(() -> !server.api(QaApi.class).trades().isEmpty());
        server.api(QaApi.class).payTrade(server.api(QaApi.class).trades().get(0).id);    // WeChat told the server
        WXPayEntryActivity answer = next(WXPayEntryActivity.class);
        waitFor(() -> "感谢打赏".equals(text(answer, R.id.weChat_payEntry_result)));
        assertEquals("成功打赏该贴10.00元", text(answer, R.id.weChat_payEntry_desc));
    }

    @Test
    public void noTipForOneselfNorWithoutWeChat() {
        UserApi.User me = logIn("13800000001", "pw1");
        String mine = (String) server.api(PostApi.class).addPost(me.id, "2", "Mine", "c", "c", "", "", "0").get("pId");
        PostDetailActivity own = openPost(mine);
        click(own, R.id.post_detail_reward);
        assertEquals("不能打赏自己哦", ShadowToast.getTextOfLatestToast());

        // WeChat is not installed in this test, so the pay screen refuses and no trade is made.
        PostDetailActivity post = openPost(bobsPost("Spring in Dali", "c"));
        click(post, R.id.post_detail_reward);
        WeChatPayActivity pay = next(WeChatPayActivity.class);
        click(pay, R.id.weChat_pay_sure);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(server.api(QaApi.class).trades().isEmpty());
    }

    @Test
    public void shareAPostToWeChatButNotToAMissingWeibo() {
        installApp("com.tencent.mm");
        PostDetailActivity post = openPost(bobsPost("Spring in Dali", "Blossoms everywhere"));
        click(post, R.id.common_ab_rightIcon);
        clickShareBoard("微信");
        Intent sent = shadowOf(post).getNextStartedActivity();
        // The WeChat share is an intent aimed at its package, with the title as subject, the
        // content as text and a url extra ending in the post's path.
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Spring in Dali", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Blossoms everywhere", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sent.getStringExtra("url").endsWith("/post/" + post.getIntent().getStringExtra(PostDetailActivity.POST_ID)));

        click(post, R.id.common_ab_rightIcon);
        // Weibo is not installed, so sharing there ends in the failure toast.
        clickShareBoard("新浪微博");
        waitForToast("分享失败");
    }

    @Test
    public void anUpdateCheckThatFindsNoneSaysSo() {
        // With no newer version set on the server, the check the notice starts finds none.
        tapUpdateNotice();
        waitForToast("已经是最新版本了");
    }

    @Test
    public void theNewVersionAsksForTheInstallPermissionThenIsDownloadedButNotAnApkOfThisApp() {
        // Version code 2, name 1.1.0, a third argument of 0 and one note; aCompulsoryUpdate passes
        // 2 as the third argument and gets a dialog with its cancel button gone.
        server.api(PayApi.class).setLatestVersion(2, "1.1.0", 0, List.of("Faster maps"));
        // Without the install permission, confirming the update brings a dialog asking for it, and
        // confirming that opens the settings page for unknown app sources.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        updateDialog().findViewById(R.id.update_version_sure).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask, R.id.dialog_attention_title2).startsWith("在应用内更新版本，需要你授权"));
        ask.findViewById(R.id.dialog_attention_sure).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // With the permission granted, confirming downloads to APK_CACHE; the file has bytes, but
        // opening it as an install package fails with the toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        tapUpdateNotice();
        updateDialog().findViewById(R.id.update_version_sure).performClick();
        waitForToast("打开安装包失败，请到各大应用商店中更新。");
        assertTrue(new File(AppConfig.APK_CACHE).length() > 0);
    }

    @Test
    public void aCompulsoryUpdateRefusedClosesTheApp() {
        server.api(PayApi.class).setLatestVersion(3, "1.2.0", 2, List.of("New login"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog update = updateDialog();
        assertEquals(View.GONE, update.findViewById(R.id.update_version_cancel).getVisibility());
        // Dismissing the compulsory update dialog brings up, once the looper runs, a second dialog
        // whose cancel button finishes the main screen.
        update.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog force = ShadowDialog.getLatestDialog();
        assertTrue(text(force, R.id.dialog_attention_title2).startsWith("你的版本太老了"));
        force.findViewById(R.id.dialog_attention_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLinkInAPostOpensTheWebPageInTheApp() {
        PostDetailActivity post = openPost(bobsPost("Links", // as the app's editor stores a link (LinkCheckUtil.formatLinks)
                "<a href=https://www.outside.example/page>https://www.outside.example/page</a> "));
        // The content ends with a space after the link, so its TextView is found by prefix.
        TextView link = find(post.getWindow().getDecorView(), "https://www.outside.example/page");
        // A down and then an up at (1,1), near the start of the text where the link sits, make a
        // click on the link.
        link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        WebViewActivity web = next(WebViewActivity.class);
        WebView page = web.findViewById(R.id.activity_webView_webView);
        assertEquals("https://www.outside.example/page", shadowOf(page).getLastLoadedUrl());

        // The page's client loads a further https address in the same WebView, but for a weixin:
        // address the last loaded address stays as it was.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.outside.example/next");
        assertEquals("https://www.outside.example/next", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/chat");
        assertEquals("https://www.outside.example/next", shadowOf(page).getLastLoadedUrl());
    }

    private String bobsPost(String title, String content) {
        UserApi.User bob = user("13800000002", "pw2", "Bob");
        String pid = (String) server.api(PostApi.class).addPost(bob.id, "2", title, content, content, "", "", "0").get("pId");
        // Bob and his post are made in every call; logging in happens only when nobody is logged
        // in, so a test that logged in first keeps its own user.
        if (BaseApp.mUserInfo == null || !BaseApp.status) {
            logIn("13800000001", "pw1");
        }
        return pid;
    }

    private PostDetailActivity openPost(String pid) {
        Intent i = new Intent(BaseApp.mContext, PostDetailActivity.class).putExtra(PostDetailActivity.POST_ID, pid);
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, i).setup().get();
        // Polls, letting the main looper run 20 ms each time, until the reward button exists.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the list lays out the loaded post
            return post.findViewById(R.id.post_detail_reward) != null;
        });
        return post;
    }

    /** Chooses 10 yuan for the post's author and pays with WeChat. */
    private static void tip(PostDetailActivity post) {
        click(post, R.id.post_detail_reward);
        WeChatPayActivity pay = next(WeChatPayActivity.class);
        // The pay screen names the post's author.
        assertEquals("Bob", text(pay, R.id.weChat_pay_userName));
        click(pay, R.id.choose_money_ten);
        click(pay, R.id.weChat_pay_sure);
    }

    private static void clickShareBoard(String platform) {
        // The share board is an AlertDialog whose list items are the platform names; the matching
        // item is clicked by its position.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (platform.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + platform + " on the share board");
    }

    /** A tapped "new version" push notice, then the main screen (which routes it). */
    private static void tapUpdateNotice() {
        // The notice's JSON names a broadcast_update message with an empty version path.
        new BaiduNotificationClickReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra(
                BaiduNotificationClickReceiver.NOTE_STRING, "{\"msg_type\":\"broadcast_update\",\"version_path\":\"\"}"));
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Dialog updateDialog() {
        // Waits until the latest dialog is showing and holds the update's confirm button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_version_sure) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        // Reads the text of a TextView inside a dialog.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Depth first over the view tree: returns the first TextView whose text starts with the given
     * text, or null when no view matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
