/*
 * Holds a time zone string that Gson reads and writes under the JSON key TimeZone.
 */
package com.velleno.p6slite.model.time;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NTPBean implements Serializable {
    @SerializedName("TimeZone")
    public String TimeZone;
}
