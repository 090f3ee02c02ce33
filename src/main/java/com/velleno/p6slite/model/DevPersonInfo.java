/*
 * Gson-mapped list of person records. Each record holds identity, certificate, card, face, group,
 * access and validity fields. All of them are kept as strings, so any date, flag or number in them
 * must be parsed by the caller.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.ArrayList;

public class DevPersonInfo implements Serializable {
    /**
     * ListJsonDeserializer parses the PersonInfo key, and the result must be an ArrayList for Gson
     * to set this field.
     */
    @JsonAdapter(ListJsonDeserializer.class)
    @SerializedName("PersonInfo")
    public ArrayList<PersonInfo> personInfo;

    /**
     * Each field maps to a capitalized JSON key through its annotation, and a key missing from the
     * input leaves its field null.
     */
    public static class PersonInfo implements Serializable {
        @SerializedName("Address")
        public String address;
        @SerializedName("PersonID")
        public String personID;
        @SerializedName("Sex")
        public String sex;
        @SerializedName("GroupID")
        public String groupID;
        @SerializedName("FaceGroupID")
        public String faceGroupID;
        @SerializedName("UniqueID")
        public String uniqueID;
        /**
         * Kept as text rather than a boolean, so callers compare the string.
         */
        @SerializedName("PassPermissionEnable")
        public String passPermissionEnable;
        @SerializedName("CertificateType")
        public String certificateType;
        @SerializedName("Birthday")
        public String birthday;
        @SerializedName("CardID")
        public String cardID;
        @SerializedName("FaceUUID")
        public String faceUUID;
        @SerializedName("Password")
        public String password;
        @SerializedName("Country")
        public String country;
        @SerializedName("Name")
        public String name;
        @SerializedName("CertificateID")
        public String certificateID;
        @SerializedName("Group")
        public String group;
        @SerializedName("FaceVersion")
        public String faceVersion;
        @SerializedName("FaceImageID")
        public String faceImageID;
        @SerializedName("ValidPeriod")
        public String validPeriod;
    }
}
