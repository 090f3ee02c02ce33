/*
 * Maps a detection plan from JSON: an AllDay flag and seven time-block strings under the keys
 * TimeBlock_0 to TimeBlock_6.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class PolygonDetectPlan implements Serializable {
    @com.google.gson.annotations.SerializedName("AllDay")
    public boolean AllDay;
    @com.google.gson.annotations.SerializedName("TimeBlockList")
    public TimeBlockListBean TimeBlockList;

    /**
     * Each TimeBlock_N key maps to a field named without the underscore. The strings are kept as
     * received, and this class does not parse them.
     */
    public static class TimeBlockListBean implements Serializable {
        @com.google.gson.annotations.SerializedName("TimeBlock_0")
        public String TimeBlock0;
        @com.google.gson.annotations.SerializedName("TimeBlock_1")
        public String TimeBlock1;
        @com.google.gson.annotations.SerializedName("TimeBlock_2")
        public String TimeBlock2;
        @com.google.gson.annotations.SerializedName("TimeBlock_3")
        public String TimeBlock3;
        @com.google.gson.annotations.SerializedName("TimeBlock_4")
        public String TimeBlock4;
        @com.google.gson.annotations.SerializedName("TimeBlock_5")
        public String TimeBlock5;
        @com.google.gson.annotations.SerializedName("TimeBlock_6")
        public String TimeBlock6;
    }
}
