/*
 * Holds one face detection rectangle by two corner points. The Region field has no annotation, so
 * Gson matches it by its own name, and this class is not Serializable.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class FaceDetectRegion {

    public RegionBean Region;

    public static class RegionBean {

        @SerializedName("ID")
        public String ID;
        @SerializedName("TopLeftX")
        public int TopLeftX;
        @SerializedName("TopLeftY")
        public int TopLeftY;
        @SerializedName("BottomRightX")
        public int BottomRightX;
        @SerializedName("BottomRightY")
        public int BottomRightY;
    }
}
