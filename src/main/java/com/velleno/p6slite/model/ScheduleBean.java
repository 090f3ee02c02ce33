/*
 * Maps a schedule made of an AllDay flag and seven time-block strings, TimeBlock_0 to TimeBlock_6,
 * under TimeBlockList. The blocks are separate named fields rather than a list, so code reaches
 * them by field name, not by index, and their text is not parsed here.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduleBean implements Serializable {
    public static class TimeBlockListBean implements Serializable {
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

    @SerializedName("AllDay")
    public boolean allDay;

    /**
     * Left null when the JSON has no TimeBlockList key, since Gson leaves missing object fields at
     * null.
     */
    @SerializedName("TimeBlockList")
    public TimeBlockListBean timeBlockList;
}
