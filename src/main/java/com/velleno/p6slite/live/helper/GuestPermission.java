/*
 * Parses a comma-separated string of guest permission codes and tests it for single codes "1" to
 * "6", one code per check. Null or empty input gives an empty list, so every check returns false.
 */
package com.velleno.p6slite.live.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GuestPermission {

    /**
     * Splits on commas without trimming, so matches are exact: "1, 2" yields "1" and " 2", which
     * makes hasPlaybackPermission false, and "11" never matches "1".
     */
    public static List<String> getPermissionList(String GuestPermission){
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(GuestPermission)) {
            String[] split = GuestPermission.split(",");
            for (String per : split) {
                list.add(per);
            }
        }
        return list;
    }

    public static boolean hasLivePermission(String GuestPermission) {
        return getPermissionList(GuestPermission).contains("1");
    }

    public static boolean hasPlaybackPermission(String GuestPermission) {
        return getPermissionList(GuestPermission).contains("2");
    }

    public static boolean hasPtzPermission(String GuestPermission) {
        return getPermissionList(GuestPermission).contains("3");
    }

    public static boolean hasSpeakPermission(String GuestPermission) {
        return getPermissionList(GuestPermission).contains("4");
    }

    public static boolean hasAudioPermission(String GuestPermission) {
        return getPermissionList(GuestPermission).contains("5");
    }

    public static boolean hasPushPermission(String GuestPermission) {
        return getPermissionList(GuestPermission).contains("6");
    }

}
