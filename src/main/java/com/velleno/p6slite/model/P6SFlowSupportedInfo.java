/*
 * Gson result that pairs an iccid_userId string, read into iccidUserId, with a matching flag.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class P6SFlowSupportedInfo {

    @SerializedName("iccid_userId")
    public String iccidUserId;
    @SerializedName("matching")
    public boolean matching;

}
