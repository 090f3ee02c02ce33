/*
 * AES-128 in ECB mode with zero padding, done by hand over NoPadding. encrypt adds a full block of
 * zeros when the data length is already a multiple of 16, so a decrypted buffer always holds a 0
 * byte where getDataLength can find the end.
 */
package com.welteren.gcd10000.core.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 唤醒查询报文加解密：AES-128/ECB，明文以 0 补齐到16字节整数倍，解密后的明文以第一个 0 字节结束
 */
public class Crypto {
    private static final int BLOCK = 16;

    /**
     * 加密 data 到 out，返回密文长度；key 不是16字节或 out 放不下时返回 -1
     */
    public static int encrypt(byte[] key, byte[] data, byte[] out, int outLen) {
        if (key == null || key.length != BLOCK || data == null || out == null) return -1;
        // Example: 5 bytes give 16, and 16 bytes give 32, because the +1 always adds at least one
        // zero byte.
        int len = (data.length / BLOCK + 1) * BLOCK;
        // The usable room is the smaller of outLen and out.length.
        if (len > Math.min(outLen, out.length)) return -1;
        byte[] plain = new byte[len];
        System.arraycopy(data, 0, plain, 0, data.length);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] enc = cipher.doFinal(plain);
            System.arraycopy(enc, 0, out, 0, enc.length);
            return enc.length;
        } catch (Exception e) {
            // A cipher setup or encryption failure is reported by the same -1 as bad arguments.
            return -1;
        }
    }

    /**
     * 解密 data 开头 outLen 字节（按16字节取整）到 out，返回解密字节数，失败返回 -1
     */
    public static int decrypt(byte[] key, byte[] data, byte[] out, int outLen) {
        if (key == null || key.length != BLOCK || data == null || out == null) return -1;
        // Example: with outLen 40, out of length 64 and data of length 50, the smallest value is
        // 40, which rounds down to 32 bytes to decrypt.
        int len = Math.min(Math.min(outLen, out.length), data.length) / BLOCK * BLOCK;
        // Fewer than 16 usable bytes leave no whole block to decrypt.
        if (len <= 0) return -1;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(data, 0, len);
            System.arraycopy(plain, 0, out, 0, plain.length);
            return plain.length;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 明文长度：第一个 0 字节之前的字节数
     */
    public static int getDataLength(byte[] data) {
        if (data == null) return -1;
        for (int i = 0; i < data.length; i++) {
            // A 0 byte inside the real data would also cut the length at that point.
            if (data[i] == 0) return i;
        }
        // With no 0 byte, the whole array counts as data.
        return data.length;
    }
}
