/*
 * Encrypts and decrypts strings with Triple-DES (DESede) in ECB mode with PKCS5 padding, using a
 * caller-supplied text key, and carries the ciphertext as Base64 text. The public decrypt
 * Base64-decodes its input and hands the bytes to the private byte-level decrypt. Every method
 * catches its own exceptions and reports failure as null. A separate helper picks the newer of two
 * tokens by comparing the number after their first underscore.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;

import com.velleno.commons.codec.binary.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESUtils {

    /**
     * Arguments are (key, value), the reverse of decrypt's (input, key). The key's UTF-8 bytes go
     * to DESedeKeySpec, which needs at least 24 bytes and uses the first 24. A shorter key throws
     * inside the try, so the method prints the message and returns null.
     */
    public static String encrypt(String key, String value) {
        try {
            byte[] data = value.getBytes("utf-8");

            DESedeKeySpec ks = new DESedeKeySpec(key.getBytes("utf-8"));
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
            SecretKey ky = skf.generateSecret(ks);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, ky);

            byte[] results = cipher.doFinal(data);

            return new String(Base64.encodeBase64(results), "utf-8");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * 使用 指定key 解密
     *
     * @param inputStr 字符串
     * @param key      密钥
     * @return 解密后的字符串
     */
    public static String decrypt(String inputStr, String key) {
        // Empty input and the literal text "null" return null before any decoding is tried.
        if (TextUtils.isEmpty(inputStr) || "null".equals(inputStr)) {
            return null;
        }
        try {
            byte[] input = Base64.decodeBase64(inputStr.getBytes());
            // If the byte-level decrypt fails it returns null, and building a String from null
            // throws. That exception is caught below, so the caller still gets null.
            byte[] content = decrypt(input, key.getBytes("UTF-8"));
            return new String(content, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用 指定的密钥 解密
     *
     * @param input 字节流
     * @param key   密钥
     * @return 解密后的字节数组，失败返回 null
     */
    private static byte[] decrypt(byte[] input, byte[] key) {
        try {
            // DES算法要求有一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 从原始密匙数据创建DESedeKeySpec对象
            DESedeKeySpec dks = new DESedeKeySpec(key);
            // 创建一个密匙工厂，然后用它把DESedeKeySpec转换成 一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey ky = keyFactory.generateSecret(dks);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, ky, sr);
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns targetToken only when both tokens contain an underscore, the parts after the first
     * underscore both parse as longs, and the target's is strictly larger. For example,
     * sourceToken "a_100" and targetToken "b_200" give "b_200". A token such as "abc_" splits into
     * one element, so index 1 throws. Like any parse error, it is swallowed and sourceToken is
     * kept.
     */
    public static String replaceTokenByTimestamp(String sourceToken, String targetToken) {
        if (targetToken.contains("_") && sourceToken.contains("_")) {
            try {
                String sourceTime = sourceToken.split("_")[1];
                String targetTime = targetToken.split("_")[1];
                long sourceTimestamp = Long.parseLong(sourceTime);
                long targetTimestamp = Long.parseLong(targetTime);
                if (targetTimestamp > sourceTimestamp) {
                    return targetToken;
                }
            } catch (Exception e) {

            }
        }
        return sourceToken;
    }
}
