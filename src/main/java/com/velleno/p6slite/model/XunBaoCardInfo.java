/*
 * Gson-mapped response envelope: an integer code, a message, and a list of XunBaoInfo records
 * under body.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XunBaoCardInfo {
    @SerializedName("body")
    public List<XunBaoInfo> body;
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
}
