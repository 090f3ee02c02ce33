/*
 * Holds voice alarm settings read by Gson: a broadcast count, a broadcast count volume number, a
 * voice type string and an on switch. It also holds a schedule made of a day mode string, an
 * all-day flag and seven time-block strings.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FireVoiceInfo implements Serializable {

    @SerializedName("BroadcastCount")
    public int broadcastCount;
    @SerializedName("BroadcastCountVolume")
    public int broadcastCountVolume;
    @SerializedName("VoiceType")
    public String voiceType;
    @SerializedName("Enable")
    public boolean enable;
    /**
     * The JSON key Schedule fills the field named voiceAlarmSchedule, and this annotation is the
     * only link between the two names.
     */
    @SerializedName("Schedule")
    public VoiceAlarmScheduleBean voiceAlarmSchedule;

    public static class VoiceAlarmScheduleBean implements Serializable {

        @SerializedName("DayMode")
        public String dayMode;
        @SerializedName("AllDay")
        public boolean allDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean timeBlockList;

        public static class TimeBlockListBean implements Serializable {

            /**
             * Each of the seven blocks is kept as unparsed text.
             */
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
    }
}
