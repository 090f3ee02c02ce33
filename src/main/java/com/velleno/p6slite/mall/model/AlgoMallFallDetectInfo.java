/*
 * Gson model of a fall detection setting. It holds a master enable flag, a function config with
 * voice prompt and one-button call options, and a list of detection regions. Each region carries
 * an ID, its own enable flag and a list of points with integer X and Y coordinates. Gson reads the
 * region list and each region's point list through ListJsonDeserializer, while the voice type list
 * uses Gson's default list handling.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class AlgoMallFallDetectInfo implements Serializable {

    @SerializedName("Enable")
    public boolean enable;

    @SerializedName("FunctionCfg")
    public FunctionCfg functionCfg;

    @SerializedName("DetectRegionList")
    public DetectRegionList detectRegionList;

    public class FunctionCfg implements Serializable {
        @SerializedName("LinkVoicePromptEnable")
        public boolean linkVoicePromptEnable;

        @SerializedName("VoicePromptCount")
        public int voicePromptCount;

        @SerializedName("SelectVoiceType")
        public String selectVoiceType;

        @SerializedName("SupportVoiceTypeList")
        public SupportVoiceTypeList supportVoiceTypeList;

        @SerializedName("LinkOneBtnCallEnable")
        public boolean linkOneBtnCallEnable;


        public class SupportVoiceTypeList implements Serializable {
            @SerializedName("VoiceType")
            public List<VoiceType> voiceType;

            public class VoiceType implements Serializable {
                @SerializedName("content")
                public String content;
            }
        }
    }

    /**
     * Declared static, unlike FunctionCfg, so regions and points can be created without an
     * enclosing instance.
     */
    public static class DetectRegionList implements Serializable {
        @SerializedName("DetectRegion")
        @JsonAdapter(ListJsonDeserializer.class)
        public List<DetectRegion> detectRegion;

        public static class DetectRegion implements Serializable {
            @SerializedName("PointList")
            public PointList pointList;

            @SerializedName("Enable")
            public boolean enable;

            /**
             * Gson does not check that region IDs are unique; duplicates are kept as given.
             */
            @SerializedName("ID")
            public int id;

            public static class PointList implements Serializable {
                @SerializedName("Point")
                @JsonAdapter(ListJsonDeserializer.class)
                public List<Point> point;

                /**
                 * Coordinates are ints, so a fractional or non-numeric value in the JSON fails the
                 * parse.
                 */
                public static class Point implements Serializable {
                    @SerializedName("PointX")
                    public int x;

                    @SerializedName("PointY")
                    public int y;
                }
            }
        }
    }
}
