/*
 * Holds process-wide static state and runs login, message-count and device-registration flows for
 * the whole app. onCreate fills the statics in a fixed order: context, bus registration, the prefs
 * file (mSp), HTTP client, cookie store and image loader, then the saved login flag; automatic
 * login starts only if that flag is set. Automatic login calls getUserInfo. If the session is
 * valid, setState(true) saves the credentials, opens the websocket, attaches cookies and checks
 * counts, and device info is uploaded; otherwise logIN posts the saved credentials and calls
 * getUserInfo again. Results reach screens as String events on the default EventBus.
 */
package com.lanrivex.qingyi.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.MyPayReq;
import com.lanrivex.qingyi.bean.UserInfo;
import com.lanrivex.qingyi.bean.WebSocket.SocketMsg;
import com.lanrivex.qingyi.bean.WebSocket.WebSocketData;
import com.lanrivex.qingyi.bean.login.LogInData;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.utils.AppContextHolder;
import com.lanrivex.qingyi.utils.AppInitializer;
import com.lanrivex.qingyi.utils.AppUtils;
import com.lanrivex.qingyi.utils.DisplayOptionsFactory;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.PersistentCookieStore;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.utils.UserInfoStore;
import com.lanrivex.qingyi.utils.WebSocketUtils;
import com.lanrivex.qingyi.widget.AppHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.java_websocket.drafts.a_2;

public class BaseApp extends Application {

    //SharedPreferences中的键
    public static final String IF_LOG = "isLogIn";
    /**
     * Prefs keys in the file named after IF_LOG; setState(true) writes the account and password
     * and getState reads them back at launch for automatic login.
     */
    public static final String USER_ACCOUNT = "userEmailOrPhone";
    public static final String USER_PASSWORD = "userPassword";
    public static final String IF_HAVE_IMAGE = "isHaveImage";
    public static final String IF_NOT_DISTURB = "ifNotDisturb";
    public static final String IF_NOT_PUSH = "ifNotPush";
    /**
     * Loaded from IF_NOT_DISTURB and IF_NOT_PUSH by getState; they stay false when a key is
     * absent.
     */
    public static boolean ifNotDisturb = false;

    public static boolean ifNotPush = false;

    //发送消息类型
    public static final String MSG_TYPE = "msg_type";

    /**
     * Payloads posted on the default EventBus: REFRESH by setState, HAVE_MSG and NO_MSG by
     * checkMessage, HAVE_NEW_POST by the websocket listener. Subscribers receive plain Strings, so
     * these values must match what their handlers compare against.
     */
    public static final String REFRESH = "refresh";
    public static final String HAVE_MSG = "haveMessage";
    public static final String NO_MSG = "noMessage";

    public static final String HAVE_NEW_POST = "haveNewPost";

    public static final String PUBLISH_DIS = "publishDiscuss";
    public static final String PUBLISH_RM = "publishRoadMap";
    public static final String PUBLISH_TL = "publishTravelLog";
    public static final String PUBLISH_COMPANY = "publishCompany";

    // 上次显示更新时间
    public static final String LAST_SHOW_UPDATE_TIME = "lastShowUpdateTime";

    // 上次上传设备信息时间
    public static final String LAST_UPLOAD_DEVICE_TIME = "lastUploadDeviceInfoTime";

    /**
     * Posted by refreshUserInfo(true) after the cached user record is replaced.
     */
    public static final String REFRESH_USER_INFO = "refreshUserInfo";

    //标记websocket类型
    public static final String BROADCAST_FLAG = "broadcast";
    public static final String UNICAST_FLAG = "unicast";

    // Bitmap
    public static DisplayImageOptions mOptions;
    /**
     * Built in initImageLoadGlobalConfig: mOptions uses bgGray placeholders, mOptions2 uses black
     * ones, and mUserHeadOptions uses the default avatar image.
     */
    public static DisplayImageOptions mOptions2;
    public static DisplayImageOptions mUserHeadOptions;

    /**
     * Read once from TelephonyManager in onCreate and sent with the device info upload.
     */
    public static String mImei;//imei

