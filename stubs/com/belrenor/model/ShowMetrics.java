// Stand-in for the belrenor ad SDK internals (not served): the show metrics with the render and result fields the result report reads.
package com.belrenor.model;

public class ShowMetrics extends com.belrenor.k2.ShowMetrics {
    public String sourceName;
    public long sourceId;
    public String detail;
    public long loadedTime;
    public long renderStartTime;
    public long renderEndTime;
    public long endTime;
    public boolean completed;
    public int retryCount;
    public int timeoutCount;
}
