/*
 * Builds a newline-separated text block from Build fields: brand, manufacturer, model, Android
 * release, SDK level and build fingerprint.
 */
package com.velleno.p6slite.utils;

import android.os.Build;

/**
 * 手机信息（写入配网日志）
 */
public class PhoneInfoUtil {

    public static String getAllPhoneInfo() {
        return "brand:" + Build.BRAND
                + "\nmanufacturer:" + Build.MANUFACTURER
                + "\nmodel:" + Build.MODEL
                + "\nandroid:" + Build.VERSION.RELEASE
                + "\nsdk:" + Build.VERSION.SDK_INT
                + "\nfingerprint:" + Build.FINGERPRINT;
    }
}
