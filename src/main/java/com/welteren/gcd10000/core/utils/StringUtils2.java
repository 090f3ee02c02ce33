/*
 * Tells whether a string is null or holds nothing but whitespace after trim.
 */
package com.welteren.gcd10000.core.utils;

/**
 * 字符串工具
 */
public class StringUtils2 {
    /**
     * null、空串或只含空白时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
