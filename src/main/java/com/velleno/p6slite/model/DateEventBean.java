/*
 * Pairs a date string with an int that records whether that date has an event.
 */
package com.velleno.p6slite.model;

public class DateEventBean {
    public String date;
    public int haveEvent;

    public DateEventBean(String date, int haveEvent){
        this.date = date;
        this.haveEvent = haveEvent;
    }
}
