/*
 * Shifts millisecond times by the device's raw time-zone offset and converts timestamps to and
 * from text.
 */
package com.velleno.p6slite.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ObsTimeParser {
    //设备时区
    public static final int OBS_TZ = 0;

    /**
     * getRawOffset ignores daylight saving, so the shift is the zone's standard offset. In a zone
     * at +8 h, 28,800,000 ms is subtracted, and obsTime2Local adds it back.
     */
    public static long local2ObsTime(long time) {
        int rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
        return time - rawOffset;
    }

    public static long obsTime2Local(long obsTime) {
        int rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
        return obsTime + rawOffset;
    }

    public static long time2Mills(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
        long mills = 0;

        try {
            mills = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mills;
    }

    /**
     * Formats in the default time zone and drops milliseconds, so time2Mills on the result gives
     * the input cut to whole seconds.
     */
    public static String timeMill2Date(long timelong) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
        return format.format(new Date(timelong));
    }

    public static String timeMill2Date2(long timelong) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.ENGLISH);
        return format.format(new Date(timelong));
    }
}
