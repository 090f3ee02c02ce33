/*
 * Sleep settings bound by Gson: status text, an enable flag, a weekly schedule and a sleep end
 * time. The schedule holds an all-day flag and seven time block strings. getSleepStatusInt turns
 * the status text into a number.
 */
package com.velleno.p6slite.model.xmlconfig;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SLEEP_INFO implements Serializable {

    @SerializedName("SleepStatus")
    public String SleepStatus;

    @SerializedName("Enable")
    public boolean Enable;

    @SerializedName("Schedule")
    public ScheduleBean Schedule;

    @SerializedName("SleepEndTime")
    public SleepEndTimeBean SleepEndTime;

    /**
     * Returns -1 for a null or empty status. Otherwise Integer.parseInt runs without a catch, so
     * "2" gives 2 while text such as "on" throws NumberFormatException.
     */
    public int getSleepStatusInt(){
        if (TextUtils.isEmpty(SleepStatus)){
            return -1;
        }
        return Integer.parseInt(SleepStatus);
    }

    /**
     * Its own nested ScheduleBean, separate from the model package's ScheduleBean used by
     * PeopleDetectV1.
     */
    public static class ScheduleBean implements Serializable {
        @SerializedName("AllDay")
        public boolean AllDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean TimeBlockList;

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

    public static class SleepEndTimeBean implements Serializable {
        /**
         * The end point is stored as an integer hour and an integer weekday.
         */
        @SerializedName("Lhour")
        public int Lhour;
        @SerializedName("Lweekday")
        public int Lweekday;
    }

}
