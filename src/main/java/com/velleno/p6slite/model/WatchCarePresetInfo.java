/*
 * Gson-mapped preset setting: an integer preset, a type string and an enable flag, each tied to
 * its matching JSON key.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class WatchCarePresetInfo {
    @SerializedName("Preset")
    public int Preset;
    @SerializedName("Type")
    public String Type;
    @SerializedName("WatchCareEnable")
    public boolean WatchCareEnable;
}
