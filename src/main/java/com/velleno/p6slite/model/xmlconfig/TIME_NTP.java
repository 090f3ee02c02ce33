/*
 * NTP settings as strings. Enable defaults to "false" and the others start empty.
 */
package com.velleno.p6slite.model.xmlconfig;

public class TIME_NTP {
    public String Enable = "false";
    public String ServerName = "";
    public String TimeZone = "";
    public String TimeSyncInterval = "";
}
