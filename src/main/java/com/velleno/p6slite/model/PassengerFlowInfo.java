/*
 * Gson model of a passenger-flow counting configuration. It holds an enable flag, detection
 * settings as text, a detection polygon, a warning line, a weekly schedule, event time slots and a
 * voice-alarm block. ScheduleDTO and VoiceAlarmScheduleDTO each carry an AllDay flag plus seven
 * strings keyed TimeBlock_0 to TimeBlock_6, and the samples show each string as seven
 * comma-separated 0 or 1 values. VoiceAlarmDTO adds enter and leave voice settings with broadcast
 * count and volume, plus its own event time-slot list. Every nested type implements Serializable.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description: 人流统计云台配置类
 */
public class PassengerFlowInfo implements Serializable {


    /**
     * Enable : true
     * EventTimeSlotList : {"EventTimeSlot_0":{"AllDay":"1","Schedule":{"ScheduleBlock_2":{"BeginHour":"21","BeginMin":"04","EndHour":"22","EndMin":"04"},"ScheduleBlock_3":{"EndMin":"04","BeginMin":"04","BeginHour":"22","EndHour":"23"},"ScheduleBlock_0":{"EndMin":"04","BeginMin":"04","BeginHour":"19","EndHour":"20"},"ScheduleBlock_5":{"EndMin":"04","BeginMin":"04","BeginHour":"00","EndHour":"01"},"ScheduleBlock_4":{"EndMin":"04","BeginMin":"04","BeginHour":"23","EndHour":"24"},"ScheduleBlock_1":{"EndMin":"04","BeginMin":"04","BeginHour":"20","EndHour":"21"}},"AllDaySwitch":"0"},"EventTimeSlot_1":{"AllDay":"0","Schedule":{"ScheduleBlock_0":{"EndMin":"04","BeginMin":"04","BeginHour":"08","EndHour":"21"}},"AllDaySwitch":"0"},"eventTimeSlot_ext":{"Sun":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Tue":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Sat":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Mon":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Thu":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Fri":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Wed":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"}}}
     * jsonData : {"Enable":"1","Sensitivity":"1","DetectArea":"0","Schedule":{"TimeBlockList":{"TimeBlock_0":"0,0,0,0,0,1,1","TimeBlock_1":"0,0,0,1,0,0,0","TimeBlock_2":"0,1,0,0,0,0,0","TimeBlock_3":"0,0,1,0,0,0,0","TimeBlock_4":"0,0,0,0,0,0,1","TimeBlock_5":"0,0,0,0,0,1,0","TimeBlock_6":"0,0,0,0,0,0,0"},"AllDay":"1"},"Polygon":{"A_0":{"X":"8191","Y":"8191"},"PointNum":"4","A_2":{"X":"0","Y":"8191"},"A_1":{"X":"0","Y":"0"},"A_3":{"X":"8191","Y":"0"}},"PassengerFlowStatisticsWarningLine":{"A_0":{"X":"0","Y":"4095"},"X":"8191","Y":"4095"},"Notice":"Notice","Type":"PassengerFlowStatisticsInfo","IsPushBackgroundPicture":"1","TargetFrame":"0","DetectMode":"0","StatisticsResults":"1","JsonSource":false}
     */

    @SerializedName("IsPushBackgroundPicture")
    public String isPushBackgroundPicture;

    /**
     * Held as text; it stays null when the key is absent.
     */
    @SerializedName("StatisticalResults")
    public String statisticalResults;

    /**
     * Held as text; the jsonData sample sends "0".
     */
    @SerializedName("TargetFrame")
    public String targetFrame;

    /**
     * Held as text; the jsonData sample sends "0".
     */
    @SerializedName("DetectMode")
    public String detectMode;

    /**
     * Not in either sample, so this stays null unless the device sends it.
     */
    @SerializedName("WarningLineOrientation")
    public String warningLineOrientation;
    /**
     * Held as text; the jsonData sample sends "0".
     */
    @SerializedName("DetectArea")
    public String detectArea;

    @SerializedName("Enable")
    public boolean enable;
    /**
     * The same SchedTimeSlotList type that the off-duty and PTZ time-slot classes bind, read from
     * the same EventTimeSlotList key.
     */
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;

