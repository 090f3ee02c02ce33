/*
 * Maps an e-bike detection configuration onto Gson-bound fields: an on flag, display options,
 * sensitivity, an elimination duration, a polygon region, a voice alarm, a seven-block schedule,
 * event time slots and trigger actions. Trigger actions share TriggerItemBean, whose Version and
 * Enable keys each subclass inherits before adding one field of its own. The voice alarm schedule
 * and the time slot lists reuse types from elsewhere in the model package, so their JSON shape is
 * defined there. Every class declared here implements Serializable, directly or through
 * TriggerItemBean.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class EBikeDetectCfg implements Serializable {

    @SerializedName("Version")
    public String version;
    @SerializedName("Enable")
    public boolean enable;
    @SerializedName("IsShowTargetBox")
    public boolean isShowTargetBox;
    @SerializedName("IsShowDefenceArea")
    public boolean isShowDefenceArea;
    /**
     * Raw int with no range check in this class, so any bounds must be applied by the caller.
     */
    @SerializedName("Sensitivity")
    public int sensitivity;
    @SerializedName("EBikeDetectEliminateDuration")
    public int eBikeDetectEliminateDuration;
    @SerializedName("EBikeDetectRegion")
    public EBikeDetectRegionBean eBikeDetectRegion;
    @SerializedName("VoiceAlarm")
    public VoiceAlarmBean voiceAlarm;
    @SerializedName("Schedule")
    public ScheduleBean schedule;
    /**
     * Stored independently of Schedule; nothing in this class keeps the two consistent.
     */
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList eventTimeSlotList;
    @SerializedName("Trigger")
    public TriggerBean trigger;


    /**
     * Region corners are a list of points read through ListJsonDeserializer; each point has an int
     * ID, unlike the string IDs of the region points in ElectronicDenceUIDesignCfgInfo.
     */
    public static class EBikeDetectRegionBean implements Serializable {
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("Point")
        public List<PointBean> point;

        public static class PointBean implements Serializable {
            @SerializedName("ID")
            public int id;
            @SerializedName("PosX")
            public int posX;
            @SerializedName("PosY")
            public int posY;

        }
    }

    public static class VoiceAlarmBean implements Serializable {
        @SerializedName("Enable")
        public boolean enable;
        @SerializedName("VoiceType")
        public String voiceType;
        @SerializedName("BroadcastCount")
        public int broadcastCount;
        @SerializedName("BroadcastVolume")
        public int broadcastVolume;
        /**
         * The type is borrowed from AIVoiceAlarm, so a change to that nested class also changes
         * the JSON read and written here.
         */
        @SerializedName("VoiceAlarmSchedule")
        public AIVoiceAlarm.VoiceAlarmScheduleBean voiceAlarmSchedule;
        @SerializedName("EventVoiceAlarmTimeSlotList")
        public SchedTimeSlotList eventVoiceAlarmTimeSlotList;

    }

    public static class ScheduleBean implements Serializable {
        @SerializedName("Version")
        public String version;
        @SerializedName("AllDay")
        public boolean allDay;
        @SerializedName("DayMode")
        public String dayMode;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean timeBlockList;

        /**
         * Exactly seven block strings, TimeBlock_0 through TimeBlock_6; their text is not parsed
         * here, and an eighth block would need a new field.
         */
        public static class TimeBlockListBean implements Serializable {
            @SerializedName("Version")
            public String version;
            @SerializedName("TimeBlock_0")
            public String timeBlock0;
            @SerializedName("TimeBlock_1")
            public String timeBlock1;
            @SerializedName("TimeBlock_2")
            public String timeBlock2;
            @SerializedName("TimeBlock_3")
            public String timeBlock3;
            @SerializedName("TimeBlock_4")
            public String timeBlock4;
            @SerializedName("TimeBlock_5")
            public String timeBlock5;
            @SerializedName("TimeBlock_6")
            public String timeBlock6;

        }
    }

    /**
     * Each action key maps to its own object with its own Enable flag; an action absent from the
     * payload stays null rather than disabled.
     */
    public static class TriggerBean implements Serializable {
        @SerializedName("Version")
        public String version;
        @SerializedName("AlarmOut")
        public AlarmOutBean alarmOut;
        @SerializedName("Ftp")
        public TriggerItemBean ftp;
        @SerializedName("Mail")
        public TriggerItemBean mail;
        @SerializedName("PTZ")
        public PTZBean ptz;
        @SerializedName("Record")
        public RecordBean record;
        @SerializedName("Snapshot")
        public SnapshotBean snapshot;
        @SerializedName("NotifyAMS")
        public TriggerItemBean notifyAMS;
        @SerializedName("BeepAlert")
        public TriggerItemBean beepAlert;
        @SerializedName("Push")
        public TriggerItemBean push;
        @SerializedName("LightAlarm")
        public TriggerItemBean lightAlarm;
        @SerializedName("FullScreen")
        public TriggerItemBean fullScreen;

        /**
         * Gson also reads superclass fields and rejects a class in which two fields map to the
         * same key, so a subclass must not redeclare Version or Enable.
         */
        public static class PTZBean extends TriggerItemBean {
            @SerializedName("PTZActionList")
            public PTZActionListBean ptzActionList;

            public static class PTZActionListBean implements Serializable {
                @SerializedName("Version")
                public String version;
                /**
                 * This list has the same Java name as its holder field in PTZBean, so callers
                 * reach it as ptz.ptzActionList.ptzActionList.
                 */
                @JsonAdapter(ListJsonDeserializer.class)
                @SerializedName("PTZAction")
                public List<PTZActionBean> ptzActionList;

            }
        }

        public static class SnapshotBean extends TriggerItemBean {
            @SerializedName("SnapshotMask")
            public String snapshotMask;

        }

        public static class AlarmOutBean extends TriggerItemBean {
            @SerializedName("AlarmOutMask")
            public String alarmOutMask;

        }

        /**
         * Base class for every trigger action, and used directly for actions that carry only
         * Version and Enable, such as Ftp, Mail and Push.
         */
        public static class TriggerItemBean implements Serializable {
            @SerializedName("Version")
            public String version;
            @SerializedName("Enable")
            public boolean enable;

        }

        /**
         * Adds RecordMask to the inherited keys; the mask is kept as unparsed text.
         */
        public static class RecordBean extends TriggerItemBean {
            @SerializedName("RecordMask")
            public String recordMask;

        }
    }
}
