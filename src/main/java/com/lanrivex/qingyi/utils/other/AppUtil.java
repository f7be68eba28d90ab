/*
 * Static helpers used across the app: first-launch and version bookkeeping kept in
 * BaseApp.mStateSp, package and device queries, storage and file helpers, view animations, intents
 * for the image picker, launcher shortcut and settings page, map zoom selection, count and badge
 * text, lenient number parsing and small string checks. The class keeps no state of its own.
 * isFirstLaunch and checkVersionUpdated write their flags to BaseApp.mStateSp, and the info
 * strings read BaseApp.mContext and BaseApp.mImei, so those must be set before these calls. isMiui
 * reads the system build properties through BuildProp.
 */
package com.lanrivex.qingyi.utils.other;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.SplashActivity;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.widget.evaluator.BigEvaluator;
import com.lanrivex.qingyi.widget.evaluator.ScaleEvaluator;
import com.lanrivex.qingyi.widget.evaluator.ShockEvaluator;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class AppUtil {
    /**
     * MIUI 系统属性
     */
    private static final String MIUI_UI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String MIUI_UI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * 检查是否为初次使用
     *
     * @return 是否初次使用
     */
    public static boolean isFirstLaunch(Context context) {
        // With no state preferences there is nothing to record, so every call reports not-first
        // and the version check is skipped as well.
        if (BaseApp.mStateSp == null) {
            return false;
        }
        // A missing "isFirst" key reads as true, so the first call on a fresh install sees true,
        // writes false below and returns true, and every later call returns false. Example: call 1
        // gives true, call 2 gives false.
        boolean first = BaseApp.mStateSp.getBoolean("isFirst", true);
        // Runs on every call, before the first-launch branch, so the stored version code is
        // refreshed whether or not this is the first launch. Its result is not used here.
        checkVersionUpdated(context);
        if (first) {
            BaseApp.mStateSp.edit().putBoolean("isFirst", false).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否为更新后第一次使用
     */
    private static boolean checkVersionUpdated(Context context) {
        // A missing key reads as 1. Example: with 3 stored and 5 installed, 5 is written and true
        // returned; a later call with 5 stored returns false. When getVersionCode fails with -1,
        // the comparison is never true.
        int versionCode = BaseApp.mStateSp.getInt("versionCode", 1);
        if (getVersionCode(context) > versionCode) {
            BaseApp.mStateSp.edit().putInt("versionCode", getVersionCode(context)).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前应用版本号
     */
    public static int getVersionCode(Context context) {
        // Looks up this app's own package info with no extra flags. If the lookup throws
        // NameNotFoundException, the stack trace is printed and -1 is returned instead.
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mPackageInfo == null) {
            return -1;
        } else {
            return mPackageInfo.versionCode;
        }
    }

    /**
     * 获取当前应用版本名
     */
    public static String getVersionName(Context context) {
        // Same lookup as getVersionCode, but on failure it falls back to "1.0.0".
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mPackageInfo == null) {
            return "1.0.0";
        } else {
            return mPackageInfo.versionName;
        }
    }

    /**
     * 判断 sd 卡是否可用
     */
    public static boolean isSdCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so read-only mounts and every other state
        // return false.
        return TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
    }

    /**
     * 递归地删除目录内文件
     */
    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }

        // Paths that do not exist are ignored. Directories are emptied depth-first before their
        // own delete, because File.delete removes only empty directories. The return values of
        // delete are not checked.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }

                file.delete();
            }
        }
    }

    /**
     * 判断app进程是否在运行
     */
    public static boolean isAppRunning(Context context) {
        // A process counts as this app only when its name equals the package name exactly, so a
        // process named with a suffix such as ":push" does not match.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcessInfos =
                activityManager != null ? activityManager.getRunningAppProcesses() : null;

        // Both a missing ActivityManager and a null process list read as not running.
        if (appProcessInfos == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (TextUtils.equals(appProcessInfo.processName, packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否点亮并解锁屏幕
     */
    public static boolean isScreenUnlocked(Context context) {
        // Both conditions must hold: the keyguard must not be restricting input, and ActivityStack
        // must report the app in the foreground. Without a KeyguardManager, only the foreground
        // check decides.
        if (context == null) {
            return false;
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (keyguardManager == null) {
            return ActivityStack.getInstance().isForeground();
        } else {
            return !keyguardManager.inKeyguardRestrictedInputMode()
                    && ActivityStack.getInstance().isForeground();
        }
    }

    /**
     * 是否是小米系统
     */
    public static boolean isMiui() {
        // Any one of the three MIUI properties being present in build.prop is enough. A property
        // with an empty value still counts, because only null is treated as absent. If build.prop
        // cannot be read, the answer is false.
        try {
            final BuildProp prop = BuildProp.loadBuildProp();

            boolean result = prop.getPropertyOrDefault(MIUI_UI_VERSION_CODE, null) != null
                    || prop.getPropertyOrDefault(MIUI_UI_VERSION_NAME, null) != null
                    || prop.getPropertyOrDefault(MIUI_INTERNAL_STORAGE, null) != null;

            return result;
        } catch (final IOException ex) {
            return false;
        }
    }

    /**
     * 缩放回弹效果
     */
    @TargetApi(11)
    public static void playScaleAnimation(View target) {
        // X and Y run as two independent animators with the same 600 ms duration and values 1.3 to
        // 1, each with its own ScaleEvaluator, so both axes stay in step.
        ValueAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.3f, 1f);
        mAnimatorScaleX.setDuration(600);
        ScaleEvaluator evaluator = new ScaleEvaluator();
        evaluator.setDuration(200);
        mAnimatorScaleX.setEvaluator(evaluator);
        mAnimatorScaleX.start();

        ValueAnimator mAnimatorScaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.3f, 1f);
        mAnimatorScaleY.setDuration(600);
        ScaleEvaluator evaluator2 = new ScaleEvaluator();
        evaluator2.setDuration(200);
        mAnimatorScaleY.setEvaluator(evaluator2);
        mAnimatorScaleY.start();
    }

    /**
     * 抖动效果
     */
    public static void playShockAnimation(View target) {
        // Start and end are both 1, so any visible shaking comes entirely from the values
        // ShockEvaluator produces in between.
        ValueAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1f);
        mAnimatorScaleX.setDuration(600);
        ShockEvaluator evaluator = new ShockEvaluator();
        mAnimatorScaleX.setEvaluator(evaluator);
        mAnimatorScaleX.start();

        ValueAnimator mAnimatorScaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1f);
        mAnimatorScaleY.setDuration(600);
        ShockEvaluator evaluator2 = new ShockEvaluator();
        mAnimatorScaleY.setEvaluator(evaluator2);
        mAnimatorScaleY.start();
    }

    /**
     * 放大并发射粒子效果
     */
    public static void playBigAnimation(View target) {
        // As in playShockAnimation, the 1-to-1 range leaves the motion to BigEvaluator; here both
        // axes run for 1000 ms.
        ValueAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1f);
        mAnimatorScaleX.setDuration(1000);
        BigEvaluator evaluator = new BigEvaluator();
        mAnimatorScaleX.setEvaluator(evaluator);
        mAnimatorScaleX.start();

        ValueAnimator mAnimatorScaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1f);
        mAnimatorScaleY.setDuration(1000);
        BigEvaluator evaluator2 = new BigEvaluator();
        mAnimatorScaleY.setEvaluator(evaluator2);
        mAnimatorScaleY.start();

        ParticleSystem mAnimator;

        try {
            // The target's context must be an Activity; otherwise the cast throws, the exception
            // is caught, and only the scaling plays. The system holds at most 200 particles living
            // 1000 ms each, and oneShot emits 100 of them from the target view, fading them out
            // over that lifetime.
            mAnimator = new ParticleSystem((Activity) target.getContext(), 200, R.mipmap.point_orange, 1000);
            mAnimator.setSpeedRange(0.03f, 0.06f)
                    .setFadeOut(1000, new AccelerateInterpolator())
                    .oneShot(target, 100, new DecelerateInterpolator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开多图选择器
     */
    public static void openImagePicker(int requestCode, Activity activity, boolean showCamera,
                                       int maxPicCount) {

        // A null activity or a limit of zero or less makes this a no-op, so no result will ever
        // arrive for requestCode.
        if (activity == null || (maxPicCount <= 0)) {
            return;
        }

        // The picker's result comes back to the activity's onActivityResult with the given
        // requestCode.
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxPicCount);
        intent.putExtra("select_count_mode", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 添加桌面快捷方式
     */
    public static void addShortcut(Context context) {
        // Relies on the launcher handling the INSTALL_SHORTCUT broadcast. "duplicate" set to false
        // asks it not to add a second icon with the same name. The shortcut opens SplashActivity
        // through a MAIN intent in the LAUNCHER category.
        Intent intent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        Intent intentRtn = new Intent(Intent.ACTION_MAIN);
        intentRtn.setClass(context, SplashActivity.class);
        intentRtn.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentRtn);
        context.sendBroadcast(intent);
    }

    /**
     * 计算地图缩放等级
     */
    public static int getMapZoomLevel(LatLng llCenter, LatLng Location) {
        // Thresholds in ascending order: the first one the distance falls below, at index i,
        // selects zoom 21 - i.
        int[] level = new int[]{
                50,
                100,
                200,
                500,
                1000,
                2000,
                5000,
                10000,
                20000,
                25000,
                50000,
                100000,
                200000,
                500000,
                1000000,
                2000000,
                5000000,
                10000000,
                200000000};

        float distance = AMapUtils.calculateLineDistance(llCenter, Location);

        int num = level.length;
        // Kept when the distance is not below any threshold, that is 200000000 or more.
        int result = 3;
        for (int i = 0; i < num; i++) {
            if (distance < level[i]) {
                // Example: distance 750 is first below 1000 at i = 4, giving zoom 17; distance 30
                // stops at i = 0, giving 21.
                result = (18 - i + 3);
                break;
            }
        }

        return result;
    }

    /**
     * 设置带K的数字
     */
    public static void setCountText(TextView textView, int count) {
        setCountTextWithAffixes(textView, count, "", "");
    }

    public static void setCountTextWithAffixes(TextView textView, int count, String sufContent, String preContent) {
        // sufContent is written before the number and preContent after it. Counts above 999 are
        // shown in whole thousands by integer division, so 1500 gives "1K" and 999999 gives
        // "999K". Counts up to 999, negatives included, are shown as is.
        if (textView != null) {
            textView.setText(sufContent);
            if (count > 999) {
                textView.append((count / 1000) + "K");
            } else {
                textView.append(count + "");
            }
            textView.append(preContent);
        }
    }

    /**
     * 设置角标数字
     */
    public static void setBadgeCount(TextView textView, int count) {
        // Negative counts leave the view untouched. Counts from 0 to 99 are shown as is, and
        // anything larger as "99+", so 150 gives "99+".
        if (textView != null && count >= 0) {
            if (count > 99) {
                textView.setText("99+");
            } else {
                textView.setText("" + count);
            }
        }
    }

    /**
     * Integer.valueOf(string)提供了对String到int的转换，
     * 但是如果转换出错则会抛出异常。
     */
    public static int parseInt(String num) {
        // Null, empty and unparsable input all return -1, the same value a parsed "-1" gives.
        // Example: "42" gives 42 and "4.2" gives -1.
        if (TextUtils.isEmpty(num)) {
            return -1;
        }

        try {
            return Integer.valueOf(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Long.valueOf
     */
    public static long parseLong(String num) {
        // Same rules as parseInt but with long range, so "9999999999" parses, while empty or
        // malformed input gives -1.
        if (TextUtils.isEmpty(num)) {
            return -1;
        }

        try {
            return Long.valueOf(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Double.valueOf
     */
    public static double parseDouble(String num) {
        // Same -1 fallback for null, empty or malformed input.
        if (TextUtils.isEmpty(num)) {
            return -1;
        }

        try {
            return Double.valueOf(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 獲取app相關信息
     */
    public static String getAppInfoString() {
        // Semicolon-separated key=value pairs with no spaces. udid is BaseApp.mImei concatenated
        // as is, so a null field appears as the text "null".
        return "app=Qingyi;app_version=" + getVersionName(BaseApp.mContext) + ";os=Android;sys_version="
                + Build.VERSION.RELEASE + ";device=" + Build.MODEL + ";udid=" + BaseApp.mImei;
    }

    public static String getDeviceInfo() {
        // Same fields as getAppInfoString minus the app name and udid, separated by "; " with a
        // space.
        return "app_version=" + getVersionName(BaseApp.mContext) + "; os=Android; sys_version="
                + Build.VERSION.RELEASE + "; device=" + Build.MODEL;
    }

    /**
     * 是否是有效的key
     */
    public static boolean isValidValue(String key) {
        // Rejects null, empty, and the literal strings "0", "null" and "false". Any other text,
        // including "00" or blanks, counts as valid.
        return !TextUtils.isEmpty(key) && !key.equals("0") && !key.equals("null") && !key.equals("false");
    }

    /**
     * 是否是邮箱
     */
    public static boolean isEmail(String email) {
        // Only checks for a non-empty string containing "@", so "a@" passes.
        return !TextUtils.isEmpty(email) && email.contains("@");
    }

    /**
     * 生成指定长度为 num 的随机字符串
     *
     * @return 随机字符串
     */
    public static String generateRandomString(int num) {
        // Each character is drawn from these 36 lowercase letters and digits by java.util.Random.
        // A num of 0 or below yields an empty string.
        String sources = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < num; i++) {
            strBuffer.append(sources.charAt(random.nextInt(sources.length())));
        }
        return strBuffer.toString();
    }

    /**
     * 去除html标签
     */
    public static String stripHtml(String htmlStr) {
        // Null or empty input is returned unchanged, and if parsing throws, the original markup is
        // returned.
        if (TextUtils.isEmpty(htmlStr)) {
            return htmlStr;
        }

        try {
            // Html.fromHtml drops tags and decodes entities, so "<b>a &amp; b</b>" gives "a & b".
            return Html.fromHtml(htmlStr).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return htmlStr;
    }

    /**
     * 两位补零
     */
    public static String padTwoDigits(int value) {
        // Only 0 to 9 get a leading zero: 7 gives "07", 12 gives "12", and -3 gives "-3".
        if (value >= 0 && value < 10) {
            return String.format("%s%s", "0", value);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * 打开系统应用设置页进行授权设置
     */
    public static Intent getAppSettingsIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context. With a
        // null context no package data is set, so the intent names no app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context != null) {
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        return intent;
    }

    /**
     * 获取文件的 Uri
     */
    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = null;
            try {
                fileUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileProvider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fileUri;
        } else {
            return Uri.fromFile(file);
        }
    }
}
