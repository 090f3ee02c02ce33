/*
 * Tests whether a byte array starts with bytes 00 00 01.
 */
package com.welteren.gcd10000.core.utils;

public class StartCodeUtils {
    public static boolean isStartCode(byte[] videoData) {
        // 检查开头是否为视频帧的标识符
        if (videoData[0] == 0x00 && videoData[1] == 0x00 && videoData[2] == 0x01) {
            return true;
        }

        return false;
    }
}
