/*
 * Sets up process-wide state when the app process starts. onCreate stores the application context
 * and a message handler, then init runs a fixed sequence: analytics, the shared preferences and
 * device id, bitmaps and screen size, share platforms, the image loader, push, xUtils, saved login
 * state, the page cache, cache trimming, payment and the map SDK. Processes whose name carries a
 * service marker skip all of this. Results sit in public static fields that other code reads, so
 * they hold values only after onCreate has finished.
 */
package com.lanrivex.qingyi;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.lanrivex.qingyi.bean.WebSocket.SocketMsg;
import com.lanrivex.qingyi.bean.other.MyPayReq;
import com.lanrivex.qingyi.bean.other.NewUserInfo;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.quarantine.cache.PageCacheManager;
import com.lanrivex.qingyi.quarantine.http.CookieHelper;
import com.lanrivex.qingyi.quarantine.http.KeyValue;
import com.lanrivex.qingyi.utils.date.CacheCleaner;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.date.UserInfoStore;
import com.lanrivex.qingyi.utils.other.AnalyticsManager;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageLoaderManager;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.LoginStateManager;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.CheckWebStatusHttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class BaseApp extends Application {

    /**
     * Set first thing in onCreate; shouldInit, initBitmap, initState and showMsg all read it, so
     * none of them may run earlier.
     */
    public static Context mContext;

    //  对话框通知 dialog_flag
    public static final String BROADCAST_FLAG = "broadcast";
    public static final String UNICAST_FLAG = "unicast";
    public static final String REFRESH = "refresh";
    public static final String REFRESH_FIRST_PAGE_GLOBAL = "refreshFirstPageGlobal";
    public static final String REFRESH_USER_INFO = "refreshUserInfo";
    public static final String IF_HAVE_IMAGE = "isHaveImage";
    public static final String IF_NOT_DISTURB = "ifNotDisturb";    //  是否勿扰
    public static final String IF_NOT_PUSH = "ifNotPush";    //  是否不推送通知
    public static final String HAVE_MSG = "haveMessage";    // 是否有未读消息
    public static final String NO_MSG = "noMessage";    //  当前无推送消息
    public static final String MSG_TYPE = "msg_type";
    public static final String CREATE_SHORTCUT = "createShortCut";    //  创建快捷方式
    /**
     * Serves twice: as the name of the preferences file opened in initData and as the boolean key
     * inside it that marks a saved login.
     */
    public static final String IF_LOGIN = "isLogIn";
    public static final String USER_ACCOUNT = "userEmailOrPhone";
    public static final String USER_PASSWORD = "userPassword";
    public static final String PUBLISH_QUESTION = "publishQuestion";    //  发布提问
    public static final String PUBLISH_ANSWER = "publishAnswer";    //  发布回答
    public static final String PUBLISH_DISCUSS = "publishDiscuss";    //  发布评论
    public static final String PUBLISH_TRAVEL_LOG = "publishTravelLog";    //  发布游记
    public static final String PUBLISH_SCENIC_REVIEW = "publishScenicReview";    //  发布景点点评
    public static final String PUBLISH_ROAD_MAP = "publishRoadMap";    //  发布线路攻略
    public static final String PUBLISH_ROUTE = "publishRoute";    //  发布线路
    public static final String PUBLISH_COMPANY = "publishCompany";    //  发布发布公司
    public static final String HAVE_NEW_POST = "haveNewPost";    //  是否有新帖子
    public static final String NO_QUESTION_NOTE = "noQuestionNote";    //  已知晓此情形
    public static final String LAST_UPLOAD_DEVICE_TIME = "lastUploadDeviceInfoTime";    //  设备信息上传短时间内不再重复上传
    public static final String LOGIN_TYPE = "logType";    //  登录方式

    //  showToast 的消息类型
    public static final int PUSH_NOT_EXIST = 1;    //  广播对象未定义
    /**
     * Flags for showToast; showMsg reacts only to these two values, and any other flag shows
     * nothing.
     */
    public static final int READ_CONTACT_ERROR = 2;

    /**
     * Loaded by initState from preferences, so each is an empty string when nothing was ever
     * stored.
     */
    public static String mUserAccount;
    public static String mUserPassword;
    public static String mLoginType;

    /**
     * Created empty in initData, which always runs before initState restores cookies.
     */
    public static List<KeyValue> mCookies;
    /**
     * Assigned only when the saved login flag is true; otherwise it stays null after startup.
     */
    public static NewUserInfo mUserInfo;

    public static SocketMsg mSocketMsg;

    /**
     * Holds the per-install id from createDeviceId, not a value read from the device.
     */
    public static String mImei;
    private static final String DEVICE_ID = "deviceId";

    // create our own Handler.
    // FIXME: the Handler is static and use the weak reference to avoid the leak.
    public static class AppHandler extends Handler {

        private WeakReference<BaseApp> appRef;

        private AppHandler(BaseApp app) {
            appRef = new WeakReference<>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper the handler was built on, which is the main thread because
            // onCreate creates it there.
            appRef.get().showMsg(msg.what);
        }

    }

    /**
     * Null until onCreate runs; showToast needs it already set.
     */
    public static AppHandler handler;

    public static Toast globalToast;

    public static boolean xiaoMiSystem;

    /**
     * Opened in initData; initState and createDeviceId both read it, so initData must come before
     * them.
     */
    public static SharedPreferences mStateSp;
    public static boolean ifNotDisturb;    //  勿扰模式
    public static boolean ifNotPush;    //  通知
    public static String msgType;    //  通知信息
    public static boolean status;    //  信息读状态
    public static String mobWebType;    //  mob网页类型
    public static String mobWebId;
    public static String params1;

    //  表情图片资源

    public static List<Bitmap> mFaceImage;

    public static Bitmap mIsKol;
    public static Bitmap mIsCert;

    public static DisplayImageOptions mUserHeadOptions;
    public static DisplayImageOptions mGrayOptions;
    public static DisplayImageOptions mBlackOptions;

    public static DisplayImageOptions mLetterOptions;

    /**
     * Taken from display metrics in initData, with 1080 by 1920 used when a dimension reads zero.
     */
    public static int screenWidth;
    public static int screenHeight;    //  屏幕信息

    public static IWXAPI mWeChatPay;

    public static MyPayReq mWeChatPayReq;

    public static String[] mCurrencyType;

    public static DbManager mDbManager;

    public static String baiduChannelId;

    public static CheckWebStatusHttpUtils httpUtils = new CheckWebStatusHttpUtils();    //  xUtils 2 的请求工具（旧页面使用）

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Built on the main thread so that later toasts posted from any thread are shown there.
        handler = new AppHandler(this);
        init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load by the time init runs.
        MultiDex.install(this);
    }

    private void init() {
        // A null name, when no running process matches this pid, does not stop setup; only a name
        // containing the marker returns early and leaves the static fields unset.
        String processName = getProcessName(this);
        if (!TextUtils.isEmpty(processName)
                && processName.contains("bdservice_v1")) {
            return;
        }
        AnalyticsManager.getInstance().init(mContext, AppConfig.CRASH_PATH);
        initStrictMode();

        // Must precede initState and initPay, which rely on mStateSp and mContext being ready.
        initData();

        initUmeng();
        ImageLoaderManager.initImageLoader();
        initPush();
        x.Ext.init(this);
        // Reads the flags and account saved in mStateSp and rebuilds the login state from them.
        initState();
        PageCacheManager.getCommonModel();

        CacheCleaner.trimCache();

        initPay();

        // The map SDK is initialized last, with the application context.
        SDKInitializer.initialize(getApplicationContext());
    }

    private void initData() {
        ToastUtil.init();

        mStateSp = getSharedPreferences(IF_LOGIN, MODE_PRIVATE);
        mSocketMsg = new SocketMsg();
        mCookies = new ArrayList<>();
        mImei = createDeviceId();

        initBitmap();

        // Zero metrics are replaced below, so layout math that divides by these values never sees
        // zero.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        if (screenWidth == 0) {
            screenWidth = 1080;
        }
        if (screenHeight == 0) {
            screenHeight = 1920;
        }
    }

    private void initUmeng() {
        UMShareAPI.get(mContext);
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";    //  友盟新浪回调
    }

    private void initPush() {
        xiaoMiSystem = AppUtil.isMiui();
        if (xiaoMiSystem) {
            // Push registers only on MIUI and only in the main process, so other processes of the
            // app do not register a second time.
            if (shouldInit()) {
                MiPushClient.registerPush(mContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
        }
    }

    private void initState() {
        //  ---------------------常量初始化---------------------//
        mUserAccount = mStateSp.getString(USER_ACCOUNT, "");
        mUserPassword = mStateSp.getString(USER_PASSWORD, "");
        ifNotDisturb = mStateSp.getBoolean(IF_NOT_DISTURB, false);
        ifNotPush = mStateSp.getBoolean(IF_NOT_PUSH, false);
        mLoginType = mStateSp.getString(LOGIN_TYPE, "");
        // A saved login counts only if the stored user info exists, has data and has status 1; for
        // example, stored status 0 sets the login state false and skips cookie restore.
        if (mStateSp.getBoolean(IF_LOGIN, false)) {
            mUserInfo = UserInfoStore.getUserInfo(mContext);
            if (mUserInfo == null || mUserInfo.getData() == null || mUserInfo.getStatus() != 1) {
                LoginStateManager.setLoginStatus(false);
            } else {
                CookieHelper.restoreCookies();
                LoginStateManager.setLoginStatus(true);
            }
        }
    }

    private void initBitmap() {
        mFaceImage = new ArrayList<>();
        //  33 个表情图片的资源 id 连续排列
        for (int i = 0; i < 33; i++) {
            mFaceImage.add(ImageUtils.loadRawBitmap(mContext, R.mipmap.emotion_data00 + i));
        }
        mIsKol = ImageUtils.loadRawBitmap(mContext, R.mipmap.kol_user);
        mIsCert = ImageUtils.loadRawBitmap(mContext, R.mipmap.cert_user);

        // Loaded once here so that screens can index currency names without reading resources
        // again.
        mCurrencyType = getResources().getStringArray(R.array.currency_type);
    }

    private void initPay() {
        // Created with a null app id and then registered with the app id, so later payment calls
        // can reuse this one static instance.
        mWeChatPay = WXAPIFactory.createWXAPI(mContext, null);
        mWeChatPay.registerApp("YOUR_WECHAT_APP_ID");
    }


    /**
     * Returns true only when a running process entry has this pid and a name equal to the package
     * name; it returns false if ActivityManager or its process list is unavailable.
     */
    private static boolean shouldInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = null;
        if (am != null) processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && TextUtils.equals(mainProcessName, info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }


    //  ---------------------DeviceId---------------------//

    private String createDeviceId() {
        // An id saved earlier is reused, so the value stays stable across launches until the app
        // data is cleared.
        String deviceId = mStateSp.getString(DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            int randomNumber = (int) (Math.random() * 1000000);
            // The int and the long are added as numbers before the string is appended; for
            // example, 123456 plus 789 gives "124245", which is then hashed with MD5.
            String input = randomNumber + SystemClock.currentThreadTimeMillis() + "";
            deviceId = Md5Utils.md5(input);
            // Written with apply, so the save runs in the background while the new id is returned
            // at once.
            mStateSp.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }


    //  ---------------------Toast---------------------//

    public static void showToast(int flag) {
        // Sends the flag to the handler instead of building the toast here, so any thread may call
        // this, but only after onCreate.
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    private void showMsg(int flag) {
        // Flags outside the two constants fall through and show nothing.
        switch (flag) {
            case PUSH_NOT_EXIST:
                Toast.makeText(mContext, mContext.getString(R.string.not_define_broadcast), Toast.LENGTH_SHORT).show();
                break;
            case READ_CONTACT_ERROR:
                Toast.makeText(mContext, mContext.getString(R.string.read_contact_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //  ---------------------Others---------------------//
    private String getProcessName(Context context) {
        // Finds the running process whose pid matches this one and returns its name; it gives null
        // when the service, the list or a matching named entry is missing.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = null;
        if (am != null) {
            runningApps = am.getRunningAppProcesses();
        }
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }

    private void initStrictMode() {
    }
}
