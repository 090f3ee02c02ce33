/*
 * Converts instants in epoch milliseconds to and from a set of fixed text patterns, and derives
 * calendar facts such as day boundaries, same-day checks, leap years, quarters and playback
 * windows. Each method builds its own SimpleDateFormat or Calendar per call, and the class holds
 * only constant patterns, so calls share no mutable state and need no order. Calendar arithmetic
 * and pattern formatting run in the device's default time zone. Many parsers catch ParseException
 * and fall back to the current time, to 0 or to a fixed default instead of throwing, so callers
 * must tell a fallback from a real result themselves.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;

import com.velleno.p6slite.model.EntityConversionTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static constants and static methods; nearly every formatter is built with
 * Locale.ENGLISH so digits and separators do not change with the device language.
 */
public class TimeUtils {
    /**
     * Month-day plus hour-minute; getCurrentRecordTimeStr and formatNoticeTime both produce this
     * display form.
     */
    public static final String FORMAT_RECORD_TIME = "MM-dd HH:mm";
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_IMAGE_DATE = "yyyy/MM/dd";
    /**
     * Compact date, a space, then colon-separated time; formatP6SToMills and formatP6SToString
     * convert through it in both directions.
     */
    public static final String FORMAT_TIME_P6S = "yyyyMMdd HH:mm:ss";
    public static final String FORMAT_TIME_HHMM = "HH:mm";
    public static final String FORMAT_TIME_RECORD = "HH:mm:ss";
    /**
     * Same letters as FORMAT_PLAYTIME: eight date digits, a space, then six time digits, which is
     * also the second shape getTimeFormatted recognises.
     */
    public static final String FORMAT_TIME_OBS = "yyyyMMdd HHmmss";
    public static final String FORMAT_TIME_OBS_DAY = "yyyyMMdd";
    public static final String FORMAT_PLAYTIME = "yyyyMMdd HHmmss";
    public static final String FORMAT_T_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * The quoted T is a literal letter placed between the eight date digits and the six time
     * digits.
     */
    public static final String FORMAT_T = "yyyyMMdd'T'HHmmss";
    /**
     * Digits are not pattern letters, so SimpleDateFormat copies the eight zeros as literal text;
     * only the time after the T comes from the value.
     */
    public static final String FORMAT_T2 = "00000000'T'HHmmss";
    public static final String FORMAT_TIME_MONTH = "yyyy-MM";
    public static final String FORMAT_TIME_DAY = "MM-dd";
    //M.dd  1.08 12.08
    public static final String FORMAT_TIME_DAY_2 = "M.dd";
    public static final String FORMAT_TIME_BIRTHDAY = "yyyy-MM-dd";  //生日
    /**
     * Underscore form read by getImageTime and written by getFormatTime1 and getCloudFormatTime1;
     * getTimeFormatted recognises the same shape.
     */
    private static final String FORMAT_TIME_1 = "yyyy_MM_dd_HH_mm_ss";


