/*
 * Checks the server for a newer app build and offers to download and install it. A POST to the
 * update endpoint returns an UpdateVersion. When its status is "1" and its version code is greater
 * than the installed one, a custom dialog lists the new features. Confirming posts a progress
 * notification with id 1, downloads the APK into AppConfig.APK_CACHE while updating that
 * notification, and then hands the file to installApk. Parse errors, empty bodies and network
 * failures each show a toast.
 */
package com.lanrivex.qingyi.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.other.UpdateVersion;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class CheckVersionUtils {
    /**
     * ifShowToast only controls the "already latest" message; error toasts always appear.
     */
    public static void checkVersion(final Context context, final boolean ifShowToast) {
        BaseApp.httpUtils.send(context, HttpRequest.HttpMethod.POST, HttpUrl.UPDATE_VERSION, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final UpdateVersion temp = JSONObject.parseObject(result, UpdateVersion.class);
                        // Status is compared as the string "1"; any other status does nothing
                        // visible.
                        if (temp.getStatus().equals("1")) {
                            // The server version must be an integer string; anything else throws,
                            // and the catch below shows the service-busy toast.
                            int versionCode = Integer.valueOf(temp.getData().getVersion());
                            int currentVersionCode = AppUtil.getVersionCode(context);
                            if (currentVersionCode < versionCode) {
                                //构建自定义Dialog
                                View customView = LayoutInflater.from(context).inflate(R.layout.update_version_layout, null);
                                AlertDialog dialog = new AlertDialog.Builder(context, R.style.transparent_dialog)
                                        .setView(customView)
                                        .create();
                                Window window = dialog.getWindow();
                                //设置布局从中间偏上显示
                                WindowManager.LayoutParams lp = window.getAttributes();
                                lp.y = -100;
                                // The dialog width is 70% of the screen, for example 756 px on a
                                // 1080 px screen, applied before show.
                                lp.width = (int) (BaseApp.screenWidth * 0.7);
                                window.setAttributes(lp);
                                //设置更新内容
                                TextView content = (TextView) customView.findViewById(R.id.update_version_content);
                                // Builds an intro line followed by numbered features; features
                                // ["A", "B"] give "1.A\n2.B\n" after the intro.
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append("新版本全新升级，立即下载体验哦\n");
                                for (int i = 0; i < temp.getData().getFeatures().size(); i++) {
                                    stringBuffer.append((i + 1) + "." + temp.getData().getFeatures().get(i) + "\n");
                                }
                                content.setText(stringBuffer.toString());
                                //设置按钮点击事件
                                customView.findViewById(R.id.update_version_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancel only closes the dialog.
                                        dialog.cancel();
                                    }
                                });

                                customView.findViewById(R.id.update_version_sure).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                        // The builder is kept so onLoading can repost the same
                                        // notification with new progress values.
                                        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                                        builder.setSmallIcon(R.mipmap.ic_logo)
                                                .setContentTitle(context.getString(R.string.app_name))
                                                .setContentText("正在下载应用更新")
                                                .setTicker("青驿新版本下载中...")
                                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                                .setProgress(100, 0, false);

                                        Notification notification = builder.build();
                                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                                        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        // Id 1 is shared with the progress updates and the cancel
                                        // call in onLoading.
                                        manager.notify(1, notification);
                                        /**
                                         *  apk下载
                                         */
                                        BaseApp.httpUtils.download(temp.getData().getLink(), AppConfig.APK_CACHE, new RequestCallBack<File>() {
                                            @Override
                                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                                ProgressUtils.getInstances().hideProgress(context);
                                                File file = responseInfo.result;
                                                // The downloaded file goes straight to the system
                                                // installer.
                                                installApk(file, context);
                                            }

                                            @Override
                                            public void onFailure(HttpException e, String s) {
                                                ProgressUtils.getInstances().hideProgress(context);
                                            }

                                            @Override
                                            public void onLoading(long total, long current, boolean isUploading) {
                                                // Percent comes from long arithmetic before the
                                                // cast, so 512000 of 2048000 bytes gives 25; at 100
                                                // the notification is removed.
                                                builder.setProgress(100, (int) (current * 100 / total), false);
                                                manager.notify(1, builder.build());
                                                if ((int) (current * 100 / total) == 100) {
                                                    manager.cancel(1);
                                                }
                                                super.onLoading(total, current, isUploading);
                                            }
                                        });
                                    }
                                });
                                dialog.show();
                            } else {
                                if (ifShowToast) {
                                    ToastUtils.getInstances().show("已经是最新版本了");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.getInstances().show(context.getString(R.string.service_busy));
                    }
                } else {
                    ToastUtils.getInstances().show(context.getString(R.string.service_busy));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request shows the link-error toast instead.
                ToastUtils.getInstances().show(context.getString(R.string.link_error));
            }
        });

    }

    /**
     * 安装新版本apk
     */
    protected static void installApk(File file, Context context) {
        // Opens the file with the package-archive MIME type so the system installer handles it;
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
