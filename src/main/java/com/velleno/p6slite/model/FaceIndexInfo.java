/*
 * Maps a JSON object with a code and a data block. The data block holds three counts, total,
 * pictureNum and noPictureNum, plus a groupList whose Group entries give a name, a number, a menu
 * type and a face id string. DataBean and Group are static classes, so each can be built without a
 * FaceIndexInfo.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FaceIndexInfo implements Serializable {
    @SerializedName("code")
    public int  code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean implements Serializable {
        @SerializedName("total")
        public int total;
        @SerializedName("pictureNum")
        public int pictureNum ;
        @SerializedName("noPictureNum")
        public int  noPictureNum;
        @SerializedName("groupList")
        public List<Group> groupList;

    }

    public static class Group implements Serializable {
        @SerializedName("groupName")
        public String groupName ;
        @SerializedName("groupNum")
        public int groupNum;
        @SerializedName("menuType")
        public int menuType;
        @SerializedName("faceId")
        public String faceId;

    }
}