    public static String getCurrentTimeStr() {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH);
        return df.format(new Date());
    }

    /**
     * Same as getCurrentTimeStr but with a literal T between date and time instead of a space.
     */
    public static String getCurrentTimeTStr() {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_T_TIME, Locale.ENGLISH);
        return df.format(new Date());
    }

    public static String getCurrentRecordTimeStr() {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_RECORD_TIME, Locale.ENGLISH);
        return df.format(new Date());
    }

    public static int getCurrentHour() {
        // Hour of the moment of the call, 0 to 23, in the default time zone.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Parses the yyyy_MM_dd_HH_mm_ss time embedded in an image name; 0 if there is none.
     */
    public static long getImageTime(String name) {
        // Only the underscore shape is searched for; the substring RegexUtil.getValue returns for
        // it is parsed as local time. A name with no such substring, or text that fails to parse,
        // yields 0. SimpleDateFormat is lenient by default, so an out-of-range field such as month
        // 13 rolls into the next year instead of failing.
        String regex = "\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}";
        String time = RegexUtil.getValue(regex, name);
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_TIME_1, Locale.ENGLISH);
        Date date;
        try {
            date = dateFormat.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getImageDate(String name) {
        // getImageTime returns 0 for names without a timestamp, so such names format as the local
        // date of epoch millisecond 0 rather than failing.
        long time = getImageTime(name);
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_IMAGE_DATE, Locale.ENGLISH);
        return dateFormat.format(time);
    }

    /**
     * @return format = yyyy-MM-dd
     */
    public static String getDualDate(long time) {
        // Epoch milliseconds go straight to format, which accepts a Number as well as a Date; the
        // day is taken in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_TIME_BIRTHDAY, Locale.ENGLISH);
        return dateFormat.format(time);
    }

    /**
     * Converts a yyyyMMdd'T'HHmmss time to HH:mm:ss.
     */
    public static String format(String t) {
        // Null or empty input short-circuits to a zero clock string; otherwise the date part of
        // the input is parsed but dropped, and only the time of day is printed.
        if (TextUtils.isEmpty(t)) return "00:00:00";
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_T, Locale.ENGLISH);
        Date now = null;
        try {
            now = df.parse(t);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TIME_RECORD, Locale.ENGLISH);
        return sdf.format(now);
    }

    public static String formatByHHmm(String t) {
        // Same conversion as format, but printing hours and minutes only, so the seconds of the
        // input are discarded without rounding.
        if (TextUtils.isEmpty(t)) return "00:00";
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_T, Locale.ENGLISH);
        Date now = null;
        try {
            now = df.parse(t);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TIME_HHMM, Locale.ENGLISH);
        return sdf.format(now);
    }

    /**
     * Converts an HH:mm:ss time to 00000000'T'HHmmss.
     */
    public static String formatT(String t) {
        // The parsed time lands on the epoch day in the default zone, and formatting in the same
        // zone gives back the same clock fields, so "12:34:56" becomes "00000000T123456".
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_RECORD, Locale.ENGLISH);
        Date now = null;
        try {
            now = df.parse(t);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_T2, Locale.ENGLISH);
        return sdf.format(now);
    }

    /**
     * If parsing fails, the Calendar still holds the moment of the call, so the method returns the
     * current time rather than an error value.
     */
    public static long formatP6SToMills(String t) {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_P6S, Locale.ENGLISH);
        Date date;
        Calendar calendar = Calendar.getInstance();
        try {
            date = df.parse(t);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    public static String formatP6SToString(long time) {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_P6S, Locale.ENGLISH);
        // Inverse of formatP6SToMills at second precision; the milliseconds of time are dropped.
        return df.format(time);
    }

    public static String formatP6SToStringTime(long time) {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_RECORD, Locale.ENGLISH);
        return df.format(time);
    }

    public static String formatTotalTimeToString(long time) {
        // The value is formatted as an instant, not split as a duration, so the text depends on
        // the default zone's offset at the epoch; formatTotalTimeToString2 splits the duration
        // arithmetically instead.
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_RECORD, Locale.ENGLISH);
        return df.format(time);
    }

    public static String formatTotalTimeToString2(long time) {
        // Integer division peels off whole hours, then minutes, then seconds, and leftover
        // milliseconds are dropped. Example: 3,723,500 gives 1 hour with 123,500 left, then 2
        // minutes with 3,500 left, then 3 seconds, so "01:02:03". Hours above 99 print with more
        // digits, because %02d only sets a minimum width.
        long hour = time / (60 * 60 * 1000);
        long reminderTime = time - hour * 60 * 60 * 1000;
        long minute = reminderTime / (60 * 1000);
        reminderTime = reminderTime - minute * 60 * 1000;
        long second = reminderTime / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

    public static String getFormatTime1() {
        // Current moment in the same underscore form that getImageTime searches for, so a name
        // built from it parses back to the same second.
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_1, Locale.ENGLISH);
        return df.format(new Date());
    }

    public static String getCloudFormatTime1(long time) {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_1, Locale.ENGLISH);
        return df.format(new Date(time));
    }

    public static String long2String(long time) {
        // Second precision in the default time zone; string2long(String) reads this form back.
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH);
        return df.format(time);
    }

    public static String long2ObsString(long time) {
        // Eight date digits, a space and six time digits, matching the second branch of
        // getTimeFormatted.
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_OBS, Locale.ENGLISH);
        return df.format(time);
    }

    public static String formatObs(long time) {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME_OBS_DAY, Locale.ENGLISH);
        return df.format(time);
    }

    public static long string2long(String t) {
        // On ParseException the Calendar still holds the moment of the call, so bad input returns
        // the current time, not 0.
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH);
        Date date;
        Calendar calendar = Calendar.getInstance();
        try {
            date = df.parse(t);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    public static long string2long(String t, String format) {
        // General form of string2long with a caller-chosen pattern. Text that cannot be parsed
        // falls back to the current time, but an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException, which is not caught here.
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);
        Date date;
        Calendar calendar = Calendar.getInstance();
        try {
            date = df.parse(t);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    public static EntityConversionTime getCurrentTimeEntity(String t) {
        // A parse failure leaves the Calendar at the moment of the call, so every field set below
        // then describes now.
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH);
        Date date;
        Calendar calendar = Calendar.getInstance();
        try {
            date = df.parse(t);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final EntityConversionTime entity = new EntityConversionTime();
        calendar.get(Calendar.YEAR);
        entity.setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so one is added to store January as 1; the month-length
        // and quarter checks below rely on this 1-based value.
        entity.setMonth(calendar.get(Calendar.MONTH) + 1);
        entity.setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        entity.setHourOfDay(calendar.get(Calendar.HOUR_OF_DAY));
        entity.setMinute(calendar.get(Calendar.MINUTE));
        entity.setSecond(calendar.get(Calendar.SECOND));

        // Calendar numbers Sunday as 1, and the switch remaps to a Monday-first scale. Example:
        // DAY_OF_WEEK 1 (Sunday) becomes 7, and DAY_OF_WEEK 2 (Monday) becomes 1.
        int week = 1;

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                week = 7;
                break;
            case Calendar.MONDAY:
                week = 1;
                break;
            case Calendar.TUESDAY:
                week = 2;
                break;
            case Calendar.WEDNESDAY:
                week = 3;
                break;
            case Calendar.THURSDAY:
                week = 4;
                break;
            case Calendar.FRIDAY:
                week = 5;
                break;
            case Calendar.SATURDAY:
                week = 6;
                break;
        }
        entity.setWeek(week);//set week day
        // Months not listed below keep 30 days, which covers April, June, September and November.
        int allDay = 30;
        switch (entity.getMonth()) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                allDay = 31;
                break;
            case 2:
                // February's length comes from isLeapYear on the year already stored in the
                // entity, so setYear must run before this point.
                allDay = isLeapYear(entity) ? 29 : 28;
        }
        entity.setMonthAllDay(allDay);
        // quarter of the year
        if (entity.getMonth() <= 3) {
            // Months 1 to 3 give 1, 4 to 6 give 2, 7 to 9 give 3 and 10 to 12 give 4; because the
            // month is always 1 to 12 here, one branch always runs.
            entity.setFest(1);
        } else if (entity.getMonth() <= 6) {
            entity.setFest(2);
        } else if (entity.getMonth() <= 9) {
            entity.setFest(3);
        } else if (entity.getMonth() <= 12) {
            entity.setFest(4);
        }
        return entity;
    }

    public static boolean isLeapYear(EntityConversionTime ect) {
        int year = ect.getYear();
        // Gregorian rule: a year divisible by 4 but not by 100, or divisible by 400. Example: 1900
        // gives false because it is divisible by 100 but not by 400, while 2000 gives true.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public static String formatP6SToMillsByString(String time) {
        // Null yields an empty string instead of throwing.
        if (time == null)
            return "";
        // The text must split into exactly six underscore parts. The first three stay joined by
        // underscores, and the last three follow a space joined by colons, so "a_b_c_d_e_f"
        // becomes "a_b_c d:e:f". Any other count yields "".
        String[] content = time.split("_");

        if (content != null && content.length == 6) {
            return content[0] + "_" + content[1] + "_" + content[2] + " " + content[3] + ":" + content[4] + ":" + content[5];
        }
        return "";
    }

    public static String getMsgTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME_BIRTHDAY, Locale.ENGLISH);
        return format.format(time);
    }

    public static String formatNoticeTime(String timeStr) {
        // Null or empty input returns "" rather than the input.
        if (TextUtils.isEmpty(timeStr)) {
            return "";
        }

        try {
            long refTime = System.currentTimeMillis();
            // All-digit input is taken as an epoch value: up to ten digits it is read as seconds
            // and scaled to milliseconds, and longer input is read as milliseconds. Example:
            // "1000" has four digits and becomes 1,000,000 ms. A number too long for a long throws
            // NumberFormatException, which the catch below handles.
            if (TextUtils.isDigitsOnly(timeStr)) {
                refTime = Long.parseLong(timeStr);
                // up to 10 digits means seconds
                if (timeStr.length() <= 10) {
                    refTime *= 1000L;
                }
            } else {
                // Any other text must be in FORMAT_TIME; a ParseException reaches the catch below,
                // which returns the input unchanged.
                SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH);
                Date date = format.parse(timeStr);
                if (date == null) {
                    return timeStr;
                }
                refTime = date.getTime();
            }

            // Zero or negative values, including "0", are returned as given instead of being shown
            // as a time.
            if (refTime <= 0) {
                return timeStr;
            }

            // Unlike most formatters in this class, the display uses the device's default locale.
            SimpleDateFormat displayFormat = new SimpleDateFormat(FORMAT_RECORD_TIME, Locale.getDefault());
            return displayFormat.format(new Date(refTime));
        } catch (Exception e) {
            return timeStr;
        }
    }

    public static String trimMonthZero(String origin) {
        // The input is returned as-is when it is empty, when RegexUtil.matches rejects the
        // four-digit, dash, two-digit shape, or when the month is outside 1 to 12. Example: a
        // month part of "03" parses to 3, so the result ends in "-3"; "12" stays "12"; "00" and
        // "13" return the input unchanged.
        if (TextUtils.isEmpty(origin)) {
            return origin;
        }

        if (!RegexUtil.matches("\\d{4}-\\d{2}", origin)) {
            return origin;
        }

        String[] parts = origin.split("-");
        if (parts.length != 2) {
            return origin;
        }

        int month = -1;
        try {
            month = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return origin;
        }

        // 01 is an octal literal, but its value is still 1, so the range checked is 1 to 12.
        if (month < 01 || month > 12) {
            return origin;
        }

        return parts[0] + "-" + month;
    }

    public static int getBirthdayYear(String birthday) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TimeUtils.FORMAT_TIME_BIRTHDAY, Locale.ENGLISH);
        Date date;
        // Returned unchanged if birthday does not parse as yyyy-MM-dd; the month and day readers
        // below fall back to 1 the same way.
        int year = 1990;
        try {
            date = dateFormat.parse(birthday);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            year = cal.get(Calendar.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return year;
    }

    public static int getBirthdayMonth(String birthday) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TimeUtils.FORMAT_TIME_BIRTHDAY, Locale.ENGLISH);
        Date date;
        int month = 1;
        try {
            date = dateFormat.parse(birthday);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH counts from 0, hence the plus one so that January is 1.
            month = cal.get(Calendar.MONTH) + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return month;
    }

    public static int getBirthdayDay(String birthday) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TimeUtils.FORMAT_TIME_BIRTHDAY, Locale.ENGLISH);
        Date date;
        int day = 1;
        try {
            date = dateFormat.parse(birthday);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            day = cal.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    public static String getBirthday(int year, int month, int date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TimeUtils.FORMAT_TIME_BIRTHDAY, Locale.ENGLISH);
        // The deprecated Date constructor takes the year minus 1900 and a month counted from 0, so
        // month 0 means January here, unlike getSelDateStartTime, which takes 1-based months.
        // Out-of-range day or month values roll into the following month or year.
        Date day = new Date(year - 1900, month, date);
        return simpleDateFormat.format(day);
    }


    public static String getCurDay() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TimeUtils.FORMAT_TIME_BIRTHDAY, Locale.ENGLISH);
        Date day = new Date();
        return simpleDateFormat.format(day);
    }

    public static String getVersionDay(long data) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Date day = new Date(data);
        // Dropping the first two characters removes the century digits and leaves a six-digit
        // year-month-day string.
        return simpleDateFormat.format(day).substring(2);
    }


    public static long getStartTime(long startT, String curObsTime) {
        long startTime = startT;
        try {
            Calendar calendar = Calendar.getInstance();
            Calendar curCal = Calendar.getInstance();
            // The pattern for curObsTime has two spaces between date and time. Input it cannot
            // parse throws, and the catch below logs it before startT is returned as given.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat curDf = new SimpleDateFormat("yyyyMMdd  HHmmss", Locale.ENGLISH);
            // Formatting startT and parsing it back drops its milliseconds, which does not change
            // the day it falls on.
            Date date = df.parse(df.format(startT));
            Date curDate = curDf.parse(curObsTime);
            calendar.setTime(date);
            curCal.setTime(curDate);
            // On the same day startT is kept; otherwise the start moves to 00:00:00 of
            // curObsTime's day. The milliseconds are already zero because curDate was parsed from
            // a seconds-only string.
            if (isSameDay(calendar, curCal)) {
                startTime = startT;
            } else {
                curCal.set(Calendar.HOUR_OF_DAY, 0);
                curCal.set(Calendar.MINUTE, 0);
                curCal.set(Calendar.SECOND, 0);
                Date endDate = curCal.getTime();
                startTime = endDate.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startTime;
    }

    public static long getStartTime(long startT, long curObsTime) {
        long startTime = startT;
        try {
            Calendar calendar = Calendar.getInstance();
            Calendar curCal = Calendar.getInstance();
            // Same clipping as the String overload, with curObsTime given in milliseconds. Both
            // values pass through a format-and-parse round trip that truncates them to whole
            // seconds before the days are compared.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat curDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String startTemp = df.format(startT);
            String currentTemp = curDf.format(curObsTime);
            Date date = df.parse(startTemp);
            Date curDate = curDf.parse(currentTemp);
            calendar.setTime(date);
            curCal.setTime(curDate);
            if (isSameDay(calendar, curCal)) {
                startTime = startT;
            } else {
                curCal.set(Calendar.HOUR_OF_DAY, 0);
                curCal.set(Calendar.MINUTE, 0);
                curCal.set(Calendar.SECOND, 0);
                Date endDate = curCal.getTime();
                startTime = endDate.getTime();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return startTime;
    }

    public static long getStartTime2(long startT, long curObsTime) {
        // getDay compares only the day of the month, so instants with the same day number in
        // different months count as the same day, and startT is returned. Otherwise midnight of
        // curObsTime's day is returned, keeping curObsTime's milliseconds because MILLISECOND is
        // not reset.
        int endDay = getDay(startT);
        int startDay = getDay(curObsTime);
        if (endDay == startDay) {
            return startT;
        } else {
            Calendar curCal = Calendar.getInstance();
            curCal.setTimeInMillis(curObsTime);
            curCal.set(Calendar.HOUR_OF_DAY, 0);
            curCal.set(Calendar.MINUTE, 0);
            curCal.set(Calendar.SECOND, 0);
            return curCal.getTimeInMillis();
        }
    }

    public static long getEndTime(long endT, long curObsTime) {
        // As in getStartTime2, only the day of the month is compared. When the days differ, hour
        // 24 is out of range, and the lenient Calendar rolls it into 00:00:00 of the day after
        // curObsTime; the milliseconds of curObsTime carry over.
        int startDay = getDay(curObsTime);
        int endDay = getDay(endT);
        if (startDay == endDay) {
            return endT;
        } else {
            Calendar curCal = Calendar.getInstance();
            curCal.setTimeInMillis(curObsTime);
            curCal.set(Calendar.HOUR_OF_DAY, 24);
            curCal.set(Calendar.MINUTE, 0);
            curCal.set(Calendar.SECOND, 0);
            return curCal.getTimeInMillis();
        }
    }

    private static int getDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.get(Calendar.DAY_OF_MONTH);
        // Returns 1 to 31 in the default zone; month and year are not part of the value.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static long getZeroClockTimestamp(long time) {
        // Subtracts how far time lies past local midnight, using only the zone's raw offset, so
        // any daylight-saving shift is not applied. Example: in a UTC+8 zone the raw offset is
        // 28,800,000; for time 0 the remainder is 28,800,000, giving -28,800,000, which is 00:00
        // local on the first epoch day.
        return time - (TimeZone.getDefault().getRawOffset() + time) % (24 * 60 * 60 * 1000);
    }

    public static boolean isSameDay(Calendar day1, Calendar day2) {
        // Either argument being null gives false. Otherwise era, year and day of year must all
        // match, so each calendar's own time zone decides its day.
        if (day1 != null && day2 != null) {
            return day1.get(Calendar.ERA) == day2.get(Calendar.ERA)
                    && day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                    && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
        }
        return false;
    }

    public static boolean isSameDay(long begin, long end) {
        // Same rule as the Calendar overload, with both instants placed in the default zone.
        Calendar day1 = Calendar.getInstance();
        day1.setTimeInMillis(begin);
        Calendar day2 = Calendar.getInstance();
        day2.setTimeInMillis(end);
        return day1.get(Calendar.ERA) == day2.get(Calendar.ERA)
                && day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getOfflineTime(int centerSec) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.ENGLISH);
        // Works in whole seconds: the current time is truncated to seconds, centerSec is
        // subtracted, and the result is scaled back, so the sub-second part is dropped. The output
        // pattern has two spaces between date and time.
        long curr = System.currentTimeMillis() / 1000;
        curr = curr - centerSec;
        return df.format(new Date(curr * 1000));
    }

    public static long getDailyStartTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // Hour, minute and second are zeroed, but MILLISECOND keeps the input's value;
        // getStartOfDayTimestamp clears that too.
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDailyEndTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // 23:59:59 of the same local day, again keeping the input's milliseconds.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    public static long getPlaybackValidStartTime(long startTime, int year, int month, int day) {
        // Days are compared as yyyy-MM-dd strings in the default zone. A startTime on the selected
        // day is kept; otherwise the selected day's 00:00:00 is used, which clips a range that
        // began on another day. month is 1-based.
        String startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(startTime);
        long selectTime = getSelDateTime(year, month, day);
        String selectDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(selectTime);
        boolean equals = TextUtils.equals(startDate, selectDate);
        if (!equals) {
            return getSelDateStartTime(year, month, day);
        } else {
            return startTime;
        }
    }

    public static long getPlaybackValidEndTime(long endTime, int year, int month, int day) {
        // Mirror of getPlaybackValidStartTime: an endTime that is not on the selected day is
        // replaced by that day's 23:59:59.
        String endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(endTime);
        long selectTime = getSelDateTime(year, month, day);
        String selectDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(selectTime);
        boolean equals = TextUtils.equals(endDate, selectDate);
        if (!equals) {
            return getSelDateEndTime(year, month, day);
        } else {
            return endTime;
        }
    }

    public static long getSelDateStartTime(int year, int month, int day) {
        // Calendar.getInstance starts at the current moment, and set(year, month, day) replaces
        // only those three fields. The time fields are reset below, but MILLISECOND still comes
        // from the moment of the call. month is 1-based, hence the minus one.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }


    public static long getSelDateEndTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Same as getSelDateStartTime but ending at 23:59:59, with the milliseconds again taken
        // from the moment of the call.
        calendar.set(year, month - 1, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    public static long getSelDateTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day on the selected date; within this class it is used only
        // for its yyyy-MM-dd text.
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    public static boolean isTimeValid(String validTime) {
        if (TextUtils.isEmpty(validTime)) return false;
        // getTimeFormatted returns 0 when parsing fails, and its own earlier current time when no
        // pattern matches. Neither exceeds the time read here, so both cases give false.
        return getTimeFormatted(validTime) > new Date().getTime();
    }

    public static String getCurTime(long seconds) {
        // Splits whole seconds, and the hour is also taken modulo 60. Example: 3725 gives second
        // 5, minute 62 mod 60 = 2 and hour 1, so "01:02:05". Each part gets a leading zero when it
        // is below 10.
        int second = (int) (seconds % 60);
        int minute = (int) (seconds / 60) % 60;
        int hour = (int) (seconds / 3600) % 60;
        StringBuffer sBuffer = new StringBuffer();
        if (hour < 10) {
            sBuffer.append(0).append(hour);
        } else {
            sBuffer.append(hour);
        }
        sBuffer.append(":");
        if (minute < 10) {
            sBuffer.append(0).append(minute);
        } else {
            sBuffer.append(minute);
        }
        sBuffer.append(":");
        if (second < 10) {
            sBuffer.append(0).append(second);
        } else {
            sBuffer.append(second);
        }
        return sBuffer.toString();
    }

    public static long getTimeFormatted(String time) {
        // Patterns are tried in order and the first match picks the parser, so full date-time
        // shapes are checked before date-only ones. Input that matches none returns this current
        // time; text that matches but fails to parse returns 0.
        Date now = new Date();
        try {
            if (RegexUtil.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                now = df.parse(time);
            } else if (RegexUtil.matches("\\d{8} \\d{6}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
                now = df.parse(time);
            } else if (RegexUtil.matches("\\d{8}\\d{6}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                now = df.parse(time);
            } else if (RegexUtil.matches("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
                now = df.parse(time);
            } else if (RegexUtil.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}/\\d{2}/\\d{2}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH/mm/ss", Locale.ENGLISH);
                now = df.parse(time);
            } else if (RegexUtil.matches("\\d{4}-\\d{2}-\\d{2}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                now = df.parse(time);
            } else if (RegexUtil.matches("\\d{8}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                now = df.parse(time);
            } else if (RegexUtil.matches("\\d{4}_\\d{2}_\\d{2}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
                now = df.parse(time);
            } else if (RegexUtil.matches("\\d{4}/\\d{2}/\\d{2}", time)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                now = df.parse(time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return now.getTime();
    }

    public static SimpleDateFormat getDateFormat(String time) {
        // Same pattern list and order as getTimeFormatted, but returns the chosen
        // SimpleDateFormat, or null when nothing matches, so callers can parse or format with it
        // themselves.
        if (RegexUtil.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return df;
        } else if (RegexUtil.matches("\\d{8} \\d{6}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
            return df;
        } else if (RegexUtil.matches("\\d{8}\\d{6}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            return df;
        } else if (RegexUtil.matches("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
            return df;
        } else if (RegexUtil.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}/\\d{2}/\\d{2}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH/mm/ss", Locale.ENGLISH);
            return df;
        } else if (RegexUtil.matches("\\d{4}-\\d{2}-\\d{2}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            return df;
        } else if (RegexUtil.matches("\\d{8}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            return df;
        } else if (RegexUtil.matches("\\d{4}_\\d{2}_\\d{2}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            return df;
        } else if (RegexUtil.matches("\\d{4}/\\d{2}/\\d{2}", time)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            return df;
        }
        return null;
    }

    public static int getCurSdcardRecordYear(long time) {
        // Year of the instant in the default zone; getCurSdcardRecordMonth and
        // getCurSdcardRecordDay read the other two fields the same way, with the month made
        // 1-based.
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static int getCurSdcardRecordMonth(long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getCurSdcardRecordDay(long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isToday(long time) {
        // Compares era, year and day of year with the moment of the call, all in the default zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar curCal = Calendar.getInstance();
        Date curDate = new Date();
        curCal.setTime(curDate);
        return calendar.get(Calendar.ERA) == curCal.get(Calendar.ERA)
                && calendar.get(Calendar.YEAR) == curCal.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == curCal.get(Calendar.DAY_OF_YEAR);

    }

    public static boolean isNight() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Night runs from 18:00 up to but not including 06:00, wrapping past midnight.
        return calendar.get(Calendar.HOUR_OF_DAY) >= 18 || calendar.get(Calendar.HOUR_OF_DAY) < 6;
    }

    public static String getRecordDate(long time) {
        return new SimpleDateFormat("MM-dd", Locale.ENGLISH).format(time);
    }

    public static long getRecordTime(long endTime) {
        // Keeps the date of endTime but takes the hour from the current time and the minute from
        // the current minute minus ten. When the current minute is below ten, the value goes
        // negative and the lenient Calendar borrows from the hour, so 14:05 gives 13:55. Seconds
        // and milliseconds stay those of endTime.
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endTime);
        Calendar startCal = Calendar.getInstance();
        long startTime = System.currentTimeMillis();
        startCal.setTimeInMillis(startTime);
        endCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
        endCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE) - 10);
        return endCal.getTimeInMillis();
    }

    public static long getNextDayTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // A DAY_OF_YEAR past the year's last day rolls into the next year through Calendar
        // leniency, so the last day of a year moves to the first day of the next; the time-of-day
        // fields are kept.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        return calendar.getTimeInMillis();
    }

    public static long getPreDayTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Mirror of getNextDayTime: day of year 0 rolls back to the last day of the previous year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 1);
        return calendar.getTimeInMillis();
    }

    public static long getRecordTime(int year, int month, int day, int h, int mi, int s) {
        // Fields are set one by one on a calendar holding the current moment. month is 1-based,
        // out-of-range values roll over through leniency, and the milliseconds remain those of the
        // moment of the call.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, mi);
        calendar.set(Calendar.SECOND, s);
        return calendar.getTimeInMillis();
    }

    public static String getStringRecordDuration(long duration) {
        // duration is in whole seconds. Minutes are not capped at 60 and seconds are not
        // zero-padded, so 125 prints as 2'5".
        long second = duration % 60;
        long minute = duration / 60;
        return minute + "'" + second + "\"";
    }

    public static long getRecordStartHourTime(long time) {
        // Truncates to the start of the hour, keeping the input's milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getRecordHourTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME_HHMM, Locale.ENGLISH);
        return format.format(time);
    }

    /**
     * @param time
     * @return format = HH:mm:ss
     */
    public static String formatDualTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME_RECORD, Locale.ENGLISH);
        return format.format(time);
    }

    /**
     * @return the current time as yyyyMMdd'T'HHmmss
     */
    public static String formatNowTimeToT() {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_T, Locale.ENGLISH);
        return df.format(new Date());
    }


    /**
     * Returns the timestamp of 00:00:00.000 on the day of the given timestamp.
     */
    public static long getStartOfDayTimestamp(long timestamp) {
        // Clearing MILLISECOND as well makes this the exact first millisecond of the local day,
        // unlike getDailyStartTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @return today as yyyyMMdd
     */
    public static String getTodayString() {
        // Calendar.getInstance().getTime() is the moment of the call, formatted as local date
        // digits.
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return sdf.format(today);
    }

    /**
     * @param days number of days to add to today
     * @return the resulting date as yyyy-MM-dd
     */
    public static String getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // add carries into the month and year as needed, so crossing a month end works, and a
        // negative days value moves backwards. The formatter uses the default locale, unlike most
        // formatters here.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = sdf.format(date);
        return formattedDate;
    }


    /**
     * Whether the date lies after 30 days ago and before 7 days ago.
     *
     * @param year       year
     * @param month      month, 1-based
     * @param dayOfMonth day of month
     */
    public static boolean isDateInRange(int year, int month, int dayOfMonth) {
        // month is 1-based, and every date is compared at local midnight. Both bounds are
        // exclusive: a date exactly 7 or exactly 30 days ago gives false, while dates 8 and 29
        // days ago give true.
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.set(year, month - 1, dayOfMonth);
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        targetCalendar.set(Calendar.SECOND, 0);
        targetCalendar.set(Calendar.MILLISECOND, 0);
        Date targetDate = targetCalendar.getTime();

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        Date today = todayCalendar.getTime();

        Calendar sevenDaysAgoCalendar = Calendar.getInstance();
        sevenDaysAgoCalendar.add(Calendar.DAY_OF_MONTH, -7);
        sevenDaysAgoCalendar.set(Calendar.HOUR_OF_DAY, 0);
        sevenDaysAgoCalendar.set(Calendar.MINUTE, 0);
        sevenDaysAgoCalendar.set(Calendar.SECOND, 0);
        sevenDaysAgoCalendar.set(Calendar.MILLISECOND, 0);
        Date sevenDaysAgo = sevenDaysAgoCalendar.getTime();

        Calendar thirtyDaysAgoCalendar = Calendar.getInstance();
        thirtyDaysAgoCalendar.add(Calendar.DAY_OF_MONTH, -30);
        thirtyDaysAgoCalendar.set(Calendar.HOUR_OF_DAY, 0);
        thirtyDaysAgoCalendar.set(Calendar.MINUTE, 0);
        thirtyDaysAgoCalendar.set(Calendar.SECOND, 0);
        thirtyDaysAgoCalendar.set(Calendar.MILLISECOND, 0);
        Date thirtyDaysAgo = thirtyDaysAgoCalendar.getTime();

        return targetDate.after(thirtyDaysAgo) && targetDate.before(sevenDaysAgo);
    }





}
