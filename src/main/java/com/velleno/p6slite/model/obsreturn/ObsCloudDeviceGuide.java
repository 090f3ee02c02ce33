/*
 * Gson-mapped response whose data block carries a list of per-device entries, each pairing a did
 * with price, combo and guide details.
 */
package com.velleno.p6slite.model.obsreturn;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObsCloudDeviceGuide {

    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Data data;

    public static class Data {
        /**
         * A JSON body without an entries key leaves this list null rather than empty, so iterating
         * it needs a null check.
         */
        @SerializedName("entries")
        public List<Entries> entries;

        public static class Entries {

            @SerializedName("price")
            public float price;
            @SerializedName("comboExpired")
            public boolean comboExpired;
            /**
             * Here the flag is a boolean, while the combo response carries isCloudCamera as an
             * int.
             */
            @SerializedName("isCloudCamera")
            public boolean isCloudCamera;
            @SerializedName("did")
            public String did;
            @SerializedName("comboId")
            public int comboId;
            @SerializedName("validTime")
            public int validTime;
            @SerializedName("hasGuideCombo")
            public boolean hasGuideCombo;
            @SerializedName("activityId")
            public int activityId;
        }
    }
}
