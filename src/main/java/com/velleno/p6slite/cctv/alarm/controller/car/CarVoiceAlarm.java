/*
 * Holds car voice alarm settings for entering and leaving, volume, broadcast count and schedules.
 * Gson maps each field to the capitalized key given in `@SerializedName`.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.io.Serializable;

public class CarVoiceAlarm implements Serializable {
    @SerializedName("EnterVoiceEnable")
    public boolean enterVoiceEnable;
    @SerializedName("EnterVoiceType")
    public String enterVoiceType;
    @SerializedName("LeaveVoiceEnable")
    public boolean leaveVoiceEnable;
    @SerializedName("LeaveVoiceType")
    public String leaveVoiceType;
    @SerializedName("BroadcastVolume")
    public int broadcastVolume;
    @SerializedName("BroadcastCount")
    public int broadcastCount;
    /**
     * Despite its Java name, this field maps to the "EventVoiceAlarmTimeSlotList" key, not to
     * "VoiceAlarmSchedule".
     */
    @SerializedName("EventVoiceAlarmTimeSlotList")
    public SchedTimeSlotList voiceAlarmScheduleBean;
    @SerializedName("VoiceAlarmSchedule")
    public AIVoiceAlarm.VoiceAlarmScheduleBean VoiceAlarmSchedule;
}
