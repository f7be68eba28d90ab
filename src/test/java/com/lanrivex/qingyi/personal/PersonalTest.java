/*
 * Robolectric tests for the profile screen and for the screens reached from the side menu. Each
 * test seeds the shared server with users, posts, routes, questions, blocks or trades, either
 * through server.api(...) or through as(...) requests made on behalf of a given user. It then logs
 * in, builds the activity under test and waits until its views or toasts show the expected result,
 * and most tests also check the server's records afterwards: the following list, remarks, the
 * block list, the inviter or the push options. The private helpers at the end open screens the way
 * the app does: fromSideMenu rebuilds whatever activity the main screen started, clickMenuItem
 * reaches the popup's list through findList, and open starts the profile for a user id.
 */
package com.lanrivex.qingyi.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.UserHeadImageActivity;
import com.lanrivex.qingyi.activity.sliding.AddUserAttentionActivity;
import com.lanrivex.qingyi.activity.sliding.ChooseInviterActivity;
import com.lanrivex.qingyi.activity.sliding.DefriendsListActivity;
import com.lanrivex.qingyi.activity.sliding.OpinionDetailActivity;
import com.lanrivex.qingyi.activity.sliding.SettingActivity;
import com.lanrivex.qingyi.testing.AppTest;
import com.lanrivex.qingyi.utils.date.CacheCleaner;
import com.lanrivex.qingyi.utils.other.ImageUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.api.PersonalApi;
import standin.api.PostApi;
import standin.api.QaApi;
import standin.api.RouteApi;
import standin.api.ScenicApi;
import standin.api.UserApi;

public class PersonalTest extends AppTest {

    @Test
    public void othersPageShowsTheirPostsRoutesAndQuestions() {
        // Alice owns all the content and a different account logs in, so the page is seen as
        // another user's profile.
        UserApi.User other = user("13800000002", "pw2", "Alice");
        server.api(PostApi.class).addPost(other.id, "4", "", "Hello from Alice", "Hello from Alice", "", "", "0");
        server.api(RouteApi.class).add(other.id, "Three days in Lijiang", 0, "[{}]");
        server.api(QaApi.class).add("", other.id, "Best season for Dali?", "When");
        // Logging in only after seeding means the page's first requests already find Alice's post,
        // route and question.
        logIn("13800000001", "pw1");

        PersonalActivity page = open(other.id);
        waitFor(() -> "Alice".equals(text(page, R.id.fm_person_userName)));
        // Posts show without switching tabs, while routes and questions sit on pager pages 4 and
        // 5, as the waits below show.
        waitFor(() -> texts(page).contains("Hello from Alice"));
        ViewPager tabs = page.findViewById(R.id.personal_viewPager);
        tabs.setCurrentItem(4);
        waitFor(() -> texts(page).contains("Three days in Lijiang"));
        tabs.setCurrentItem(5);
        waitFor(() -> texts(page).contains("Best season for Dali?"));
    }