    /**
     * Set only when AppUtils.isMiuiRom is true; uploadDeviceInfo uses it to choose which push id
     * to send.
     */
    public static boolean ifXiaoMi = false;

    public static PushAgent mPushAgent;

    /**
     * Not assigned here; on devices other than MIUI, uploadDeviceInfo keeps rescheduling itself
     * until this holds a non-empty value.
     */
    public static String BAIDU_CHANNEL_ID;


    // 友盟分享用
    public static UMSocialService mController;

    /**
     * getState loads this at launch; setState updates it only after its side effects have run.
     */
    public static boolean state = false;//登录状态
    public static UserInfo mUserInfo;
    //用于自动登陆
    public static String mUserAccount;
    /**
     * logIN posts these values, and setState(true) persists whatever they hold at the moment it is
     * called.
     */
    public static String mUserPassword;
    //websocket传回来的数据
    public static SocketMsg mSocketMsg;
    /**
     * Stays null until setWebSocket runs; setState(false) clears it only when it is connected.
     */
    public static WebSocketUtils mWebSocketUtils;

    public static AppHttpUtils httpUtils;
    public static PersistentCookieStore mCookieStore;
    /**
     * Must be assigned before getState and initImageLoadGlobalConfig read it.
     */
    public static SharedPreferences mSp;


    public static String msgType;
    public static String params1;
    public static String postId;

    public static IWXAPI mWeiChatPay;
    public static MyPayReq mWeiChatPayReq;

    /**
     * Holds 33 bitmaps read in onCreate, indexed 0 to 32.
     */
    public static List<Bitmap> mFaceImage;

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.getInstance().setContext(getApplicationContext());

        mContext = getApplicationContext();
        // The application context is this BaseApp object, so its empty onEvent(String) below is
        // what gets registered on the bus.
        EventBus.getDefault().register(mContext);

        mController = UMServiceFactory.getUMSocialService("com.umeng.login");

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mImei = tm.getDeviceId();
        mSp = mContext.getSharedPreferences(IF_LOG, MODE_PRIVATE);
        mSocketMsg = new SocketMsg();
        // The client must exist before the cookie store is attached to it and before autoLogIn
        // sends requests.
        setHttpUtils();

        mCookieStore = new PersistentCookieStore(mContext);

        initImageLoadGlobalConfig();

