/*
 * Time format, date-time format, NTP sync flag and system time, all strings.
 */
package com.velleno.p6slite.model.xmlconfig;

public class TIME {
    public String TimeFormat;
    public String DateTimeFormat;
    public String SyncNTPFlag;
    public String SystemTime;
}
