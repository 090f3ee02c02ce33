/*
 * Gson maps the "IntercomMode" JSON key to the public field; the two constants give the
 * full-duplex and half-duplex values.
 */
package com.velleno.p6slite.model.intercom;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IntercomMode implements Serializable {
    @SerializedName("IntercomMode")
    public String IntercomMode;

    public static final String MODE_FULL = "FullDuplex";//全双工
    public static final String MODE_HALF = "HalfDuplex";//半双工
}
