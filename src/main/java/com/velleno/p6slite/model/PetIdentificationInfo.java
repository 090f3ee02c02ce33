/*
 * Maps a detection configuration from JSON with Gson: frame and sensitivity settings, an off-duty
 * time, an enable flag, a trigger block, a polygon area and a schedule. The trigger reuses
 * OffDutyDetectUIDesignCfg's types and the polygon reuses the shared PolygonBean model, so changes
 * to those classes change what this one reads. A nested TriggerBean maps the same trigger keys
 * with explicit annotations.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class PetIdentificationInfo implements Serializable {
    /**
     * WarningFrame, Sensitivity and TargetFrame are held as strings, so callers must convert them.
     * If the JSON holds a number or a boolean here, Gson reads it as its text.
     */
    @com.google.gson.annotations.SerializedName("WarningFrame")
    public String warningFrame;
    @com.google.gson.annotations.SerializedName("Sensitivity")
    public String sensitivity;
    /**
     * This is the only int setting at this level, and it stays 0 when the key is absent.
     */
    @com.google.gson.annotations.SerializedName("OffDutyTime")
    public int offDutyTime;
    @com.google.gson.annotations.SerializedName("TargetFrame")
    public String targetFrame;
    @com.google.gson.annotations.SerializedName("Enable")
    public boolean enable;
    /**
     * The Trigger key fills OffDutyDetectUIDesignCfg.TriggerBean, not the TriggerBean declared
     * inside this class.
     */
    @com.google.gson.annotations.SerializedName("Trigger")
    public OffDutyDetectUIDesignCfg.TriggerBean trigger;
    /**
     * Because this is the shared PolygonBean, points in this area accept either PosX/PosY or X/Y
     * keys.
     */
    @com.google.gson.annotations.SerializedName("Polygon")
    public PolygonBean polygon;
    @com.google.gson.annotations.SerializedName("Schedule")
    public ScheduleBean schedule;

    /**
     * Every action field except ptz uses a nested type of OffDutyDetectUIDesignCfg.TriggerBean.
     * ptz uses the PTZBean type from this package.
     */
    public static class TriggerBean implements Serializable {
        @com.google.gson.annotations.SerializedName("NotifyAMS")
        public OffDutyDetectUIDesignCfg.TriggerBean.NotifyAMSBean notifyAMS;
        @com.google.gson.annotations.SerializedName("Record")
        public OffDutyDetectUIDesignCfg.TriggerBean.RecordBean record;
        @com.google.gson.annotations.SerializedName("Snapshot")
        public OffDutyDetectUIDesignCfg.TriggerBean.SnapshotBean snapshot;

        @com.google.gson.annotations.SerializedName("Ftp")
        public OffDutyDetectUIDesignCfg.TriggerBean.FtpBean ftp;
        @com.google.gson.annotations.SerializedName("Push")
        public OffDutyDetectUIDesignCfg.TriggerBean.PushBean push;
        @com.google.gson.annotations.SerializedName("Mail")
        public OffDutyDetectUIDesignCfg.TriggerBean.MailBean mail;

        @com.google.gson.annotations.SerializedName("LightAlarm")
        public OffDutyDetectUIDesignCfg.TriggerBean.LightAlarmBean lightAlarm;
        /**
         * FaceMask is part of this trigger set but not of the triggers in PersonStatisticsCfg or
         * PolygonConfig.
         */
        @com.google.gson.annotations.SerializedName("FaceMask")
        public OffDutyDetectUIDesignCfg.TriggerBean.FaceMaskBean faceMask;
        @com.google.gson.annotations.SerializedName("FullScreen")
        public OffDutyDetectUIDesignCfg.TriggerBean.FullScreenBean fullScreen;
        @com.google.gson.annotations.SerializedName("BeepAlert")
        public OffDutyDetectUIDesignCfg.TriggerBean.BeepAlertBean beepAlert;
        @com.google.gson.annotations.SerializedName("AlarmOut")
        public OffDutyDetectUIDesignCfg.TriggerBean.AlarmOutBean alarmOut;

        @com.google.gson.annotations.SerializedName("PTZ")
        public PTZBean ptz;

        /**
         * Each of these nested action beans maps only Enable, plus a mask where one is declared.
         * Gson skips other keys, such as Version, when parsing.
         */
        public static class LightAlarmBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

        public static class FaceMaskBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

        public static class RecordBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
            /**
             * Here RecordMask, SnapshotMask and AlarmOutMask are strings, while
             * PersonStatisticsCfg holds the same masks as ints, so values cannot be copied between
             * the two without conversion.
             */
            @com.google.gson.annotations.SerializedName("RecordMask")
            public String recordMask;
        }

        public static class SnapshotBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
            @com.google.gson.annotations.SerializedName("SnapshotMask")
            public String snapshotMask;
        }

        public static class AlarmOutBean implements Serializable {
            @com.google.gson.annotations.SerializedName("AlarmOutMask")
            public String alarmOutMask;
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

        public static class PushBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

        public static class FtpBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

        public static class MailBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

        public static class FullScreenBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

        public static class BeepAlertBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

        public static class NotifyAMSBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean enable;
        }

    }

}
