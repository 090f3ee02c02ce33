/*
 * Gson-mapped alarm-output schedule, where each @SerializedName gives the exact JSON key the field
 * is read from and written to. Unlike the all-string schedule holder, Enable and ChannelID are
 * typed, so Gson converts them while reading. It carries seven top-level time blocks, 0 to 6, plus
 * a nested Schedule object. Each class is Serializable, so instances can be passed through Java
 * serialization.
 */
package com.velleno.p6slite.model.alarmout;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.model.FaceDetect;

import java.io.Serializable;

public class AlarmOutScheduleAi implements Serializable {

    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("ChannelID")
    public int ChannelID;
    @SerializedName("TimeMode")
    public String TimeMode;
    @SerializedName("TimeBlock_0")
    public String TimeBlock_0;
    @SerializedName("TimeBlock_1")
    public String TimeBlock_1;
    @SerializedName("TimeBlock_2")
    public String TimeBlock_2;
    @SerializedName("TimeBlock_3")
    public String TimeBlock_3;
    @SerializedName("TimeBlock_4")
    public String TimeBlock_4;
    @SerializedName("TimeBlock_5")
    public String TimeBlock_5;
    @SerializedName("TimeBlock_6")
    public String TimeBlock_6;
    /**
     * Stays null when the JSON has no Schedule key.
     */
    @SerializedName("Schedule")
    public ScheduleBean Schedule;

    public static class ScheduleBean implements Serializable {

        @SerializedName("AllDay")
        public boolean AllDay;
        @SerializedName("TimeBlockList")
        public FaceDetect.ScheduleBean.TimeBlockListBean TimeBlockList;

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
