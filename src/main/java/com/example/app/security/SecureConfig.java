/*
 * Reads a configuration value for a SecureConfigType by mapping the type to a key name through
 * SecureConfigKeyMapper, loading a .bin asset whose name depends on whether the app is debuggable,
 * and handing the raw bytes plus the key to a native method. The asset bytes are read once and
 * kept in a static field for every later lookup. A failure or a type without a key yields an empty
 * string rather than an exception.
 */
package com.example.app.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 安全配置读取类。
 * 用于从 assets 中的配置文件读取应用密钥等配置值，
 * 取值由 native 层完成。
 *
 * <p>注意：此类为工具类，不允许实例化。
 */
public final class SecureConfig {

    static {
        // Runs when the class is first used; nativeGetValue cannot be called before this library
        // is loaded, and if loading fails the class fails to initialize.
        System.loadLibrary("secure_config");
    }

    private SecureConfig() {
    }

    /**
     * Native 方法：从内存中的配置文件数据获取配置值。
     *
     * @param fileData 配置文件的原始数据
     * @param key      配置键名
     * @return 配置值
     */
    private static native String nativeGetValue(byte[] fileData, String key);

    private static String configFileName(Context context) {
        // Debuggable builds pick the name with the extra debug fragment; the caller appends the
        // .bin extension.
        if (isDebugBuild(context)) {
            return join(new String[]{"secure", "_config", "_android", "_debug"});
        }
        return join(new String[]{"secure", "_config", "_android"});
    }

    private static boolean isDebugBuild(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static String join(String[] parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(p);
        return b.toString();
    }

    private static String keyNameForType(SecureConfigType type) {
        return SecureConfigKeyMapper.keyNameForType(type);
    }

    /**
     * Holds the whole asset after the first successful read and is never cleared, so the asset
     * name chosen on that first call stays in effect. It is not synchronized, so concurrent first
     * calls may each read the file.
     */
    private static byte[] cachedFileData = null;

    private static byte[] loadConfigIfNeeded(Context context) throws Exception {
        if (null != cachedFileData) {
            return cachedFileData;
        }

        // 读取配置文件
        InputStream inputStream = context.getAssets().open(configFileName(context) + ".bin");

        cachedFileData = readAllBytes(inputStream);
        return cachedFileData;
    }

    private static String stringForKey(Context context, String key) {
        try {
            byte[] fileData = loadConfigIfNeeded(context);
            if (null == fileData)
                return "";

            // 调用 native 方法获取值
            return nativeGetValue(fileData, key);
        } catch (Exception e) {
            // A missing asset, a read error and any exception from the native call all end here,
            // so callers cannot tell a failure from an empty value.
            return "";
        }
    }


    public static String valueForType(Context context, SecureConfigType type) {
        String key = keyNameForType(type);
        // Types without a mapped key return empty without opening the asset or calling native
        // code.
        if (key.length() == 0) {
            return "";
        }

        return stringForKey(context, key);
    }

    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Copies in 4096-byte chunks until read returns -1, so the asset size need not be known in
        // advance.
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }
}
