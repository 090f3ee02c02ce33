/*
 * Holds auto-maintenance settings as strings and a flag, with WeekDayMask starting as seven '0'
 * characters.
 */
package com.velleno.p6slite.model;

/**
 *   自动保养
 */
public class AutoMaintenance {
    public boolean enable=false;
    public String Mode="";
    public String WeekDayMask="0000000";
    public String MaintemanceTime="";
}
