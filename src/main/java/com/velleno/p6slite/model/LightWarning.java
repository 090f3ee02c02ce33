/*
 * Light-warning settings: an Enable flag, a LightMode string, an int DelayTime, and a red-blue
 * flash switch with its schedule and time-slot list.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LightWarning implements Serializable {

    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("LightMode")
    public String LightMode;
    @SerializedName("RedBlueLightFlashEnable")
    public boolean RedBlueLightFlashEnable;
    /**
     * Java names differ from the keys: Schedule reads RedBlueLightFlashSchedule and
     * voiceAlarmScheduleBean reads RedBlueLightFlashTimeSlotList.
     */
    @SerializedName("RedBlueLightFlashSchedule")
    public ScheduleBean Schedule;
    @SerializedName("DelayTime")
    public int DelayTime;
    @SerializedName("RedBlueLightFlashTimeSlotList")
    public SchedTimeSlotList voiceAlarmScheduleBean;

}
