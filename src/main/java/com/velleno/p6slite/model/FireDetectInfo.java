/*
 * Describes fire detection settings that Gson reads from JSON into public fields. They cover an on
 * switch, a polygon, sensitivity text, a night detection switch, a white light brightness, a
 * schedule, a flag for pushing the background picture and a trigger block. The trigger block holds
 * twelve action beans, each with its own Enable flag, and three of them also hold a mask string.
 * Absent keys leave flags false, brightness 0 and beans null, so each nested bean needs a null
 * check before its flag is read.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FireDetectInfo implements Serializable {

    @SerializedName("Enable")
    public boolean enable;
    @SerializedName("Polygon")
    public PolygonBean polygon;
    @SerializedName("Sensitivity")
    public String sensitivity;
    @SerializedName("NightDetectEnable")
    public boolean nightDetectEnable;
    /**
     * Brightness is a plain int, and this class does no range check on it.
     */
    @SerializedName("WhiteLightBrightness")
    public int whiteLightBrightness;
    @SerializedName("Schedule")
    public ScheduleBean schedule;
    @SerializedName("Trigger")
    public TriggerBean trigger;
    /**
     * Gson matches this field by the IsPushBackgroundPicture key, not by the field name with its
     * is prefix.
     */
    @SerializedName("IsPushBackgroundPicture")
    public boolean isPushBackgroundPicture;

    public static class TriggerBean implements Serializable {

        @SerializedName("Push")
        public PushBean push;
        @SerializedName("Mail")
        public MailBean mail;
        @SerializedName("LightAlarm")
        public LightAlarmBean lightAlarm;
        @SerializedName("Ftp")
        public FtpBean ftp;
        @SerializedName("PTZ")
        public PTZBean ptz;
        @SerializedName("Record")
        public RecordBean record;
        @SerializedName("Snapshot")
        public SnapshotBean snapshot;
        @SerializedName("FullScreen")
        public FullScreenBean fullScreen;
        @SerializedName("FaceMask")
        public FaceMaskBean faceMask;
        @SerializedName("AlarmOut")
        public AlarmOutBean alarmOut;
        @SerializedName("BeepAlert")
        public BeepAlertBean beepAlert;
        @SerializedName("NotifyAMS")
        public NotifyAMSBean notifyAMS;

        public static class PushBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class MailBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class LightAlarmBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class FtpBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
        }

        /**
         * recordMask, snapshotMask and alarmOutMask are kept as raw strings, and nothing in these
         * classes reads or checks them.
         */
        public static class RecordBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("RecordMask")
            public String recordMask;
        }

        public static class SnapshotBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("SnapshotMask")
            public String snapshotMask;
        }

        public static class FullScreenBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class FaceMaskBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class AlarmOutBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("AlarmOutMask")
            public String alarmOutMask;
        }

        public static class BeepAlertBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class NotifyAMSBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
        }
    }
}
