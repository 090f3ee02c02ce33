/*
 * Models a license-plate surveillance setting as Gson reads it. The top level carries a type, an
 * enable flag and a version, and RuleCfgList holds the list of rules. Each RuleCfg bundles a
 * sensitivity, a schedule, a time-slot list, a Trigger of actions and a VoiceAlarm. Trigger's
 * members share the TriggerItem base with Version and Enable, and AlarmOut, PTZ, Record and
 * Snapshot each extend it with one more field. Gson also reads inherited fields, so every class
 * here carries a Version, either declared or inherited.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class LicensePlateSurveillanceConfig implements Serializable{

    /**
     * The key is spelled LicensePlateSuveillanceType and Gson matches keys exactly, so the
     * annotation string must stay as written even if the field is renamed.
     */
    @SerializedName("LicensePlateSuveillanceType")
    public int licensePlateSuveillanceType;

    @SerializedName("Enable")
    public boolean enable;

    @SerializedName("RuleCfgList")
    public RuleCfgList ruleCfgList;

    @SerializedName("Version")
    public String version;

    public static class EventTimeSlotList implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("SchedTimeSlot")
        @JsonAdapter(ListJsonDeserializer.class)
        public List<SchedTimeSlot> schedTimeSlotList;
    }

    /**
     * One slot with ID, Enable, a Weekday string and StartTime/EndTime strings whose format is not
     * parsed here; an absent ID reads as 0, the same as a real ID of 0.
     */
    public static class SchedTimeSlot implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("Enable")
        public boolean enable;

        @SerializedName("ID")
        public int id;

        @SerializedName("Weekday")
        public String weekday;

        @SerializedName("StartTime")
        public String startTime;

        @SerializedName("EndTime")
        public String endTime;
    }

    /**
     * Inherits Version and Enable from TriggerItem, so one JSON PTZ object fills both the
     * inherited fields and ptzActionList.
     */
    public static class PTZ extends TriggerItem {
        @SerializedName("PTZActionList")
        public PTZActionList ptzActionList;
    }

    public static class PTZActionList implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("PTZAction")
        @JsonAdapter(ListJsonDeserializer.class)
        public List<PTZAction> ptzActionList;
    }

    /**
     * actionNum and channelId are ints, so a missing key leaves 0, which cannot be told apart from
     * an explicit 0.
     */
    public static class PTZAction implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("ActionName")
        public String actionName;

        @SerializedName("ActionNum")
        public int actionNum;

        @SerializedName("ChannelID")
        public int channelId;
    }

    public static class Record extends TriggerItem {
        @SerializedName("RecordMask")
        public String recordMask;
    }

    public static class Snapshot extends TriggerItem {
        @SerializedName("SnapshotMask")
        public String snapshotMask;
    }

    public static class AlarmOut extends TriggerItem {
        @SerializedName("AlarmOutMask")
        public String alarmOutMask;
    }

    /**
     * Base for every trigger action; Trigger uses it directly for actions that carry only Version
     * and Enable, such as BeepAlert, Ftp and Push.
     */
    public static class TriggerItem implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("Enable")
        public boolean enable;
    }

    public static class Trigger implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("AlarmOut")
        public AlarmOut alarmOut;

        @SerializedName("BeepAlert")
        public TriggerItem beepAlert;

        @SerializedName("PTZ")
        public PTZ ptz;

        @SerializedName("Record")
        public Record record;

        @SerializedName("Snapshot")
        public Snapshot snapshot;

        @SerializedName("Ftp")
        public TriggerItem ftp;

        @SerializedName("Mail")
        public TriggerItem mail;

        @SerializedName("LightAlarm")
        public TriggerItem lightAlarm;

        @SerializedName("FullScreen")
        public TriggerItem fullScreen;

        @SerializedName("NotifyAMS")
        public TriggerItem notifyAMS;

        @SerializedName("Push")
        public TriggerItem push;
    }

    public static class VoiceAlarm implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("BroadcastCount")
        public int broadcastCount;

        @SerializedName("BroadcastVolume")
        public int broadcastVolume;

        @SerializedName("Enable")
        public boolean enable;

        @SerializedName("EventTimeSlotList")
        public SchedTimeSlotList schedTimeSlotBean;
        /**
         * Uses AIVoiceAlarm.VoiceAlarmScheduleBean, the same type RuleCfg.schedule uses, rather
         * than this file's Schedule class.
         */
        @SerializedName("VoiceAlarmSchedule")
        public AIVoiceAlarm.VoiceAlarmScheduleBean voiceAlarmSchedule;

        @SerializedName("VoiceType")
        public String voiceType;
    }

    /**
     * Seven TimeBlock strings, TimeBlock_0 to TimeBlock_6, with their own Version, kept as raw
     * text.
     */
    public static class TimeBlockList implements Serializable {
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

    /**
     * Differs from the schedule bean the rules use by adding a DayMode string beside AllDay and a
     * TimeBlockList.
     */
    public static class Schedule implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("DayMode")
        public String dayMode;
        @SerializedName("AllDay")
        public boolean allDay;
        @SerializedName("TimeBlockList")
        public TimeBlockList timeBlockList;
    }

    public static class RuleCfg implements Serializable {
        @SerializedName("Version")
        public String version;

        @SerializedName("SuveillanceType")
        public String suveillanceType;

        /**
         * An int here, while IntelligentTrackInfo keeps Sensitivity as a string.
         */
        @SerializedName("Sensitivity")
        public int sensitivity;

        /**
         * Typed as AIVoiceAlarm.VoiceAlarmScheduleBean rather than this file's Schedule, so
         * changes to Schedule do not alter how a rule's schedule is parsed.
         */
        @SerializedName("Schedule")
        public AIVoiceAlarm.VoiceAlarmScheduleBean schedule;

        @SerializedName("Trigger")
        public Trigger trigger;

        @SerializedName("EventTimeSlotList")
        public SchedTimeSlotList eventTimeSlotList;

        @SerializedName("VoiceAlarm")
        public VoiceAlarm voiceAlarm;
    }

    public static class RuleCfgList implements Serializable {
        @SerializedName("Version")
        public String version;

        /**
         * Rules are read through ListJsonDeserializer. If RuleCfgList or its RuleCfg key is
         * missing, that field stays null, so code walking ruleCfgList.ruleCfgList must null-check
         * both levels.
         */
        @SerializedName("RuleCfg")
        @JsonAdapter(ListJsonDeserializer.class)
        public List<RuleCfg> ruleCfgList;
    }
}
