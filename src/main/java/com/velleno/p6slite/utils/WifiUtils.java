/*
 * Keeps a most-recent-first list of at most ten SSIDs in shared preferences. SSIDs containing
 * "_apwifi" are compared by the text before that marker, so a new variant of a known base name
 * replaces the stored entry in place.
 */
package com.velleno.p6slite.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WifiUtils {
    public static void saveWifi(Context context, String ssid) {
        List<String> ssids = SharedPreferenceUtil.loadArray(context);
        List<String> pureSsids = new ArrayList();

        for (String mSssid : ssids) {
            pureSsids.add(getWifiName(mSssid));
        }

        String pureSsid = getWifiName(ssid);

        // An exact match saves nothing. A base-name match overwrites that entry without moving it.
        // Otherwise the oldest entry is dropped once there are ten, and the new SSID goes first.
        if (!ssids.contains(ssid)) {
            if (pureSsids.contains(pureSsid)) {
                int index = pureSsids.indexOf(pureSsid);

                ssids.set(index, ssid);
            } else {
                if (ssids.size() >= 10) {
                    ssids.remove(ssids.size() - 1);
                }
                ssids.add(0, ssid);
            }
            SharedPreferenceUtil.saveArray(context, ssids);
        }
    }

    private static String getWifiName(String ssid) {
        String pureSsid = null;
        // "Home_apwifi12" gives "Home"; without the marker, or with it at position 0, the result
        // is null.
        int index = ssid.indexOf("_apwifi");

        if (index > 0) {
            pureSsid = ssid.substring(0, index);
        }

        return pureSsid;
    }}
