/*
 * Produces a device identifier. On API 26 and later it returns the system ANDROID_ID. On older
 * devices it keeps a generated id in a hidden file in the app's files directory, so repeat calls
 * return the same value. readIdFile and writeIdFile are the only file access, and a missing or
 * unreadable file leads to a fresh id.
 */
package com.welteren.gcd10000.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceIdHelper {
    private static final String idFileName = ".unique_device_id";

    public static String getDeviceId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }else {
            // The suffix depends on the SDK level: 25 and 24 get their own values, and any other
            // level below 26 keeps this default.
            String x = "abcdefg60";
            if (Build.VERSION.SDK_INT == 25) {
                x = "abcdefg71";
            }else if (Build.VERSION.SDK_INT == 24) {
                x = "abcdefg70";
            }
            //小于 android 8.0 的设备
            File idFile = new File(context.getFilesDir(), idFileName);

            String id = readIdFile(idFile);

            if (id == null) {
                //如果没有直接生成
                id = UUID.randomUUID().toString() + "_" + System.currentTimeMillis() + "_" + x;
                // If the write fails the id is still returned, but the next call finds no file and
                // generates a different one.
                writeIdFile(idFile, id);
            }

            return id;
        }
    }

    public static String getDeviceId(Context context, String gaid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // Falls back to the caller's gaid, then to an empty string, so on API 26 and later
            // this overload never returns null.
            if (!TextUtils.isEmpty(androidId)) {//能获取直接返回
                return androidId;
            } else if (gaid != null) {//获取不到返回传入的 id
                return gaid;
            } else {//返回空
                return "";
            }
        } else {
            String x = "abcdefg60";
            if (Build.VERSION.SDK_INT == 25) {
                x = "abcdefg71";
            }else if (Build.VERSION.SDK_INT == 24) {
                x = "abcdefg70";
            }
            //小于 android 8.0 的设备
            File idFile = new File(context.getFilesDir(), idFileName);

            String id = readIdFile(idFile);

            if (id == null) {
                //如果没有直接生成
                id = UUID.randomUUID().toString() + "_" + System.currentTimeMillis() + "_" + x;
                writeIdFile(idFile, id);
            }

            return id;
        }
    }

    private static String readIdFile(File file) {
        // A null result here, or on IOException, makes the caller generate a new id; an existing
        // empty file instead yields "", which is returned as the id.
        if (!file.exists()) return null;

        try (FileInputStream fis = new FileInputStream(file)) {
            // The whole file is read with one read call into a buffer sized to the file length.
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeIdFile(File file, String id) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(id.getBytes("UTF-8"));
        } catch (IOException e) {
            return;
        }
    }

}
