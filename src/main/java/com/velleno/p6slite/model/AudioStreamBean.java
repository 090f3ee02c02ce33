/*
 * Holds audio input, output and alarm-audio settings, including volumes, play count, duration and
 * codec, plus a time slot list and a schedule nested under their own JSON keys.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioStreamBean implements Serializable {
    @SerializedName("AudioInCodec")
    public String audioInCodec;

    @SerializedName("AudioInMethod")
    public String audioInMethod;

    @SerializedName("EnableAlarmAudio")
    public boolean enableAlarmAudio;

    @SerializedName("AlarmVolume")
    public int alarmVolume;

    @SerializedName("AlarmPlayTimes")
    public int alarmPlayTimes;
    @SerializedName("AudioOutVolume")
    public int audioOutVolume;

    @SerializedName("VoiceType")
    public String voiceType;
    /**
     * The JSON key AlarmTimeSlotList fills voiceAlarmScheduleBean, while AlarmSchedule fills
     * schedule; Java serialization of this bean also needs both nested types to be serializable.
     */
    @SerializedName("AlarmTimeSlotList")
    public SchedTimeSlotList voiceAlarmScheduleBean;

    @SerializedName("EnableAlarmFlashLight")
    public boolean enableAlarmFlashLight;

    @SerializedName("AudioInVolume")
    public int audioInVolume;

    @SerializedName("AlarmDuration")
    public int alarmDuration;

    @SerializedName("AlarmSchedule")
    public ScheduleBean schedule;
}
