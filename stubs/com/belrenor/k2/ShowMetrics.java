// Stand-in for the belrenor ad SDK internals (not served): material timings of one ad show.
package com.belrenor.k2;

import java.util.ArrayList;
import java.util.List;

public class ShowMetrics {
    public long startTime;
    public long downloadEndTime;
    public long materialReadyTime;
    public long unzipCost;
    public long webViewCost;
    public long vastParseCost;
    public long vastCost;
    public final List<ResourceEvent> resourceEvents = new ArrayList<>();
    public final List<VastWrapperEvent> wrapperEvents = new ArrayList<>();
}
