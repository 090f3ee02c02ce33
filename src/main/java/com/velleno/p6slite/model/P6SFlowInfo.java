/*
 * Gson model that pairs an iccid and a device id with appId, supplierSign, secretKey and address
 * strings. Each key has the same name as its field.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class P6SFlowInfo {

    @SerializedName("iccid")
    public String iccid;
    @SerializedName("did")
    public String did;
    @SerializedName("appId")
    public String appId;
    @SerializedName("supplierSign")
    public String supplierSign;
    @SerializedName("secretKey")
    public String secretKey;
    @SerializedName("address")
    public String address;

}
