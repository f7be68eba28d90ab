/*
 * Fetches the latest-version JSON and compares its version and mvp numbers with the installed
 * version code, then offers an update dialog. checkUpdate passes the response to showUpdateDialog
 * for general checks. checkPageVersion runs the same comparison before opening a link that may
 * need a newer app. Accepting an update calls downloadApk, which shows a progress notification,
 * downloads to AppConfig.APK_CACHE and hands the file to installApk. installApk launches the
 * installer only when the archive's package name and signatures match the running app. The static
 * downloading flag blocks new checks while a download runs, and the lastShowUpdateTime preference
 * throttles automatic prompts.
 */
package com.lanrivex.qingyi.utils.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.other.UpdateVersion;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.quarantine.http.DownloadCallback;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Description : 版本更新 <br>
 */
public class UpdateManager {

    /**
     * Key in BaseApp.mStateSp holding the time of the last automatic prompt; downloadApk writes 0
     * here, which makes shouldShowUpdate return true on the next check.
     */
    private static final String lastShowTimeKey = "lastShowUpdateTime";
    /**
     * Set when a download starts and cleared in onFileSaved; while true, both check methods show a
     * toast and send no request.
     */
    private static boolean downloading;

    /**
     * @param context
     * @param manualCheck 是否是用户在应用内手动更新
     * @param callback    必须更新时调用
     */
    public static void checkUpdate(final Context context, final boolean manualCheck, final ImportantCallback callback) {
        if (context == null) return;
        if (downloading) {
            ToastUtil.getInstance().show("下载中，打开消息栏查看进度...");
            return;
        }
        // Success hands the raw body to showUpdateDialog; a failed request only shows the generic
        // error toast.
        RequestHelper.get2("http://www.app-update.example/app/getLatestVersion", new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                showUpdateDialog(context, manualCheck, callback, s);
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(context);
            }
        });
    }

    /**
     * Shows nothing unless the parsed status is "1". Example: installed code 120, version "125",
     * mvp 122 gives a newer, mandatory update, so the cancel button is hidden and a dismissal
     * leads on to the force dialog. With mvp 110, the update is optional and shown only on a
     * manual check or when the two-day throttle allows. Any parse or view error lands in the catch
     * and shows the error toast.
     */
    public static void showUpdateDialog(final Context context, final boolean manualCheck, final ImportantCallback callback, String s) {
        if (context == null) return;
        try {
            final UpdateVersion version = JSONObject.parseObject(s, UpdateVersion.class);
            if ("1".equals(version.getStatus())) {
                // A non-numeric version string throws NumberFormatException here, which the catch
                // turns into the error toast.
                int newVersionCode = Integer.valueOf(version.getData().getVersion());
                int currentVersionCode = AppUtil.getVersionCode(context);
                // mvp 大于当前版本时为强制更新，弹窗不可取消。
                boolean isImportant = version.getData().getMvp() > currentVersionCode;
                // An equal or higher installed code means no dialog; only a manual check gets told
                // it is already current.
                if (currentVersionCode >= newVersionCode) {
                    if (manualCheck) {
                        ToastUtil.getInstance().show("已经是最新版本了");
                    }
                    return;
                } else {
                    // Optional prompts from automatic checks are skipped within two days of the
                    // last one; manual checks and mandatory updates ignore the throttle.
                    if (!shouldShowUpdate() && !manualCheck && !isImportant) return;
                    // 非手动检测记录显示时间
                    if (!manualCheck) {
                        // Only automatic prompts refresh the timestamp, so a manual check does not
                        // delay the next automatic prompt.
                        BaseApp.mStateSp.edit().putLong(lastShowTimeKey, System.currentTimeMillis()).apply();
                    }
                    List<String> features = version.getData().getFeatures();
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.update_version_layout, null);
                    final AlertDialog dialog = new AlertDialog.Builder(context, R.style.transparent_dialog)
                            .setView(dialogView).create();

                    // Builds a numbered list, e.g. features ["A","B"] becomes "1、A\n2、B\n"; a null
                    // list throws and is caught below.
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < features.size(); i++) {
                        sb.append((i + 1) + "、" + features.get(i) + "\n");
                    }
                    TextView contentTv = (TextView) dialogView.findViewById(R.id.update_version_content);
                    contentTv.setText(sb.toString());
                    TextView titleTv = (TextView) dialogView.findViewById(R.id.update_version_title);
                    appendVersionTag(titleTv, version.getData().getLink());

                    // Single-element array so the listeners can change it. It stays true when the
                    // dialog closes without a button press, e.g. by the back key; a button press
                    // sets it to false.
                    final boolean[] needCallback = new boolean[]{true};
                    // For a mandatory update, the dismiss listener decides what follows. A
                    // dismissal without a button press opens showForceUpdateDialog, and a
                    // dismissal after a press calls callback.onImportant.
                    if (isImportant) {
                        dialogView.findViewById(R.id.update_version_cancel).setVisibility(View.GONE);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (needCallback[0]) {
                                    showForceUpdateDialog(context, version.getData().getLink(), callback);
                                } else {
                                    if (callback != null) {
                                        callback.onImportant();
                                    }
                                }
                            }
                        });
                    }
                    dialogView.findViewById(R.id.update_version_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            needCallback[0] = false;
                            dialog.cancel();
                        }
                    });
                    dialogView.findViewById(R.id.update_version_sure).setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The flag is cleared before cancel(), so the dismiss listener sees
                            // false and calls onImportant rather than reopening a prompt; the
                            // download then starts.
                            needCallback[0] = false;
                            dialog.cancel();
                            downloadApk(context, version.getData().getLink());
                        }
                    });
                    dialog.show();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // The window is raised 100 px and sized to 80% of BaseApp.screenWidth,
                        // e.g. 1080 px gives 864 px.
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.y = -100;
                        params.width = (int) (0.8 * BaseApp.screenWidth);
                        window.setAttributes(params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().showError(context);
        }
    }

    /**
     * Second, stronger prompt for a mandatory update, which ignores taps outside it. Every
     * dismissal calls callback.onImportant, whether the user chose "马上更新" (which also starts the
     * download) or "残忍拒绝".
     */
    private static void showForceUpdateDialog(final Context context, final String link, final ImportantCallback callback) {
        AttentionDialog attentionDialog = new AttentionDialog(context);
        attentionDialog.setButtonTexts("马上更新", "残忍拒绝");
        attentionDialog.getDialog().setCanceledOnTouchOutside(false);
        attentionDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onImportant();
                }
            }
        });
        attentionDialog.showWithCallbacks(
                "你的版本太老了，很多惊喜只在最近版本才能体验。强烈建议你更新！",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog dialog) {
                        dialog.cancel();
                        downloadApk(context, link);
                    }
                },
                new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog dialog) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Runs the version check before opening url through span on anchorView, with no throttle and
     * no timestamp update. When a newer build exists, it shows an update dialog. If mustUpdate is
     * set, the dialog lists the features and its cancel button only closes it. If mustUpdate is
     * clear, the dialog is compact and its cancel button becomes "网页打开", which opens the link.
     * When the app is already current, mustUpdate shows the not_define_broadcast toast; otherwise
     * the link opens directly.
     */
    public static void checkPageVersion(final Context context, final boolean mustUpdate, final ClickableSpan span
            , final View anchorView, final String url) {
        if (downloading) {
            ToastUtil.getInstance().show("新版本下载中，打开消息栏查看进度...");
            return;
        }
        RequestHelper.get2("http://www.app-update.example/app/getLatestVersion", new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    final UpdateVersion version = JSONObject.parseObject(s, UpdateVersion.class);
                    if ("1".equals(version.getStatus())) {
                        int newVersionCode = Integer.valueOf(version.getData().getVersion());
                        int currentVersionCode = AppUtil.getVersionCode(context);
                        if (currentVersionCode < newVersionCode) {
                            View dialogView = LayoutInflater.from(context).inflate(R.layout.update_version_layout, null);
                            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.transparent_dialog)
                                    .setView(dialogView).create();
                            TextView cancelTv = (TextView) dialogView.findViewById(R.id.update_version_cancel);
                            if (mustUpdate) { // 必须更新才能打开。
                                StringBuffer sb = new StringBuffer();
                                sb.append("您安装的版本不支持打开此页面。\n");
                                List<String> features = version.getData().getFeatures();
                                for (int i = 0; i < features.size(); i++) {
                                    sb.append((i + 1) + "、" + features.get(i) + "\n");
                                }
                                TextView contentTv = (TextView) dialogView.findViewById(R.id.update_version_content);
                                contentTv.setText(sb.toString());
                                TextView titleTv = (TextView) dialogView.findViewById(R.id.update_version_title);
                                appendVersionTag(titleTv, version.getData().getLink());
                            } else { // 没更新，可以选择用网页打开。
                                View scrollView = dialogView.findViewById(R.id.update_version_scrollView);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                                // The scroll area is shrunk to 80 dp because this variant's
                                // content is a single short sentence.
                                params.height = DensityUtils.dp2px(context, 80.0F);
                                scrollView.setLayoutParams(params);
                                ((TextView) dialogView.findViewById(R.id.update_version_title)).setText("当前App版本不支持页面");
                                ((TextView) dialogView.findViewById(R.id.update_version_content)).setText("可以升级App至最新版，或者用网页形式打开。");
                                cancelTv.setText("网页打开");
                            }
                            cancelTv.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    dialog.cancel();
                                    // Only the non-mandatory variant opens the link here; with
                                    // mustUpdate this button just closes the dialog.
                                    if (!mustUpdate) {
                                        LinkTouchListener.openUrlSpan(span, anchorView, url);
                                    }
                                }
                            });
                            dialogView.findViewById(R.id.update_version_sure).setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    dialog.cancel();
                                    downloadApk(context, version.getData().getLink());
                                }
                            });
                            dialog.show();
                            Window window = dialog.getWindow();
                            if (window != null) {
                                WindowManager.LayoutParams params = window.getAttributes();
                                params.y = -100;
                                params.width = (int) (0.8 * BaseApp.screenWidth);
                                window.setAttributes(params);
                            }
                        } else {
                            // Installed version is current or newer, so no update can help.
                            if (mustUpdate) {
                                ToastUtil.getInstance().show(context.getString(R.string.not_define_broadcast));
                            } else {
                                LinkTouchListener.openUrlSpan(span, anchorView, url);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(context);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(context);
            }
        });
    }

    /**
     * When install permission is missing, returns right after showing the grant prompt, without
     * downloading; the user must trigger the update again afterwards.
     */
    private static void downloadApk(final Context context, String url) {
        if (!ensureInstallPermission(context)) return;
        downloading = true;
        BaseApp.mStateSp.edit().putLong(lastShowTimeKey, 0L).apply();
        // The channel ID is the package name plus "1". On API 26+ the low-importance channel is
        // created before notifying, because notifications there need a channel. Notification ID 2
        // is reused, so every notify replaces the same entry.
        final String channelID = context.getPackageName() + "1";
        NotificationCompat.Builder apkNotifyBuilder = new NotificationCompat.Builder(context,channelID)
                .setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle((CharSequence) context.getString(R.string.app_name))
                .setContentText((CharSequence) "正在下载应用更新")
                .setTicker((CharSequence) "行旅新版本下载中...")
                .setOngoing(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setProgress(100, 0, false);
        final NotificationCompat.Builder builder = apkNotifyBuilder;
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelID, "行旅", NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(2, notification);
        }

        // delete old apk file.
        AppUtil.deleteRecursively(new File(AppConfig.APK_CACHE_OLD));
        AppUtil.deleteRecursively(new File(AppConfig.APK_CACHE));

        RequestHelper.download(url, AppConfig.APK_CACHE, new DownloadCallback() {
            @Override public void onProgress(long totalSize, long currentSize, boolean isChunked) {
                if (isChunked) {
                    // Progress is computed only for chunked responses, as percent =
                    // currentSize*100/totalSize; e.g. 512000 of 2048000 gives 25. Reaching 100
                    // removes the notification.
                    builder.setProgress(100, (int) (currentSize * 100 / totalSize), false);
                    if (notificationManager != null) {
                        notificationManager.notify(2, builder.build());
                    }
                    if (notificationManager != null && (int) (currentSize * 100 / totalSize) == 100) {
                        notificationManager.cancel(2);
                    }
                }
            }

            // Clears the flag whenever a save is reported; a null file means no install is
            // attempted.
            @Override public void onFileSaved(File file) {
                downloading = false;
                if (file != null) {
                    installApk(file, context);
                }
            }

            @Override public void onStarted() {
                downloading = true;
                if (notificationManager != null) {
                    notificationManager.notify(2, builder.build());
                }
            }
        });
    }

    /**
     * Sets the "createShortCut" preference before any check. It rejects packages that fail
     * matchesInstalledPackage, then builds an ACTION_VIEW intent for the APK. On N+ the intent
     * uses a FileProvider content URI with authority packageName + ".fileProvider" and a read
     * grant; older versions use a file URI with NEW_TASK. The installer starts only if some
     * activity resolves the intent, and any throwable shows the app-store toast.
     */
    private static void installApk(File file, Context context) {
        BaseApp.mStateSp.edit().putBoolean("createShortCut", true).apply();
        try {
            if (!matchesInstalledPackage(file, context)) {
                ToastUtil.getInstance().show("打开安装包失败，请到各大应用商店中更新。");
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                i.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // Permission is checked again at install time; if it is missing, the grant prompt
                // is shown and no installer is started.
                if (!ensureInstallPermission(context)) return;
            } else {
                i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(i, 0);
            if (resolveInfos.size() > 0) {
                //这里判断是否存在可以打开该应用的 Activity
                context.startActivity(i);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtil.getInstance().show("打开安装包失败，请到各大应用商店中更新。");
        }
    }

    /**
     * 安装包的包名和签名须与当前应用一致。
     */
    private static boolean matchesInstalledPackage(File file, Context context) {
        // Reads the archive with its signatures and returns false if the archive is unreadable,
        // unsigned, or has a different package name. It then compares the archive's signature set
        // with the installed app's signature set, where order and duplicates do not matter. Any
        // exception yields false.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 请求安装应用权限。
     */
    private static boolean ensureInstallPermission(Context context) {
        // API 26+ depends on canRequestPackageInstalls and shows the grant dialog when it is
        // false; older versions always return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                showUnknownSourcesDialog(context);
            }
            return canInstall;
        } else {
            return true;
        }
    }

    /**
     * Single-button dialog that opens the system screen for allowing installs from this app;
     * NEW_TASK is added because context need not be an Activity.
     */
    @RequiresApi(api = 26) private static void showUnknownSourcesDialog(final Context context) {
        AttentionDialog attentionDialog = new AttentionDialog(context);
        attentionDialog.configureSingleButton();
        attentionDialog.setButtonTexts("去授权","");
        attentionDialog.showWithCallbacks(
                "在应用内更新版本，需要你授权在应用内安装的权限。现在去授权？",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog dialog) {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                },
                new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog dialog) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Returns true when the key is absent (the default equals now), or when more than 172,800,000
     * ms have passed since the stored time, which covers the 0 written by downloadApk. Example: a
     * prompt shown 3 days ago gives true, and one shown 1 day ago gives false.
     */
    private static boolean shouldShowUpdate() {
        long now = System.currentTimeMillis();
        long lastShowTime = BaseApp.mStateSp.getLong(lastShowTimeKey, now);
        long twoDays = 2 * 24 * 60 * 60 * 1000; // 2 days
        if (now - lastShowTime > twoDays || now == lastShowTime) {
            return true;
        }
        return false;
    }

    /**
     * Called once a mandatory-update prompt has been dismissed.
     */
    public interface ImportantCallback {
        void onImportant();
    }

    /**
     * 如果从 service response 中拿到，就是 link 的一部分。
     */
    private static void appendVersionTag(TextView titleTv, String link) {
        // Takes the text between the last "_" and the character before the last "apk". Example:
        // "x/app_2.3.1.apk" gives substring(start+1, end-1) = "2.3.1", and the title gains
        // "（v2.3.1）". A null link or reversed indices throw, are caught, and leave the title as it
        // was.
        try {
            int startIndex = link.lastIndexOf("_");
            int endIndex = link.lastIndexOf("apk");
            if (startIndex != -1 && endIndex != -1) {
                titleTv.append("（v" + link.substring(startIndex + 1, endIndex - 1) + "）");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
