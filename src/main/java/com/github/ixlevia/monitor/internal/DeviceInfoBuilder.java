/*
 * Builds a flat JSON object describing the device and host app. Identifiers are copied from the
 * config, the OS version and model come from Build, and app version, network type and screen size
 * are read through the Application. Each missing or failing lookup becomes "", or "unknown" for
 * the network, so every key is always present with a string value.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.github.ixlevia.monitor.MaterialMonitorConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造上报用的 <code>device_info</code> JSON。
 */
final class DeviceInfoBuilder {

    private DeviceInfoBuilder() {
    }

    /**
     * Null identifiers from the config become "". JSONException can only come from put.
     */
    static JSONObject build(Application application, MaterialMonitorConfig config) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("oaid", orEmpty(config.getOaid()));
        obj.put("android_id", orEmpty(config.getAndroidId()));
        obj.put("gaid", orEmpty(config.getGaid()));
        obj.put("imei", orEmpty(config.getImei()));
        obj.put("mac", orEmpty(config.getMac()));
        obj.put("os", "android");
        obj.put("os_version", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");
        obj.put("device_model", Build.MODEL != null ? Build.MODEL : "");
        obj.put("package_name", application.getPackageName() != null ? application.getPackageName() : "");
        obj.put("app_version", readAppVersion(application));
        obj.put("sdk_version", config.getSdkVersionName() != null ? config.getSdkVersionName() : "");
        obj.put("network_type", readNetworkType(application));
        obj.put("screen_resolution", readScreenResolution(application));
        return obj;
    }

    private static String orEmpty(String s) {
        return s != null ? s : "";
    }

    /**
     * Reads versionName of this app's own package. A missing package or a null versionName gives
     * "".
     */
    private static String readAppVersion(Application app) {
        try {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return pi.versionName != null ? pi.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Looks at the active NetworkInfo. No service, no active network or a disconnected one gives
     * "unknown". Wi-Fi maps to "WiFi", a mobile connection maps to the fixed label "4G", and other
     * types use the platform type name. Any thrown error also gives "unknown".
     */
    private static String readNetworkType(Application app) {
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "unknown";
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "unknown";
            }
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                return "4G";
            }
            return info.getTypeName() != null ? info.getTypeName() : "unknown";
        } catch (Throwable t) {
            return "unknown";
        }
    }

    /**
     * Pixel size of the default display as widthxheight, e.g. "1080x2340". A missing WindowManager
     * or any error gives "".
     */
    private static String readScreenResolution(Application app) {
        try {
            WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return "";
            }
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Throwable t) {
            return "";
        }
    }
}
