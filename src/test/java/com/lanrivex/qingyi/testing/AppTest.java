package com.lanrivex.qingyi.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.db.DbUserModel;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.view.ActivityStack;

import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.ex.DbException;

import standin.StandIn;
import standin.StandInServer;
import standin.api.UserApi;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the JVM pointed at it, and ways to wait for the
 * app's requests (they answer on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandIn.startAndPointJvm();
        // what a new process starts with (Robolectric keeps the app's static fields from test to test)
        BaseApp.status = false;
        ActivityStack.getActivityList().clear();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);   // no subscribers of earlier tests
        MainActivity.mAbActionMenuPw = null;    // the main screen's publish menu is static too
        // and the page cache, whose database stays open: an earlier test's user (of the same id) had other pages
        ReflectionHelpers.setStaticField(PageCacheManager.class, "userModel", new DbUserModel());
        if (BaseApp.mDbManager != null) {
            try {
                BaseApp.mDbManager.delete(DbUserModel.class);
            } catch (DbException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive there), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next screen the app started (waits for it; the system's permission requests are passed over), opened. */
    protected static <T extends Activity> T next(Class<T> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            Intent i = app.peekNextStartedActivity();
            if (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                app.getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        Intent intent = app.getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until a toast with this text is shown. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A user on the stand-in server (the password as the app sends it: MD5 of the typed one). */
    protected UserApi.User user(String phone, String password, String name) {
        return server.api(UserApi.class).create(phone, Md5Utils.md5(password), name);
    }

    /** Logs in through the app's own login screen and waits until the app holds the user. */
    protected UserApi.User logIn(String phone, String password) {
        UserApi.User u = server.api(UserApi.class).byAccount(phone);
        if (u == null) {
            u = user(phone, password, "user" + phone.substring(phone.length() - 4));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_name, phone);
        type(login, R.id.activity_login_password, password);
        click(login, R.id.activity_login_sure);
        waitFor(login::isFinishing);
        waitFor(() -> BaseApp.mUserInfo != null && BaseApp.mUserInfo.getData() != null);
        return u;
    }
}
