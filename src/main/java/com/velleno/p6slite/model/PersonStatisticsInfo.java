/*
 * Models statistics parsed from JSON: a list of day records, each with a four-part date and a list
 * of per-entry count records. Both lists are read through ListJsonDeserializer via @JsonAdapter
 * rather than Gson's default list handling.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class PersonStatisticsInfo implements Serializable {

    public static class PeStatDBean implements Serializable {

        /**
         * Within this file, Date names the nested class below, not java.util.Date. Its four fields
         * are strings mapped from single-letter keys.
         */
        @com.google.gson.annotations.SerializedName("Date")
        public Date date;

        @JsonAdapter(ListJsonDeserializer.class)
        @com.google.gson.annotations.SerializedName("PeStatH")
        public List<PeStatHBean> PeStatH;

    }

    public static class Date implements Serializable {
        @com.google.gson.annotations.SerializedName("S")
        public String s;
        @com.google.gson.annotations.SerializedName("Y")
        public String y;
        @com.google.gson.annotations.SerializedName("H")
        public String h;
        @com.google.gson.annotations.SerializedName("D")
        public String d;
    }

    @com.google.gson.annotations.SerializedName("PeStatD")
    @JsonAdapter(ListJsonDeserializer.class)
    public List<PeStatDBean> PeStatD;


    public static class PeStatHBean implements Serializable {
        @com.google.gson.annotations.SerializedName("ID")
        public String id;
        @com.google.gson.annotations.SerializedName("A1")
        public int A1;
        @com.google.gson.annotations.SerializedName("A2")
        public int A2;
        @com.google.gson.annotations.SerializedName("A3")
        public int A3;
    }
}
