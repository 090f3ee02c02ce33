/*
 * Gson-mapped pair of integers, each read from the JSON key of the same name.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class WatchCarePresetAttributeInfo {
    @SerializedName("ReturnTime")
    public int ReturnTime;
    @SerializedName("WatchCareIndex")
    public int WatchCareIndex;
}
