/*
 * Wraps android.util.Log behind one isDebug switch, splits long messages into 3 KB pieces, and can
 * also pass a message on to a local log file.
 */
package com.velleno.p6slite.utils;

import android.util.Log;

import com.velleno.p6slite.MyApplication;

/**
 * 日志工具类。isDebug 为 false 时不输出到 logcat。
 */
public class LogUtils {
    /**
     * Public and mutable, so any code can turn logcat output off at runtime; it gates every method
     * here except the file write in logToSDCard.
     */
    public static boolean isDebug = true;
    /**
     * logcat 单条日志长度上限，超过时分段输出
     */
    private static final int SEGMENT_SIZE = 3 * 1024;

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    /**
     * 长日志分段输出
     */
    public static void large(String tag, String msg) {
        if (!isDebug || msg == null) return;
        if (msg.length() <= SEGMENT_SIZE) {
            Log.e(tag, msg);
            return;
        }
        // A 7000-character message is logged as 0–3072, 3072–6144 and 6144–7000, each at error
        // level with a dashed prefix.
        for (int start = 0; start < msg.length(); start += SEGMENT_SIZE) {
            int end = Math.min(msg.length(), start + SEGMENT_SIZE);
            Log.e(tag, "-------------------" + msg.substring(start, end));
        }
    }

    /**
     * 网络请求日志
     */
    public static void logHttps(String tag, String msg) {
        large(tag, msg);
    }

    /**
     * 日志同时写入本地文件（外部私有目录/p6slite/log.txt）
     */
    public static void logToSDCard(String msg, String tag) {
        // Parameters are message first, then tag. The file write runs even when isDebug is false
        // and is skipped only while MyApplication.app is null.
        e(tag, msg);
        if (MyApplication.app != null) {
            LocalLogUtil.writeLog(MyApplication.app, tag + ": " + msg);
        }
    }
}
