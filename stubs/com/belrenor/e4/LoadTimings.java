// Stand-in for the belrenor ad SDK internals (not served): timestamps of one ad load.
package com.belrenor.e4;

public class LoadTimings {
    public long startTime;
    public long readyTime;
    public long strategyStartTime;
    public long strategyEndTime;
    public long bidStartTime;
    public long tokenTime;
    public long bidEndTime;
    public long endTime;

    /** end - start, or -1 when either is unset or they are out of order. */
    public static long elapsed(long start, long end) {
        return (start > 0 && end > 0 && end >= start) ? end - start : -1;
    }

    /** The part of the whole load not covered by bidding, download and material preparation. */
    public long gapMillis(long downloadMillis, long materialMillis) {
        long total = elapsed(startTime, endTime);
        if (total < 0) {
            return 0;
        }
        long known = Math.max(0, elapsed(bidStartTime, bidEndTime))
                + Math.max(0, downloadMillis) + Math.max(0, materialMillis);
        return Math.max(0, total - known);
    }
}
