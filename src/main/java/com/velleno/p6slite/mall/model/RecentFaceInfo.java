/*
 * Gson model of a recent face list with the same FaceList and FaceInfo key layout as
 * FaceWhiteInfo. Each entry keeps only feature, image length and image data, with no person ID,
 * name or selection flag. The FaceInfo list is read through ListJsonDeserializer.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class RecentFaceInfo implements Serializable {

    @SerializedName("FaceList")
    public FaceList faceList;

    public class FaceList implements Serializable {

        @SerializedName("FaceInfo")
        @JsonAdapter(ListJsonDeserializer.class)
        public List<FaceInfo> faceInfo;
    }

    public class FaceInfo implements Serializable {
        @SerializedName("Feature")
        public String feature;

        @SerializedName("ImageLength")
        public int imageLength;

        @SerializedName("ImageData")
        public String imageData;
    }
}
