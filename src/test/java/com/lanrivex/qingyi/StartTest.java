package com.lanrivex.qingyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanrivex.qingyi.activity.GuideActivity;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.SplashActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.activity.sliding.AboutActivity;
import com.lanrivex.qingyi.activity.sliding.MyAttentionActivity;
import com.lanrivex.qingyi.activity.sliding.MyFansActivity;
import com.lanrivex.qingyi.activity.sliding.MyScenicActivity;
import com.lanrivex.qingyi.activity.sliding.MyStoreActivity;
import com.lanrivex.qingyi.activity.sliding.SettingActivity;
import com.lanrivex.qingyi.activity.sliding.WalletActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.api.PayApi;
import standin.api.PostApi;
import standin.api.ScenicApi;
import standin.api.UserApi;

/** The start (launcher, guide, main screen with its tabs and side menu) against the stand-in server. */
public class StartTest extends AppTest {

    /** The texts the user sees under a view. */
    private static String shown(View v) {
        // A view that isn't VISIBLE hides its whole subtree, so nothing under a GONE or INVISIBLE
        // parent is ever reported.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each text ends in "|", so a check like contains("Pick one|") fixes where that text ends,
        // and "Theme X|Spot X|" needs two texts next to each other in depth-first order.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        // A plain view fails the instanceof test, so the loop body never runs for it.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += shown(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** A right-to-left fling over the screen. */
    private static void flingLeft(Activity a) {
        // All three events share the down time t, which ties them into one gesture: x goes 600,
        // 400, 100 at y 400, 500 px to the left in 40 ms.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastPageLeadsToTheMainScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        GuideActivity guide = next(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        flingLeft(guide);
        // From the first page the fling only turns the page and starts nothing. Only the last page
        // leads on.
        assertNull(shadowOf(guide).peekNextStartedActivity());
        // Passing false jumps without animation, so page 2 of 3 is current before the next fling.
        pager.setCurrentItem(2, false);
        flingLeft(guide);
        next(MainActivity.class);
        assertTrue(guide.isFinishing());

        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = again.findViewById(R.id.guide_viewPager);
        pages.setCurrentItem(2, false);
        // The pager's children include pages besides the current one, so only the start button
        // actually on screen is clicked. Every page must contain guide_start, or start is null
        // here.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View start = pages.getChildAt(i).findViewById(R.id.guide_start);
            if (start.isShown()) {
                start.performClick();
            }
        }
        next(MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aLaterStartGoesStraightToTheMainScreen() {
        // The guide must have been shown once before a later launch skips it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(GuideActivity.class);
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(MainActivity.class);
        assertTrue(later.isFinishing());
    }

    @Test
    public void eachTabShowsWhatTheServerSent() throws IOException {
        UserApi.User bob = user("13900000002", "bobpass", "bob");
        PostApi posts = server.api(PostApi.class);
        for (String title : new String[]{"Pick one", "Pick two"}) {
            // Each post is marked as an editor's choice so that it shows among the picks on the
            // first tab.
            posts.setEditorChoice((String) posts.addPost(bob.id, "2", title, "text", "sum", "", "", "0").get("pId"), true);
        }
        ScenicApi scenic = server.api(ScenicApi.class);
        String spot = scenic.addScenic("Spot X", 30.1, 120.1).id;
        // Calendar.MONTH counts from 0, so adding 1 gives 1–12 (March gives "3"). The theme
        // belongs to the current month, which lets the scenic tab checked at the end list it.
        scenic.addTheme(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1), "Theme X", spot);
        for (int i = 0; i < 2; i++) {
            as(bob, "/company/add", "title", "Trip to Spot X", "scenics", "[\"" + spot + "\"]", "onboard", spot, "people_num", "3",
                    "start_date", "2030-01-01 00:00:00", "end_date", "2030-01-05 00:00:00", "contact", "wx bob",
                    "cover_img", "http://img.example/c.jpg");
        }
        as(bob, "/qa/questionAdd", "title", "Question one", "content", "Where to go?");
        UserApi.User alice = logIn("13800000001", "secret1");
        // Alice follows bob directly on the server's user.
        alice.following.add(bob.id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = main.findViewById(R.id.main_fm_container);
        waitFor(() -> shown(tab).contains("推荐热点|") && shown(tab).contains("Pick one|"));
        ((ViewPager) main.findViewById(R.id.fm_find_viewPager)).setCurrentItem(2);
        waitFor(() -> shown(tab).contains("Question one|"));
        click(main, R.id.main_rb_first);
        waitFor(() -> shown(tab).contains("全部|") && shown(tab).contains("Pick two|"));
        click(main, R.id.main_rb_company);
        // The negative check proves the previous tab's content was replaced rather than left
        // showing. The same check is made for the scenic tab.
        waitFor(() -> shown(tab).contains("Trip to Spot X|") && !shown(tab).contains("Pick two|"));
        click(main, R.id.main_rb_scenic);
        waitFor(() -> shown(tab).contains("Theme X|Spot X|") && !shown(tab).contains("Trip to Spot X|"));
    }

    @Test
    public void theSideMenuOpensEachOfItsScreensWhenLoggedIn() {
        logIn("13800000001", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_ab_openmenu);
        assertTrue(main.mSlidingMenu.isMenuShowing());
        // items and screens run in parallel: item i must open screens.get(i). The header and
        // mySelf both open PersonalActivity. A new item needs its screen at the same index.
        int[] items = {R.id.logged_sm_header, R.id.logged_sm_mySelf, R.id.logged_sm_myAttention, R.id.logged_sm_myFans,
                R.id.logged_sm_myScenic, R.id.logged_sm_myStore, R.id.logged_sm_myWallet, R.id.slidingmenu_set,
                R.id.slidingmenu_about};
        List<Class<? extends Activity>> screens = List.of(PersonalActivity.class, PersonalActivity.class,
                MyAttentionActivity.class, MyFansActivity.class, MyScenicActivity.class, MyStoreActivity.class,
                WalletActivity.class, SettingActivity.class, AboutActivity.class);
        for (int i = 0; i < items.length; i++) {
            click(main, items[i]);
            assertFalse(next(screens.get(i)).isFinishing());
        }
    }

    @Test
    public void loggedOutTheMenuAndTheBarAskToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When logged out, the logged-in menu items don't exist at all; they are not merely
        // hidden.
        assertNull(main.findViewById(R.id.logged_sm_mySelf));
        click(main, R.id.unLog_sm_login);
        next(LoginActivity.class);
        click(main, R.id.main_ab_action_layout);
        dialogClick(R.id.notIn_dialog_logIn);
        next(LoginActivity.class);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再次点击将退出云途", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press follows the first with no time passing in between, so it falls inside
        // the window the toast announces.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theStartOffersANewerVersionAndGoesOn() {
        server.api(PayApi.class).setLatestVersion(2, "1.1.0", 0, List.of("Faster maps"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView features = ShadowDialog.getLatestDialog().findViewById(R.id.update_version_content);
        assertTrue(features.getText().toString().contains("Faster maps"));
        waitFor(() -> shown(main.findViewById(R.id.main_fm_container)).contains("推荐热点|"));
        // The update dialog doesn't block the start: the first tab still loads and the main screen
        // stays.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFailedUpdateCheckOnlyTellsTheUser() {
        server.route("/app/getLatestVersion", r -> {
            throw new IOException("down");
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast(main.getString(R.string.service_busy));
        waitFor(() -> shown(main.findViewById(R.id.main_fm_container)).contains("推荐热点|"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void anExpiredLoginIsRenewedWithTheStoredAccount() {
        logIn("13800000001", "secret1");
        server = StandIn.startAndPointJvm();     // the server restarted: it knows the user, not the session
        // The same phone and password come back under a new name. The name in the menu can only
        // read "alice again" if the app logged in again with the stored account.
        user("13800000001", "secret1", "alice again");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_ab_openmenu);
        waitForToast(main.getString(R.string.log_past_auto_log));
        waitFor(() -> "alice again".equals(text(main, R.id.logged_sm_userName)));
        assertTrue(BaseApp.status);
    }
}
