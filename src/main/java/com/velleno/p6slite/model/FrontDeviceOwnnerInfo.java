/*
 * Maps the Ownner, UpdateFlag, WholeGroupUUID and WholeVersion keys to four strings, with no
 * parsing or checks.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrontDeviceOwnnerInfo implements Serializable {

    @SerializedName("Ownner")
    public String ownner;
    @SerializedName("UpdateFlag")
    public String updateFlag;
    @SerializedName("WholeGroupUUID")
    public String wholeGroupUUID;
    @SerializedName("WholeVersion")
    public String wholeVersion;
}