    @Test
    public void myOwnPageFromTheSideMenu() {
        UserApi.User me = logIn("13800000001", "pw1");
        server.api(PostApi.class).addPost(me.id, "4", "", "My first trip", "My first trip", "", "", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.logged_sm_mySelf);
        PersonalActivity page = next(PersonalActivity.class);
        // On one's own page the name comes from the logged-in account, the edit button shows and
        // the remark line stays hidden.
        assertEquals("user0001", text(page, R.id.fm_person_userName));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fm_person_edit).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fm_person_remark).getVisibility());
        waitFor(() -> texts(page).contains("My first trip"));
    }

    @Test
    public void bigHeadImageScreenShowsTheImageOfItsUrl() throws Exception {
        // A solid 0x336699 image is written to a file and its bytes read back, so the server can
        // hand them out for the head image URL.
        byte[] head = Files.readAllBytes(new File(png(new File(BaseApp.mContext.getFilesDir(), "head.png"), 0x336699)).toPath());
        server.route("/head/alice.png", r -> head);
        Intent i = new Intent(BaseApp.mContext, UserHeadImageActivity.class)
                .putExtra(UserHeadImageActivity.USER_HEAD_IMAGE_URL, "http://img.example/head/alice.png");
        ImageView img = Robolectric.buildActivity(UserHeadImageActivity.class, i).setup().get().findViewById(R.id.user_head_image_img);
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // The bitmap keeps its 40-pixel width, and the pixel at (20, 15) is 0x336699 with full
        // alpha 0xff, since getPixel returns ARGB.
        assertEquals(40, shown.getWidth());
        assertEquals(0xff336699, shown.getPixel(20, 15));
    }

    @Test
    public void followRemarkAndUnfollow() {
        UserApi.User other = user("13800000002", "pw2", "Alice");
        UserApi.User me = logIn("13800000001", "pw1");
        PersonalActivity page = open(other.id);
        waitFor(() -> "Alice".equals(text(page, R.id.fm_person_userName)));

        click(page, R.id.fm_person_addAttention);
        waitFor(() -> "已关注".equals(text(page, R.id.fm_person_addAttention)));
        // There is one follower now: the fan count goes from 0 to 1, and the server's following
        // list for the logged-in user holds Alice.
        assertEquals("1", text(page, R.id.fm_person_fansNum));
        assertTrue(me.following.contains(other.id));

        // following opens the remark dialog
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.remark_editText)).setText("a-b");
        remark.findViewById(R.id.remark_dialog_sure).performClick();
        assertEquals("备注名只能包含中英文、数字和下划线", ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.remark_editText)).setText("Ali");
        remark.findViewById(R.id.remark_dialog_sure).performClick();
        waitForToast("修改备注成功");
        // The accepted remark is shown after the name in full-width brackets and is saved on the
        // server under Alice's id.
        assertEquals("（Ali）", text(page, R.id.fm_person_remark_name));
        assertEquals("Ali", me.remarks.get(other.id));

        // Clicking the followed button again asks for confirmation; in this dialog the button with
        // id dialog_attention_cancel is the one that unfollows.
        click(page, R.id.fm_person_addAttention);
        dialogClick(R.id.dialog_attention_cancel);
        waitForToast("取消关注成功");
        assertEquals("+关注", text(page, R.id.fm_person_addAttention));
        assertFalse(me.following.contains(other.id));
    }

    @Test
    public void whoIsBlockedCannotFollow() throws Exception {
        UserApi.User other = user("13800000002", "pw2", "Alice");
        UserApi.User me = user("13800000001", "pw1", "Me");
        // Alice blocks the logged-in account through a request made as her, before that account
        // logs in.
        as(other, "/user/defriend", "action_uid", me.id);
        logIn("13800000001", "pw1");
        PersonalActivity page = open(other.id);
        waitFor(() -> "Alice".equals(text(page, R.id.fm_person_userName)));
        click(page, R.id.fm_person_addAttention);
        waitForToast("对方已将你拉黑");
        // The refusal leaves the button on its unfollowed label and adds nothing to the server's
        // following list.
        assertEquals("+关注", text(page, R.id.fm_person_addAttention));
        assertFalse(me.following.contains(other.id));
    }

    @Test
    public void defriendFromThePageAndUndoInTheList() {
        UserApi.User other = user("13800000002", "pw2", "Alice");
        UserApi.User me = logIn("13800000001", "pw1");
        PersonalActivity page = open(other.id);
        waitFor(() -> "Alice".equals(text(page, R.id.fm_person_userName)));
        click(page, R.id.personal_ab_more);
        // The block item is picked by its title from the popup that the more button opened, then
        // confirmed in the dialog.
        clickMenuItem("拉黑");
        dialogClick(R.id.dialog_attention_cancel);
        waitForToast("拉黑成功，可到 个人设置->黑名单 中取消拉黑。");
        assertTrue(server.api(PersonalApi.class).blocked(me.id, other.id));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.setting_defriends);
        // The block list is built from the very intent the settings screen started, so it receives
        // the same extras.
        DefriendsListActivity list = Robolectric.buildActivity(DefriendsListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(list).contains("Alice"));
        ListView lv = list.findViewById(R.id.defriend_listView);
        // getView(0, null, lv) builds a fresh row for the first entry; clicking its button runs
        // the adapter's listener just as it would on a shown row.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_defriend_attention).performClick();
        waitForToast("取消拉黑成功");
        assertFalse(server.api(PersonalApi.class).blocked(me.id, other.id));
    }

    @Test
    public void sideMenuListsShowWhatTheServerHolds() throws Exception {
        UserApi.User bob = user("13800000002", "pw2", "Bob");
        UserApi.User carol = user("13800000003", "pw3", "Carol");
        UserApi.User me = user("13800000001", "pw1", "Me");
        // Follow links are set straight on the server's users: the logged-in account follows Bob
        // and Carol follows it, so Bob must show as followed and Carol as a fan.
        me.following.add(bob.id);
        carol.following.add(me.id);
        ScenicApi.Scenic lake = server.api(ScenicApi.class).addScenic("Erhai Lake", 25.7, 100.2);
        lake.fans.add(me.id);
        // addPost returns a map whose pId entry is the new post's id; the logged-in account then
        // stores the post through the enshrine request with type set.
        String pid = (String) server.api(PostApi.class).addPost(bob.id, "2", "Spring in Dali", "c", "c", "", "", "0").get("pId");
        as(me, "/post/enshrine", "pid", pid, "type", "set");
        logIn("13800000001", "pw1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        fromSideMenu(main, R.id.logged_sm_myAttention, "Bob");
        fromSideMenu(main, R.id.logged_sm_myFans, "Carol");
        fromSideMenu(main, R.id.logged_sm_myScenic, "Erhai Lake");
        fromSideMenu(main, R.id.logged_sm_myStore, "Spring in Dali");
    }

    @Test
    public void addAttentionBySearchingAUser() throws Exception {
        UserApi.User bob = user("13800000002", "pw2", "Bob");
        UserApi.User me = logIn("13800000001", "pw1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no one followed, the list shows its empty text, and up_load_layout then starts the
        // add screen.
        Activity mine = fromSideMenu(main, R.id.logged_sm_myAttention, "你还没有关注任何人");
        click(mine, R.id.up_load_layout);
        Activity add = Robolectric.buildActivity(AddUserAttentionActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();

        // A name that matches no user only gives a toast; the second search, for Bob, fills the
        // result list.
        type(add, R.id.search_ab_search, "nobody");
        click(add, R.id.search_ab_doSearch);
        waitForToast("没有搜索到用户");
        type(add, R.id.search_ab_search, "Bob");
        click(add, R.id.search_ab_doSearch);
        ListView found = add.findViewById(R.id.addUser_search_listView);
        waitFor(() -> texts(found).contains("Bob"));
        found.getAdapter().getView(0, null, found).findViewById(R.id.item_ssl_attention).performClick();
        waitForToast("关注成功");
        assertTrue(me.following.contains(bob.id));
    }

    @Test
    public void chooseAnInviter() {
        UserApi.User bob = user("13800000002", "pw2", "Bob");
        UserApi.User me = logIn("13800000001", "pw1");
        // nothing in the built app opens this screen: it is started directly
        ChooseInviterActivity choose = Robolectric.buildActivity(ChooseInviterActivity.class).setup().get();
        ListView users = choose.findViewById(R.id.choose_referrer_listView);
        type(choose, R.id.search_ab_search, "user0001");
        click(choose, R.id.search_ab_doSearch);
        waitFor(() -> texts(users).contains("user0001"));
        // The first row is the logged-in account itself, so choosing it is refused at once with a
        // toast and no dialog.
        users.performItemClick(null, 0, 0);
        assertEquals("不能将自己设为邀请人！", ShadowToast.getTextOfLatestToast());

        type(choose, R.id.search_ab_search, "Bob");
        click(choose, R.id.search_ab_doSearch);
        waitFor(() -> texts(users).contains("Bob"));
        users.performItemClick(null, 0, 0);
        dialogClick(R.id.dialog_attention_sure);
        waitForToast("设置邀请人成功");
        assertEquals(bob.id, server.api(PersonalApi.class).inviter(me.id));
        // Once the server has saved the inviter, the screen closes itself.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void opinionDetailShowsTheFeedbackPostAndItsFeedback() throws Exception {
        UserApi.User team = user("13800000009", "pw9", "Qingyi");
        String pid = (String) server.api(PostApi.class).addPost(team.id, "4", "Report bugs here", "c", "c", "", "", "0").get("pId");
        UserApi.User bob = user("13800000002", "pw2", "Bob");
        // Bob's comment is the only feedback item, which is why the header must read 全部反馈(1).
        as(bob, "/comment/add", "pid", pid, "content", "The map crashes");
        logIn("13800000001", "pw1");
        // nothing in the built app opens this screen: it is started directly
        Intent i = new Intent(BaseApp.mContext, OpinionDetailActivity.class).putExtra("post_id", pid);
        OpinionDetailActivity page = Robolectric.buildActivity(OpinionDetailActivity.class, i).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the list lays out the loaded post
            return texts(page).contains("全部反馈(1)") && texts(page).contains("The map crashes");
        });
        assertTrue(texts(page).contains("Report bugs here"));
        assertEquals("抓到漏洞虫子，就点我！", text(page, R.id.post_detail_comment_text));
    }

    @Test
    public void walletShowsTheTipsReceived() throws Exception {
        UserApi.User bob = user("13800000002", "pw2", "Bob");
        UserApi.User me = user("13800000001", "pw1", "Me");
        String pid = (String) server.api(PostApi.class).addPost(bob.id, "2", "Spring in Dali", "c", "c", "", "", "0").get("pId");
        // The tip amount 1000 is shown as 10.00元 in the wallet, so amounts travel in hundredths:
        // 1000 / 100 = 10.00.
        String trade = as(me, "/trade/createTrade", "object_type", "1", "object_id", pid, "amount", "1000");
        // The trade is paid on the server using the id taken from the data object of the create
        // reply.
        server.api(QaApi.class).payTrade(com.alibaba.fastjson.JSON.parseObject(trade).getJSONObject("data").getString("trade_id"));
        logIn("13800000002", "pw2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity wallet = fromSideMenu(main, R.id.logged_sm_myWallet, "10.00元");

        click(wallet, R.id.wallet_extract); // not linked to a WeChat wallet yet
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请关联你的微信钱包"));
    }

    @Test
    public void settingsSwitchPushOptionsOnTheServer() throws Exception {
        UserApi.User me = logIn("13800000001", "pw1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity settings = fromSideMenu(main, R.id.slidingmenu_set, "北京时间 23:30-05:30 不提醒");
        // Of the options clicked, praise_me ends at 0, while comment, never clicked, keeps 1; the
        // not-disturb and push clicks end up in BaseApp's static flags.
        click(settings, R.id.setting_push_head);
        click(settings, R.id.push_set_praise_me);
        click(settings, R.id.setting_not_disturb);
        click(settings, R.id.push_set_push);
        click(settings, R.id.common_ab_back);
        // The server's options are read only after the back button has finished the screen.
        waitFor(settings::isFinishing);

        // pushOptions returns a JSON string, parsed here into one nested object per option.
        JSONObject options = JSON.parseObject(server.api(PersonalApi.class).pushOptions(me.id));
        assertEquals(0, options.getJSONObject("praise_me").getIntValue("my_follow"));
        assertEquals(1, options.getJSONObject("comment").getIntValue("my_follow"));
        assertEquals(1, options.getJSONObject("push").getIntValue("on"));
        assertTrue(BaseApp.ifNotDisturb);
        assertTrue(BaseApp.ifNotPush);
    }

    @Test
    public void theCacheIsTrimmedOldestFirst() throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < files.length; i++) {    // 450 MB (sparse), above the 400 MB limit
            files[i] = new File(ImageUtils.getCacheDir(), "cached" + i);
            try (RandomAccessFile f = new RandomAccessFile(files[i], "rw")) {
                // Each file is set to 150 << 20 bytes (157,286,400, or 150 MB) without writing any
                // data, so the three of them make the 450 MB noted above.
                f.setLength(150L << 20);
            }
            // Modification times step one second apart, so file 0 is the oldest and file 2 the
            // newest.
            files[i].setLastModified(1_000_000_000_000L + i * 1000L);
        }
        CacheCleaner.trimCache();   // as the app's start does (BaseApp.onCreate)
        // The test waits rather than checking at once, because the deletion may finish later; it
        // waits on the second-oldest file, and by then the oldest is gone too.
        waitFor(() -> !files[1].exists());
        assertFalse(files[0].exists());
        // Only the newest file is left; delete() returns true only because it still exists, and
        // deleting it also empties the cache.
        assertTrue(files[2].delete());  // down to 200 MB: the newest stays
    }

    /** Opens a side-menu screen as the main screen does and waits until it shows the text. */
    private static Activity fromSideMenu(MainActivity main, int item, String text) throws Exception {
        click(main, item);
        Intent i = shadowOf(main).getNextStartedActivity();
        // The class comes from the started intent's component, so the helper works for any
        // side-menu item, and passing the same intent keeps its extras.
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        waitFor(() -> texts(a).contains(text));
        return a;
    }

    /** Clicks the item with this title in the popup menu that is showing. */
    private static void clickMenuItem(String title) {
        // The popup's content view may wrap its list in other views, so findList searches through
        // it.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // String.valueOf turns a null title into the text "null", so such an item never
            // matches a real title.
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Failing here names the missing title instead of leaving the test to time out later.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * A depth-first search that returns the first ListView it meets, or null when the tree has
     * none; a view that is not a group ends the loop at once.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private PersonalActivity open(String uid) {
        // The user id goes in as the USER_ID extra, which decides whose page the profile shows.
        Intent i = new Intent(BaseApp.mContext, PersonalActivity.class).putExtra(PersonalActivity.USER_ID, uid);
        return Robolectric.buildActivity(PersonalActivity.class, i).setup().get();
    }
}
