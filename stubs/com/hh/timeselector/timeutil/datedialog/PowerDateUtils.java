// Stand-in for the hh time-selector (not served): formats the date/time picked on the wheels.
package com.hh.timeselector.timeutil.datedialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** month is 0-based as in Calendar; the texts are yyyy-MM-dd HH:mm and its shorter forms. */
public final class PowerDateUtils {

    private PowerDateUtils() {
    }

    private static String format(String pattern, int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    public static String getDateStr(int year, int month, int day, int hour, int minute) {
        return format("yyyy-MM-dd HH:mm", year, month, day, hour, minute);
    }

    public static String getDateStr(int year, int month, int day, int hour) {
        return format("yyyy-MM-dd HH", year, month, day, hour, 0);
    }

    public static String getDateStr(int year, int month, int day) {
        return format("yyyy-MM-dd", year, month, day, 0, 0);
    }

    public static String getDateStr(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** The year (yyyy) of the given time. */
    public static String timeMillis2String1(long millis) {
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date(millis));
    }
}
