/*
 * Gson-mapped settings for a detection rule: an enable flag, sensitivity text, the actions it
 * triggers, a schedule of seven time blocks, and a region given as a list of points. Fields are
 * public and lowercase, and the JSON keys come from the annotations. The action beans reuse a few
 * shapes: NotifyAMSBean serves six enable-only keys, and SnapshotBean serves both Snapshot and
 * LightAlarm. The point list and the PTZ action list are parsed through ListJsonDeserializer.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class CryDetectBean implements Serializable {

    @SerializedName("Enable")
    public boolean enable;
    @SerializedName("Trigger")
    public TriggerBean trigger;
    /**
     * The key is spelled Senstive, the same as in CrossBounderInfo.
     */
    @SerializedName("Senstive")
    public String senstive;
    @SerializedName("Schedule")
    public ScheduleBean schedule;
    @SerializedName("CryDetectRegion")
    public CryDetectRegionBean cryDetectRegion;

    public static class TriggerBean implements Serializable {

        @SerializedName("FullScreen")
        public NotifyAMSBean fullScreen;
        @SerializedName("BeepAlert")
        public NotifyAMSBean beepAlert;
        @SerializedName("Push")
        public NotifyAMSBean push;
        @SerializedName("PTZ")
        public PTZBean ptz;
        /**
         * LightAlarm reuses SnapshotBean, so a SnapshotMask key under it is read as well and stays
         * null when absent.
         */
        @SerializedName("LightAlarm")
        public SnapshotBean lightAlarm;
        @SerializedName("Mail")
        public NotifyAMSBean mail;
        @SerializedName("Ftp")
        public NotifyAMSBean ftp;
        @SerializedName("Snapshot")
        public SnapshotBean snapshot;
        @SerializedName("Record")
        public RecordBean record;
        @SerializedName("AlarmOut")
        public AlarmOutBean alarmOut;
        @SerializedName("NotifyAMS")
        public NotifyAMSBean notifyAMS;

        /**
         * Shared by every trigger that needs only an on/off flag.
         */
        public static class NotifyAMSBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;

        }

        public static class PTZBean implements Serializable {

            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("PTZActionList")
            public PTZActionListBean pTZActionList;

            public static class PTZActionListBean implements Serializable {

                @JsonAdapter(ListJsonDeserializer.class)
                @SerializedName("PTZAction")
                public List<PTZActionBean> pTZAction;

                public static class PTZActionBean implements Serializable {

                    /**
                     * All three values stay strings, so any numeric use needs parsing.
                     */
                    @SerializedName("ActionNum")
                    public String actionNum;
                    @SerializedName("ActionName")
                    public String actionName;
                    @SerializedName("ChannelID")
                    public String channelID;
                }
            }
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
    }

    public static class ScheduleBean implements Serializable {

        /**
         * AllDay is kept as a string here, while CrossBounderInfo reads the same key as a boolean.
         */
        @SerializedName("AllDay")
        public String allDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean timeBlockList;
    }

    /**
     * Declared directly in CryDetectBean, not inside ScheduleBean, and it is used by
     * ScheduleBean's timeBlockList.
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

    public static class CryDetectRegionBean implements Serializable {

        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("Point")
        public List<PointBean> point;

        /**
         * Coordinates are kept as strings, as they appear under PosX and PosY.
         */
        public static class PointBean implements Serializable {

            @SerializedName("PosX")
            public String posX;
            @SerializedName("PosY")
            public String posY;
        }
    }
}
