/*
 * Gson model of a response that carries a numeric code and a data object. The data object splits
 * algorithms into a downloadable list and an available list. Each downloadable entry holds
 * purchase, red-flag and due-time values plus its own order list. Each available entry holds usage
 * and upgrade data plus an order list of a different shape. Every type here implements
 * Serializable, so the whole parsed tree can be written with Java serialization.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AiAlgoInfo implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean implements Serializable {

        @SerializedName("downloadable")
        public List<DownloadableBean> downloadable;
        @SerializedName("available")
        public List<AvailableBean> available;
    }
    public static class DownloadableBean implements Serializable {

        @SerializedName("redFlag")
        public boolean redFlag;
        @SerializedName("algoType")
        public String algoType;
        @SerializedName("buyFlag")
        public boolean buyFlag;
        @SerializedName("deviceAlgoVersion")
        public String deviceAlgoVersion;
        @SerializedName("dueTime")
        public long dueTime;
        @SerializedName("remainingDays")
        public long remainingDays;
        @SerializedName("dueStatus")
        public boolean dueStatus;
        @SerializedName("buyButton")
        public int buyButton;
        @SerializedName("orderList")
        public List<DownloadableOrderBean> orderList;
        /**
         * Has no SerializedName of its own and starts out false on each new instance.
         */
        public boolean isGONE = false;
    }

    public static class AvailableBean implements Serializable {
        @SerializedName("algoType")
        public String algoType;
        @SerializedName("deviceAlgoVersion")
        public String deviceAlgoVersion;
        @SerializedName("using")
        public boolean using;
        @SerializedName("orderList")
        public List<OrderBean> orderList;
        @SerializedName("upgrade")
        public int upgrade;
        @SerializedName("maxVersion")
        public String maxVersion;

        /**
         * Unlike its neighbours it has no SerializedName, and it stays null until something
         * assigns it.
         */
        public String statusCode;

    }

    /**
     * Order entry for downloadable items. Here channel is a String, while OrderBean below reads
     * the same key as an int, so the two order types cannot be swapped.
     */
    public class DownloadableOrderBean implements Serializable{
        @SerializedName("comboId")
        public long comboId;

        @SerializedName("isRenewal")
        public int isRenewal;
        @SerializedName("channel")
        public String channel;
        @SerializedName("orderAggreId")
        public long orderAggreId;
        @SerializedName("dueTime")
        public long dueTime;
        @SerializedName("dueStatus")
        public boolean dueStatus;

    }
    /**
     * Order entry for available items, adding using and openStatus. Because channel is an int
     * here, a non-numeric channel value in the JSON makes Gson fail the parse.
     */
    public class OrderBean implements Serializable{
        @SerializedName("comboId")
        public long comboId;

        @SerializedName("isRenewal")
        public int isRenewal;

        @SerializedName("using")
        public boolean using;

        @SerializedName("dueTime")
        public long dueTime;

        @SerializedName("openStatus")
        public boolean openStatus;

        @SerializedName("channel")
        public int channel;

        @SerializedName("orderAggreId")
        public long orderAggreId;


    }
}
