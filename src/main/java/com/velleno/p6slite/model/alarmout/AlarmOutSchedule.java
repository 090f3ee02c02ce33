/*
 * Plain getter/setter holder for one channel's alarm-output schedule: a channel ID, an enable
 * flag, a time mode and six time-block strings numbered 0 to 5. Every field is a String, so
 * callers must parse any numbers or flags themselves. No method validates or converts a value, and
 * each field stays null until it is set.
 */
package com.velleno.p6slite.model.alarmout;

public class AlarmOutSchedule {
    /**
     * Channel this schedule applies to, held as text.
     */
    private String channelID;
    private String enable;
    /**
     * Six independent time-block slots; nothing here checks their format or relates one slot to
     * another.
     */
    private String timeBlock_0;
    private String timeBlock_1;
    private String timeBlock_2;
    private String timeBlock_3;
    private String timeBlock_4;
    private String timeBlock_5;
    private String timeMode;

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getTimeMode() {
        return timeMode;
    }

    public void setTimeMode(String timeMode) {
        this.timeMode = timeMode;
    }

    public String getTimeBlock_0() {
        return timeBlock_0;
    }

    public void setTimeBlock_0(String timeBlock_0) {
        this.timeBlock_0 = timeBlock_0;
    }

    public String getTimeBlock_1() {
        return timeBlock_1;
    }

    public void setTimeBlock_1(String timeBlock_1) {
        this.timeBlock_1 = timeBlock_1;
    }

    public String getTimeBlock_2() {
        return timeBlock_2;
    }

    public void setTimeBlock_2(String timeBlock_2) {
        this.timeBlock_2 = timeBlock_2;
    }

    public String getTimeBlock_3() {
        return timeBlock_3;
    }

    public void setTimeBlock_3(String timeBlock_3) {
        this.timeBlock_3 = timeBlock_3;
    }

    public String getTimeBlock_4() {
        return timeBlock_4;
    }

    public void setTimeBlock_4(String timeBlock_4) {
        this.timeBlock_4 = timeBlock_4;
    }

    public String getTimeBlock_5() {
        return timeBlock_5;
    }

    public void setTimeBlock_5(String timeBlock_5) {
        this.timeBlock_5 = timeBlock_5;
    }
}
