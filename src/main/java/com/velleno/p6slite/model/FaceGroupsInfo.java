/*
 * Lists face groups under the FaceGroup key. Each group has an id, a name, creation time text,
 * three person counts, a float threshold, a status string and a second string id.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.ArrayList;

public class FaceGroupsInfo implements Serializable {

    /**
     * Gson hands this field to ListJsonDeserializer instead of its default collection handling,
     * and leaves it null when the FaceGroup key is absent.
     */
    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("FaceGroup")
    public ArrayList<FaceGroup> faceGroup;

    public static class FaceGroup implements Serializable {

        @SerializedName("GroupID")
        public int groupID;
        @SerializedName("GroupName")
        public String groupName;
        @SerializedName("CreateTime")
        public String createTime;
        @SerializedName("PersonInfoCount")
        public int personInfoCount;
        @SerializedName("ValidPersonCount")
        public int validPersonCount;
        @SerializedName("InvalidPersonCount")
        public int invalidPersonCount;
        @SerializedName("GroupThresholdValue")
        public float groupThresholdValue;
        @SerializedName("AvailableStatus")
        public String availableStatus;
        @SerializedName("GroupID2")
        public String groupID2;

    }
}
