/*
 * Holds a response with an int code, an error string and a data object carrying an appId and a
 * secreKey string, each bound by Gson to its JSON key.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

/***
 * 贝为云token信息
 */
public class BeiWeiConfigInfo {
    @SerializedName("code")
    public int code;

    @SerializedName("error")
    public String error;

    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        @SerializedName("appId")
        public String appId;

        @SerializedName("secreKey")
        public String secreKey;

    }
}
