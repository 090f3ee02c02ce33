/*
 * Gson model of passenger-flow statistics: a list of PFStatD entries, each holding a Date block
 * and a list of PFStatH records. Both lists are built by ListJsonDeserializer through
 * @JsonAdapter. Every leaf value is kept as a String, so a DN of "32" must be parsed before any
 * arithmetic.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class PassengerFlowStatisticsInfo implements Serializable {
    /**
     * The outer list, built by ListJsonDeserializer like the inner PFStatH list.
     */
    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("PFStatD")
    public List<PFStatDBean> PFStatD;


    /**
     * One statistics entry, pairing a Date block with its PFStatH records.
     */
    public static class PFStatDBean implements Serializable {
        /**
         * Date : {"Y":"2022","H":"10","D":"2022","S":"7"}
         * PFStatH : [{"ID":"48","EN":"000","DN":"1"},{"ID":"47","EN":"000","DN":"3"},{"ID":"41","EN":"000","DN":"0"},{"ID":"40","EN":"000","DN":"0"},{"ID":"39","EN":"000","DN":"0"},{"ID":"38","EN":"000","DN":"1"},{"ID":"37","EN":"000","DN":"0"},{"ID":"36","EN":"000","DN":"0"},{"ID":"35","EN":"000","DN":"0"},{"ID":"34","EN":"000","DN":"0"},{"ID":"33","EN":"000","DN":"0"},{"ID":"32","EN":"000","DN":"0"},{"ID":"31","EN":"000","DN":"2"},{"ID":"30","EN":"000","DN":"0"},{"ID":"29","EN":"000","DN":"0"},{"ID":"28","EN":"000","DN":"0"},{"ID":"27","EN":"000","DN":"0"},{"ID":"26","EN":"000","DN":"0"},{"ID":"25","EN":"000","DN":"0"},{"ID":"24","EN":"000","DN":"0"},{"ID":"23","EN":"000","DN":"0"},{"ID":"22","EN":"000","DN":"0"},{"ID":"21","EN":"000","DN":"0"},{"ID":"20","EN":"000","DN":"0"},{"ID":"19","EN":"000","DN":"0"},{"ID":"18","EN":"000","DN":"0"},{"ID":"17","EN":"000","DN":"0"},{"ID":"16","EN":"000","DN":"0"},{"ID":"15","EN":"000","DN":"0"},{"ID":"14","EN":"000","DN":"1"},{"ID":"13","EN":"000","DN":"0"},{"ID":"12","EN":"000","DN":"0"},{"ID":"11","EN":"000","DN":"0"},{"ID":"10","EN":"000","DN":"5"},{"ID":"9","EN":"000","DN":"32"},{"ID":"8","EN":"000","DN":"10"},{"ID":"7","EN":"000","DN":"5"},{"ID":"6","EN":"000","DN":"0"},{"ID":"0","EN":"000","DN":"1"}]
         */

        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("PFStatH")
        public List<PFStatHBean> PFStatH;
        /**
         * This Date is the nested class below, not java.util.Date.
         */
        @SerializedName("Date")
        public Date date;

    }

    /**
     * The sample IDs are not contiguous: they run 48, 47, 41, then down to 6 and then 0. A
     * record's position in the list therefore does not give its ID.
     */
    public static class PFStatHBean implements Serializable {
        /**
         * ID : 48
         * EN : 000
         * DN : 1
         */

        @SerializedName("ID")
        public String id;
        @SerializedName("EN")
        public String en;
        @SerializedName("DN")
        public String dn;
    }

    /**
     * Shadows java.util.Date inside this file, and all four of its fields are kept as text.
     */
    public static class Date implements Serializable {
        /**
         * Y : 2022
         * H : 10
         * D : 2022
         * S : 7
         */

        @SerializedName("Y")
        public String y;
        @SerializedName("H")
        public String h;
        @SerializedName("D")
        public String d;
        @SerializedName("S")
        public String s;
    }
}
