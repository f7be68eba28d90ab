package com.lanrivex.qingyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanrivex.qingyi.testing.AppTest;
import com.lanrivex.qingyi.utils.date.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.api.PostApi;
import standin.api.UserApi;

/**
 * The README's start command (not a test; surefire runs it only when asked):
 * {@code mvn -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the app in Robolectric from its launcher intent against the stand-in server (which holds a few demo users and
 * posts, put there through its own API) and prints what the first screens show: the guide of a first run, then the
 * main screen's tab titles and the list of the tab it opens on.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        UserApi users = server.api(UserApi.class);
        PostApi posts = server.api(PostApi.class);
        UserApi.User lin = users.create("13800000001", Md5Utils.md5("demo123"), "林小驿");
        UserApi.User zhou = users.create("13800000002", Md5Utils.md5("demo123"), "周游");
        String[][] demo = {{"西湖十景一日走完", "从断桥到雷峰塔，步行路线和吃饭的地方。"},
                {"千岛湖骑行两天", "环湖绿道的住处、补给点和租车。"}, {"黄山看日出", "上山的时间、索道和山顶住宿。"}};
        for (int i = 0; i < demo.length; i++) {
            String pid = (String) posts.addPost((i % 2 == 0 ? lin : zhou).id, "2", demo[i][0], demo[i][1], demo[i][1],
                    "", "", "0").get("pId");
            posts.setEditorChoice(pid, true);
        }

        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launcher.getComponent().getClassName());
        Activity splash = build(launcher);
        Activity guide = build(shadowOf(splash).getNextStartedActivity());
        ViewPager pages = guide.findViewById(R.id.guide_viewPager);
        System.out.println("\n== " + guide.getClass().getSimpleName() + " (first run): " + pages.getAdapter().getCount()
                + " pages");
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View start = pages.getChildAt(i).findViewById(R.id.guide_start);
            if (start.isShown()) {
                System.out.println("last page's button: " + ((TextView) start).getText());
                start.performClick();
            }
        }

        Activity main = build(shadowOf(guide).getNextStartedActivity());
        ListView list = main.findViewById(R.id.fm_find_feeds_listView);
        waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        System.out.println("\n== " + main.getClass().getSimpleName());
        System.out.println("tabs: " + texts(main.findViewById(R.id.main_rg), " | "));
        RadioGroup tabs = main.findViewById(R.id.main_rg);
        System.out.println("open tab: " + ((TextView) main.findViewById(tabs.getCheckedRadioButtonId())).getText()
                + " (" + texts(main.findViewById(R.id.fm_find_tab), " | ") + ")");
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = texts(list.getChildAt(i), " · ");
            if (!row.isEmpty()) {
                System.out.println("  - " + row);
            }
        }
    }

    private static Activity build(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible texts under a view, joined. */
    private static String texts(View v, String separator) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i), separator);
            if (!t.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : separator).append(t);
            }
        }
        return sb.toString();
    }
}
