/*
 * Maps a region alarm configuration onto Gson-bound fields: an on flag, alarm targets, a polygon,
 * frame and mode strings, detection target and direction, a seven-block schedule, sensitivity,
 * event time slots and an intrusion duration. Unlike EBikeDetectCfg, its trigger types share no
 * base class, and several JSON keys reuse one Java type: FullScreen, PTZ, BeepAlert, Push and
 * FaceMask are read as PTZBean, Snapshot and Mail as SnapshotBean, and Ftp, NotifyAMS and
 * LightAlarm as FtpBean. Sensitivity is a string here, while the alarm targets and the intrusion
 * duration are ints.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class ElectronicDenceUIDesignCfgInfo implements Serializable {

    @SerializedName("Enable")
    public boolean enable;
    @SerializedName("AlarmTarget")
    public AlarmTarget alarmTarget;
    @SerializedName("Polygon")
    public PolygonBean polygon;
    @SerializedName("TargetFrame")
    public String targetFrame;
    @SerializedName("WarningFrame")
    public String warningFrame;
    @SerializedName("AlarmMode")
    public String alarmMode;
    @SerializedName("Trigger")
    public TriggerBean trigger;
    @SerializedName("DetectTarget")
    public String detectTarget;
    @SerializedName("DetectDirection")
    public String detectDirection;
    @SerializedName("Schedule")
    public ScheduleBean schedule;
    @SerializedName("Sensitivity")
    public String sensitivity;
    /**
     * The Java name differs from its EventTimeSlotList key; Gson binds by the key, so only the
     * annotation string has to match the payload.
     */
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;
    /**
     * Held as a string, not a boolean, so the value is stored as received and callers compare
     * text.
     */
    @SerializedName("IsPushBackgroundPicture")
    public String isPushBackgroundPicture;
    @SerializedName("IntrusionDuration")
    public int intrusionDuration;

    /**
     * Each target is an int starting at 0; Gson runs these initializers through the implicit
     * constructor, so a key absent from the payload stays 0.
     */
    public static class AlarmTarget implements Serializable {
        @SerializedName("Person")
        public int person = 0;
        @SerializedName("MotorVehicle")
        public int motorVehicle = 0;
        @SerializedName("NonMotorVehicle")
        public int nonMotorVehicle = 0;

    }

    public static class PolygonBean implements Serializable {
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("Point")
        public List<PointBean> point;

        /**
         * Point IDs are strings here, unlike the int IDs of the e-bike region points, so the two
         * point classes are not interchangeable.
         */
        public static class PointBean implements Serializable {
            @SerializedName("ID")
            public String id;
            @SerializedName("PosX")
            public int posX;
            @SerializedName("PosY")
            public int posY;

        }
    }

    public static class TriggerBean implements Serializable {
        @SerializedName("FullScreen")
        public PTZBean fullScreen;
        @SerializedName("Snapshot")
        public SnapshotBean snapshot;
        @SerializedName("Record")
        public RecordBean record;
        @SerializedName("PTZ")
        public PTZBean ptz;
        @SerializedName("AlarmOut")
        public AlarmOutBean alarmOut;
        @SerializedName("Ftp")
        public FtpBean ftp;
        @SerializedName("Mail")
        public SnapshotBean mail;
        @SerializedName("NotifyAMS")
        public FtpBean notifyAMS;
        @SerializedName("BeepAlert")
        public PTZBean beepAlert;
        @SerializedName("Push")
        public PTZBean push;
        @SerializedName("LightAlarm")
        public FtpBean lightAlarm;
        @SerializedName("FaceMask")
        public PTZBean faceMask;

        public static class PTZBean implements Serializable {
            @SerializedName("Enable")
            public boolean enable;
            /**
             * PTZActionList is typed as SnapshotBean, so Gson keeps only its Enable and
             * SnapshotMask keys and skips any other keys inside that object.
             */
            @SerializedName("PTZActionList")
            public SnapshotBean pTZActionList;

        }

        public static class SnapshotBean implements Serializable {
            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("SnapshotMask")
            public String snapshotMask;

        }

        public static class RecordBean implements Serializable {
            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("RecordMask")
            public String recordMask;

        }

        public static class AlarmOutBean implements Serializable {
            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("AlarmOutMask")
            public String alarmOutMask;

        }

        /**
         * Only an Enable key is read; Gson ignores any other key in the objects mapped to this
         * type.
         */
        public static class FtpBean implements Serializable {
            @SerializedName("Enable")
            public boolean enable;

        }
    }

    public static class ScheduleBean implements Serializable {
        @SerializedName("AllDay")
        public boolean allDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean timeBlockList;

        /**
         * Seven unparsed block strings, TimeBlock_0 through TimeBlock_6; unlike the e-bike
         * schedule there is no Version key at either level.
         */
        public static class TimeBlockListBean implements Serializable {
            @SerializedName("TimeBlock_0")
            public String timeblock0;
            @SerializedName("TimeBlock_1")
            public String timeblock1;
            @SerializedName("TimeBlock_2")
            public String timeblock2;
            @SerializedName("TimeBlock_3")
            public String timeblock3;
            @SerializedName("TimeBlock_4")
            public String timeblock4;
            @SerializedName("TimeBlock_5")
            public String timeblock5;
            @SerializedName("TimeBlock_6")
            public String timeblock6;

        }
    }

}
