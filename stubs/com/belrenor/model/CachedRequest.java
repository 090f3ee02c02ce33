// Stand-in for the belrenor ad SDK internals (not served): one waiting request row.
package com.belrenor.model;

public class CachedRequest {
    public String id;
    public int requestType;
    public String url;
    public String head;
    public String content;
    public long time;
    public String extra;
}
