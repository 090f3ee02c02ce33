/*
 * 3DES (DESede, ECB, PKCS5 padding) encryption and decryption of Base64 text. It also compares
 * tokens by the number after their first underscore. decrypt passes its work to decryptBytes, and
 * both turn any failure into a null result instead of throwing. Note the argument order: encrypt
 * takes the key first, while decrypt takes the cipher text first.
 */
package com.welteren.gcd10000.core.utils;

import android.text.TextUtils;

import com.velleno.commons.codec.binary.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3des的加密解密工具类。
 *
 */
public class TripleDesUtils {

    /***
     * 3des解密
     * @param cipherText 需要解密的密文
     * @param key  3des的密码
     * @return
     */
    public static String decrypt(String cipherText, String key) {
        // An empty or null cipher text returns null before any key handling.
        if (TextUtils.isEmpty(cipherText)) return null;
        String str = null;
        try {
            // The key is the UTF-8 bytes of the string, and DESedeKeySpec needs at least 24 of
            // them. A shorter key makes decryptBytes return null, and new String then throws,
            // which the catch turns into a null result.
            byte[] cipherBytes3 = Base64.decodeBase64(cipherText.getBytes());
            byte[] key3 = key.getBytes("UTF-8");
            byte[] decrypt3 = decryptBytes(cipherBytes3, key3);
            str = new String(decrypt3, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /***
     * 3DES加密
     * @param plainText 普通文本
     * @param key 密码
     * @return
     */
    public static String encrypt(String key, String plainText) {
        // Any failure, such as a key shorter than 24 bytes, prints only the message and returns
        // null.
        try {
            byte[] plaintext = plainText.getBytes("utf-8");
            DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("utf-8"));
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
            SecretKey deskey = keyfactory.generateSecret(spec);

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] encryptData = cipher.doFinal(plaintext);

            return new String(Base64.encodeBase64(encryptData), "utf-8");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return null;
    }

    /***
     * 比较两个token那个更新
     * @param oldToken
     * @param newToken
     * @return
     */
    public static String newerVersion(String oldToken, String newToken) {
        // Both tokens need an underscore. Otherwise the old token is kept.
        if (!newToken.contains("_") || !oldToken.contains("_"))
            return oldToken;
        try {
            // The second underscore-separated part is read as the counter. For example, "a_5"
            // against "b_7" returns "b_7", and equal counters keep the old token.
            String oldCountStr = oldToken.split("_")[1];
            String newCountStr = newToken.split("_")[1];

            long oldCount = Long.parseLong(oldCountStr);
            long newCount = Long.parseLong(newCountStr);

            return newCount > oldCount ? newToken : oldToken;
        } catch (Exception e) {
            // A token like "a_" (no second part) or a non-numeric counter throws here, and the old
            // token is kept.
            return oldToken;
        }

    }


    /**
     * Returns null instead of throwing on a bad key, bad padding or wrong length. ECB mode uses no
     * IV, so the SecureRandom passed to init has no effect on the result.
     */
    private static byte[] decryptBytes(byte[] encrypted, byte[] keyBytes) throws Exception {
        try {
            SecureRandom sr = new SecureRandom();
            DESedeKeySpec dks = new DESedeKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey key = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