    /**
     * In the jsonData sample this object holds an A_0 point and also its own top-level X and Y
     * values.
     */
    @SerializedName("PassengerFlowStatisticsWarningLine")
    public WarningLineBean warningLineBean;

    /**
     * Binds the nested ScheduleDTO, not the ScheduleBean used by the off-duty and welcome models.
     */
    @SerializedName("Schedule")
    public ScheduleDTO schedule;

    /**
     * The same PolygonBean as the off-duty config; here the jsonData sample has PointNum 4 and the
     * points A_0 to A_3.
     */
    @SerializedName("Polygon")
    public PolygonBean polygon;
    /**
     * Absent from the top-level sample, so this is null until the device sends a VoiceAlarm
     * object.
     */
    @SerializedName("VoiceAlarm")
    public VoiceAlarmDTO voiceAlarm;
    /**
     * Held as text; the jsonData sample sends "1".
     */
    @SerializedName("Sensitivity")
    public String sensitivity;

    /**
     * Groups the voice played on enter and on leave with broadcast settings, a weekly schedule and
     * an event time-slot list.
     */
    public static class VoiceAlarmDTO implements Serializable {
        /**
         * EnterVoiceEnable : true
         * EnterVoiceType : 语音报警14
         * LeaveVoiceEnable : true
         * LeaveVoiceType : 欢迎来到公园
         * BroadcastCount : 2
         * BroadcastVolume : 60
         * VoiceAlarmSchedule : {"TimeBlockList":{"TimeBlock_0":"0,1,1,1,1,1,1","TimeBlock_1":"0,0,0,0,0,0,0","TimeBlock_2":"0,0,0,0,0,0,0","TimeBlock_3":"0,0,0,0,0,0,0","TimeBlock_4":"0,0,0,0,0,0,0","TimeBlock_5":"0,0,0,0,0,0,0","TimeBlock_6":"0,0,0,0,0,0,0"},"AllDay":"0","DayMode":"Day"}
         * EventVoiceAlarmTimeSlotList : {"EventVoiceAlarmTimeSlot_0":{"Schedule":{"ScheduleBlock_0":{"BeginHour":"08","BeginMin":"00","EndHour":"08","EndMin":"00"},"ScheduleBlock_1":{"BeginMin":"00","EndHour":"08","EndMin":"00","BeginHour":"08"},"ScheduleBlock_2":{"BeginMin":"00","EndHour":"08","EndMin":"00","BeginHour":"08"},"ScheduleBlock_3":{"BeginMin":"00","EndHour":"08","EndMin":"00","BeginHour":"08"},"ScheduleBlock_4":{"BeginMin":"00","EndHour":"08","EndMin":"00","BeginHour":"08"},"ScheduleBlock_5":{"BeginMin":"00","EndHour":"08","EndMin":"00","BeginHour":"08"}},"AllDay":"1"},"eventTimeSlot_ext":{"Sun":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Tue":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Sat":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Mon":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Thu":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Fri":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"},"Wed":{"Schedule":{"ScheduleBlock_4":{"EndMin":"00","BeginMin":"00","BeginHour":"08","EndHour":"08"}},"AllDay":"1"}}}
         */

        @SerializedName("EnterVoiceEnable")
        public boolean enterVoiceEnable;
        /**
         * A voice name as text, chosen independently of leaveVoiceType.
         */
        @SerializedName("EnterVoiceType")
        public String enterVoiceType;
        @SerializedName("LeaveVoiceEnable")
        public boolean leaveVoiceEnable;
        @SerializedName("LeaveVoiceType")
        public String leaveVoiceType;
        /**
         * An int; the sample sends 2.
         */
        @SerializedName("BroadcastCount")
        public int broadcastCount;
        /**
         * An int; the sample sends 60.
         */
        @SerializedName("BroadcastVolume")
        public int broadcastVolume;
        /**
         * The weekly schedule, with the DayMode text "Day" in the sample.
         */
        @SerializedName("VoiceAlarmSchedule")
        public VoiceAlarmScheduleDTO voiceAlarmSchedule;
        /**
         * Read from EventVoiceAlarmTimeSlotList, a different key from the top-level
         * EventTimeSlotList, but into the same SchedTimeSlotList type.
         */
        @SerializedName("EventVoiceAlarmTimeSlotList")
        public SchedTimeSlotList voiceAlarmScheduleBean;

