/*
 * Tracks, for each logged-in user, how many times a reminder has been triggered per device. All
 * users' maps are stored as one JSON object in reminder_prefs, keyed by user id and then device
 * id. Every public call reloads that object, and a save replaces only the current user's entry
 * before writing the whole object back.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velleno.p6slite.model.ReminderRecord;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ReminderManager {
    private static final String PREFS_NAME = "reminder_prefs";
    private static final String KEY_RECORDS = "reminder_records";

    // 获取当前用户ID
    private static String getCurrentUserId(Context context) {
        // Reads the username and its "<name>_userId" entry. A username "a" with a stored 42 gives
        // "42", while an empty name or a missing id gives "default_user", the bucket that migrated
        // flat data also uses.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // 获取当前用户名
        String userName = preferences.getString("username", "");

        // 根据用户名获取用户ID
        long tempUserId = preferences.getLong(userName + "_userId", -1);

        // 如果获取到了有效的用户ID，标记为获取到数据
        boolean hasValidUserData = (tempUserId != -1 && !TextUtils.isEmpty(userName));
        return hasValidUserData ? String.valueOf(tempUserId) : "default_user";
    }

    // 判断是否应该显示提醒
    public static boolean shouldShowReminder(Context context, String deviceId) {
        // This is a read-only check: it returns true while the stored count is below 1, so it
        // turns false after the first updateReminderRecord for that device. An unknown device is
        // judged by a fresh ReminderRecord.
        Map<String, ReminderRecord> reminderMap = loadRecords(context);
        ReminderRecord record = reminderMap.containsKey(deviceId) ? reminderMap.get(deviceId) : new ReminderRecord(deviceId);
        return record.getTriggerCount() < 1;
    }

    // 更新触发次数
    public static void updateReminderRecord(Context context, String deviceId) {
        Map<String, ReminderRecord> reminderMap = loadRecords(context);
        ReminderRecord record = reminderMap.containsKey(deviceId) ? reminderMap.get(deviceId) : new ReminderRecord(deviceId);
        // Each call reloads from storage, so the count adds to what is persisted, not to any map a
        // caller holds.
        record.setTriggerCount(record.getTriggerCount() + 1);
        reminderMap.put(deviceId, record);
        saveRecords(context, reminderMap);
    }

    // 删除提醒记录
    public static void deleteReminderRecord(Context context, String deviceId) {
        Map<String, ReminderRecord> reminderMap = loadRecords(context);
        if (reminderMap.containsKey(deviceId)) {
            reminderMap.remove(deviceId);
        }
        saveRecords(context, reminderMap);
    }


    private static void saveRecords(Context context, Map<String, ReminderRecord> records) {
        String userId = getCurrentUserId(context);
        Map<String, Map<String, ReminderRecord>> allUserRecords = loadAllRecords(context);
        allUserRecords.put(userId, records);
        saveAllRecords(context, allUserRecords);
    }

    public static Map<String, ReminderRecord> loadRecords(Context context) {
        String userId = getCurrentUserId(context);
        Map<String, Map<String, ReminderRecord>> allUserRecords = loadAllRecords(context);
        // A user with no entry gets a new empty map, which is stored only when a save writes it.
        Map<String, ReminderRecord> records = allUserRecords.get(userId);
        return records != null ? records : new HashMap<>();
    }

    private static Map<String, Map<String, ReminderRecord>> loadAllRecords(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_RECORDS, "");

        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }

        try {
            Type type = new TypeToken<Map<String, Map<String, ReminderRecord>>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            // 数据结构不匹配，尝试兼容旧数据格式
            try {
                Type oldType = new TypeToken<Map<String, ReminderRecord>>() {
                }.getType();
                Map<String, ReminderRecord> oldRecords = new Gson().fromJson(json, oldType);
                Map<String, Map<String, ReminderRecord>> newStructure = new HashMap<>();
                if (oldRecords != null && !oldRecords.isEmpty()) {
                    newStructure.put("default_user", oldRecords);
                    saveAllRecords(context, newStructure);
                }
                return newStructure;
            } catch (Exception ex) {
                return new HashMap<>();
            }
        }
    }


    private static void saveAllRecords(Context context, Map<String, Map<String, ReminderRecord>> allUserRecords) {
        String json = new Gson().toJson(allUserRecords);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so the next load in this process sees the change.
        prefs.edit().putString(KEY_RECORDS, json).apply();
    }
}
