/*
 * Mutable pair of a TS path and a start time; the path reads null and the time 0 until set.
 */
package com.velleno.p6slite.linkwill.model;

public class LinkTsPlayingBean {

    private String tsPath;
    private long startTime;

    public String getTsPath() {
        return tsPath;
    }

    public void setTsPath(String tsPath) {
        this.tsPath = tsPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
