/*
 * Tracking schedule with seven time block strings, numbered 0 to 6 and empty by default, plus an
 * all-day flag that starts false.
 */
package com.velleno.p6slite.model.xmlconfig;

public class PEOPLE_TRACK_SCHEDULE {
    public String timeBlock_0 = "";
    public String timeBlock_1 = "";
    public String timeBlock_2 = "";
    public String timeBlock_3 = "";
    public String timeBlock_4 = "";
    public String timeBlock_5 = "";
    public String timeBlock_6 = "";
    public boolean allday = false;
}
