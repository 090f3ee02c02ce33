/*
 * Maps a polygon-area configuration for one channel from JSON: a direction string, the point list,
 * a line count, three use flags and a full trigger block. Point and the PTZ action list are read
 * through ListJsonDeserializer. Every other field uses Gson's default handling, under a key equal
 * to its field name. Every nested bean is Serializable, so the whole object can go through Java
 * serialization.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class PolygonConfig implements Serializable {
    @com.google.gson.annotations.SerializedName("ChannelID")
    public int ChannelID;
    /**
     * Direction is kept as raw text, and this class does not check its value.
     */
    @com.google.gson.annotations.SerializedName("Direction")
    public String Direction;
    @JsonAdapter(ListJsonDeserializer.class)
    @com.google.gson.annotations.SerializedName("Point")
    public List<PointBean> Point;
    /**
     * PolygonLineNum is stored as received; nothing here derives it from the size of Point or
     * checks it against that size.
     */
    @com.google.gson.annotations.SerializedName("PolygonLineNum")
    public int PolygonLineNum;
    @com.google.gson.annotations.SerializedName("PolygonUseful")
    public PolygonUsefulBean PolygonUseful;
    @com.google.gson.annotations.SerializedName("Trigger")
    public TriggerBean Trigger;

    /**
     * Each action is a nested bean with its own Enable key. Record, Snapshot and AlarmOut add a
     * mask held as a string, and PTZ adds an action list.
     */
    public static class TriggerBean implements Serializable {

        @com.google.gson.annotations.SerializedName("AlarmOut")
        public AlarmOutBean AlarmOut;
        @com.google.gson.annotations.SerializedName("BeepAlert")
        public BeepAlertBean BeepAlert;
        @com.google.gson.annotations.SerializedName("Ftp")
        public FtpBean Ftp;
        @com.google.gson.annotations.SerializedName("FullScreen")
        public FullScreenBean FullScreen;
        @com.google.gson.annotations.SerializedName("LightAlarm")
        public LightAlarmBean LightAlarm;
        @com.google.gson.annotations.SerializedName("Mail")
        public MailBean Mail;
        @com.google.gson.annotations.SerializedName("NotifyAMS")
        public NotifyAMSBean NotifyAMS;

        @com.google.gson.annotations.SerializedName("PTZ")
        public PTZBean PTZ;

        @com.google.gson.annotations.SerializedName("Push")
        public PushBean Push;

        @com.google.gson.annotations.SerializedName("Record")
        public RecordBean Record;
        @com.google.gson.annotations.SerializedName("Snapshot")
        public SnapshotBean Snapshot;

        /**
         * LightAlarm's Enable is a String, while every other action's Enable here is a boolean, so
         * code reading it must compare text rather than test a flag.
         */
        public static class LightAlarmBean implements Serializable {
            @SerializedName("Enable")
            public String Enable;
        }

        public static class PTZBean implements Serializable {
            @com.google.gson.annotations.SerializedName("PTZActionList")
            public PTZActionListBean PTZActionList;
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;

            /**
             * PersonStatisticsCfg holds one PTZAction object, but this class reads PTZAction as a
             * list through ListJsonDeserializer. The Java field is named ptzActionList while the
             * key stays "PTZAction".
             */
            public static class PTZActionListBean implements Serializable {

                @JsonAdapter(ListJsonDeserializer.class)
                @com.google.gson.annotations.SerializedName("PTZAction")
                public List<PTZActionBean> ptzActionList;
            }
        }

        public static class RecordBean implements Serializable {
            @com.google.gson.annotations.SerializedName("RecordMask")
            public String RecordMask;
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }

        public static class SnapshotBean implements Serializable {
            @com.google.gson.annotations.SerializedName("SnapshotMask")
            public String SnapshotMask;
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }

        public static class AlarmOutBean implements Serializable {
            @com.google.gson.annotations.SerializedName("AlarmOutMask")
            public String AlarmOutMask;
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }

        public static class PushBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }

        public static class FtpBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }

        public static class MailBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }

        public static class FullScreenBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }

        public static class BeepAlertBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }

        public static class NotifyAMSBean implements Serializable {
            @com.google.gson.annotations.SerializedName("Enable")
            public boolean Enable;
        }
    }

    /**
     * These points carry only PosX and PosY, with no ID and no alternate names, so keys named X or
     * Y are not read into them.
     */
    public static class PointBean implements Serializable {
        @com.google.gson.annotations.SerializedName("PosX")
        public int PosX;
        @com.google.gson.annotations.SerializedName("PosY")
        public int PosY;

        /**
         * Gson uses the no-arg constructor when it builds points from JSON; the two-argument one
         * sets both coordinates for points built in code.
         */
        public PointBean() {
        }

        public PointBean(int posX, int posY) {
            PosX = posX;
            PosY = posY;
        }
    }

    /**
     * The three flags are independent; nothing here stops all three from being false or all three
     * from being true.
     */
    public static class PolygonUsefulBean implements Serializable {
        @com.google.gson.annotations.SerializedName("UseForFaceDetect")
        public boolean UseForFaceDetect;
        @com.google.gson.annotations.SerializedName("UseForMotionDetect")
        public boolean UseForMotionDetect;
        @com.google.gson.annotations.SerializedName("UseForPeopleDetect")
        public boolean UseForPeopleDetect;
    }
}
