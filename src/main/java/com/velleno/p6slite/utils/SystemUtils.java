/*
 * Reads facts about the app and the device: the app version name, the build brand, model and OS
 * release, and vendor ROM checks that combine Build manufacturer or brand strings with system
 * properties read through reflection. It also builds ACTION_VIEW intents for this app's store
 * page, trying a market: URI first and then a web details page, and returns null when nothing
 * installed can open them.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 手机系统相关信息
 */
public class SystemUtils {

    /**
     * 应用版本名
     */
    public static String getVersionName(Context context) {
        // Any failure, including the package lookup throwing, gives "", and a null versionName
        // also becomes "", so callers never get null.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 小米 MIUI / HyperOS
     */
    public static boolean isMIUI() {
        // True when the vendor version property is non-empty or the manufacturer matches, ignoring
        // case. The property check also catches devices whose manufacturer string is different.
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))
                || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 华为 EMUI / HarmonyOS
     */
    public static boolean isEMUI() {
        // Same pattern: the vendor property or the manufacturer string.
        return !TextUtils.isEmpty(getProp("ro.build.version.emui"))
                || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Matches either the manufacturer or the brand, with no property check.
     */
    public static boolean isHonor() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || !TextUtils.isEmpty(getProp("ro.vivo.os.version"));
    }

    /**
     * Any of three manufacturer strings counts; no system property is read.
     */
    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "realme".equalsIgnoreCase(Build.MANUFACTURER)
                || "oneplus".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 应用市场详情页（market://）的 Intent
     *
     * @param mustResolve true 时没有可以处理的应用市场返回 null
     */
    public static Intent buildRateStoreMarketIntent(Context context, boolean mustResolve) {
        // The details id is this app's own package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets the intent be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With mustResolve false the intent is returned even when no app can handle it, and
        // starting it would then throw ActivityNotFoundException.
        if (mustResolve && intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }

    /**
     * 去应用市场评分：优先使用应用市场，没有应用市场时（preferMarket 为 false 或无法处理）使用网页详情页
     */
    public static Intent buildRateStoreIntent(Context context, boolean preferMarket) {
        // Order: the market intent, only when preferMarket is true and it resolves; otherwise the
        // web page; null when the web page does not resolve either.
        if (preferMarket) {
            Intent market = buildRateStoreMarketIntent(context, true);
            if (market != null) {
                return market;
            }
        }
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (web.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return web;
    }

    private static String getProp(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any Throwable
            // gives "", which the is* checks read as the property being absent.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }
}