        // getState also loads the saved account, password and notification flags, which autoLogIn
        // and logIN depend on.
        state = getState();
        // XiaoMi Push
        if (AppUtils.isMiuiRom()) {
            ifXiaoMi = true;
            // Application.onCreate runs in every process of the app, so registration with MiPush
            // is limited to the main process.
            if (shouldInit()) {
                MiPushClient.a(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
        }

        // The push agent is fetched and then disabled right away; BaseActivity still reports app
        // start to it on each screen.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.disable();

        if (state) {
            // Relies on httpUtils, mCookieStore and the credentials loaded above.
            autoLogIn();
        }


        mFaceImage = new ArrayList<>();
        // i runs from 0 to 32, reading the drawable ids type_1 through type_1+32 in order.
        for (int i = 0; i < 33; i++) {
            mFaceImage.add(AppUtils.readBitmap(mContext,R.drawable.type_1+i));
        }

        AppInitializer.init();

        // 微信支付注册app
        mWeiChatPay = WXAPIFactory.createWXAPI(mContext,null);
        // Registers this app with the WeChat SDK so that later payment requests can use
        // mWeiChatPay.
        mWeiChatPay.registerApp("YOUR_WECHAT_APP_ID");

    }

    /**
     * 自动登录
     * 设置cookie
     * 获取User数据
     */
    public static void autoLogIn() {

        ((DefaultHttpClient) httpUtils.getHttpClient()).setCookieStore(mCookieStore);
        // The stored user record is available to screens until getUserInfo's reply replaces it.
        mUserInfo = UserInfoStore.load(mContext);

        // getUserInfo checks whether the saved cookies still authenticate; if they don't, it falls
        // back to logIN with the saved credentials.
        getUserInfo();

    }

    /**
     * 获取HttpUtils对象
     */
    private static void setHttpUtils() {
        httpUtils = new AppHttpUtils();
        // The client's default user agent gains a suffix: for example, a default "X" becomes "X
        // AppClient".
        String userAgent = (String) httpUtils.getHttpClient().getParams().getParameter(CoreProtocolPNames.USER_AGENT);
        httpUtils.setUserAgent(userAgent + " AppClient");
        httpUtils.setRetryDelay(10);
        // Connect and read timeouts are each 20 * 1000 = 20000 ms.
        httpUtils.setConnectTimeout(20 * 1000);
        httpUtils.setReadTimeout(20 * 1000);
    }

    /**
     * 获取当前登录状态
     *
     * @return
     */
    private static Boolean getState() {
        // Assigns state and four other statics as a side effect as well as returning state;
        // missing keys give false or an empty string.
        state = mSp.getBoolean(IF_LOG, false);
        mUserAccount = mSp.getString(USER_ACCOUNT, "");
        mUserPassword = mSp.getString(USER_PASSWORD, "");
        ifNotDisturb = mSp.getBoolean(IF_NOT_DISTURB,false);
        ifNotPush = mSp.getBoolean(IF_NOT_PUSH,false);
        return state;
    }

    /**
     * 登录状态改变
     *
     * @param b
     */
    public static void setState(Boolean b) {

        // commit writes synchronously, so the flag is on disk before the connection work below
        // starts.
        mSp.edit().putBoolean(IF_LOG, b).commit();
        if (b) {

            // Saved so that getState can restore the account and password on the next launch.
            mSp.edit().putString(USER_ACCOUNT, mUserAccount).commit();
            mSp.edit().putString(USER_PASSWORD, mUserPassword).commit();

            // Order: open the socket, attach cookies to the client, then fetch unread counts with
            // ifwebsocket false so that newMsgArrive is not posted.
            setWebSocket();
            mCookieStore.attachTo(httpUtils);
            checkMessage(false);
        } else {
            // Counters are reset to zero so that subscribers reading mSocketMsg after REFRESH see
            // no unread items.
            mSocketMsg = new SocketMsg(0, 0, 0, 0, 0,0);
            mCookieStore.clear();


            if (mWebSocketUtils!=null&&mWebSocketUtils.connected) {
                try {

                    // The logout frame carries the current user id from mUserInfo. Any exception
                    // from send or close is printed, and the lines after the failing call are
                    // skipped.
                    mWebSocketUtils.send("{\"type\":\"logout\",\"uid\":\"" + mUserInfo.getData().getId() + "\"}");

                    mWebSocketUtils.close();
                    mWebSocketUtils = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // state changes only after the work above, and then REFRESH tells subscribers to read it
        // again.
        state = b;
        EventBus.getDefault().post(REFRESH);
    }


    /**
     * 建立websocket连接
     */
    public static void setWebSocket() {
        // Exceptions from building the URI, connecting or sending are printed and not rethrown.
        try {
            mWebSocketUtils = new WebSocketUtils(new URI("ws://www.app.example:3232"),
                    new a_2(), new OnWebSocketHaveMessage());
            mWebSocketUtils.connect();
            mWebSocketUtils.send("handshake");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络重新连接后重新建立Websocket连接
     */
    public static void reConnectWebSocket() {
        // Closes the existing socket, builds a new one with a fresh listener, then sends the
        // logout frame for the current user followed by "handshake". Needs mWebSocketUtils and
        // mUserInfo to be set; otherwise the exception is caught and printed.
        try {
            mWebSocketUtils.close();
            mWebSocketUtils = new WebSocketUtils(new URI("ws://www.app.example:3232"),
                    new a_2(), new OnWebSocketHaveMessage());
            mWebSocketUtils.connect();
            mWebSocketUtils.send("{\"type\":\"logout\",\"uid\":\"" + mUserInfo.getData().getId() + "\"}");
            mWebSocketUtils.send("handshake");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收消息后的处理
     */
    private static class OnWebSocketHaveMessage implements WebSocketUtils.MessageListener {

        @Override
        public void onMessage(String message) {

            // The parse has two levels: the frame is a WebSocketData whose content is itself a
            // JSON string, parsed again into SocketMsg.
            WebSocketData webSocketData = JSONObject.parseObject(message, WebSocketData.class);
            SocketMsg msg = JSONObject.parseObject(webSocketData.getContent(), SocketMsg.class);
            // Replaced before any check, so mSocketMsg always holds the latest frame.
            mSocketMsg = msg;
            // Any non-zero counter while logged in triggers checkMessage(true). For example,
            // fans_num 2 with the other five at 0 and state true calls it, and the server's counts
            // then replace the frame's values.
            if ((msg.getAtMe_num() != 0 || msg.getInbox_num() != 0
                    || msg.getAtMe_cmt_num() != 0 || msg.getComment_num() != 0
                    || msg.getProduct_cmt_num() != 0 || msg.getFans_num() != 0) && state) {
                checkMessage(true);
            }

            // Checked separately from the login state, so a new-post notice is posted even when
            // logged out.
            if( msg.getPost_num() != 0){
                EventBus.getDefault().post(HAVE_NEW_POST);
            }

        }
    }


    /**
     * 获取和初始化ImageLoadGlobalConfig
     */
    private void initImageLoadGlobalConfig() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        File cacheDir = AppUtils.getDiskCacheDir();
        DiskCache diskCache = new UnlimitedDiskCache(cacheDir);
        // Three loader threads; the disk cache is limited to 500 files and 100 * 1024 * 1024 =
        // 104857600 bytes.
        config.threadPoolSize(3);
        config.diskCache(diskCache);
        config.diskCacheFileCount(500);
        config.diskCacheSize(100 * 1024 * 1024);
        // The cast applies before the division: a heap limit of 268435456 bytes gives 26843545
        // bytes. This same value sets both the frequency-limited cache and the memory cache size.
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 10;
        config.memoryCache(new UsingFreqLimitedMemoryCache(maxMemory));
        config.memoryCacheSize(maxMemory);
        // Cached files are named by an MD5 hash of their URL.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        ImageLoader.getInstance().init(config.build());

        // When IF_HAVE_IMAGE is true, loading starts paused; otherwise it is resumed.
        if (mSp.getBoolean(IF_HAVE_IMAGE, false)) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }

        mOptions = DisplayOptionsFactory.getInstance().createOptions(R.color.bgGray, R.color.bgGray);
        mOptions2 = DisplayOptionsFactory.getInstance().createOptions(R.color.black, R.color.black);

        mUserHeadOptions = DisplayOptionsFactory.getInstance().createOptions(R.mipmap.default_leftbar_188);
    }


    /**
     * 手机振动
     *
     * @param ctx
     */
    public static void playVibrator(Context ctx) {
        // The whole pattern lasts 100 + 400 + 100 + 400 = 1000 ms.
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1); //-1则不重复
    }

    /**
     * 播放声音
     *
     * @param ctx
     * @return
     */
    public static int playSound(Context ctx) {
        NotificationManager nm = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        // An otherwise empty notification with only DEFAULT_SOUND set plays the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;
        // The id is in 0 to Integer.MAX_VALUE - 1 and is returned to the caller; a new random id
        // per call makes a clash with an earlier notification unlikely.
        int id = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
        nm.notify(id, notification);
        return id;
    }

    /**
     * 判断我的私信等消息数
     */
    public static void checkMessage(final boolean ifwebsocket) {

        // Counts are read from the USER_INFO response, not from the socket frame, and the full
        // user record is refreshed and saved as well.
        httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.USER_INFO, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    UserInfo userInfoTemp = JSONObject.parseObject(result, UserInfo.class);

                    // Only status 1 is accepted; any other status shows the request-error toast
                    // and leaves mUserInfo unchanged.
                    if( userInfoTemp.getStatus() == 1){
                        mUserInfo = userInfoTemp;
                        UserInfoStore.save(mContext,mUserInfo);

                        // Each counter is converted with Integer.valueOf; anything that throws
                        // here lands in the catch below, which prints it and shows the
                        // request-error toast.
                        mSocketMsg.setAtMe_cmt_num(
                                Integer.valueOf(mUserInfo.getData().getUnread_comment_atme_num()));
                        mSocketMsg.setAtMe_num(
                                Integer.valueOf(mUserInfo.getData().getUnread_atme_num()));
                        mSocketMsg.setComment_num(
                                Integer.valueOf(mUserInfo.getData().getUnread_comment_num()));
                        mSocketMsg.setFans_num(
                                Integer.valueOf(mUserInfo.getData().getUnread_fans_num()));
                        mSocketMsg.setProduct_cmt_num(
                                Integer.valueOf(mUserInfo.getData().getUnread_product_cmt_num()));
                        mSocketMsg.setInbox_num(
                                Integer.valueOf(mUserInfo.getData().getUnread_inbox_num()));
                        // If all six counters are zero, NO_MSG is posted. Otherwise HAVE_MSG is
                        // posted, plus newMsgArrive when the call came from the websocket: for
                        // example, inbox 1 with ifwebsocket true posts both events.
                        if (mSocketMsg.getAtMe_cmt_num() == 0
                                && mSocketMsg.getAtMe_num() == 0
                                && mSocketMsg.getComment_num() == 0
                                && mSocketMsg.getFans_num() == 0
                                && mSocketMsg.getProduct_cmt_num() == 0
                                && mSocketMsg.getInbox_num() == 0) {
                            EventBus.getDefault().post(NO_MSG);
                        } else {
                            EventBus.getDefault().post(HAVE_MSG);

                            if( ifwebsocket ){
                                EventBus.getDefault().post("newMsgArrive");
                            }

                        }
                    }else{
                        ToastUtils.getInstance().showRequestError(mContext);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.getInstance().showRequestError(mContext);
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.getInstance().showRequestError(mContext);
            }
        });


    }

    /**
     * 上传设备型号和信息
     */
    public static void uploadDeviceInfo() {

        // The Handler binds to the calling thread's Looper and runs the body after 10000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 小米的Regid获取
                // baidu  的id 获取
                String channel_id;
                // On MIUI the id comes from MiPushClient.j; on other devices it comes from
                // BAIDU_CHANNEL_ID.
                if(ifXiaoMi){
                    channel_id = MiPushClient.j(mContext);

                } else{
                    channel_id = BAIDU_CHANNEL_ID;
                }

                // A null or empty id schedules this method again, so polling repeats every 10 s
                // until an id appears.
                if (TextUtils.isEmpty(channel_id)) {
                    uploadDeviceInfo();
                } else {

                    // 设备系统版本和型号
                    String systemVersion = "Android SDK:" + android.os.Build.VERSION.SDK + " RELEASE:" + android.os.Build.VERSION.RELEASE;
                    String model = Build.MODEL;

                    // Sends the SDK level and release, the device model, the IMEI and the push id.
                    httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.DEVICE_INFO,
                            ParamsUtils.deviceInfoParams(systemVersion, model, mImei,channel_id),
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    try {
                                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                        // Only on status 1 is the upload time stored, in
                                        // milliseconds, under LAST_UPLOAD_DEVICE_TIME; any other
                                        // status shows the server's JSON through ToastUtils.
                                        if (jsonObject.getInt("status") == 1) {

                                            mSp.edit().putLong(LAST_UPLOAD_DEVICE_TIME, System.currentTimeMillis()).commit();
                                        } else {
                                            ToastUtils.getInstance().showToast(jsonObject);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A network failure is ignored and not retried.
                                @Override
                                public void onFailure(HttpException e, String s) {
                                    // do nothing

                                }
                            });

                }
            }
        }, 10000);


    }

