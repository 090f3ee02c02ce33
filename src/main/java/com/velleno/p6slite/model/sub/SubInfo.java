/*
 * Holds one device's subscription state: a did plus on/off strings and tokens for the dps, fcm and
 * thirdC channels, a thirdC name and an NVR sub-channel. Every field starts as an empty string,
 * and each *Status method turns its channel string into a boolean. SubInfoUtils builds these
 * objects and stores them as JSON.
 */
package com.velleno.p6slite.model.sub;

import android.text.TextUtils;

public class SubInfo {
    private String did="";
    private String dps="";
    private String dpsToken="";
    private String fcm="";
    private String fcmToken="";
    private String thirdC="";
    private String thirdCToken="";
    private String thirdCName="";
    private String nvrSubChannel="";

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDps() {
        return dps;
    }
    /**
     * True only when dps is non-null, non-empty and contains the character 1 anywhere: "1" gives
     * true, "0" or "" gives false, and "10" also gives true.
     */
    public boolean getDpsStatus(){
        return !TextUtils.isEmpty(dps)&&dps.contains("1");
    }

    public void setDps(String dps) {
        this.dps = dps;
    }

    public String getDpsToken() {
        return dpsToken;
    }

    public void setDpsToken(String dpsToken) {
        this.dpsToken = dpsToken;
    }

    public String getFcm() {
        return fcm;
    }

    /**
     * Same test as getDpsStatus, applied to fcm.
     */
    public boolean getFcmStatus(){
        return !TextUtils.isEmpty(fcm)&&fcm.contains("1");
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getThirdC() {
        return thirdC;
    }

    /**
     * Same test applied to thirdC; thirdCName and thirdCToken play no part in it.
     */
    public boolean getThirdCStatus(){
        return !TextUtils.isEmpty(thirdC)&&thirdC.contains("1");
    }

    public void setThirdC(String thirdC) {
        this.thirdC = thirdC;
    }

    public String getThirdCToken() {
        return thirdCToken;
    }

    public void setThirdCToken(String thirdCToken) {
        this.thirdCToken = thirdCToken;
    }

    public String getThirdCName() {
        return thirdCName;
    }

    public void setThirdCName(String thirdCName) {
        this.thirdCName = thirdCName;
    }

    @Override
    public String toString() {
        // nvrSubChannel is left out of this string.
        return "SubInfo{" +
                "did='" + did + '\'' +
                ", dps='" + dps + '\'' +
                ", dpsToken='" + dpsToken + '\'' +
                ", fcm='" + fcm + '\'' +
                ", fcmToken='" + fcmToken + '\'' +
                ", thirdC='" + thirdC + '\'' +
                ", thirdCToken='" + thirdCToken + '\'' +
                ", thirdCName='" + thirdCName + '\'' +
                '}';
    }

    public String getNvrSubChannel() {
        return nvrSubChannel;
    }

    public void setNvrSubChannel(String nvrSubChannel) {
        this.nvrSubChannel = nvrSubChannel;
    }
}
