package com.lanrivex.qingyi.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.db.DbUserModel;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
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
        // Every test gets its own server, stopped in stopServer.
        server = StandIn.startAndPointJvm();
        // what a new process starts with (Robolectric keeps the app's static fields from test to test)
        BaseApp.status = false;
        // Screens of earlier tests would otherwise still count as open.
        ActivityStack.getActivityList().clear();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);   // no subscribers of earlier tests
        MainActivity.mAbActionMenuPw = null;    // the main screen's publish menu is static too
        signApp();
        for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
            // Sharing platforms get no account here.
            UMShareAPI.setAccount(platform, null);   // no account to sign in with
        }
        WXAPIFactory.setPayErrCode(-2);   // WeChat answers a payment with "cancelled"
        // FileProvider keeps its roots for the process; each Robolectric test has its own external storage
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // and the page cache, whose database stays open: an earlier test's user (of the same id) had other pages
        ReflectionHelpers.setStaticField(PageCacheManager.class, "userModel", new DbUserModel());
        // The stored users of an earlier test would otherwise log the app in at start.
        if (BaseApp.mDbManager != null) {
            try {
                BaseApp.mDbManager.delete(DbUserModel.class);
            } catch (DbException e) {
                // Rethrown unchecked so the test fails in its setup.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Every installed package has a signing certificate, which Robolectric leaves out: the app here is signed with a
     * debug key ("CN=Android Debug"), not the release one, as any build not signed for release.
     */
    private static void signApp() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            byte[] cert = CertificateFactory.getInstance("X.509")
                    .generateCertificate(AppTest.class.getResourceAsStream("/debug-signing.pem")).getEncoded();
            // Robolectric's package info for the app is changed in place to carry the certificate.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(cert)};
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive there), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 10 s, measured across looper runs and sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before checking, so answers already posted are seen on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The latest toast often tells why the awaited state never came.
                fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // Gives other threads time to post to the main looper.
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
            // Permission requests are consumed and skipped; only a screen of the app ends the
            // wait.
            if (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                app.getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        Intent intent = app.getNextStartedActivity();
        // The next started screen must be of the expected class.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The main screen. */
    protected static MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen that this item of the main screen's publish menu opens. */
    protected static <T extends Activity> T fromPublishMenu(int item, Class<T> cls) {
        MainActivity main = mainScreen();
        // Runs the main looper once so the main screen's start-up work is done before the menu
        // opens.
        waitFor(() -> true);
        click(main, R.id.main_ab_action_layout);
        // The menu is the static one that the click above creates; @Before sets it to null so an
        // earlier test's menu is never used.
        MainActivity.mAbActionMenuPw.getContentView().findViewById(item).performClick();
        return next(cls);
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
        // The server stores the MD5 form, so logIn can type the plain password while the server
        // compares hashes.
        return server.api(UserApi.class).create(phone, Md5Utils.md5(password), name);
    }

    /** Logs in through the app's own login screen and waits until the app holds the user. */
    protected UserApi.User logIn(String phone, String password) {
        UserApi.User u = server.api(UserApi.class).byAccount(phone);
        if (u == null) {
            // An unknown phone gets an account named after its last four digits, e.g.
            // "13800000001" becomes "user0001".
            u = user(phone, password, "user" + phone.substring(phone.length() - 4));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_name, phone);
        type(login, R.id.activity_login_password, password);
        click(login, R.id.activity_login_sure);
        // First the login screen closes, then the user's data must be set in BaseApp.
        waitFor(login::isFinishing);
        waitFor(() -> BaseApp.mUserInfo != null && BaseApp.mUserInfo.getData() != null);
        return u;
    }

    /** Waits for a shown dialog with that button and clicks it. */
    protected static void dialogClick(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * The texts under a view, each followed by '\n'. A ListView or GridView: all the rows its adapter makes. A
     * RecyclerView: only the rows it has laid out (asked for new rows, some of the app's adapters rebind the screen's
     * own views, e.g. AnswerDetailActivity's praise count).
     */
    protected static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
            ListAdapter a = ((AbsListView) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                // Rows are made with no view to reuse, so items not laid out are included.
                out.append(texts(a.getView(i, null, (ViewGroup) v)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts of the screen. */
    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The views under v (v included) with that id. */
    protected static List<View> find(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id) {
            out.add(v);
        }
        // v itself comes first in the list, then its subtrees depth-first.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(find(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** A real PNG image, 40x30 of one colour (images of other colours are other files to the upload), at f; its path. */
    protected static String png(File f, int rgb) throws IOException {
        // A 40x30 image, every pixel the given colour.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    /**
     * Answers the image picker the activity started last (for a result) with these files, as Android would; returns
     * the picker's intent.
     */
    protected static Intent pickImages(Activity a, String... paths) {
        // The request for a result started last; with none the call below fails.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The picker's answer lists the file paths under "select_result".
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
        return pick.intent;
    }

    /** Lets the app read the device's location. */
    protected static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets the app read the device's location and places the device there (its last known GPS fix). */
    protected static void placeDeviceAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        allowLocation();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Installs a client app (such as WeChat, "com.tencent.mm") on the device. */
    protected static void installApp(String pkg) {
        // A bare package with only a name is enough to count as installed.
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /**
     * Posts a form (names and values) to a stand-in path as that user from another device: logs in over HTTP with the
     * user's password as stored (the MD5 the app sends) and uses that session. Returns the answer's body.
     */
    protected static String as(UserApi.User u, String path, String... form) throws IOException {
        // The stored password is the MD5 the app sends, so it logs in like the app would.
        HttpURLConnection login = post("/user/login", null, "email=" + u.phone + "&password=" + u.password);
        String loggedIn = body(login);
        assertTrue(loggedIn, loggedIn.contains("\"status\":1"));
        // Only the cookie's name=value part before the first ';' is sent back.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            // Names sit at even and values at odd indexes; only values are URL-encoded, e.g.
            // ("id", "7", "text", "a b") gives "id=7&text=a+b".
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return body(post(path, cookie, body.toString()));
    }

    private static HttpURLConnection post(String path, String cookie, String body) throws IOException {
        // All requests go to this host, which startServer points the JVM at the server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.travelapp.example" + path).openConnection();
        // Output enabled makes the connection send a POST with the body below.
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String body(HttpURLConnection c) throws IOException {
        // Anything but 200 fails before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
