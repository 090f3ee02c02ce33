/*
 * Wraps the list of license-plate groups read from the LicensePlateGroup key, each giving a group
 * ID, name, creation time and plate count.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class LicensePlateGroupInfo {

    /**
     * Read through ListJsonDeserializer rather than Gson's default list handling; stays null when
     * the key is absent.
     */
    @SerializedName("LicensePlateGroup")
    @JsonAdapter(ListJsonDeserializer.class)
    public List<LicensePlateGroup> licensePlateInfo;

    public class LicensePlateGroup implements Serializable{
        /**
         * An int, so a missing key reads as 0, the same as an explicit 0.
         */
        @SerializedName("LicensePlateNumber")
        public int licensePlateNumber;

        @SerializedName("CreateTime")
        public String createTime;

        @SerializedName("LicensePlateGroupID")
        public String licensePlateGroupID;

        @SerializedName("LicensePlateGroupName")
        public String licensePlateGroupName;
    }
}
