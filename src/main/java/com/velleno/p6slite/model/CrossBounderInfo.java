/*
 * Gson-mapped settings for a rule built on a line between two points. They cover whether the rule
 * is on, its sensitivity, its push interval, which actions fire, when it is armed, and options for
 * frames and pictures. Private fields are reached through getters and setters, while the frame
 * flags, the time-slot list and all nested action beans are public fields. JSON keys come from
 * @SerializedName, so renaming a Java field keeps the keys the same, but editing an annotation
 * changes which key is read and written.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CrossBounderInfo implements Serializable {

    @SerializedName("Enable")
    private boolean Enable;
    /**
     * Read from and written to the JSON key spelled Senstive; the getter and setter use the field
     * name Sensitivity.
     */
    @SerializedName("Senstive")
    private String Sensitivity;
    /**
     * Has no annotation, so under Gson's default naming it maps to the key PushInterval.
     */
    private int PushInterval;
    /**
     * The field is lowercase, but the annotation keeps the JSON key CrossBorderLine.
     */
    @SerializedName("CrossBorderLine")
    private CrossBorderLine crossBorderLine;
    @SerializedName("Trigger")
    private TriggerBean Trigger;
    @SerializedName("Schedule")
    private ScheduleBean Schedule;

    @SerializedName("DetectTarget")
    private String DetectTarget;
    @SerializedName("Orientation")
    private String Orientation;


    // 0：无效 1：有效
    @SerializedName("TargetFrame")
    public boolean TargetFrame;
    // 0：无效 1：有效
    @SerializedName("WarningFrame")
    public boolean WarningFrame;

    // 0：无效 1：有效
    @SerializedName("IsPushBackgroundPicture")
    public boolean isPushBackgroundPicture;

    /**
     * Maps the key EventTimeSlotList to a field whose name differs from the key.
     */
    @SerializedName("EventTimeSlotList")
    public SchedTimeSlotList schedTimeSlotBean;

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean Enable) {
        this.Enable = Enable;
    }

    public String getSensitivity() {
        return Sensitivity;
    }

    public void setSensitivity(String Sensitivity) {
        this.Sensitivity = Sensitivity;
    }

    public String getOrientation() {
        return Orientation;
    }

    public void setOrientation(String Orientation) {
        this.Orientation = Orientation;
    }

    public int getPushInterval() {
        return PushInterval;
    }

    public void setPushInterval(int PushInterval) {
        this.PushInterval = PushInterval;
    }

    public String getDetectTarget() {
        return DetectTarget;
    }

    public void setDetectTarget(String detectTarget) {
        DetectTarget = detectTarget;
    }

    public CrossBorderLine getCrossBorderLine() {
        return crossBorderLine;
    }

    public void setCrossBorderLine(CrossBorderLine crossBorderLine) {
        this.crossBorderLine = crossBorderLine;
    }

    public TriggerBean getTrigger() {
        return Trigger;
    }

    public void setTrigger(TriggerBean trigger) {
        this.Trigger = trigger;
    }

    public ScheduleBean getSchedule() {
        return Schedule;
    }

    public void setSchedule(ScheduleBean Schedule) {
        this.Schedule = Schedule;
    }

    /**
     * Each action is its own small bean with an Enable flag. Snapshot, Record and AlarmOut also
     * carry a mask string, and PTZ carries an action list. If a key is missing from the JSON, its
     * bean stays null, so check it before reading Enable. The nested beans implement Serializable
     * so that Java serialization of the outer object can write them.
     */
    public static class TriggerBean implements Serializable {

        @SerializedName("Ftp")
        public FtpBean Ftp;
        @SerializedName("Snapshot")
        public SnapshotBean Snapshot;
        @SerializedName("Record")
        public RecordBean Record;
        @SerializedName("Push")
        public PushBean Push;
        @SerializedName("AlarmOut")
        public AlarmOutBean AlarmOut;
        @SerializedName("BeepAlert")
        public BeepAlertBean BeepAlert;
        @SerializedName("FullScreen")
        public FullScreenBean FullScreen;
        @SerializedName("Mail")
        public MailBean Mail;
        @SerializedName("NotifyAMS")
        public NotifyAMSBean NotifyAMS;
        @SerializedName("PTZ")
        public PTZBean PTZ;

        //灯光告警
        @SerializedName("LightAlarm")
        public LightAlarmBean LightAlarm;
        //口罩处理
        @SerializedName("FaceMask")
        public FaceMaskBean FaceMask;


        public static class FtpBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
        }


        /**
         * The mask is kept as the raw JSON string.
         */
        public static class SnapshotBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("SnapshotMask")
            public String SnapshotMask;
        }


        public static class RecordBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("RecordMask")
            public String RecordMask;
        }


        public static class PushBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class AlarmOutBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;

            @SerializedName("AlarmOutMask")
            public String AlarmOutMask;
        }

        public static class BeepAlertBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class FullScreenBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
        }

        //邮件
        public static class MailBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class NotifyAMSBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
        }

        /**
         * The PTZ action list sits in its own wrapper bean under the key PTZActionList.
         */
        public static class PTZBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("PTZActionList")
            public PTZActionListBean PTZActionList;

            public static class PTZActionListBean implements Serializable {
                /**
                 * This list has no annotation and no list adapter, unlike CryDetectBean's version.
                 * Under default naming it maps to the key ptzActionList, and Gson's default list
                 * handling needs a JSON array there.
                 */
                public List<PTZActionBean> ptzActionList;
            }
        }

        public static class LightAlarmBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class FaceMaskBean implements Serializable {
            @SerializedName("Enable")
            public boolean Enable;
        }
    }


    /**
     * AllDay is a boolean here, while CryDetectBean reads the same key as a string.
     */
    public static class ScheduleBean implements Serializable {

        @SerializedName("AllDay")
        public boolean AllDay;
        @SerializedName("TimeBlockList")
        public FaceDetect.ScheduleBean.TimeBlockListBean TimeBlockList;


        /**
         * Holds seven time-block strings under the keys TimeBlock_0 to TimeBlock_6. The Java names
         * drop the underscore, and the annotations restore it.
         */
        public static class TimeBlockListBean implements Serializable {
            @SerializedName("TimeBlock_0")
            public String TimeBlock0;
            @SerializedName("TimeBlock_1")
            public String TimeBlock1;
            @SerializedName("TimeBlock_2")
            public String TimeBlock2;
            @SerializedName("TimeBlock_3")
            public String TimeBlock3;
            @SerializedName("TimeBlock_4")
            public String TimeBlock4;
            @SerializedName("TimeBlock_5")
            public String TimeBlock5;
            @SerializedName("TimeBlock_6")
            public String TimeBlock6;
        }
    }

    /**
     * The line is given by two points with integer X and Y. BeginPoint and EndPoint are separate
     * types with the same two fields.
     */
    public static class CrossBorderLine implements Serializable {
        @SerializedName("BeginPoint")
        public BeginPoint beginPoint;
        @SerializedName("EndPoint")
        public EndPoint endPoint;

        public static class BeginPoint implements Serializable {
            @SerializedName("X")
            public int X;
            @SerializedName("Y")
            public int Y;
        }

        public static class EndPoint implements Serializable {
            @SerializedName("X")
            public int X;
            @SerializedName("Y")
            public int Y;
        }
    }
}
