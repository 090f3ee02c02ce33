/*
 * Holds a download entry's start time, end time, type and total time as public strings, all set at
 * once by its only constructor.
 */
package com.velleno.p6slite.model;

public class DownloadFile {
    public String startTime;
    public String endTime;
    public String type;
    public String totalTime;

    public DownloadFile(String startTime, String endTime, String type, String totalTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.totalTime = totalTime;
    }
}
