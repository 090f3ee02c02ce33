/*
 * Gson data class for one channel's AI alarm-output schedule: an enable flag, the channel id, and
 * a Schedule holding an all-day flag plus seven fixed time-block strings. Each @SerializedName
 * keeps the JSON key fixed whatever the Java field is called. Every nested class implements
 * Serializable because Java serialization of the outer object fails on any non-serializable object
 * it reaches.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  AI报警输出时间段列表
 */
public class AIAlarmOutSchedule implements Serializable {

    /**
     * ChannelID : 0
     * Enable : true
     * Schedule : {"AllDay":false,"TimeBlockList":{"TimeBlock_0":"00:00:00-24:00:00","TimeBlock_1":"","TimeBlock_2":"","TimeBlock_3":"","TimeBlock_4":"","TimeBlock_5":"","TimeBlock_6":""}}
     */

    @SerializedName("ChannelID")
    public int ChannelID;
    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("Schedule")
    public ScheduleBean Schedule;

    public static class ScheduleBean implements Serializable {
        /**
         * AllDay : false
         * TimeBlockList : {"TimeBlock_0":"00:00:00-24:00:00","TimeBlock_1":"","TimeBlock_2":"","TimeBlock_3":"","TimeBlock_4":"","TimeBlock_5":"","TimeBlock_6":""}
         */

        @SerializedName("AllDay")
        public boolean AllDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean TimeBlockList;

        /**
         * In the sample a block is a "start-end" string such as "00:00:00-24:00:00", and unused
         * slots arrive as empty strings rather than being left out.
         */
        public static class TimeBlockListBean  implements Serializable {
            /**
             * TimeBlock_0 : 00:00:00-24:00:00
             * TimeBlock_1 :
             * TimeBlock_2 :
             * TimeBlock_3 :
             * TimeBlock_4 :
             * TimeBlock_5 :
             * TimeBlock_6 :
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
}
