/*
 * Installs a process-wide handler for uncaught exceptions. It writes a crash log into the
 * directory given to init and then passes the exception on to the handler that was installed
 * before. The lazily created singleton holds both the directory and that earlier handler.
 */
package com.lanrivex.qingyi.utils.other;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 统计与崩溃记录的初始化：未捕获的异常写入崩溃目录（crash-时间.log），再交给原来的处理器
 */
public class AnalyticsManager implements Thread.UncaughtExceptionHandler {

    private static AnalyticsManager instance;

    private String mCrashDir;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void init(Context context, String crashDir) {
        mCrashDir = crashDir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This check stops a second init from saving this object as the earlier handler, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Throwable ex) {
        if (mCrashDir == null) {
            return;
        }
        File dir = new File(mCrashDir);
        // If the directory is missing and cannot be created, no log is written, but the crash
        // still goes on to the earlier handler.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            writer.println(AppUtil.getDeviceInfo());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
