/*
 * Gson model of a response whose data holds one autoAlgo activity entry. That entry carries
 * display and navigation strings, open and delete flags, time fields for the activity window and
 * its repeat cycle, and a list of picture entries. Each picture entry has its own algorithm type,
 * file checksum, image and redirect URLs and a creation time. Unlike the face and detection
 * models, none of these types is Serializable.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceActivityPage {
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public DataBean data;

    public static class DataBean {

        @SerializedName("autoAlgo")
        public AutoAlgo autoAlgo;
    }

    public static class AutoAlgo {
        @SerializedName("up")
        public long up;
        @SerializedName("cycle")
        public String cycle;
        @SerializedName("tipType")
        public String tipType;
        @SerializedName("jumpType")
        public String jumpType;
        @SerializedName("addr")
        public String addr;
        @SerializedName("redirectUrl")
        public String redirectUrl;
        @SerializedName("environment")
        public String environment;
        /**
         * openStatus and deleteFlag are longs rather than booleans, so callers compare them with
         * numbers.
         */
        @SerializedName("openStatus")
        public long openStatus;
        @SerializedName("time")
        public long time;
        @SerializedName("pictureUrl")
        public String pictureUrl;
        @SerializedName("id")
        public long id;
        @SerializedName("homeName")
        public String homeName;
        @SerializedName("deleteFlag")
        public long deleteFlag;
        /**
         * Null when the key is missing from the JSON, not an empty list.
         */
        @SerializedName("pictureDataList")
        public List<PictureData> pictureDataList;
        @SerializedName("activityId")
        public long activityId;

        /**
         * beginTime, endTime and cycleGap are plain longs, and a missing key leaves each at 0.
         */
        @SerializedName("beginTime")
        public long beginTime;
        @SerializedName("endTime")
        public long endTime;

        @SerializedName("cycleGap")
        public long cycleGap;
    }

    public static class PictureData {
        @SerializedName("algoType")
        public String algoType;
        @SerializedName("homeId")
        public long homeId;
        @SerializedName("id")
        public long id;
        @SerializedName("fileMd5")
        public String fileMd5;
        @SerializedName("pictureUrl")
        public String pictureUrl;
        @SerializedName("createTime")
        public long createTime;
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("homeName")
        public String homeName;
        @SerializedName("redirectUrl")
        public String redirectUrl;
    }
}
