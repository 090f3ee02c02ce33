/*
 * Gson-mapped response with an integer code and a data object holding one faceOnlyCode string. A
 * missing data key leaves data null.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceCodeInfo implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean implements Serializable{

        @SerializedName("faceOnlyCode")
        public String faceOnlyCode;
    }
}
