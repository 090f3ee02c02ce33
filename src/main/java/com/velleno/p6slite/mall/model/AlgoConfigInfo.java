/*
 * Gson model of a response with a code and one data object describing a single algorithm's
 * package. It holds open and renewal flags, due and valid times, and current, device and maximum
 * versions. Unlike most models here, it is not Serializable.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

public class AlgoConfigInfo {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean {

        @SerializedName("comboId")
        public long comboId;
        @SerializedName("openStatus")
        public boolean openStatus;
        @SerializedName("channelValid")
        public long channelValid;
        @SerializedName("dueTime")
        public long dueTime;
        @SerializedName("validTime")
        public long validTime;
        /**
         * Read as a long here, while AiAlgoInfo.AvailableBean reads the same upgrade key as an
         * int.
         */
        @SerializedName("upgrade")
        public long upgrade;
        @SerializedName("maxVersion")
        public String maxVersion;
        @SerializedName("algoVersion")
        public String algoVersion;
        @SerializedName("deviceAlgoVersion")
        public String deviceAlgoVersion;
        @SerializedName("renewFlag")
        public boolean renewFlag;
    }
}
