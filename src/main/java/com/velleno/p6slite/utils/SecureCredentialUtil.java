/*
 * Stores login credentials in a private preferences file kept apart from the default
 * SharedPreferences, and mirrors the username into the default file. A lazily built singleton
 * holds both preference handles. migrateIfNeeded moves a password left in the default file into
 * the private one and copies the username over. Reads prefer the private file and fall back to the
 * default file only for the username. Every write uses commit, so it reaches disk before the
 * method returns.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * 账号凭据存储。
 * 密码只保存在应用私有的单独文件（secure_credential）中，不再放在默认 SharedPreferences 里；
 * 用户名同时写入默认 SharedPreferences 的 "username"，其它页面按该键读取当前账号。
 */
public class SecureCredentialUtil {
    private static final String PREFS_NAME = "secure_credential";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    /**
     * 旧版本明文保存在默认 SharedPreferences 中的密码键
     */
    private static final String LEGACY_KEY_PASSWORD = "password";

    /**
     * Double-checked locking needs volatile so no thread sees a half-built instance. Contexts
     * passed to later getInstance calls are ignored.
     */
    private static volatile SecureCredentialUtil instance;

    private final SharedPreferences securePrefs;
    private final SharedPreferences session;

    private SecureCredentialUtil(Context context) {
        // Only the application context is used to open the preferences, so the singleton holds no
        // Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        securePrefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        session = PreferenceManager.getDefaultSharedPreferences(app);
    }

    public static SecureCredentialUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SecureCredentialUtil.class) {
                if (instance == null) {
                    instance = new SecureCredentialUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 旧版本的明文密码迁移到安全存储，并从默认 SharedPreferences 中删除
     */
    public void migrateIfNeeded() {
        String legacyPassword = session.getString(LEGACY_KEY_PASSWORD, "");
        if (!TextUtils.isEmpty(legacyPassword)) {
            // A password already in the private file wins. The old one is removed from the default
            // file either way, so the migration does nothing on later runs.
            if (TextUtils.isEmpty(securePrefs.getString(KEY_PASSWORD, ""))) {
                securePrefs.edit().putString(KEY_PASSWORD, legacyPassword).commit();
            }
            session.edit().remove(LEGACY_KEY_PASSWORD).commit();
        }
        String username = session.getString(KEY_USERNAME, "");
        // The username is copied but not removed from the default file, and only when the private
        // file has none.
        if (!TextUtils.isEmpty(username) && TextUtils.isEmpty(securePrefs.getString(KEY_USERNAME, ""))) {
            securePrefs.edit().putString(KEY_USERNAME, username).commit();
        }
    }

    public void saveCredentials(String username, String password) {
        securePrefs.edit()
                .putString(KEY_USERNAME, username == null ? "" : username)
                .putString(KEY_PASSWORD, password == null ? "" : password)
                .commit();
        // The username goes to both files, so getUsername and code reading the default file agree.
        // Null becomes an empty string in both.
        session.edit().putString(KEY_USERNAME, username == null ? "" : username).commit();
    }

    public void saveUsername(String username) {
        securePrefs.edit().putString(KEY_USERNAME, username == null ? "" : username).commit();
        session.edit().putString(KEY_USERNAME, username == null ? "" : username).commit();
    }

    public String getUsername() {
        // An empty private username falls back to the default file, which covers data that exists
        // only there.
        String username = securePrefs.getString(KEY_USERNAME, "");
        if (TextUtils.isEmpty(username)) {
            username = session.getString(KEY_USERNAME, "");
        }
        return username;
    }

    public String getPassword() {
        return securePrefs.getString(KEY_PASSWORD, "");
    }

    /**
     * 退出登录时清除密码，用户名保留用于下次登录时回填
     */
    public void clearCredentials() {
        // Only the password is removed; the username stays in both files.
        securePrefs.edit().remove(KEY_PASSWORD).commit();
    }
}
