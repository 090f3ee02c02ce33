/*
 * Typed get and put helpers over the app's default SharedPreferences, all reached through getSp,
 * so values written here are visible to any code that reads the same default file. Writes use
 * apply, which updates the in-memory values at once and saves them to disk in the background. On
 * top of the raw accessors it keeps three kinds of stored data: the current country as Gson JSON
 * plus a separate "countryCode" key, string lists as JSON array text, and per-day markers and
 * counters keyed by the yyyyMMdd string from today(), so a counter starts from zero when the date
 * changes.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velleno.p6slite.network.bean.CountryBean;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 默认 SharedPreferences 的读写工具（与直接使用 PreferenceManager.getDefaultSharedPreferences 的代码共用同一份数据）
 */
public class SharedPreferenceUtil {
    /**
     * 当前选择的国家（CountryBean 的 JSON）
     */
    private static final String KEY_CUR_COUNTRY = "cur_country";
    /**
     * 保存的 WiFi 名称和密码列表（"名称_apwifi密码"）
     */
    private static final String KEY_WIFI_ARRAY = "wifi_array";
    /**
     * 登录过的账号列表
     */
    private static final String KEY_LOGIN_ARRAY = "login_array";

    /**
     * Ad display counters; each key is paired with a second key, the same name plus "_date", that
     * holds the day the stored count belongs to.
     */
    private static final String KEY_HOME_AD_COUNT = "home_ad_show_count";
    private static final String KEY_MY_AD_COUNT = "my_ad_show_count";
    private static final String KEY_SETTING_AD_COUNT = "setting_ad_show_count";

    /**
     * Looked up again on every call instead of being cached, so no Context is held in a static
     * field.
     */
    private static SharedPreferences getSp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key reads as "" instead of null, so callers can test the result with isEmpty. As
     * with the other typed getters, reading a key that was stored with a different type throws
     * ClassCastException from SharedPreferences.
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    /**
     * 当前登录的账号
     */
    public static String getAccount(Context context) {
        // "username" is a raw key rather than one of the constants above; it is shared with
        // whatever code writes it at login.
        return getSp(context).getString("username", "");
    }

    /**
     * 获取当前选择的国家；没有保存过时（如未登录的本地模式）按保存的国家代码或系统区域取最接近的国家
     */
    public static CountryBean getCurCountry(Context context) {
        // Three outcomes: no saved JSON falls back to a best-match country, valid JSON is
        // deserialized, and malformed JSON returns null, so callers must handle null.
        String json = getSp(context).getString(KEY_CUR_COUNTRY, "");
        if (TextUtils.isEmpty(json)) {
            // The code passed to getBestCountry is the "countryCode" key written by
            // updateCurCountry, or the locale country from LanguageTypeUtils when that key has
            // never been written.
            return CountryUtils.getBestCountry(context,
                    getSp(context).getString("countryCode", LanguageTypeUtils.getLocale(context).getCountry()));
        }
        try {
            return new Gson().fromJson(json, CountryBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 保存当前选择的国家
     */
    public static void updateCurCountry(Context context, CountryBean countryBean) {
        // Passing null removes only the JSON. The "countryCode" key stays, so a later
        // getCurCountry falls back to the best match for the last saved code.
        if (countryBean == null) {
            getSp(context).edit().remove(KEY_CUR_COUNTRY).apply();
            return;
        }
        // Both keys go through one editor, so they are committed together and the JSON and the
        // code cannot get out of step.
        getSp(context).edit()
                .putString(KEY_CUR_COUNTRY, new Gson().toJson(countryBean))
                .putString("countryCode", countryBean.getCountryCode())
                .apply();
    }

    /**
     * 每个自然日只执行一次：当天第一次调用返回 true 并记录日期，之后当天再调用返回 false
     */
    public static boolean executeOncePerDay(Context context, String key) {
        // The key holds the yyyyMMdd string of the last day this returned true, so each key gives
        // at most one true per local calendar day. The key must not be used for any other value.
        String today = today();
        if (today.equals(getSp(context).getString(key, ""))) {
            return false;
        }
        // The date is recorded before returning true, so a second call on the same day returns
        // false even if the caller's action then fails.
        getSp(context).edit().putString(key, today).apply();
        return true;
    }

    /**
     * Replaces the whole Wi-Fi list, which is stored as one JSON array string under
     * KEY_WIFI_ARRAY.
     */
    public static void saveArray(Context context, List<String> list) {
        saveList(context, KEY_WIFI_ARRAY, list);
    }

    public static List<String> loadArray(Context context) {
        return loadList(context, KEY_WIFI_ARRAY);
    }

    /**
     * Same storage format as the Wi-Fi list, under its own key.
     */
    public static void saveLoginArray(Context context, List<String> list) {
        saveList(context, KEY_LOGIN_ARRAY, list);
    }

    public static List<String> loadLoginArray(Context context) {
        return loadList(context, KEY_LOGIN_ARRAY);
    }

    /**
     * Reads the home-ad counter through the same date check as the other ad counters.
     */
    public static int getHomeAdTodayShowCount(Context context) {
        return getTodayCount(context, KEY_HOME_AD_COUNT);
    }

    public static int getMyAdTodayShowCount(Context context) {
        return getTodayCount(context, KEY_MY_AD_COUNT);
    }

    public static void increaseMyAdShowCount(Context context) {
        increaseTodayCount(context, KEY_MY_AD_COUNT);
    }

    public static int getSettingAdTodayShowCount(Context context) {
        return getTodayCount(context, KEY_SETTING_AD_COUNT);
    }

    public static void increaseSettingAdShowCount(Context context) {
        increaseTodayCount(context, KEY_SETTING_AD_COUNT);
    }

    /**
     * A null list saves "[]" instead of removing the key, so loadList returns an empty list both
     * for a null list and for an empty one.
     */
    private static void saveList(Context context, String key, List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        getSp(context).edit().putString(key, array.toString()).apply();
    }

    private static List<String> loadList(Context context, String key) {
        List<String> list = new ArrayList<>();
        // A key that was never saved reads as "", which returns the empty list below without
        // parsing.
        String json = getSp(context).getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // optString turns non-string elements into text, so a stored number 5 comes back
                // as "5".
                list.add(array.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 当天的计数，日期变化后从 0 开始
     */
    private static int getTodayCount(Context context, String key) {
        SharedPreferences sp = getSp(context);
        // The count is valid only while its "_date" companion equals today. Otherwise 0 is
        // returned and the stale value is left in place. Example: a count of 3 saved on an earlier
        // day reads as 0 today.
        if (!today().equals(sp.getString(key + "_date", ""))) {
            return 0;
        }
        return sp.getInt(key, 0);
    }

    private static void increaseTodayCount(Context context, String key) {
        // Starts from getTodayCount, so the first increase on a new day writes 1 rather than the
        // old count plus one.
        int count = getTodayCount(context, key) + 1;
        // Date and count are written in one apply so they always describe the same day.
        getSp(context).edit().putString(key + "_date", today()).putInt(key, count).apply();
    }

    private static String today() {
        // A new formatter on each call; Locale.US keeps ASCII digits whatever the device language
        // is, and the date follows the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
