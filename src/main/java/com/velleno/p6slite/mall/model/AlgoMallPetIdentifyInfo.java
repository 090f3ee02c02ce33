/*
 * Gson model of a pet identification setting: a master enable flag and a function config with
 * tracking and voice prompt flags plus a single voice type string. Unlike the other detection
 * models, it has no supported voice type list.
 */
package com.velleno.p6slite.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlgoMallPetIdentifyInfo implements Serializable {

    @SerializedName("Enable")
    public boolean enable;

    @SerializedName("FunctionCfg")
    public FunctionCfg functionCfg;

    public class FunctionCfg implements Serializable {
        @SerializedName("IntelligentTrackEnable")
        public boolean intelligentTrackEnable;

        @SerializedName("LinkVoicePromptEnable")
        public boolean linkVoicePromptEnable;

        @SerializedName("VoiceType")
        public String voiceType;
    }
}
