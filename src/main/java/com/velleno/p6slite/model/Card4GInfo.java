/*
 * Holds a 4G card's ICCID, IMSI, IMEI, operator, signal strength, module version, ACT, band and
 * card work mode, all as strings.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

/***
 * 4G卡信息
 */
public class Card4GInfo {

    @SerializedName("ICCID")
    public String iccid;

    @SerializedName("IMSI")
    public String imsi;

    /**
     * The key _4GSignalStrength lands in signalstrength and _4GModuleVersion in moduleversion, so
     * lookups by key must use the underscore form.
     */
    @SerializedName("_4GSignalStrength")
    public String signalstrength;

    @SerializedName("_4GModuleVersion")
    public String moduleversion;

    @SerializedName("IMEI")
    public String imei;

    @SerializedName("Operator")
    public String operator;

    @SerializedName("ACT")
    public String act;

    @SerializedName("Band")
    public String band;

    @SerializedName("CardWorkMode")
    public String cardWorkMode;
}
