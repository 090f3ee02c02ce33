/*
 * Holds an Enable flag and an int AwayHomeAlarmDuration, which reads as 0 when the key is absent.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LongAwayHomeDetectCfg implements Serializable{

    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("AwayHomeAlarmDuration")
    public int AwayHomeAlarmDuration;
}
