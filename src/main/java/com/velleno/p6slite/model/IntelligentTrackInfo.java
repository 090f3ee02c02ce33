/*
 * Holds a track-detection configuration as Gson reads it from JSON. Each @SerializedName gives the
 * exact, case-sensitive key, and the nested static classes mirror the nested JSON objects down to
 * each trigger action's flags. Gson fills the public fields by reflection, and no field has an
 * initializer, so a key absent from the JSON leaves false for a boolean and null for a String or
 * nested object. Every class declared in this file implements Serializable. Two schedule shapes
 * sit side by side, ScheduleDTO and VoiceAlarmScheduleDTO, and each has its own seven-slot block
 * list.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class IntelligentTrackInfo implements Serializable {

    @SerializedName("Enable")
    public boolean enable;
    /**
     * Sensitivity and DetectTarget are held as strings, so a numeric JSON value arrives as its
     * text and callers must parse it themselves.
     */
    @SerializedName("Sensitivity")
    public String sensitivity;
    @SerializedName("DetectTarget")
    public String detectTarget;
    /**
     * Maps the JSON Trigger object onto TriggerBean, whose members each wrap one action's Enable
     * flag plus any mask or list that action carries.
     */
    @SerializedName("Trigger")
    public TriggerBean Trigger;

    @SerializedName("VoiceAlarm")
    public VoiceAlarm voiceAlarm;

    @SerializedName("Schedule")
    public ScheduleDTO schedule;

    /**
     * The Java name differs from the key, and only the EventTimeSlotList string decides what Gson
     * reads, so renaming the field is harmless but editing the annotation stops the value from
     * being parsed.
     */
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;

    public static class ScheduleDTO implements Serializable {

        /**
         * AllDay is a boolean here but a String in VoiceAlarmScheduleDTO, so the two schedule
         * classes cannot be swapped for each other.
         */
        @SerializedName("AllDay")
        public  boolean allDay;
        @SerializedName("TimeBlockList")
        public  TimeBlockListDTO timeBlockList;


        /**
         * Seven string slots keyed TimeBlock_0 through TimeBlock_6; their text is kept as received
         * and not interpreted in this class.
         */
        public static class TimeBlockListDTO implements Serializable{
            @SerializedName("TimeBlock_0")
            public  String timeblock0;
            @SerializedName("TimeBlock_1")
            public  String timeblock1;
            @SerializedName("TimeBlock_2")
            public  String timeblock2;
            @SerializedName("TimeBlock_3")
            public  String timeblock3;
            @SerializedName("TimeBlock_4")
            public  String timeblock4;
            @SerializedName("TimeBlock_5")
            public  String timeblock5;
            @SerializedName("TimeBlock_6")
            public  String timeblock6;
        }
    }
    /**
     * BroadcastCount and BroadcastVolume are strings here, while
     * LicensePlateSurveillanceConfig.VoiceAlarm reads the same keys as ints, so values need
     * conversion to move between the two.
     */
    public static class VoiceAlarm implements Serializable {
        @SerializedName("BroadcastCount")
        public String broadcastCount;
        @SerializedName("BroadcastVolume")
        public String broadcastVolume;
        @SerializedName("VoiceType")
        public String voiceType;
        @SerializedName("VoiceAlarmSchedule")
        public VoiceAlarmScheduleDTO voiceAlarmSchedule;

        @SerializedName("EventVoiceAlarmTimeSlotList")
        public SchedTimeSlotList voiceAlarmScheduleBean;
    }
    /**
     * Matches ScheduleDTO apart from allDay's type, and declares its own TimeBlockListDTO, so the
     * two nested TimeBlockListDTO names are distinct classes.
     */
    public static class VoiceAlarmScheduleDTO implements Serializable{

        @SerializedName("AllDay")
        public String allDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListDTO timeBlockList;


        public static class TimeBlockListDTO implements Serializable{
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

    /**
     * Declared after the nested classes but belongs to the outer object; field order does not
     * affect which key Gson matches.
     */
    @SerializedName("TrackAmplifySwitch")
    public boolean trackAmplifySwitch;


    public static class TriggerBean implements Serializable {

        @SerializedName("AlarmOut")
        public AlarmOutBean AlarmOut;
        @SerializedName("BeepAlert")
        public BeepAlertBean BeepAlert;
        @SerializedName("PTZ")
        public PTZBean PTZ;
        @SerializedName("Record")
        public RecordBean Record;
        @SerializedName("Snapshot")
        public SnapshotBean Snapshot;
        @SerializedName("Ftp")
        public FtpBean Ftp;
        @SerializedName("Mail")
        public MailBean Mail;
        @SerializedName("LightAlarm")
        public LightAlarmBean LightAlarm;
        @SerializedName("FullScreen")
        public FullScreenBean FullScreen;
        @SerializedName("NotifyAMS")
        public NotifyAMSBean NotifyAMS;
        @SerializedName("Push")
        public PushBean Push;

        /**
         * Masks such as AlarmOutMask, RecordMask and SnapshotMask are kept as strings, and their
         * format is not decoded in this file.
         */
        public static class AlarmOutBean implements Serializable {

            @SerializedName("AlarmOutMask")
            public String AlarmOutMask;
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class BeepAlertBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class PTZBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("PTZActionList")
            public PTZActionListBean PTZActionList;


            public static class PTZActionListBean implements Serializable {
                @SerializedName("PTZAction")
                @JsonAdapter(ListJsonDeserializer.class)
                public List<PTZActionBean> ptzActionList;
            }
        }

        public static class RecordBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("RecordMask")
            public String RecordMask;
        }

        public static class SnapshotBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("SnapshotMask")
            public String SnapshotMask;
        }

        public static class FtpBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
        }
        public static class MailBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
        }
        public static class FullScreenBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
        }
        public static class NotifyAMSBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
        }
        public static class PushBean implements Serializable {

            @SerializedName("Enable")
            public boolean Enable;
        }

        /**
         * Unlike every sibling bean, LightAlarm's Enable is a String, so a JSON true arrives as
         * the text "true" and checks must compare strings rather than booleans.
         */
        public static class LightAlarmBean implements Serializable {

            @SerializedName("Enable")
            public String Enable;
        }
    }
}
