/*
 * Gson model of power-management settings: four int mode, threshold and cycle values plus one
 * boolean flag, each left at 0 or false when its key is absent.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DevicePowerManageCfgInfo implements Serializable {

    @SerializedName("DeviceWorkMode")
    public int deviceWorkMode;
    @SerializedName("EnergyConserThre")
    public int energyConserThre;
    @SerializedName("SuperPowerSaveModeEnable")
    public boolean superPowerSaveModeEnable;
    @SerializedName("WorkMode")
    public int workMode;
    @SerializedName("AovSleepCycle")
    public int aovSleepCycle;
}
