/*
 * Holds per-event push intervals keyed by event name. Because Gson calls the no-arg constructor,
 * any key missing from the JSON keeps its default of 120. Keys must match the JSON spelling
 * exactly, including "PassgerStatics".
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class PushEventInterval {
    @SerializedName("Motion")
    public int Motion = 120;
    @SerializedName("People")
    public int People = 120;
    @SerializedName("AssistLine")
    public int AssistLine = 120;
    @SerializedName("AlarmIn")
    public int AlarmIn = 120;
    @SerializedName("Car")
    public int Car = 120;
    @SerializedName("AreaDetect")
    public int AreaDetect = 120;
    @SerializedName("CrossBorderDetect")
    public int CrossBorderDetect = 120;
    @SerializedName("OffDutyDetect")
    public int OffDutyDetect = 120;
    @SerializedName("PassgerStatics")
    public int PassgerStatics = 120;
    @SerializedName("FireDetect")
    public int FireDetect = 120;
    @SerializedName("CryScream")
    public int CryScream = 120;
    @SerializedName("TrafficStatistics")
    public int TrafficStatistics = 120;
    public boolean isIntervalOff;
}