        /**
         * Has the same shape as ScheduleDTO plus the DayMode text.
         */
        public static class VoiceAlarmScheduleDTO implements Serializable {
            /**
             * TimeBlockList : {"TimeBlock_0":"0,1,1,1,1,1,1","TimeBlock_1":"0,0,0,0,0,0,0","TimeBlock_2":"0,0,0,0,0,0,0","TimeBlock_3":"0,0,0,0,0,0,0","TimeBlock_4":"0,0,0,0,0,0,0","TimeBlock_5":"0,0,0,0,0,0,0","TimeBlock_6":"0,0,0,0,0,0,0"}
             * AllDay : 0
             * DayMode : Day
             */

            @SerializedName("AllDay")
            public boolean allDay;
            @SerializedName("TimeBlockList")
            public TimeBlockListDTO timeBlockList;
            @SerializedName("DayMode")
            public String DayMode;

            /**
             * The fields are spelled timeblock0 to timeblock6 with a lowercase b, unlike
             * timeBlock0 in ScheduleDTO.TimeBlockListDTO. Code that reads both types must use each
             * spelling.
             */
            public static class TimeBlockListDTO implements Serializable {
                /**
                 * TimeBlock_0 : 0,1,1,1,1,1,1
                 * TimeBlock_1 : 0,0,0,0,0,0,0
                 * TimeBlock_2 : 0,0,0,0,0,0,0
                 * TimeBlock_3 : 0,0,0,0,0,0,0
                 * TimeBlock_4 : 0,0,0,0,0,0,0
                 * TimeBlock_5 : 0,0,0,0,0,0,0
                 * TimeBlock_6 : 0,0,0,0,0,0,0
                 */

                @SerializedName("TimeBlock_0")
                public String timeblock0;
                /**
                 * In the sample every block except TimeBlock_0 is all zeros: "0,0,0,0,0,0,0".
                 */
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

    /**
     * The top-level weekly schedule: an AllDay flag plus seven block strings.
     */
    public static class ScheduleDTO implements Serializable {
        /**
         * TimeBlockList : {"TimeBlock_0":"1,1,1,1,1,1,0","TimeBlock_1":"1,1,1,1,1,1,1","TimeBlock_2":"1,1,1,1,1,1,1","TimeBlock_3":"1,1,1,1,1,1,1","TimeBlock_4":"1,1,1,1,1,1,1","TimeBlock_5":"1,1,1,1,1,1,1","TimeBlock_6":"1,1,1,1,1,1,1"}
         * AllDay : 1
         */

        @SerializedName("AllDay")
        public boolean allDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListDTO timeBlockList;

        /**
         * Each string holds seven comma-separated values. For example, TimeBlock_0 "1,1,1,1,1,1,0"
         * splits into six 1s followed by a 0.
         */
        public static class TimeBlockListDTO implements Serializable {
            /**
             * TimeBlock_0 : 1,1,1,1,1,1,0
             * TimeBlock_1 : 1,1,1,1,1,1,1
             * TimeBlock_2 : 1,1,1,1,1,1,1
             * TimeBlock_3 : 1,1,1,1,1,1,1
             * TimeBlock_4 : 1,1,1,1,1,1,1
             * TimeBlock_5 : 1,1,1,1,1,1,1
             * TimeBlock_6 : 1,1,1,1,1,1,1
             */

            @SerializedName("TimeBlock_0")
            public String timeBlock0;
            /**
             * In the sample, TimeBlock_1 to TimeBlock_6 are all "1,1,1,1,1,1,1".
             */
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
            /**
             * The last of the seven blocks; there is no TimeBlock_7 field, so any extra key is not
             * bound.
             */
            @SerializedName("TimeBlock_6")
            public String timeBlock6;
        }
    }
}
