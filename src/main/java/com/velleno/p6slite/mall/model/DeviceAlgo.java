/*
 * Gson model of a response that splits devices into two lists. openList holds per-device status,
 * due, renewal and remaining-day entries, and noOpenList holds plain strings.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceAlgo {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        @SerializedName("openList")
        public List<OpenListBean> openList;
        @SerializedName("noOpenList")
        public List<String> noOpenList;

    }
    public static class OpenListBean {
        @SerializedName("did")
        public String did;
        @SerializedName("status")
        public long status;
        @SerializedName("dueTime")
        public long dueTime;
        /**
         * Read as a long here, while AiAlgoInfo reads the same isRenewal key as an int.
         */
        @SerializedName("isRenewal")
        public long isRenewal;
        @SerializedName("remainDay")
        public long remainDay;
        @SerializedName("comboName")
        public String comboName;

    }
}
