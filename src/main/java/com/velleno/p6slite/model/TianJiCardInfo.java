/*
 * Gson fills these public fields from the server JSON by their @SerializedName keys. The values
 * inside DataBean are strings, so callers must parse them before comparing them with 0.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

/**
 * 天际(国际)4G卡信息：status 为 1 且 data 不为空时有效。数值按服务器原样保存为字符串。
 */
public class TianJiCardInfo {

    @SerializedName("status")
    public int status;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        @SerializedName("iccid")
        public String iccid;

        /**
         * 套餐总流量阈值，大于 0 表示还有可用流量
         */
        @SerializedName("total_threshold_flow_size")
        public String total_threshold_flow_size;

        /**
         * 套餐到期时间（毫秒时间戳），"0" 或空表示未开通
         */
        @SerializedName("end_time")
        public String end_time;
    }
}
