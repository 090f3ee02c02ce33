/*
 * Gson-mapped Wi-Fi name paired with an integer signal strength.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class WireInfo {
    @SerializedName("WifiName")
    public String WifiName;
    @SerializedName("WifiSignalStrength")
    public int WifiSignalStrength;
}
