/*
 * Holds one network interface's settings as plain strings, covering addressing, DNS, DHCP and
 * Wi-Fi connection fields, with nested WEP and WPA key holders. Every string field starts as an
 * empty string, so an unset value reads as "" rather than null. The WEP and WPA objects start
 * null.
 */
package com.velleno.p6slite.model;

import java.util.ArrayList;
import java.util.List;

public class WirelessSignalBoostInfo {
    public String ID = "";
    public String NetworkCardMode = "";
    public String WifiEnable = "";
    public String ipVersion = "";
    public String ipAddress = "";
    public String SubnetMask = "";
    public String Gateway = "";
    public String MacAddress = "";
    public String IPAdaptive = "";
    public String DHCP_Enable = "";
    public String DHCP_Status = "";
    public String DNS_Enable = "";
    public String PrimaryDNS = "";
    public String SecondaryDNS = "";
    public String Enable = "";
    public String SSID = "";
    public String ConnectionConfig_MACAddress = "";
    public String NetworkType = "";
    public String AuthMode = "";
    public String WifiSignalBoostMode = "";
    public String SignalValue = "";
    public WEP WEP;
    public WPA WPA;

    /**
     * This is the only boolean setting and the only field with accessors; all other fields are
     * read and written directly.
     */
    public boolean WifiSignalEnhanceEnable = false;

    public boolean isWifiSignalEnhanceEnable() {
        return WifiSignalEnhanceEnable;
    }

    public void setWifiSignalEnhanceEnable(boolean wifiSignalEnhanceEnable) {
        WifiSignalEnhanceEnable = wifiSignalEnhanceEnable;
    }

    public String WIFIStatus_Status = "";

    /**
     * keyList starts as an empty ArrayList rather than null, so keys can be added straight away.
     */
    public static class WEP {
        public String KeyID = "";
        public List<Key> keyList = new ArrayList<>();

    }

    public static class WPA {
        public Key Key;
        public String EncryptType = "";

    }

    /**
     * Used by WEP as list entries and by WPA as a single key, which starts null.
     */
    public static class Key {
        public String ID = "";
        public String KeyType = "";
        public String KeyValue = "";
        public String KeyValueBase64 = "";
    }

}
