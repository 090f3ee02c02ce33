/*
 * Static helpers for parsing, formatting and shifting millisecond timestamps, and for calendar
 * arithmetic. All of them use the device's default time zone and locale-independent patterns.
 * Parsing errors give 0 instead of throwing.
 */
package com.welteren.gcd10000.core.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间相关的工具类。
 *
 */
public class TimeUtils2 {
    public static final int DEFAULT_VALUE = 0;

    /**********************************************************************************************
     * 转换成Unix时间戳
     *
     * @param timeString 格式为yyyyMMdd HHmmss,如20180101 010101
     * @return
     */
    public static long parseDateTime(String timeString) {
        // No time zone is set, so the text is read as local time in the device's default zone.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
        try {
            long date = simpleDateFormat.parse(timeString).getTime();
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 0 is also a valid epoch value, so callers cannot tell a parse failure apart from the
        // epoch itself.
        return DEFAULT_VALUE;
    }

    /**********************************************************************************************
     * 获取UTC时间
     *
     * @param currentTimestamp 本地Unix时间戳
     * @return
     */
    public static long toUtc(long currentTimestamp) {
        final Calendar cal = Calendar.getInstance();
        final TimeZone tz = cal.getTimeZone();
        /* 计算毫秒数 */
        int gmtOffset = tz.getRawOffset();
        // getRawOffset leaves out daylight saving. For example, in a zone eight hours ahead,
        // 28,800,000 ms is subtracted whatever the season. toLocal undoes this exactly.
        return currentTimestamp - gmtOffset;
    }

    /**********************************************************************************************
     * 获取将UTC时间转换成本地时间
     *
     * @param utcTimestamp UTC时间戳
     * @return
     */
    public static long toLocal(long utcTimestamp) {
        final Calendar cal = Calendar.getInstance();
        final TimeZone tz = cal.getTimeZone();
        /* 计算毫秒数 */
        int gmtOffset = tz.getRawOffset();
        // Adds the same raw offset toUtc subtracts, so toLocal(toUtc(t)) == t.
        return utcTimestamp + gmtOffset;
    }



    /**********************************************************************************************
     * 为对应的时间戳格式化成指定格式的的时间; "yyyy-MM-dd HH:mm:ss"
     *
     * @param timestamp 时间戳
     * @return
     */
    public static String formatDateTime(long timestamp) {
        // A new formatter on each call means no shared SimpleDateFormat state between threads. The
        // output is in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(timestamp));
    }

    /***
     * 获取指定月份的总天数
     * @param year
     * @param month
     * @return
     */
    public static int daysInMonth(int year, int month) {

        Calendar rightNow = Calendar.getInstance(); // 当前日期

        rightNow.set(rightNow.YEAR, year);
        rightNow.set(rightNow.MONTH, month - 1);
        // The day is set to 1 before the roll, so the current day (for example 31) cannot spill
        // into the next month when the month is shorter. The month argument is 1-based, which is
        // why 1 is subtracted above.
        rightNow.set(rightNow.DAY_OF_MONTH, 1);
        // roll changes only DATE and wraps within the month, so stepping back from day 1 lands on
        // the month's last day. For a leap-year February that gives 29.
        rightNow.roll(rightNow.DATE, -1);
        int dayscount = rightNow.get(rightNow.DAY_OF_MONTH);


        return dayscount;
    }

    /***
     * 获取某天的23点59分59秒
     * @param dateTime
     * @return
     */
    public static long endOfDay(long dateTime) {

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(dateTime);
        // Only hour, minute and second are set. The input's milliseconds are kept, so an input
        // ending in .123 gives 23:59:59.123 local time.
        calendar.set(Calendar.HOUR_OF_DAY,23);

        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);


        return calendar.getTimeInMillis();
    }
}
