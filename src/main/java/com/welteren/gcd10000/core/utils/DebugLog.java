/*
 * Static helpers for gated Android logging, plus small byte and date conversions. Every log method
 * checks the shared debug flag first, so nothing reaches Logcat until a caller sets it to true.
 * The byte helpers all use little-endian order, low byte first.
 */
package com.welteren.gcd10000.core.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 日志打印工具类
 */
public class DebugLog {
    /**
     * Off by default, and read by every log method in this class.
     */
    public static Boolean debug = Boolean.valueOf(false);
    /**
     * Default tag for logError and logDebug; the logPrintln overloads take their own tag instead.
     */
    static String tag = "DONG_YUV";

    /**
     * 休眠线程
     */
    public static void sleep(long ms) {
        // An interrupt ends the wait early; the exception is only printed, not rethrown.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印错误日志
     *
     * @param s 日志信息
     */
    public static void logError(String s) {
        if (debug) {
            Log.e(tag, s);
        }
    }

    public static boolean isEmpty(String input) {
        if (input == null || input.length() == 0)
            return true;
        return false;
    }

    public static void logPrintln(int priority, String tag, String msg) {
        if (debug) {
            Log.println(priority, tag, msg);
        }
    }

    public static void logPrintln(int priority, String tag, String msg, Throwable tr) {
        if (debug) {
            Log.println(priority, tag, msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    public static final byte[] intToBytes(int num) {
        // Low byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byte[] b = new byte[4];
        b[0] = (byte) (num);
        b[1] = (byte) (num >>> 8);
        b[2] = (byte) (num >>> 16);
        b[3] = (byte) (num >>> 24);
        return b;
    }

    public static String formatDate(Date date, String format) {
        // A new formatter is built per call; Locale.ENGLISH keeps month and day names in English
        // whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        String s = sdf.format(date);
        return s;
    }

/**
* 打印调试日志
*
* @param msg 日志信息
*/
    public static void logDebug(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * 打印错误日志
     *
     * @param errorInfo 日志信息
     * @param exception 异常堆栈
     */
    public static void logError(String errorInfo, Throwable exception) {
        if (debug){
            Log.e(tag, errorInfo, exception);
        }
    }

    public static byte[] shortToBytes(short num) {
        int temp = num;
        byte[] b = new byte[2];
        // Two passes, lowest byte first: -2 (0xFFFE) gives {0xFE, 0xFF}.
        for (int i = 0; i < b.length; i++) {

            b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位

            temp = temp >> 8; // 向右移8位

        }
        return b;
    }

    // 小端序: b[0] 为低位, b[1] 为高位
    public static short bytesToShort(byte[] b) {
        // Only b[0] and b[1] are read, so b needs at least two bytes; {0x34, 0x12} gives 0x1234.
        // Masking with 0xff stops a negative b[0] from filling the high byte.
        short low = (short) (b[0] & 0xff);
        return (short) ((short) ((short) (b[1] & 0xff) << 8) | low);
    }
}
