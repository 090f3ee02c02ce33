/*
 * Classifies device type strings and uid strings with plain string tests. The uid checks split the
 * id on "-" and need exactly three parts. isLinkUid checks prefixes against the shared mDidList
 * when it has entries, and against three built-in prefixes otherwise, then tries a fixed list of
 * other prefixes. replaceUid drops two characters from the last part when it matches a
 * length-seven pattern.
 */
package com.velleno.p6slite.linkwill.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class LinkDeviceType {
    public static final String LINK_DOORBELL = "8";
    public static final String LINK_CAMERA = "6";


    //根据口令UID判断
    public static ArrayList<String> mDidList = new ArrayList<>();

    /**
     * Returns true only for "8" or "6"; null and the empty string return false.
     */
    public static boolean isLinkDevices(String deviceType) {
        if (TextUtils.isEmpty(deviceType)) return false;
        if (deviceType.equals(LINK_DOORBELL) ||
                deviceType.equals(LINK_CAMERA)) {
            return true;
        }
        return false;
    }


    public static boolean isLinkUid(String did) {
        if (TextUtils.isEmpty(did))
            return false;
        if (did.startsWith("BOTDBB")) {
            return false;
        }
        // A hyphen-free id fails here. For example "A-B-" splits into only two parts, because
        // split drops trailing empty strings, so it also fails the three-part check below.
        if (!did.contains("-")) {
            return false;
        }
        String[] tmp = did.split("-");
        if (tmp.length != 3) {
            return false;
        }
        // The first matching prefix decides the answer: "BOTCAA-1-ABCDE" gives tmp[0] "BOTCAA" of
        // length 6, so it returns true. An id that matches no prefix here goes on to the check
        // below.
        if (mDidList.size() <= 0) {
            if (did.startsWith("BOTCAA") ||
                    did.startsWith("BOTEAA") ||
                    did.startsWith("BOTDAA")) {
                return tmp[0].length() == 6;
            }
        } else {
            for (String uid : mDidList) {
                if (did.startsWith(uid)) {
                    return tmp[0].length() == 6;
                }
            }
        }
        return did.startsWith("LECS") ||
                did.startsWith("LBCS") ||
                did.startsWith("LACS") ||
                did.startsWith("LCCS") ||
                did.startsWith("LDCS") ||
                did.startsWith("LFCS");
    }

    /**
     * Returns "" for null, empty, hyphen-free or not-three-part ids, and otherwise returns the id
     * unchanged unless it matches the check below.
     */
    public static String replaceUid(String did) {
        if (TextUtils.isEmpty(did))
            return "";
        if (!did.contains("-")) {
            return "";
        }
        String[] tmp = did.split("-");
        if (tmp.length != 3) {
            return "";
        }
        // "RS" may sit anywhere in the part, but characters 5 and 6 are what get removed:
        // "A-B-12345RS" becomes "A-B-12345".
        if (tmp[2].length() == 7 && tmp[2].contains("RS")) {
            StringBuilder builder = new StringBuilder(tmp[2]);
            builder.replace(5, 7, "");
            did = tmp[0] + "-" + tmp[1] + "-" + builder.toString();
        }
        return did;
    }

    /**
     * Expects a non-null id with at least two hyphens, since it indexes tmp[2] with no guard; it
     * returns true when the third part has 5 or 7 characters.
     */
    public static boolean isLinkUidFormat(String did) {
        String[] tmp = did.split("-");
        if (tmp[2].length() == 5) {
            return true;
        } else if (tmp[2].length() == 7) {
            return true;
        }
        return false;
    }

}
