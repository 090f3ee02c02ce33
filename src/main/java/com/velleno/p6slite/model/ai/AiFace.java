/*
 * Gson-mapped configuration for face detection: enable flag, region, schedule, trigger, voice
 * alarm, snapshot mode, a face quality value, overlay toggles and mask detection. The class is
 * Serializable, so referenced types must also be Serializable when they are set.
 */
package com.velleno.p6slite.model.ai;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.TriggerBean;

import java.io.Serializable;

public class AiFace implements Serializable{

    @SerializedName("Trigger")
    public TriggerBean Trigger;
    @SerializedName("IsRepeatPush")
    public boolean IsRepeatPush;
    @SerializedName("SnapshotMode")
    public String SnapshotMode;
    @SerializedName("VoiceAlarm")
    public AIVoiceAlarm VoiceAlarm;
    @SerializedName("ShowSchedFrame")
    public boolean ShowSchedFrame;
    @SerializedName("Polygon")
    public PolygonBean Polygon;
    @SerializedName("Schedule")
    public ScheduleBean Schedule;
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;
    @SerializedName("IsCaptureBackground")
    public boolean IsCaptureBackground;//抠背景图
    /**
     * An int with no range check here; an absent key leaves it at 0.
     */
    @SerializedName("FaceQuality")
    public int FaceQuality;//人脸质量
    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("BreathMaskDetectEnable")
    public boolean BreathMaskDetectEnable;
    @SerializedName("ShowFaceFrame")
    public boolean ShowFaceFrame;
}
