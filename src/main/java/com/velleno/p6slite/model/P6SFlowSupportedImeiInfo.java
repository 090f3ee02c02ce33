/*
 * Gson result that pairs an imei_userId string, read into imeiUserId, with a matching flag.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class P6SFlowSupportedImeiInfo {

    @SerializedName("imei_userId")
    public String imeiUserId;
    @SerializedName("matching")
    public boolean matching;

}
