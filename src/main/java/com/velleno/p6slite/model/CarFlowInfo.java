/*
 * Holds one channel's vehicle flow detection setup: enable flag, schedule and event time slots,
 * orientation, sensitivity, target frame, result mode, voice alarm, trigger, detect area and
 * polygon, each mapped by Gson to its JSON key.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.cctv.alarm.controller.car.CarVoiceAlarm;

import java.io.Serializable;

public class CarFlowInfo implements Serializable {

    @SerializedName("Enable")
    public boolean enable;

    @SerializedName("Schedule")
    public ScheduleBean schedule;

    @SerializedName("Orientation")
    public String orientation;

    @SerializedName("Sensitivity")
    public String sensitivity;

    @SerializedName("TargetFrame")
    public String targetFrame;

    @SerializedName("StatisticalResults")
    public String statisticalResults;

    @SerializedName("VoiceAlarm")
    public CarVoiceAlarm voiceAlarm;

    @SerializedName("IsPushBackgroundPicture")
    public boolean isPushBackgroundPicture;

    /**
     * The key EventTimeSlotList fills schedTimeSlotBean, separate from the Schedule key that fills
     * schedule.
     */
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;

    @SerializedName("Trigger")
    public TriggerBean Trigger;

    @SerializedName("DetectArea")
    public String detectArea;

    @SerializedName("Polygon")
    public PolygonBean polygon;
}
