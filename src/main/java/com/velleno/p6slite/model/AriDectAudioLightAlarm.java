/*
 * Carries an alarm's enable and light flags, its alarm time and its audio type, each bound by Gson
 * to the JSON key of the same name.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AriDectAudioLightAlarm implements Serializable {
    @SerializedName("Enable")
    public boolean Enable;

    @SerializedName("LightEnable")
    public boolean LightEnable;

    @SerializedName("AlarmTime")
    public int AlarmTime;

    @SerializedName("AudioType")
    public String AudioType;
}
