/*
 * Holds the plates read from the LicensePlateInfo key, each with its text, a UUID and a
 * LicensePlateGroupID, the same key LicensePlateGroupInfo uses to identify a group.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.ArrayList;

public class LicensePlateInfo implements Serializable{

    /**
     * Filled through ListJsonDeserializer; stays null when the key is missing.
     */
    @SerializedName("LicensePlateInfo")
    @JsonAdapter(ListJsonDeserializer.class)
    public ArrayList<LicensePlate> licensePlate;

    public static class LicensePlate implements Serializable{
        @SerializedName("LicensePlate")
        public String licensePlate;

        @SerializedName("LicensePlateGroupID")
        public String licensePlateGroupID;

        @SerializedName("LicensePlateUUID")
        public String licensePlateUUID;
    }
}
