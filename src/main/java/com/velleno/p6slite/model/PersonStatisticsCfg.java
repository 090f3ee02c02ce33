/*
 * Describes a configuration tree as plain nested beans: area rules with three polygons, a trigger
 * block of alarm actions, a voice alarm block and two schedules. Most fields carry no
 * @SerializedName, so with Gson the capitalized field names are themselves the JSON keys, and
 * renaming a field changes what is read and written. Every class here implements Serializable, so
 * the whole tree can go through Java serialization.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PersonStatisticsCfg implements Serializable {

    public AreaRuleBean AreaRule;
    public boolean DetectArea;
    public boolean Enable;
    public EventTimeSlotListBean EventTimeSlotList;
    public boolean IsPushAlarmPicture;
    /**
     * The annotation repeats the field name, so this key matches the unannotated fields; the type
     * is reused from AIVoiceAlarm, as VoiceAlarmSchedule is below.
     */
    @SerializedName("Schedule")
    public AIVoiceAlarm.VoiceAlarmScheduleBean Schedule;
    public int Sensitivity;
    public int StaticsInterval;
    public boolean StatisticalResults;
    public boolean TargetFrame;
    public TriggerBean Trigger;
    public int Version;
    public VoiceAlarmBean VoiceAlarm;

    /**
     * The three polygons are fixed fields rather than a list, so a fourth area would need a new
     * field whose name matches its key.
     */
    public static class AreaRuleBean implements Serializable {

        public PolygonBean Polygon1;
        public PolygonBean Polygon2;
        public PolygonBean Polygon3;
        public int Version;

        public static class PolygonBean implements Serializable {

            /**
             * Each count threshold has its own boolean beside it: MoreThenNumAlarm with
             * MoreThenNumAlarmEnable, and LessThenNumAlarm with LessThenNumAlarmEnable. The
             * spelling "Then" is part of each key.
             */
            public int AlarmStatisticsPeriod;
            public boolean Enable;
            public int LessThenNumAlarm;
            public boolean LessThenNumAlarmEnable;
            public int MoreThenNumAlarm;
            public boolean MoreThenNumAlarmEnable;
            /**
             * Point has no custom adapter here, unlike the point lists in PolygonBean and
             * PolygonConfig, so Gson's default list handling applies.
             */
            public List<PointBean> Point;
            public int Version;

            public static class PointBean implements Serializable {

                public int ID;
                public int PosX;
                public int PosY;
                public int Version;

                /**
                 * The no-arg constructor serves reflective creation such as Gson's; the
                 * three-argument one sets ID and coordinates and leaves Version at 0.
                 */
                public PointBean() {
                }

                public PointBean(int ID, int posX, int posY) {
                    this.ID = ID;
                    PosX = posX;
                    PosY = posY;
                }
            }
        }
    }

    /**
     * Only Version is mapped; Gson drops any other keys inside EventTimeSlotList when parsing.
     */
    public static class EventTimeSlotListBean implements Serializable {

        public int Version;
    }


    public static class TriggerBean implements Serializable {

        /**
         * Each action has its own bean with an Enable flag and a Version. AlarmOut, Record and
         * Snapshot add an int mask, and PTZ nests an action block.
         */
        public AlarmOutBean AlarmOut;
        public BeepAlertBean BeepAlert;
        public FtpBean Ftp;
        public FullScreenBean FullScreen;
        public LightAlarmBean LightAlarm;
        public MailBean Mail;
        public NotifyAMSBean NotifyAMS;
        public PTZBean PTZ;
        public PushBean Push;
        public RecordBean Record;
        public SnapshotBean Snapshot;
        public int Version;

        public static class AlarmOutBean implements Serializable {

            public int AlarmOutMask;
            public boolean Enable;
            public int Version;
        }

        public static class BeepAlertBean implements Serializable {

            public boolean Enable;
            public int Version;
        }

        public static class FtpBean implements Serializable {

            public boolean Enable;
            public int Version;
        }

        public static class FullScreenBean implements Serializable {

            public boolean Enable;
            public int Version;
        }

        public static class LightAlarmBean implements Serializable {

            public boolean Enable;
            public int Version;
        }

        public static class MailBean implements Serializable {

            public boolean Enable;
            public int Version;
        }

        public static class NotifyAMSBean implements Serializable {

            public boolean Enable;
            public int Version;
        }

        public static class PTZBean implements Serializable {

            public boolean Enable;
            public PTZActionListBean PTZActionList;
            public int Version;

            public static class PTZActionListBean implements Serializable {

                /**
                 * PTZAction holds a single PTZActionBean here, while PolygonConfig reads the same
                 * key as a list.
                 */
                public PTZActionBean PTZAction;
                public int Version;

            }
        }

        public static class PushBean implements Serializable {

            public boolean Enable;
            public int Version;
        }

        public static class RecordBean implements Serializable {

            public boolean Enable;
            public int RecordMask;
            public int Version;
        }

        public static class SnapshotBean implements Serializable {

            public boolean Enable;
            public int SnapshotMask;
            public int Version;
        }
    }

    public static class VoiceAlarmBean implements Serializable {

        /**
         * The over-count and under-count voice prompts each have an enable flag and a voice type
         * string. This class does not check the ranges of the count and volume ints.
         */
        public int BroadcastCount;
        public int BroadcastVolume;
        public EventVoiceAlarmTimeSlotListBean EventVoiceAlarmTimeSlotList;
        public boolean LessNumAlarmVoiceEnable;
        public String LessNumAlarmVoiceType;
        public boolean OverNumAlarmVoiceEnable;
        public String OverNumAlarmVoiceType;
        public int Version;
        public AIVoiceAlarm.VoiceAlarmScheduleBean VoiceAlarmSchedule;

        public static class EventVoiceAlarmTimeSlotListBean implements Serializable {

            public int Version;
        }
    }
}
