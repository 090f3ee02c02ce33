/*
 * Loads every ".config" JSON file under assets/debug_env once, turns each into a flat map of fixed
 * property keys, and caches the result by file name. getPropertiesByConfig triggers the load on
 * its first call through loadConfigsFromAssets. That method lists the directory, reads each file
 * with readAssetFile and maps its JSON through convertKey. Later calls only look up the cache. A
 * file that cannot be read or parsed is logged and left out, so callers get null for it.
 */
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for reading configuration files from assets/debug_env/ directory.
 */
@MpaasClassInfo(BundleName = "android-phone-mobilesdk-logging", ExportJarName = "unknown", Level = "lib", Product = ":android-phone-mobilesdk-logging")
public class AssetsConfigReader {

    /**
     * Maps a full asset file name such as "test.config" to its converted properties; stays null
     * until the first lookup and is never cleared afterwards.
     */
    private static Map<String, Map<String, String>> cachedConfigs;

    /**
     * Get properties from config files in assets/debug_env/
     * @param config config file name (e.g., "test.config")
     * @return Map of property key-value pairs, null if config not found or parsing failed
     */
    public static Map<String, String> getPropertiesByConfig(Context context, String config) {
        // Load configs from assets if not already cached
        if (cachedConfigs != null) {
            return cachedConfigs.get(config);
        }

        // The loaded map is cached even when empty, so a missing directory or a failed listing is
        // not retried, and the context passed on later calls goes unused.
        cachedConfigs = loadConfigsFromAssets(context);
        // Returns null when no file with exactly this name, suffix included, was loaded.
        return cachedConfigs.get(config);
    }

    /**
     * Load all config files from assets/debug_env/ directory
     */
    private static Map<String, Map<String, String>> loadConfigsFromAssets(Context context) {
        Map<String, Map<String, String>> configs = new HashMap<>();
        AssetManager assetManager = context.getAssets();

        try {
            // List all files in debug_env directory
            String[] files = assetManager.list("debug_env");

            // An absent or empty directory yields an empty map rather than null, which keeps the
            // cache lookup in getPropertiesByConfig from failing.
            if (files == null || files.length == 0) {
                Log.w("AssetsConfigReader", "No files found in assets/debug_env/");
                return configs;
            }

            // Read each file and parse JSON
            for (String fileName : files) {
                // Only names ending in ".config" are read; other assets in the directory are
                // skipped without a log.
                if (!fileName.endsWith(".config")) {
                    continue;
                }

                String content = readAssetFile(assetManager, "debug_env/" + fileName);
                if (content != null) {
                    try {
                        // Malformed JSON throws here and the file is dropped, but a well-formed
                        // file that lacks keys is still stored, because convertKey catches its own
                        // errors and returns a partial map.
                        JSONObject json = new JSONObject(content);
                        Map<String, String> properties = convertKey(json);
                        configs.put(fileName, properties);
                        LogUtil.d("AssetsConfigReader", "Loaded config: " + fileName);
                    } catch (Exception e) {
                        LogUtil.e("AssetsConfigReader", "Failed to parse JSON from file: " + fileName, e);
                    }
                } else {
                    LogUtil.e("AssetsConfigReader", "Failed to read file: " + fileName);
                }
            }

        } catch (IOException e) {
            // A listing failure ends the whole load, and whatever was collected before it,
            // normally nothing, is returned.
            LogUtil.e("AssetsConfigReader", "Failed to access assets/debug_env/", e);
        }

        return configs;
    }

    /**
     * Read file content from assets
     */
    private static String readAssetFile(AssetManager assetManager, String filePath) {
        try (InputStream is = assetManager.open(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets a trailing newline, which the JSON
                // parser ignores as whitespace.
                content.append(line).append("\n");
            }
            return content.toString();
        } catch (IOException e) {
            LogUtil.e("AssetsConfigReader", "Error reading file: " + filePath, e);
            // Null tells the caller the read failed; it logs this and skips the file.
            return null;
        }
    }

    /**
     * Builds the property map from two fixed entries plus values copied from the JSON, some under
     * two key spellings and a few built by concatenation. For appId "a1" and workspaceId "w1",
     * ALIPUSH_APPID becomes "a1-w1"; for packageName "com.x", both agent entries become
     * "com.x.MockLauncherActivityAgent".
     */
    private static Map<String, String> convertKey(JSONObject json) {
        Map<String, String> fieldMap = new HashMap<>();

        // getString throws JSONException when a key is absent, so filling stops at the first
        // missing key; if syncport is missing, the map keeps only the six entries put before it.
        try {
            fieldMap.put("mobilegw.rpcVersion","v2");
            fieldMap.put("agent.activity.layout", "init");
            fieldMap.put("mobilegw.appid", json.getString("appId"));
            fieldMap.put("AppId",json.getString("appId"));
            fieldMap.put("workspaceId", json.getString("workspaceId"));
            fieldMap.put("WorkspaceId", json.getString("workspaceId"));
            fieldMap.put("syncport", json.getString("syncport"));
            fieldMap.put("setting.logging.encryption.pubkey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpffOiYcozIfgIiaOPWsmfktv7Sl/9Af3mIgYz7vkTXoGq4iMN+t5BLV6KjddVEI/9oLtAYV8qx7FhFrUoi3smcYfX35ETPUiHi1gLizeXKVSRYhIm2kiDF5lGfDgcS7uJZvmKjbdYy/RphnH+WQvQyeEH+4rjYSkdhIRE2W52BwIDAQAB");
            fieldMap.put("syncserver",json.getString("syncserver"));
            fieldMap.put("logging.gateway",json.getString("logGW"));
            fieldMap.put("ALIPUSH_APPID",json.getString("appId") + "-" + json.getString("workspaceId"));
            fieldMap.put("rome.push.port",json.getString("pushPort"));
            fieldMap.put("rome.push.gw",json.getString("pushGW"));
            fieldMap.put("appKey",json.getString("appKey"));
            fieldMap.put("mobilegw.url",json.getString("rpcGW"));
            fieldMap.put("mpaasapi",json.getString("mpaasapi"));
            fieldMap.put("agent.activity",json.getString("packageName") + ".MockLauncherActivityAgent");
            fieldMap.put("agent.application",json.getString("packageName") + ".MockLauncherActivityAgent");
            // mrtcserver is read last, so a file without it still keeps every other entry; an
            // empty value adds no artvc_ws_addr entry.
            if (json.getString("mrtcserver") != null && !TextUtils.isEmpty(json.getString("mrtcserver"))) {
                fieldMap.put("artvc_ws_addr", json.getString("mrtcserver"));
            }
        } catch (JSONException e) {
            LogUtil.e("AssetsConfigReader", "covertKey: " + e.getMessage());
        }
        return fieldMap;
    }
}
