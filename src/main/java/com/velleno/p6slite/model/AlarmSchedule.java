/*
 * Serializable Gson model of an arming schedule: day mode, all-day flag, a seven-slot time-block
 * list and a channel id. In the sample the first three sit inside a "Schedule" object while
 * ChannelID sits beside it. Parsing that whole outer object into this class therefore fills only
 * ChannelID; the schedule fields need the inner object.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlarmSchedule  implements Serializable{
    /**
     * Schedule : {"DayMode":"MairdanDay","AllDay":true,"TimeBlockList":{"TimeBlock_0":"ALL","TimeBlock_1":"","TimeBlock_2":"","TimeBlock_3":"","TimeBlock_4":"","TimeBlock_5":"","TimeBlock_6":""}}
     * ChannelID : 0
     */

    @SerializedName("DayMode")
    public String DayMode;
    @SerializedName("AllDay")
    public boolean AllDay;
    @SerializedName("TimeBlockList")
    public TimeBlockListBean TimeBlockList;

    /**
     * 其他布防通道
     */
    @SerializedName("ChannelID")
    public int ChannelID;

    /**
     * The sample with AllDay true carries "ALL" in the first block and empty strings in the rest.
     */
    public static class TimeBlockListBean  implements Serializable{
        /**
         * TimeBlock_0 : ALL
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
