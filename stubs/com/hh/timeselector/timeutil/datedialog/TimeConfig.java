// Stand-in for the hh time-selector (not served): time spans used to bound the date wheels.
package com.hh.timeselector.timeutil.datedialog;

public final class TimeConfig {

    /** Ten years of 365 days, in milliseconds. */
    public static final long tenYears = 10L * 365 * 24 * 60 * 60 * 1000;

    private TimeConfig() {
    }
}
