/*
 * Describes one scanned Wi-Fi network through accessors and a toString, and orders networks by
 * their numeric signal value when sorted.
 */
package com.velleno.p6slite.model;

public class WifiInfoBean implements Comparable<WifiInfoBean> {
    String SSID;
    String SignalValue;
    String Authentication;
    boolean savePassword;

    @Override
    public String toString() {
        return "WifiInfoBean{" +
                "SSID='" + SSID + '\'' +
                ", SignalValue='" + SignalValue + '\'' +
                ", Authentication='" + Authentication + '\'' +
                ", savePassword=" + savePassword +
                '}';
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getSignalValue() {
        return SignalValue;
    }

    public void setSignalValue(String signalValue) {
        SignalValue = signalValue;
    }

    public String getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(String authentication) {
        Authentication = authentication;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getSavePassword() {
        return savePassword;
    }

    /**
     * Unboxes into a primitive field, so passing null throws NullPointerException.
     */
    public void setSavePassword(Boolean savePassword) {
        this.savePassword = savePassword;
    }

    /**
     * Parses both signal strings as integers, so a null or non-numeric value throws
     * NumberFormatException. The larger value sorts first: with this at -40 and o at -70, the test
     * -40 <= -70 is false, so the method returns -1 and this is placed earlier.
     */
    @Override
    public int compareTo(WifiInfoBean o) {
        if (Integer.parseInt(this.getSignalValue()) <= Integer.parseInt(o.getSignalValue())) {
            return 1;
        } else {
            return -1;
        }
    }
}
