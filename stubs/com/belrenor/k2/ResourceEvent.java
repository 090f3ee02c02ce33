// Stand-in for the belrenor ad SDK internals (not served): one resource load during an ad show.
package com.belrenor.k2;

public class ResourceEvent {
    public String type;
    public long cost;
    public long queueTime;
    public long size;
}
