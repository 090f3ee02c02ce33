/*
 * A plain Gson mapping of a phone record, where each key is the field's own lowercase name and id
 * is read as a long.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

public class PhoneInfo {
    @SerializedName("phone")
    public String phone;
    @SerializedName("id")
    public long id;
    @SerializedName("code")
    public int code;
    @SerializedName("exID")
    public String exID;
    @SerializedName("content")
    public String content;
}
