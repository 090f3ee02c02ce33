/*
 * Computes MD5 digests of strings, byte arrays and files and renders them as lowercase hex; every
 * failure is reported as an empty string instead of an exception.
 */
package com.velleno.p6slite.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串
 */
public class MD5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5String(String s) {
        if (s == null) return "";
        // Strings are hashed as UTF-8 bytes, so non-ASCII text gives the same digest whatever the
        // platform's default charset.
        return getMD5String(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5String(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(bytes));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 人脸/布控下发时的身份校验串：设备编号+时间戳的 MD5
     */
    public static String getFaceMD5String(String s) {
        // Hashes the string exactly as given; the caller builds the device number plus timestamp
        // text.
        return getMD5String(s);
    }

    /**
     * 文件的 MD5，文件不存在或读取失败返回空字符串
     */
    public static String getFileMD5String(String path) {
        File file = new File(path);
        if (!file.isFile()) return "";
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // The file is read in 8 KB blocks, so large files are hashed without loading them
            // whole.
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] digest) {
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // The mask strips sign extension: byte 0xA7 is -89, shifting gives a negative int, and
            // & 0x0f leaves 0xA, so the pair written is "a7".
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
