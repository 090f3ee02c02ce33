/*
 * One text overlay entry, with its ID, enable flag, x/y position and text. Gson binds each field
 * to the key named in its annotation.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

public class OSDBean {
    @SerializedName("ID")
    public int ID;

    @SerializedName("Enable")
    public boolean Enable;

    @SerializedName("x")
    public int x;

    @SerializedName("y")
    public int y;

    @SerializedName("Text")
    public String Text;

}
