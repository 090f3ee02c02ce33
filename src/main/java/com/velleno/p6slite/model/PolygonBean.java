/*
 * Holds a polygon as a list of points, read through ListJsonDeserializer, where each point has an
 * ID and integer coordinates.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class PolygonBean implements Serializable {

    @JsonAdapter(ListJsonDeserializer.class)
    @com.google.gson.annotations.SerializedName("Point")
    public List<PointBean> points;

    public static class PointBean implements Serializable {

        @SerializedName("ID")
        public int id;

        /**
         * Parsing accepts "PosX" or "X" here, and "PosY" or "Y" below. Gson writes back only PosX
         * and PosY.
         */
        @SerializedName(value = "PosX", alternate = "X")
        public int posX;

        @SerializedName(value = "PosY", alternate = "Y")
        public int posY;
    }
}
