/*
 * Holds vehicle flow statistics as a list of daily records under the JSON key TrStatD, each with a
 * Date and a list of hourly records under TrStatH; both lists go through ListJsonDeserializer.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class CarFlowStatisticsInfo implements Serializable {
    /**
     * Field names keep the PFStat prefix while the keys use TrStat, so only the annotations tie
     * them to the JSON.
     */
    @SerializedName("TrStatD")
    @JsonAdapter(ListJsonDeserializer.class)
    public List<PFStatDBean> PFStatD;

    public static class PFStatHBean implements Serializable {
        @SerializedName("EN")
        public String en;
        @SerializedName("ID")
        public String id;
        @SerializedName("DN")
        public String dn;
    }

    public static class PFStatDBean implements Serializable {
        @SerializedName("Date")
        public Date date;

        @SerializedName("TrStatH")
        @JsonAdapter(ListJsonDeserializer.class)
        public List<PFStatHBean> PFStatH;
    }

    /**
     * This nested Date hides java.util.Date inside the file, so that type needs its full name
     * here.
     */
    public static class Date implements Serializable {
        @SerializedName("Y")
        public String y;
        @SerializedName("S")
        public String s;
        @SerializedName("H")
        public String h;
        @SerializedName("D")
        public String d;
    }
}
