/*
 * Formats the default time zone's offset from GMT at the current moment, adding daylight saving
 * when it is in effect now, as text like "GMT +08:00".
 */
package com.velleno.p6slite.utils;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {
    public static String getTimeZone(){
        TimeZone tz = TimeZone.getDefault();
        boolean inDaylightTime = tz.inDaylightTime(new Date());

        int offset = tz.getRawOffset();

        if (inDaylightTime) {
            offset += tz.getDSTSavings();
        }

        // Integer division splits milliseconds into hours and minutes; for example, 19800000 gives
        // 5 and 30, which formats as "GMT +05:30".
        int hours = offset / 3600000;
        int minutes = (offset % 3600000) / 60000;

        String operator = (hours >= 0) ? "+" : "-";

        hours = Math.abs(hours);
        minutes = Math.abs(minutes);

        return String.format(
                Locale.ENGLISH,
                "GMT %s%02d:%02d",
                operator,
                hours,
                minutes
        );
    }
}
