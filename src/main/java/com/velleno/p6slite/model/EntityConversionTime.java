/*
 * Mutable holder for a point in time split into calendar fields plus derived values. It does no
 * calculation or range checks itself, so whatever fills it must keep the ranges in the class
 * comment. Every field starts at 0, which is outside those ranges for month, week, days in month
 * and quarter, so a 0 there shows that the field was never set.
 */
package com.velleno.p6slite.model;

/**
 * 拆开的时间：month 为 1~12，week 为 1(周一)~7(周日)，monthAllDay 为当月天数，fest 为季度(1~4)
 */
public class EntityConversionTime {

    private int year;
    private int month;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;
    private int second;
    private int week;
    private int monthAllDay;
    private int fest;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getMonthAllDay() {
        return monthAllDay;
    }

    public void setMonthAllDay(int monthAllDay) {
        this.monthAllDay = monthAllDay;
    }

    public int getFest() {
        return fest;
    }

    public void setFest(int fest) {
        this.fest = fest;
    }
}
