/*
 * Light-control settings read by Gson: a master Enable, timed day and night slots, person-based
 * brightness levels, a radar flag and an allowed-light time-slot list.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LightControlInfo implements Serializable {
    /**
     * Only AllowLightTimeSlotList is annotated; the other fields use their names as JSON keys, so
     * renaming them changes the keys read.
     */
    public boolean Enable;
    public boolean TimeOnLightEnable;
    public TimeSlot DayTimeSlot;
    public TimeSlot NightTimeSlot;
    public boolean IntellectOnLightEnable;
    public int HasPersonLightBright;
    public int NoPersonLightBright;
    public boolean RadarSensorEnable;
    @SerializedName("AllowLightTimeSlotList")
    public SchedTimeSlotList AllowLightTimeSlotList;

    public static class TimeSlot implements Serializable{
        public boolean Enable;
        public String StartTime;
        public String EndTime;
    }
}
