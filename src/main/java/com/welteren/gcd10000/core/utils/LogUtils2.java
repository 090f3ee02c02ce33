/*
 * Gated wrappers around Android's Log calls, plus a helper that splits long messages into chunks.
 * A single static logLevel controls every method: a call prints only when logLevel is at or below
 * that method's own level. logLevel starts at LEVEL_NONE, so nothing is printed until setLogLevel
 * lowers it. The class holds no other state except a flag recording that the error level was once
 * selected.
 */
package com.welteren.gcd10000.core.utils;

import android.util.Log;

/**
 * log相关工具类。
 *
 */
public class LogUtils2 {
    /**
     * Set only by setLogLevel, and nothing in this class clears it, so it stays true even after
     * the level is later changed away from LEVEL_ERROR.
     */
    private static       boolean errorLevelSet;
    /**
     * Smaller numbers print more. For example, a logLevel of 3 (INFO) lets info, warn and error
     * through, while verbose and debug stay silent. A logLevel of 6 silences all of them.
     */
    private static final int     LEVEL_VERBOSE = 1;
    private static final int     LEVEL_DEBUG   = 2;
    private static final int     LEVEL_INFO    = 3;
    private static final int     LEVEL_WARN    = 4;
    private static final int     LEVEL_ERROR   = 5;
    private static final int     LEVEL_NONE    = 6;

    /**
     * 日志记录等级
     */
    private static int logLevel = LEVEL_NONE;

    /**
     * 获取当前日志记录的等级
     *
     * @return 日志等级
     */
    public static int getLogLevel() {
        return logLevel;
    }

    public static void logError(String TAG, String msg) {
        if (logLevel <= LEVEL_ERROR) {
            Log.e(TAG, msg);
        }
    }

    public static void logInfo(String TAG, String msg) {
        if (logLevel <= LEVEL_INFO) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Returns without printing if the tag or message is null or empty. All output goes through
     * logError, so nothing appears unless the level is ERROR or lower.
     */
    public static void logLongMessage(String TAG, String message) {
        if(TAG == null || TAG.length() == 0
                || message == null || message.length() == 0)
            return;

        //开始进行长度的判断。
        int segmentSize = 3 * 1024;
        long length = message.length();
        if (length <= segmentSize ) {// 长度小于等于限制直接打印


            logError(TAG, message);
        }else {
            // Each pass prints the leading 3072-character chunk with a dashed prefix. The final
            // remainder of 3072 characters or fewer is printed after the loop.
            while (message.length() > segmentSize ) {
                String logContent = message.substring(0, segmentSize );
                message = message.replace(logContent, "");
                logError(TAG, "-------------------" + logContent);
            }
            logError(TAG, "-------------------" + message);
        }
    }

    public static void logVerbose(String TAG, String msg) {
        if (logLevel <= LEVEL_VERBOSE) {
            Log.v(TAG, msg);
        }
    }

    public static void logWarn(String TAG, String msg) {
        if (logLevel <= LEVEL_WARN) {
            Log.w(TAG, msg);
        }
    }

    /**
     * 设置当前log打印等级
     *
     * @param logLevel
     */
    public static void setLogLevel(int logLevel) {
        // Any int is accepted without a range check. Values above 6 behave like LEVEL_NONE, and
        // values below 1 behave like LEVEL_VERBOSE.
        if(logLevel == LEVEL_ERROR){
            errorLevelSet = true;
        }
        LogUtils2.logLevel = logLevel;
    }

    public static boolean isErrorLevelSet(){
        return errorLevelSet;
    }

    public static void logDebug(String TAG, String msg) {
        if (logLevel <= LEVEL_DEBUG) {
            Log.d(TAG, msg);
        }
    }


}
