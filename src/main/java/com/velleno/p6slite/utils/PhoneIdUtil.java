/*
 * Returns the advertising ID for use as a phone identifier. It reads GAIDManager's cached value
 * first and falls back to the value stored in shared preferences under "gaid".
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;
import android.util.Log;

import com.velleno.p6slite.MyApplication;

/**
 * 获取手机标识（gaid）
 */
public class PhoneIdUtil {

    private static final String TAG = "PhoneIdUtil";
    public static final String SP_GAID = "gaid";
    public static final String SP_OAID = "oaid";

    /**
     * 获取手机id
     *
     * @return 手机id
     */
    public static String getPhoneId() {
        //获取手机标识
        StringBuilder stringBuilder = new StringBuilder();
        String gaid; // 优先获取Gaid
        //先从缓存获取
        if (!TextUtils.isEmpty(GAIDManager.getInstance().getCachedGAID())) {
            gaid = GAIDManager.getInstance().getCachedGAID();
        } else {
            //从SharedPreferences获取
            gaid = SharedPreferenceUtil.getString(MyApplication.app, "gaid");
        }
        // An empty ID produces an empty string rather than a bare "Gaid:". For example, "abc"
        // becomes "Gaid:abc".
        if (!TextUtils.isEmpty(gaid)) {
            //使用Gaid作为唯一标识
            stringBuilder.append("Gaid:").append(gaid);
        }
        // A result ending in "_" loses that final character, so "Gaid:x_" becomes "Gaid:x". This
        // path returns before the log line.
        if (stringBuilder.length() != 0 && stringBuilder.toString().endsWith("_")) {
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        Log.d(TAG, "getPhoneId: stringBuilder=" + stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * 获取广告id
     *
     * @return 广告id
     */
    public static String getAdvertId() {
        //获取广告id
        String ret = "";
        // Uses the same source order as getPhoneId but returns the bare ID with no prefix. It can
        // be empty when neither source has a value.
        if (TextUtils.isEmpty(GAIDManager.getInstance().getCachedGAID())) {
            ret = SharedPreferenceUtil.getString(MyApplication.app, "gaid");
        } else {
            ret = GAIDManager.getInstance().getCachedGAID();
        }

        return ret;
    }

}
