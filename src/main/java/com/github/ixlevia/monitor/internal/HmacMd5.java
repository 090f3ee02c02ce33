/*
 * Computes an HMAC-MD5 of the UTF-8 data under a UTF-8 key and writes the 16-byte digest as 32
 * uppercase hex characters.
 */
package com.github.ixlevia.monitor.internal;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上报签名：HMAC-MD5，结果为大写十六进制。key 为空时抛异常（上报按本地构造失败处理）。
 */
final class HmacMd5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private HmacMd5() {
    }

    static String signHexUpper(String key, String data) throws Exception {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("appKey is empty");
        }
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        // Null data is signed as an empty string rather than rejected.
        byte[] digest = mac.doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // The mask after the shift removes the sign extension of a negative byte, so byte -1
            // gives "FF" rather than an index outside HEX.
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
