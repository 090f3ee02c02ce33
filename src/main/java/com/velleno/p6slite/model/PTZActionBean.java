/*
 * Gson form of a PTZ action. ChannelID is bound as a String, so the sample's numeric 0 is held as
 * the text "0", while ActionNum stays an int.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PTZActionBean implements Serializable {
    /**
     * ChannelID : 0
     * ActionName : 预置点1
     * ActionNum : 1
     */

    @SerializedName("ChannelID")
    public String ChannelID;
    @SerializedName("ActionName")
    public String ActionName;
    @SerializedName("ActionNum")
    public int ActionNum;
}
