/*
 * Describes face detection settings as a tree of public-field beans that Gson fills from JSON and
 * Java serialization can copy as a whole. The root holds an on switch, an overlay switch, a
 * sensitivity string, one rectangular region, an empty threshold bean, a schedule and a trigger
 * block. Each trigger action has its own bean with an Enable flag. Keys missing from the JSON
 * leave booleans false, ints 0 and objects null, so callers must null-check each nested bean
 * before reading its fields.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

/**
 * Every nested class here also implements Serializable, because serializing this object writes
 * every bean it references, and one bean that is not serializable would make the whole write fail.
 */
public class FaceDetect implements Serializable{

    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("Region")
    public RegionsBean Region;
    @SerializedName("Schedule")
    public ScheduleBean Schedule;
    @SerializedName("Senstive")
    public String Senstive;
    @SerializedName("RegionThreshold")
    public RegionThresholdBean RegionThreshold;
    @SerializedName("Trigger")
    public TriggerBean Trigger;
    @SerializedName("EnableOverlay")
    public boolean EnableOverlay;

    /**
     * Wraps one RegionBean under a second Region key, so the JSON nests Region inside Region: the
     * outer field reads this wrapper and the inner field reads the rectangle.
     */
    public static class RegionsBean implements Serializable{

        @SerializedName("Region")
        public RegionBean Region;

        public static class RegionBean implements Serializable{

            @SerializedName("ID")
            public String ID;
            /**
             * The rectangle is given by two corners, TopLeftX with TopLeftY and BottomRightX with
             * BottomRightY, all stored as whole numbers.
             */
            @SerializedName("TopLeftX")
            public int TopLeftX;
            @SerializedName("TopLeftY")
            public int TopLeftY;
            @SerializedName("BottomRightX")
            public int BottomRightX;
            @SerializedName("BottomRightY")
            public int BottomRightY;
            @SerializedName("Version")
            public String Version;
        }
    }

    public static class ScheduleBean implements Serializable{

        /**
         * Bound to the key spelled with a leading hyphen, so a plain Version key in the JSON would
         * not fill this field.
         */
        @SerializedName("-Version")
        public String Version;
        @SerializedName("AllDay")
        public boolean AllDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean TimeBlockList;

        public static class TimeBlockListBean implements Serializable{

            @SerializedName("-Version")
            public String Version;
            /**
             * Seven separate string fields, TimeBlock_0 to TimeBlock_6, are used instead of a
             * list, and each is kept as raw text that is not parsed here.
             */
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
     * Has no fields, so Gson skips every member of the RegionThreshold object; the outer field
     * only shows whether that object was present.
     */
    public static class RegionThresholdBean implements Serializable{
    }

    public static class TriggerBean implements Serializable{

        @SerializedName("BeepAlert")
        public BeepAlertBean BeepAlert;
        @SerializedName("FullScreen")
        public FullScreenBean FullScreen;
        @SerializedName("Mail")
        public MailBean Mail;
        @SerializedName("Ftp")
        public FtpBean Ftp;
        @SerializedName("Record")
        public RecordBean Record;
        @SerializedName("Snapshot")
        public SnapshotBean Snapshot;
        @SerializedName("AlarmOut")
        public AlarmOutBean AlarmOut;
        @SerializedName("PTZ")
        public PTZBean PTZ;
        @SerializedName("Push")
        public PushBean Push;
        @SerializedName("NotifyAMS")
        public NotifyAMSBean NotifyAMS;

        public static class BeepAlertBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class FullScreenBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class MailBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class FtpBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
        }

        /**
         * Record, Snapshot and AlarmOut pair their Enable flag with a mask string that is stored
         * unparsed.
         */
        public static class RecordBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("RecordMask")
            public String RecordMask;
        }

        public static class SnapshotBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("SnapshotMask")
            public String SnapshotMask;
        }

        public static class AlarmOutBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("AlarmOutMask")
            public String AlarmOutMask;
        }

        public static class PTZBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
            @SerializedName("PTZActionList")
            public PTZActionListBean PTZActionList;

            /**
             * Wraps the action list in its own object to match a PTZActionList key that holds a
             * PTZAction entry.
             */
            public static class PTZActionListBean implements Serializable{
                @SerializedName("PTZAction")
                @JsonAdapter(ListJsonDeserializer.class)
                public List<PTZActionBean> ptzActionList;
            }

        }

        public static class NotifyAMSBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class PushBean implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
        }

        public static class FaceMask implements Serializable{

            @SerializedName("Enable")
            public boolean Enable;
        }
    }
}
