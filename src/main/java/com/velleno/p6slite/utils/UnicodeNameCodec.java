package com.velleno.p6slite.utils;

import android.text.TextUtils;

/**
 * 设备端 Unicode 命名 JSON 字段工具。
 * <p>
 * 兼容两种格式：
 * 1. 四位十六进制 Unicode 码点拼接字符串，如 4270454f。
 * 2. 标准 JSON Unicode 转义字符串，如 \u4f60\u597d。
 */
public class UnicodeNameCodec {

    private static final String UNICODE_PREFIX = "\\u";

    private UnicodeNameCodec() {
    }

    public static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length() * 6);
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (codePoint > 0xFFFF) {
                char[] chars = Character.toChars(codePoint);
                for (char c : chars) {
                    builder.append(String.format("%s%04x", UNICODE_PREFIX, (int) c));
                }
            } else {
                builder.append(String.format("%s%04x", UNICODE_PREFIX, codePoint));
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (isUnicodeEscapeEncoded(value)) {
            return decodeUnicodeEscapes(value);
        }
        // A plain name made only of hex digits with a length that is a multiple of four, such as
        // "beef", is taken as bare hex and decoded.
        if (isPlainHexEncoded(value)) {
            return decodePlainHex(value);
        }
        return value;
    }

    private static String decodeUnicodeEscapes(String value) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); ) {
            // Needs six characters and accepts 'u' or 'U'. Non-hex digits after the prefix make
            // parseInt throw NumberFormatException, which is not caught.
            if (i + 6 <= value.length()
                    && value.charAt(i) == '\\'
                    && (value.charAt(i + 1) == 'u' || value.charAt(i + 1) == 'U')) {
                String hex = value.substring(i + 2, i + 6);
                int codePoint = Integer.parseInt(hex, 16);
                // Zero units are skipped, so NUL padding from the device disappears. Surrogate
                // halves are appended separately and rejoin into one character.
                if (codePoint != 0) {
                    builder.append((char) codePoint);
                }
                i += 6;
            } else {
                builder.append(value.charAt(i));
                i++;
            }
        }
        return builder.toString();
    }

    private static String decodePlainHex(String value) {
        StringBuilder builder = new StringBuilder(value.length() / 4);
        // Reads four-digit groups; isPlainHexEncoded guarantees the length is a multiple of four
        // before this runs.
        for (int i = 0; i + 4 <= value.length(); i += 4) {
            String hex = value.substring(i, i + 4);
            int codePoint = Integer.parseInt(hex, 16);
            if (codePoint != 0) {
                builder.append((char) codePoint);
            }
        }
        return builder.toString();
    }

    public static boolean isUnicodeEscapeEncoded(String value) {
        return !TextUtils.isEmpty(value) && value.contains(UNICODE_PREFIX);
    }

    public static boolean isPlainHexEncoded(String value) {
        if (TextUtils.isEmpty(value) || value.length() < 4 || value.length() % 4 != 0) {
            return false;
        }
        if (isUnicodeEscapeEncoded(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                return false;
            }
        }
        return true;
    }
}
