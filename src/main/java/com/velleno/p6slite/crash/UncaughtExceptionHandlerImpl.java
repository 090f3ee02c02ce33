/*
 * Installs itself as the process-wide uncaught exception handler and remembers the one it
 * replaced. On a crash it logs the error. It then either passes the throwable to that earlier
 * handler or starts SplashActivity in a cleared task and ends the process.
 */
package com.velleno.p6slite.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.velleno.p6slite.activity.SplashActivity;

/**
 * 未捕获异常处理：记录异常后，非调试模式下重新启动应用（回到启动页）。
 * 调试模式下交还给系统原来的处理器，方便看到崩溃堆栈。
 */
public class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncaughtExceptionImpl";
    /**
     * Created lazily under the class lock, so every caller shares one handler.
     */
    private static UncaughtExceptionHandlerImpl instance;

    private Context mContext;
    private boolean mIsDebug;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private UncaughtExceptionHandlerImpl() {
    }

    public static synchronized UncaughtExceptionHandlerImpl getInstance() {
        if (instance == null) {
            instance = new UncaughtExceptionHandlerImpl();
        }
        return instance;
    }

    /**
     * @param context 上下文
     * @param isDebug true：异常交给系统默认处理；false：记录后重启应用
     */
    public void init(Context context, boolean isDebug) {
        // The application context is kept so the handler does not hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mIsDebug = isDebug;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would record this handler as its own predecessor, and a
        // debug crash would then call itself again and again.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException in " + thread.getName(), ex);
        // Also taken when init never supplied a context; with no earlier handler, nothing more
        // happens here.
        if (mIsDebug || mContext == null) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
            return;
        }
        try {
            Intent intent = new Intent(mContext, SplashActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // drops the old screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "restart failed", e);
        }
        // The restart is requested first, then the process is killed.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
}
