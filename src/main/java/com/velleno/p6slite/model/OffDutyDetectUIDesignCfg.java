/*
 * Gson model of an off-duty detection configuration. It holds an enable flag, sensitivity and
 * frame settings as text, an off-duty time, a weekly Schedule, an EventTimeSlotList, a detection
 * Polygon, and a Trigger block of actions. The top level carries the scalar settings, and Trigger
 * binds to the nested TriggerBean, which has one small bean per action. Sample keys that have no
 * field here, such as DetectMode, DetectArea and StatisticalResults, are not bound to anything.
 * The class and its nested beans implement Serializable, so the configuration can be passed as one
 * object.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Description: 离岗检测配置类
 */
public class OffDutyDetectUIDesignCfg implements Serializable {

    /**
     * Enable : false
     * EventTimeSlotList : {"EventTimeSlot_0":{"AllDay":"1","Schedule":{"ScheduleBlock_2":{"BeginHour":"21","BeginMin":"04","EndHour":"22","EndMin":"04"},"ScheduleBlock_3":{"EndMin":"04","BeginMin":"04","BeginHour":"22","EndHour":"23"},"ScheduleBlock_0":{"EndMin":"04","BeginMin":"04","BeginHour":"19","EndHour":"20"},"ScheduleBlock_5":{"EndMin":"04","BeginMin":"04","BeginHour":"00","EndHour":"01"},"ScheduleBlock_4":{"EndMin":"04","BeginMin":"04","BeginHour":"23","EndHour":"24"},"ScheduleBlock_1":{"EndMin":"04","BeginMin":"04","BeginHour":"20","EndHour":"21"}},"AllDaySwitch":"0"},"EventTimeSlot_1":{"AllDay":"1","Schedule":{"ScheduleBlock_2":{"BeginHour":"21","BeginMin":"04","EndHour":"22","EndMin":"04"},"ScheduleBlock_3":{"EndMin":"04","BeginMin":"04","BeginHour":"22","EndHour":"23"},"ScheduleBlock_0":{"EndMin":"04","BeginMin":"04","BeginHour":"19","EndHour":"20"},"ScheduleBlock_5":{"EndMin":"04","BeginMin":"04","BeginHour":"00","EndHour":"01"},"ScheduleBlock_4":{"EndMin":"04","BeginMin":"04","BeginHour":"23","EndHour":"24"},"ScheduleBlock_1":{"EndMin":"04","BeginMin":"04","BeginHour":"20","EndHour":"21"}},"AllDaySwitch":"0"},"eventTimeSlot_ext":{"Sun":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Tue":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Sat":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Mon":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Thu":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Fri":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Wed":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"}}}
     * Sensitivity : 1
     * StatisticalResults :
     * TargetFrame : 1
     * OffDutyTime : 120
     * DetectArea :
     * DetectMode : 0
     * IsPushBackgroundPicture : 1
     * Schedule : {"TimeBlockList":{"TimeBlock_0":"1,1,1,1,1,1,0","TimeBlock_1":"1,1,1,1,1,1,1","TimeBlock_2":"1,1,1,1,1,1,1","TimeBlock_3":"1,1,1,1,1,1,1","TimeBlock_4":"1,1,1,1,1,1,1","TimeBlock_5":"1,1,1,1,1,1,1","TimeBlock_6":"1,1,1,1,1,1,1"},"AllDay":"1"}
     * Polygon : {"A_0":{"X":"1800","Y":"0"},"E_3":{"X":"0","Y":"1139"},"E_2":{"X":"8191","Y":"1139"},"E_1":{"X":"8191","Y":"0"},"B_3":{"X":"0","Y":"8191"},"A_3":{"X":"0","Y":"0"},"D_1":{"X":"8191","Y":"8191"},"A_2":{"X":"8191","Y":"0"},"C_2":{"X":"8191","Y":"8191"},"E_0":{"X":"1800","Y":"1139"},"C_3":{"X":"0","Y":"8191"},"A_1":{"X":"8191","Y":"1229"},"C_0":{"X":"7112","Y":"8191"},"D_2":{"X":"900","Y":"8191"},"C_1":{"X":"8191","Y":"8191"},"B_1":{"X":"8191","Y":"8191"},"E_4":{"X":"0","Y":"300"},"PointNum":"9","B_2":{"X":"900","Y":"8191"},"D_0":{"X":"1800","Y":"8191"},"A_4":{"X":"0","Y":"699"},"B_0":{"X":"1800","Y":"8191"},"D_3":{"X":"0","Y":"8191"},"E_5":{"X":"8191","Y":"0"},"B_4":{"X":"0","Y":"7534"}}
     * Trigger : {"PTZ":{"Enable":false},"AlarmOut":{"Enable":false,"AlarmOutMask":""},"Ftp":{"Enable":false},"Push":{"Enable":false},"FaceMask":{"Enable":false},"BeepAlert":{"Enable":false},"Mail":{"Enable":false},"Record":{"Enable":false,"RecordMask":""},"Snapshot":{"Enable":false,"SnapshotMask":""},"FullScreen":{"Enable":false},"LightAlarm":{"Enable":false},"NotifyAMS":{"Enable":false}}
     */

    @SerializedName("Enable")
    public boolean enable;

    /**
     * The sample shows keyed slots EventTimeSlot_0 and EventTimeSlot_1 plus per-weekday
     * eventTimeSlot_ext entries, all read into one SchedTimeSlotList. PassengerFlowInfo and the
     * PTZ time-slot classes bind the same type.
     */
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;

