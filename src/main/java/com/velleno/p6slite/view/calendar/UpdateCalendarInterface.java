/*
 * Callback for a calendar's month changes and day picks; `selectDay` returns a boolean.
 */
package com.velleno.p6slite.view.calendar;

/**
 * 更新年月
 */
public interface UpdateCalendarInterface {
    void updateCalendar(int nYear, int nMonth);

    boolean selectDay(int nYear, int nMonth, int nDay, boolean haveRecord);
}
