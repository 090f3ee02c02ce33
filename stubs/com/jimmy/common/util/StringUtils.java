// Stand-in for the jimmy common utils (not served): string helpers for bit-mask texts.
package com.jimmy.common.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** source with the character at index replaced by replacement ("0101", 1, "0" gives "0001"). */
    public static String replaceChar(String source, int index, String replacement) {
        if (source == null || index < 0 || index >= source.length()) {
            return source;
        }
        return source.substring(0, index) + replacement + source.substring(index + 1);
    }
}
