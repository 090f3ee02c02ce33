package com.velleno.p6slite.view.calendar;

import java.util.Calendar;

/**
 * Weekday order of the calendar header.
 */
public class DayStyle {

    /**
     * Calendar weekday (Calendar.SUNDAY..Calendar.SATURDAY) shown in column index when weeks start
     * on iFirstDayOfWeek. For example with Calendar.MONDAY, column 0 is MONDAY and column 6 SUNDAY.
     */
    public static int getWeekDay(int index, int iFirstDayOfWeek) {
        int first = iFirstDayOfWeek < Calendar.SUNDAY || iFirstDayOfWeek > Calendar.SATURDAY ? Calendar.SUNDAY : iFirstDayOfWeek;
        return ((first - 1 + index) % 7 + 7) % 7 + 1;
    }
}
