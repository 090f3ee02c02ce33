// Stand-in for the belrenor ad SDK internals (not served): one VAST wrapper resolution.
package com.belrenor.k2;

public class VastWrapperEvent {
    public long cost;
    public int hits;
}
