/*
 * Wraps android.util.Base64 so that bad input returns a fallback instead of throwing. Null or
 * empty input and malformed Base64 give an empty result, or null for the keyed variant.
 * decodeBase64URL is the exception: it lets a decoding error propagate.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码
 */
public class Base64Util {

    public static String encode(byte[] data) {
        if (data == null) return "";
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Base64 字节解码，解码失败返回空数组
     */
    public static byte[] decode(byte[] data) {
        if (data == null) return new byte[0];
        try {
            // DEFAULT decoding accepts line breaks inside the input.
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /**
     * Base64 字符串解码为 UTF-8 字符串，解码失败返回空字符串
     */
    public static String decode(String data) {
        if (TextUtils.isEmpty(data)) return "";
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * 带密钥解码：Base64 解码后与密钥逐字节异或，得到 UTF-8 字符串；解码失败返回 null
     */
    public static String decode(String data, String key) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) return null;
        byte[] bytes;
        try {
            bytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The key repeats over the data. With a 3-byte key, data index 3 is XORed with key byte 0,
        // index 4 with key byte 1, and so on.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * URL 安全的 Base64（如 JWT 的各段，可能没有补位 "="）解码为字符串
     */
    public static String decodeBase64URL(String data) {
        if (TextUtils.isEmpty(data)) return "";
        // These flags accept '-' and '_' and missing '=' padding. Malformed input throws
        // IllegalArgumentException to the caller.
        return new String(Base64.decode(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                StandardCharsets.UTF_8);
    }
}
