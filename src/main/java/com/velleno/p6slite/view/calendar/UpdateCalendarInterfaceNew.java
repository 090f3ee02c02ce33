/*
 * Callback with a day in month updates, plus a boolean day pick.
 */
package com.velleno.p6slite.view.calendar;

/**
 * 更新年月日
 */
public interface UpdateCalendarInterfaceNew {
    void updateCalendar(int nYear, int nMonth, int nDay);

    boolean selectDay(int nYear, int nMonth, int nDay, boolean haveRecord);
}
