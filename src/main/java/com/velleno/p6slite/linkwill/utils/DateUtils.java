/*
 * Parses two fixed local-time text layouts with a new SimpleDateFormat on each call. It returns
 * milliseconds for the dashed form and whole seconds for the underscore form, and turns null input
 * into a ParseException at offset 0.
 */
package com.velleno.p6slite.linkwill.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间字符串转时间戳（本地时区）
 */
public class DateUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒时间戳，用于推送事件时间
     */
    public static long dateToStamps(String s) throws ParseException {
        if (s == null) {
            throw new ParseException("time is null", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return format.parse(s.trim()).getTime();
    }

    /**
     * SD 卡录像名中的时间 "yyyyMMdd_HHmmss" 转秒时间戳
     */
    public static long dateToStamp(String s) throws ParseException {
        if (s == null) {
            throw new ParseException("time is null", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        // Integer division drops the milliseconds, which this layout leaves at 0.
        return format.parse(s.trim()).getTime() / 1000;
    }
}
