/*
 * Wraps text in Unicode left-to-right override and pop-directional-format marks so it displays
 * left to right even in right-to-left layouts; null or empty input returns "".
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;

public class BidiFormatterUtil {

    public static String formatLicencePlate(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        String LRO = "\u202D";
        String PDF = "\u202C";

        return LRO + text + PDF;
    }
}
