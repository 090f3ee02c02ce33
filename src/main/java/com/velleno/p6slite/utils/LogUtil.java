/*
 * Provides logging entry points whose bodies are all empty, so any call compiles and runs but
 * prints or stores nothing.
 */
package com.velleno.p6slite.utils;

public class LogUtil {

    /**
     * 错误日志，当前不输出
     */
    public static final void e(String logMsg) {
    }

    /**
     * 错误日志，当前不输出
     */
    public static final void e(int logMsg) {
    }

    /**
     * 错误日志，当前不输出
     */
    public static final void e(Object... logMsg) {
    }

    /**
     * 错误日志，当前不输出
     */
    public static final void e(String... logMsgs) {
    }


    /**
     * 日志存储本地，当前不输出
     */
    public static final void logToSDCard(String TAG, String msg) {
    }
}
