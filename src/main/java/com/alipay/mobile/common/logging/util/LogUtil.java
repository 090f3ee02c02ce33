/*
 * Wraps android.util.Log so that debug, info and verbose output is written only when the app is
 * debuggable, while warnings and errors are always written. The debuggable flag is computed once
 * through LoggingUtil.isDebuggable and cached in debuggableState. init can fill it early from a
 * given context; otherwise the first gated log call fills it using the context from
 * ApplicationInfoProvider.
 */
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.util.Log;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-logging", ExportJarName = "unknown", Level = "lib", Product = ":android-phone-mobilesdk-logging")
public class LogUtil {
    /** -1=uninitialized, 0=release, 1=debuggable */
    private static int debuggableState = -1;

    private LogUtil() {}

    /**
     * Pre-initialize by caching the debuggable state.
     */
    public static void init(Context context) {
        // Only the first call with a context sets the state; later calls, or a null context, leave
        // it unchanged, and a failing check is cached as release.
        if (context != null && debuggableState < 0) {
            try {
                debuggableState = LoggingUtil.isDebuggable(context) ? 1 : 0;
            } catch (Throwable e) {
                debuggableState = 0;
                Log.e("MPaaSLogging", "LogUtil.init failed", e);
            }
        }
    }

    private static boolean isDebuggable() {
        if (debuggableState >= 0) {
            return debuggableState == 1;
        }
        Context context = null;
        try {
            context = ApplicationInfoProvider.getInstance().getContext();
        } catch (Throwable ignored) {
        }
        // Without a context the state stays uninitialized, so this call reports not debuggable and
        // later calls retry the lookup.
        if (context == null) {
            return false;
        }
        try {
            debuggableState = LoggingUtil.isDebuggable(context) ? 1 : 0;
            return debuggableState == 1;
        } catch (Throwable e) {
            // A failing check is cached as release so it is not repeated on every log call.
            debuggableState = 0;
            return false;
        }
    }

    public static void d(String tag, String msg) {
        if (isDebuggable()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (isDebuggable()) {
            Log.d("MPaaSLogging", msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebuggable()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isDebuggable()) {
            Log.i("MPaaSLogging", msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebuggable()) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
