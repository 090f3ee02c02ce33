/*
 * Holds voice alarm settings: enable flag, broadcast count and volume, voice type, and two forms
 * of schedule. The key EventVoiceAlarmTimeSlotList fills a slot list, while VoiceAlarmSchedule
 * fills a time-block ScheduleBean. Either one is null when its key is absent.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoiceAlarmBean implements Serializable {
    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("BroadcastCount")
    public int BroadcastCount; // 范围：1-16
    @SerializedName("BroadcastVolume")
    public int BroadcastVolume; // 范围：0-100
    @SerializedName("VoiceType")
    public String VoiceType;
    @SerializedName("EventVoiceAlarmTimeSlotList")
    public SchedTimeSlotList voiceAlarmScheduleBean;
    @SerializedName("VoiceAlarmSchedule")
    public ScheduleBean VoiceAlarmSchedule;

}
