/*
 * Gson-mapped audio alarm settings: an enable flag, type, volume, play count and delay, plus a
 * schedule and a time slot list. The class and its nested classes are Serializable.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoiceLightInfo implements Serializable {

    @SerializedName("AudioAlarmSchedule")
    public AudioAlarmSchedule AudioAlarmSchedule;
    @SerializedName("AudioAlarmTimeSlotList")
    public SchedTimeSlotList voiceAlarmScheduleBean;
    @SerializedName("AudioPlayTimes")
    public int AudioPlayTimes;
    @SerializedName("Delay")
    public int Delay;
    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("Type")
    public String Type;
    @SerializedName("Volume")
    public int Volume;

    public static class AudioAlarmSchedule implements Serializable {
        @SerializedName("AllDay")
        public boolean AllDay;
        @SerializedName("DayMode")
        public String DayMode;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean TimeBlockList;

        /**
         * Holds seven fixed string slots keyed TimeBlock_0 to TimeBlock_6 rather than a list, so
         * code that reads or writes them must name each field. Any slot missing from the JSON
         * stays null.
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
}
