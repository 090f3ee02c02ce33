/*
 * Holds one recorded span for TimeLineView: start and end times in milliseconds, a fill color, and
 * url and type strings that the view does not read. The ...ByCurDay getters turn a time into whole
 * seconds after the day start from TimeUtils.getDailyStartTime, the scale the view draws on.
 */
package com.velleno.p6slite.view.timelineview;

import com.velleno.p6slite.utils.TimeUtils;

public class TimeValue {
    private long startTime;
    private long endTime;
    private String url;
    private int color;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TimeValue() {
    }

    public TimeValue(long startTime, long endTime, String url, int color) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
        this.color = color;
    }
    public TimeValue(long startTime, long endTime, String url, int color,String type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
        this.color = color;
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Example: a start 37815500 ms after its day start gives 37815 s; integer division drops the
     * remaining milliseconds.
     */
    public long getStartTimeByCurDay() {
        long dailyStartTime = TimeUtils.getDailyStartTime(startTime);
        long curMsec = startTime - dailyStartTime;
        return curMsec / 1000;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Drawing and tap lookup both group spans by this value, so a span is counted in the segment
     * where it ends.
     */
    public long getEndTimeByCurDay() {
        long dailyStartTime = TimeUtils.getDailyStartTime(endTime);
        long curMsec = endTime - dailyStartTime;
        return curMsec / 1000;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
