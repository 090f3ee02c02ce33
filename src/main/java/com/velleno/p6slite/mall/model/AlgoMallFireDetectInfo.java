/*
 * Gson model of a fire detection setting held as flat fields. It covers night detection, a light
 * alarm with brightness, alarm push, voice prompt options with the supported voice types,
 * one-button call and a sensitivity string. Unlike the fall detection model, it has no master
 * enable flag and no region list.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AlgoMallFireDetectInfo implements Serializable {
    @SerializedName("NightDetect")
    public boolean nightDetect;

    @SerializedName("LinkLightAlarmEnable")
    public boolean linkLightAlarmEnable;

    @SerializedName("WhiteLightBrightness")
    public int whiteLightBrightness;

    @SerializedName("IsPushAlarmMessage")
    public boolean isPushAlarmMessage;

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

    /**
     * Kept as a String, so whatever level value the JSON sends is taken as is.
     */
    @SerializedName("Sensitivity")
    public String sensitivity;

    public class SupportVoiceTypeList implements Serializable {
        @SerializedName("VoiceType")
        public List<VoiceType> voiceType;

        public class VoiceType implements Serializable {
            @SerializedName("content")
            public String content;
        }
    }
}
