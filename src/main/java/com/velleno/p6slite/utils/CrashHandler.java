/*
 * Installs itself as the process-wide default handler for uncaught exceptions. init remembers the
 * handler it replaces. On a crash, the report is built, logged and written to a timestamped file,
 * then control passes to that earlier handler. Writing the report runs inside a catch-all, so a
 * failure there does not stop the crash from reaching the earlier handler.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志收集：把设备信息和异常堆栈写到 外部私有目录/p6slite/crash/ 下，
 * 然后交给系统原来的处理器继续处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "/p6slite/crash/";
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so that no activity is held for the life of the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this object as its own previous handler,
        // and uncaughtException would call itself endlessly.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Throwable, not just Exception, is caught, so even an Error while saving still lets
            // the previous handler run.
            saveCrashInfo(ex);
        } catch (Throwable ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 保存崩溃信息到文件，返回文件路径，失败返回 null
     */
    private String saveCrashInfo(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        sb.append("time=").append(time).append('\n');
        try {
            // If the version lookup fails, the versionName line is simply left out.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append('\n');
        } catch (Exception ignored) {
        }
        sb.append("brand=").append(Build.BRAND).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer);
        LogUtils.e(TAG, sb.toString());

        // App-specific external storage is preferred; internal files are used when it is
        // unavailable.
        File base = mContext.getExternalFilesDir(null);
        if (base == null) {
            base = mContext.getFilesDir();
        }
        File dir = new File(base.getAbsolutePath() + CRASH_DIR);
        // Returns null when the directory neither exists nor can be created. The report has
        // already been logged by then.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name has one-second resolution, so a second crash in the same second replaces the
        // first file.
        String fileName = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
        File file = new File(dir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
