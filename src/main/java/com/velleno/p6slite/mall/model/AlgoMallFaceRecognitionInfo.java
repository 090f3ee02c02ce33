/*
 * Gson model of a face recognition setting: one master enable flag plus separate configs for
 * fellow and stranger tracking. The two configs have the same shape but read keys with different
 * prefixes, so the same Java field names map to different JSON keys in each class. Each config
 * holds a voice prompt switch and count, the selected voice type, the list of supported voice
 * types and an event push flag. Every nested type is Serializable so the whole tree can be written
 * with Java serialization.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AlgoMallFaceRecognitionInfo implements Serializable {

    @SerializedName("Enable")
    public boolean enable;

    /**
     * Null when the JSON has no FellowTrackCfg object, so callers must check it before reading its
     * flags.
     */
    @SerializedName("FellowTrackCfg")
    public FellowTrackCfg fellowTrackCfg;

    /**
     * Likewise null when the StrangerTrackCfg object is absent.
     */
    @SerializedName("StrangerTrackCfg")
    public StrangerTrackCfg strangerTrackCfg;

    public class FellowTrackCfg implements Serializable {
        @SerializedName("FellowEnable")
        public boolean enable;

        @SerializedName("FellowLinkVoicePromptEnable")
        public boolean linkVoicePromptEnable;

        @SerializedName("FellowVoicePromptCount")
        public int voicePromptCount;

        @SerializedName("FellowSelectVoiceType")
        public String selectVoiceType;

        @SerializedName("FellowSupportVoiceTypeList")
        public SupportVoiceTypeList supportVoiceTypeList;

        @SerializedName("FellowEnableEventPush")
        public boolean enableEventPush;

        /**
         * Nested one level deeper to match the JSON, where the voice types sit under a VoiceType
         * key inside the list object.
         */
        public class SupportVoiceTypeList implements Serializable {
            @SerializedName("VoiceType")
            public List<VoiceType> voiceType;

            public class VoiceType implements Serializable {
                @SerializedName("content")
                public String content;
            }
        }
    }

    public class StrangerTrackCfg implements Serializable {
        @SerializedName("StrangerEnable")
        public boolean enable;

        @SerializedName("StrangerLinkVoicePromptEnable")
        public boolean linkVoicePromptEnable;

        @SerializedName("StrangerVoicePromptCount")
        public int voicePromptCount;

        @SerializedName("StrangerSelectVoiceType")
        public String selectVoiceType;

        @SerializedName("StrangerSupportVoiceTypeList")
        public SupportVoiceTypeList supportVoiceTypeList;

        @SerializedName("StrangerEnableEventPush")
        public boolean enableEventPush;

        /**
         * Same layout as the fellow list, kept as a separate inner class of StrangerTrackCfg.
         */
        public class SupportVoiceTypeList implements Serializable {
            @SerializedName("VoiceType")
            public List<VoiceType> voiceType;

            public class VoiceType implements Serializable {
                @SerializedName("content")
                public String content;
            }
        }
    }
}
