/*
 * Gson-mapped response holding a status code, a message and a data block describing one device's
 * combo; each @SerializedName value is the JSON key read into its field.
 */
package com.velleno.p6slite.model.obsreturn;

import com.google.gson.annotations.SerializedName;

public class ObsCloudDeviceCombo {

    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("comboInfo")
        public ComboInfo comboInfo;
        /**
         * These flags are ints, not booleans; a key missing from the JSON leaves its field at 0,
         * and a missing comboInfo stays null.
         */
        @SerializedName("isCloudCamera")
        public int isCloudCamera;
        @SerializedName("validCombo")
        public int validCombo;
        @SerializedName("hasFreeCombo")
        public int hasFreeCombo;

        public static class ComboInfo {

            @SerializedName("comboId")
            public int comboId;
            @SerializedName("videoType")
            public String videoType;
            @SerializedName("cycleTime")
            public int cycleTime;
            @SerializedName("validTime")
            public int validTime;
            @SerializedName("activityId")
            public int activityId;
        }
    }
}
