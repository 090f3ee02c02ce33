// Stand-in for the belrenor ad SDK internals (not served): an ad request's identity.
package com.belrenor.request;

public class AdRequest {
    public String placementId;
    public String unitId;
    public int format;
    public boolean preloaded;
}
