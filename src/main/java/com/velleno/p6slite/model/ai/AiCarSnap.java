/*
 * Gson-mapped configuration for vehicle snapshot detection: enable flags, detection region,
 * schedule, trigger, voice alarm, and overlay toggles for the plate, the car frame and car info.
 * The class is Serializable, so every referenced type must also be Serializable for Java
 * serialization to succeed when those fields are set.
 */
package com.velleno.p6slite.model.ai;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.TriggerBean;

import java.io.Serializable;

public class AiCarSnap implements Serializable {

    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("IncomingDirection")
    public String IncomingDirection;
    @SerializedName("SnapMode")
    public String SnapMode;
    @SerializedName("IsIdentifyLicensePlateNum")
    public boolean IsIdentifyLicensePlateNum;
    @SerializedName("NoMoveNoInspect")
    public boolean NoMoveNoInspect;
    @SerializedName("Polygon")
    public PolygonBean Polygon;
    @SerializedName("Schedule")
    public ScheduleBean Schedule;
    @SerializedName("ShowSchedFrame")
    public boolean ShowSchedFrame;
    @SerializedName("Trigger")
    public TriggerBean Trigger;
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;
    @SerializedName("IsPushBackgroundPicture")
    public boolean IsPushBackgroundPicture;
    @SerializedName("PushInterval")
    public int PushInterval;
    @SerializedName("IsRepeatPush")
    public boolean IsRepeatPush;
    @SerializedName("CarPlateFrame")
    public boolean CarPlateFrame;
    @SerializedName("CarFrame")
    public boolean CarFrame;
    @SerializedName("CarInfo")
    public boolean CarInfo;
    /**
     * Kept as a free string; its accepted values are not checked here.
     */
    @SerializedName("AlarmRules")
    public String AlarmRules;
    @SerializedName("VoiceAlarm")
    public AIVoiceAlarm VoiceAlarm;
    @SerializedName("SnapSpeed")
    public int SnapSpeed;
}
