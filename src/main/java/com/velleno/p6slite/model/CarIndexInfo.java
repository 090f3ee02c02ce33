/*
 * Holds a response with an int code and a data object carrying a license id, a total and a list of
 * vehicle entries, each with a number and an id string.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CarIndexInfo implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean implements Serializable {

        @SerializedName("licenseId")
        public int licenseId;
        @SerializedName("total")
        public int total;
        @SerializedName("list")
        public List<CarInfo> list;
    }

    public static class CarInfo implements Serializable {

        @SerializedName("number")
        public String number;
        @SerializedName("id")
        public String id;
    }
}
