/*
 * Keeps one saved password per network name in a private preferences file, using the SSID itself
 * as the key.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配网时输入过的 WiFi 密码，按 WiFi 名称保存在应用私有的 SharedPreferences 文件中，下次选择该 WiFi 时自动填入
 */
public class PasswordManager {
    private static final String PREFS_NAME = "wifi_password";

    public static void savePassword(Context context, String ssid, String password) {
        if (ssid == null) return;
        // A null password is stored as an empty string, which getPassword cannot tell apart from a
        // password that was never saved. apply writes to disk asynchronously.
        getPrefs(context).edit().putString(ssid, password == null ? "" : password).apply();
    }

    /**
     * 没有保存过时返回空字符串
     */
    public static String getPassword(Context context, String ssid) {
        // A null SSID reads as never saved, which matches savePassword's refusal to store one.
        if (ssid == null) return "";
        return getPrefs(context).getString(ssid, "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
