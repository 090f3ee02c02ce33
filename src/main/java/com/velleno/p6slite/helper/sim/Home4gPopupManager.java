/*
 * Limits a per-device 4G popup to once per calendar day and once per process run. canShowPopup
 * checks an in-memory session map, then per-device date and count keys in SharedPreferences. A
 * true answer is already recorded as a showing. The reset methods clear only the session map, not
 * the daily record.
 */
package com.velleno.p6slite.helper.sim;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Home4gPopupManager {
    private static final String BASE_KEY_POP_COUNT = "_daily_pop_count";
    private static final String BASE_KEY_LAST_DATE = "_last_pop_date";

    /**
     * Static, so it lasts for the process lifetime; any non-null value means the popup was shown.
     */
    private static final Map<String, Boolean> deviceSessionState = new HashMap<>();

    /**
     * 判断是否可以显示设备的4G弹窗
     * 
     * @param context 上下文
     * @param did 设备ID
     * @return 是否可以显示弹窗
     */
    public static boolean canShowPopup(Context context, String did) {
        if (isDeviceShownInCurrentSession(did)) {
            return false;
        }

        String specificPopCountKey = did + BASE_KEY_POP_COUNT;
        String specificLastDateKey = did + BASE_KEY_LAST_DATE;

        SharedPreferences sp = context.getSharedPreferences("multi_device_pop_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String currentDate = getCurrentDate();
        String lastPopDate = sp.getString(specificLastDateKey, "");
        int dailyPopCount = sp.getInt(specificPopCountKey, 0);

        // The first call on a new day (dates compared as yyyyMMdd in the default locale) stores
        // the date with count 1 and allows the popup.
        if (!currentDate.equals(lastPopDate)) {
            editor.putString(specificLastDateKey, currentDate);
            editor.putInt(specificPopCountKey, 1);
            editor.apply();
            markDeviceShownInCurrentSession(did);
            return true;
        }

        // On the same day the popup is allowed only while the stored count is below 1; once the
        // new-day branch has stored 1, later calls that day return false.
        if (dailyPopCount < 1) {
            editor.putInt(specificPopCountKey, dailyPopCount + 1);
            editor.apply();
            markDeviceShownInCurrentSession(did);
            return true;
        }

        return false;
    }

    /**
     * 获取当前日期字符串
     */
    private static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 判断当前会话中设备是否已显示过弹窗
     */
    private static boolean isDeviceShownInCurrentSession(String did) {
        return deviceSessionState.get(did) != null;
    }

    /**
     * 标记设备在当前会话中已显示过弹窗
     */
    private static void markDeviceShownInCurrentSession(String did) {
        deviceSessionState.put(did, true);
    }

    /**
     * 重置指定设备的会话状态
     */
    public static void resetDeviceSessionState(String did) {
        // Only the session mark is cleared; the daily count still blocks a second popup today.
        deviceSessionState.remove(did);
    }

    /**
     * 重置所有设备的会话状态
     */
    public static void resetAllDeviceSessionState() {
        deviceSessionState.clear();
    }
}
