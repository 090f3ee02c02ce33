/*
 * Gson model pairing an on/off flag with an int duration, defaulting to false and 0.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

/*
勿扰模式
 */
public class DoNotDisturbMode {
    @SerializedName("Duration")
    public int duration;
    @SerializedName("Enable")
    public boolean enable;
}