    /**
     * Held as text; the sample value 1 becomes "1".
     */
    @SerializedName("Sensitivity")
    public String sensitivity;
    /**
     * Held as text, like sensitivity.
     */
    @SerializedName("TargetFrame")
    public String targetFrame;
    /**
     * Not present in the sample, so this stays null when the device omits it.
     */
    @SerializedName("WarningFrame")
    public String warningFrame;
    /**
     * An int, unlike the neighbouring text fields; the sample sends 120.
     */
    @SerializedName("OffDutyTime")
    public int offDutyTime;
    /**
     * Held as text; the sample sends 1.
     */
    @SerializedName("IsPushBackgroundPicture")
    public String isPushBackgroundPicture;
    /**
     * Uses ScheduleBean, the same type PassengerWelcomeInfo uses, not
     * PassengerFlowInfo.ScheduleDTO.
     */
    @SerializedName("Schedule")
    public ScheduleBean schedule;
    /**
     * The sample lists lettered points from A_0 to E_5 alongside a PointNum of 9, all read into
     * PolygonBean.
     */
    @SerializedName("Polygon")
    public PolygonBean polygon;
    @SerializedName("Trigger")
    public TriggerBean trigger;

    /**
     * One field per action the detection can fire. Every action wraps an Enable flag, and Record,
     * Snapshot and AlarmOut also carry a mask string.
     */
    public static class TriggerBean implements Serializable {
        /**
         * PTZ : {"Enable":false}
         * AlarmOut : {"Enable":false,"AlarmOutMask":""}
         * Ftp : {"Enable":false}
         * Push : {"Enable":false}
         * FaceMask : {"Enable":false}
         * BeepAlert : {"Enable":false}
         * Mail : {"Enable":false}
         * Record : {"Enable":false,"RecordMask":""}
         * Snapshot : {"Enable":false,"SnapshotMask":""}
         * FullScreen : {"Enable":false}
         * LightAlarm : {"Enable":false}
         * NotifyAMS : {"Enable":false}
         */


        @SerializedName("BeepAlert")
        public BeepAlertBean beepAlert;
        @SerializedName("Mail")
        public MailBean mail;
        /**
         * Besides its flag, carries a RecordMask string.
         */
        @SerializedName("Record")
        public RecordBean record;
        /**
         * Besides its flag, carries a SnapshotMask string.
         */
        @SerializedName("Snapshot")
        public SnapshotBean snapshot;
        @SerializedName("FullScreen")
        public FullScreenBean fullScreen;
        @SerializedName("LightAlarm")
        public LightAlarmBean lightAlarm;
        @SerializedName("NotifyAMS")
        public NotifyAMSBean notifyAMS;
        /**
         * Besides its flag, carries an AlarmOutMask string.
         */
        @SerializedName("AlarmOut")
        public AlarmOutBean alarmOut;
        @SerializedName("Ftp")
        public FtpBean ftp;
        @SerializedName("Push")
        public PushBean push;
        @SerializedName("FaceMask")
        public FaceMaskBean faceMask;
        /**
         * This is the top-level PTZBean of this package, not a nested class, so a PTZ trigger can
         * also carry a PTZActionList of preset actions.
         */
        @SerializedName("PTZ")
        public PTZBean ptz;

        /**
         * Flag-only bean: enable stays false when Enable is missing.
         */
        public static class PushBean implements Serializable {
            /**
             * Enable : false
             */

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class FaceMaskBean implements Serializable {
            /**
             * Enable : false
             */

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class BeepAlertBean implements Serializable {
            /**
             * Enable : false
             */

            @SerializedName("Enable")
            public boolean enable;
        }


        public static class MailBean implements Serializable {
            /**
             * Enable : false
             */

            @SerializedName("Enable")
            public boolean enable;
        }

        /**
         * The sample sends RecordMask as an empty string, which is kept as "" rather than null.
         */
        public static class RecordBean implements Serializable {
            /**
             * Enable : false
             * RecordMask :
             */

            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("RecordMask")
            public String recordMask;
        }

        /**
         * SnapshotMask behaves like RecordMask: an empty string in the JSON stays "".
         */
        public static class SnapshotBean implements Serializable {
            /**
             * Enable : false
             * SnapshotMask :
             */

            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("SnapshotMask")
            public String snapshotMask;
        }

        public static class FullScreenBean implements Serializable {
            /**
             * Enable : false
             */

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class LightAlarmBean implements Serializable {
            /**
             * Enable : false
             */

            @SerializedName("Enable")
            public boolean enable;
        }

        public static class NotifyAMSBean implements Serializable {
            /**
             * Enable : false
             */

            @SerializedName("Enable")
            public boolean enable;
        }

        /**
         * AlarmOutMask is the third mask-carrying action, alongside Record and Snapshot.
         */
        public static class AlarmOutBean implements Serializable {
            /**
             * Enable : false
             * AlarmOutMask :
             */

            @SerializedName("Enable")
            public boolean enable;
            @SerializedName("AlarmOutMask")
            public String alarmOutMask;
        }

        /**
         * Last of the flag-only beans; its enable follows the same default-false rule as the
         * others.
         */
        public static class FtpBean implements Serializable {
            /**
             * Enable : false
             */

            @SerializedName("Enable")
            public boolean enable;
        }
    }

}
