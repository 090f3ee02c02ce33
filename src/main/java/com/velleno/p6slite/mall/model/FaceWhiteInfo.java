/*
 * Gson model of a stored face list. The FaceInfo list is read through ListJsonDeserializer. Each
 * entry holds feature, image length, person ID, name and image data.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class FaceWhiteInfo implements Serializable {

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

        @SerializedName("PersonID")
        public String personID;

        @SerializedName("Name")
        public String name;

        @SerializedName("ImageData")
        public String imageData;

        /**
         * Has no SerializedName and starts out false on each new instance, so it keeps a selection
         * mark next to the parsed data.
         */
        public boolean isSelected = false;
    }
}
