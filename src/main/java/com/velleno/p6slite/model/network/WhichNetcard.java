/*
 * Serializable holder that Gson fills from the "NetcardType" JSON key.
 */
package com.velleno.p6slite.model.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WhichNetcard implements Serializable {
    @SerializedName("NetcardType")
    public String NetcardType;
}
