/*
 * Stream capabilities and settings: the stream keys main, sub and sec, per-stream resolution and
 * frame-rate capabilities, codec lists, and a StreamConfig for one stream's encoding and
 * transport. Every list starts null and IsSupportCodecV2 starts false, so readers need null checks
 * before use.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.util.List;
import java.util.Map;

public class STREAMS {
    public static final String STREAM_MAIN = "main";
    public static final String STREAM_SUB = "sub";
    public static final String STREAM_SEC = "sec";

    /**
     * A list of maps, each mapping a string key to a list of Capability entries.
     */
    public List<Map<String, List<Capability>>> capList = null;

    public static class Capability {
        public String ID;
        public String ResolutionWidth;
        public String ResolutionHeigth;
        public String MaxFrameRate;

        @Override
        public String toString() {
            // The pieces run together without separators. For example, ID 1 at 1920x1080 and 25
            // fps prints ID:1Width:1920Height1080MaxRate:25.
            return "ID:" + ID + "Width:" + ResolutionWidth + "Height" + ResolutionHeigth + "MaxRate:" + MaxFrameRate;
        }
    }

    public static class StreamConfig {
        public String ID;
        public String StreamType;
        public String VideoCodecType;
        public String ResolutionWidth;
        public String ResolutionHeigth;
        public String FrameRate;
        public String BitrateType;
        public String Bitrate;
        public String FixedQuality;
        public String keyFrameInterval;

        public String Transport;
        public String Transport_RTSPURI;

        @Override
        public String toString() {
            // Same joining style as Capability: each label is followed by its value with no
            // separator between fields.
            return "ID:" + ID + "StreamType:" + StreamType + "VideoCodecType:" + VideoCodecType + "ResolutionWidth:" + ResolutionWidth + "ResolutionHeigth:" + ResolutionHeigth + "FrameRate:" + FrameRate +
                    "BitrateType:" + BitrateType + "Bitrate:" + Bitrate + "FixedQuality:" + FixedQuality + "keyFrameInterval:" + keyFrameInterval + "Transport:" + Transport + "Transport_RTSPURI:" + Transport_RTSPURI;
        }
    }

    public static class CodecCapability {
        public String ID;
        public String Codec;

        @Override
        public String toString() {
            return "ID:" + ID + "Codec:" + Codec;
        }
    }

    public List<CodecCapability> codecList = null;
    /**
     * The V2 codec lists are kept apart for main and sub streams, next to the single codecList.
     */
    public List<CodecCapability> codecV2MainList = null;
    public List<CodecCapability> codecV2SubList = null;
    public boolean IsSupportCodecV2 = false;
}