    /**
     * Tests the current cookies. With status 1 the record is cached, setState(true) runs and a
     * device upload is scheduled. Any other status, a parse error or a network failure goes to
     * logIN, whose success calls this method again.
     */
    public static void getUserInfo(){
        httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.USER_INFO, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();

                try {
                        UserInfo userInfo = JSONObject.parseObject(result, UserInfo.class);

                        if( userInfo.getStatus() == 1){
                            mUserInfo = userInfo;
                            UserInfoStore.save(mContext,mUserInfo);
                            // setState(true) runs before the upload, so the socket and the count
                            // check start first.
                            setState(true);
                            uploadDeviceInfo();
                        }else {
                            // 失败后再次登录
                            BaseApp.logIN();
                        }
                } catch(Exception e){
                    e.printStackTrace();
                    BaseApp.logIN();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                BaseApp.logIN();
            }
        });
    }

    /**
     *  获取个人信息
     *
     */
    public static void refreshUserInfo(final boolean ifRefreshAll) {

        // A true ifRefreshAll posts REFRESH_USER_INFO; false posts "refreshAttentionNum". Any
        // failure shows the same toast and keeps the old record.
        httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.USER_INFO, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();

                try {
                    UserInfo userInfo = JSONObject.parseObject(result, UserInfo.class);

                    if (userInfo.getStatus() == 1) {
                        mUserInfo = userInfo;
                        UserInfoStore.save(mContext, mUserInfo);

                        if( ifRefreshAll){
                            EventBus.getDefault().post(REFRESH_USER_INFO);
                        }else{
                            EventBus.getDefault().post("refreshAttentionNum");
                        }
                    } else {
                        ToastUtils.getInstance().showToast("刷新显示失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast("刷新显示失败");
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.getInstance().showToast("刷新显示失败");
            }
        });

    }


    /**
     * 调用登录接口获取Cookie
     */
    public static void logIN() {

        // Posts the saved account and password. Status is compared as the String "1" here, while
        // UserInfo status is compared as a number.
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.LOGIN,
                ParamsUtils.loginParams(mUserAccount, mUserPassword),
                new RequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        String result = responseInfo.result.toString();
                        try {
                            LogInData logInData = JSONObject.parseObject(result, LogInData.class);
                            // A missing status makes equals throw, which the catch treats the same
                            // as a rejected login.
                            if (logInData.getStatus().equals("1")) {
                                getUserInfo();
                            } else {
                                ToastUtils.getInstance().showToast("登录出现未知错误，请再次登录");
                                // setState(false) zeroes the counters, clears the cookies, closes
                                // the socket and posts REFRESH.
                                setState(false);

                            }
                        } catch ( Exception e ){
                            ToastUtils.getInstance().showToast("登录出现未知错误，请再次登录");
                            setState(false);
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.getInstance().showToast("登录出现未知错误，请再次登录");
                        setState(false);

                    }
                }
        );


    }

    /**
     * 判断当前是否为主进程
     * @return
     */
    private boolean shouldInit() {
        // Matches both this pid and the package name, so secondary processes, whose names differ
        // from the package name, return false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values for Message.what that the static handler turns into toasts.
     */
    public static final int PUSH_NOT_EXIST = 1;
    public static final int READ_CONTACT_ERROR = 2;

    /**
     * Created when the class is initialized and bound to that thread's Looper. handleMessage shows
     * a short toast for the two known codes and ignores any other value.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PUSH_NOT_EXIST:
                    Toast.makeText(mContext, mContext.getString(R.string.not_define_broadcast), Toast.LENGTH_SHORT).show();
                    break;
                case READ_CONTACT_ERROR:
                    Toast.makeText(mContext, mContext.getString(R.string.read_contact_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Lets code on any thread request one of the two toasts by code, for example
     * showToast(READ_CONTACT_ERROR); the toast then appears on the handler's thread.
     */
    public static void showToast(int msg) {
        Message message = new Message();
        message.what = msg;
        handler.sendMessage(message);
    }

    /**
     * The subscriber method that lets the application context register with EventBus in onCreate;
     * it receives every String posted on the default bus and ignores it.
     */
    public void onEvent(String string) {

    }

}
