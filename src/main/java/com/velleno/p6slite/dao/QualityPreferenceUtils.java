/*
 * Keeps per-channel quality values in SharedPreferences, with one private file per username named
 * username plus _quality and keys made of device id, an underscore and the channel. For example,
 * user u1, did abc and channel 2 read and write key abc_2 in file u1_quality. Each method returns
 * early on a null context or an empty username.
 */
package com.velleno.p6slite.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velleno.p6slite.model.QualityBean;

public class QualityPreferenceUtils {
    private static final String QUALITY_SUFFIX = "_quality";

    /**
     * 保存画质
     */
    public static void saveQuality(Context context, String username, QualityBean qualityBean) {
        if (context == null || TextUtils.isEmpty(username) || qualityBean == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(username + QUALITY_SUFFIX, Context.MODE_PRIVATE);
        // A null _did is not checked here and becomes the text null in the key.
        String key = qualityBean._did + "_" + qualityBean._channel;
        // apply writes asynchronously and reports nothing, unlike updateQuality.
        preferences.edit()
                .putInt(key, qualityBean._quality)
                .apply();
    }


    public static boolean updateQuality(Context context, String username, QualityBean qualityBean) {
        if (context == null || TextUtils.isEmpty(username) || qualityBean == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(username + QUALITY_SUFFIX, Context.MODE_PRIVATE);
        String key = qualityBean._did + "_" + qualityBean._channel;
        // commit writes synchronously and returns whether the write succeeded; false is also
        // returned for rejected input.
        return preferences.edit()
                .putInt(key, qualityBean._quality)
                .commit();
    }

    /**
     * 查询画质
     */
    public static QualityBean queryQuality(Context context, String username, String did, int channel) {
        if (context == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(did)) {
            return null;
        }

        SharedPreferences preferences = context.getSharedPreferences(username + QUALITY_SUFFIX, Context.MODE_PRIVATE);
        String key = did + "_" + channel;
        // A missing key yields 0, so an unsaved channel and a saved quality of 0 look the same to
        // callers.
        int quality = preferences.getInt(key, 0);

        // The bean is built even when no value was saved, so null comes only from the input
        // checks.
        return new QualityBean(did, channel, username, quality);
    }

    /**
     * 删除指定设备的画质数据
     */
    public static void deleteQuality(Context context, String username, String did, int channel) {
        if (context == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(did)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(username + QUALITY_SUFFIX, Context.MODE_PRIVATE);
        String key = did + "_" + channel;
        preferences.edit().remove(key).apply();
    }

    /**
     * 清空用户的所有画质数据
     */
    public static void clearQuality(Context context, String username) {
        if (context == null || TextUtils.isEmpty(username)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(username + QUALITY_SUFFIX, Context.MODE_PRIVATE);
        // Clears every key in this user's file, covering all devices and channels.
        preferences.edit().clear().apply();
    }
}
