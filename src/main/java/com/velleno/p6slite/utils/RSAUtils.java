/*
 * Encrypts strings with an RSA public key in PEM text form, using PKCS#1 v1.5 padding, and returns
 * the ciphertext as one-line Base64. Key parsing strips the PEM markers and whitespace, then
 * Base64-decodes the rest into X.509 key bytes. Any failure is logged and returned as null.
 */
package com.velleno.p6slite.utils;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密工具类
 */
public class RSAUtils {
    private static final String TAG = "RSAUtils";

    // RSA加密算法
    private static final String RSA_ALGORITHM = "RSA";

    // 公钥转换算法
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    // 公钥内容
    public static final String PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\n" +
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApVHs4nsMLhu52q4uYbW8\n"+
            "m97weZperyOFNMbl3LUNWd0orBwdbywkAUenlp3yyZYhmiXCL5To9VVztw0Nt2G6\n"+
            "h4fa+GzRsrdYtWdXmYrjrpGf9iziSN49jwVvz5xl/zUzpAD9qAz3I7FsfFLc08wY\n"+
            "Poy9+lfVbvYIvWyNby2n4N+mxQnq3i3ZpMYnV5bk2nPRtqd5EZLWeuOqbgIcn6yh\n"+
            "UkOqZfSqqMPi9utqrH3/FHNx3tXBpCsQ7FcY7gao1D764jV6afMmge3s8AZAwmCf\n"+
            "iMPr91aQVCNf6QT/JAze7MlF6URiqHnMemiD+g1C/ssJipAlyllIB+2ll8qIrCSv\n"+
            "NQIDAQAB\n"+
            "-----END PUBLIC KEY-----";

    /**
     * 从公钥字符串获取公钥对象
     * @param publicKeyStr 公钥字符串
     * @return 公钥对象
     * @throws Exception 异常
     */
    public static PublicKey getPublicKeyFromString(String publicKeyStr) throws Exception {
        // 移除公钥字符串中的头尾标记和换行符
        publicKeyStr = publicKeyStr.replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s", "");

        // Base64解码
        byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);

        // 创建公钥
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // The bytes must be an X.509 SubjectPublicKeyInfo structure; a bare PKCS#1 key would make
        // generatePublic throw.
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 使用RSA公钥加密数据
     * @param data 需要加密的数据
     * @param publicKeyStr 公钥字符串
     * @return 加密后的Base64字符串
     */
    public static String encrypt(String data, String publicKeyStr) {
        try {
            // 获取公钥
            PublicKey publicKey = getPublicKeyFromString(publicKeyStr);

            // 创建加密器
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            // PKCS#1 padding limits input to the key's modulus size minus 11 bytes, and longer
            // data makes doFinal throw. The padding is random, so the same input gives a different
            // ciphertext each time. NO_WRAP keeps the Base64 output free of line breaks.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // 加密数据
            byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));

            // Base64编码
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a malformed key or input that is too long, returns null, so
            // callers must check the result.
            Log.e(TAG, "RSA加密失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 使用内置公钥加密数据
     * @param data 需要加密的数据
     * @return 加密后的Base64字符串
     */
    public static String encrypt(String data) {
        // Encrypts with the built-in PUBLIC_KEY.
        return encrypt(data, PUBLIC_KEY);
    }

    /**
     * Encrypts a fixed sample string with the built-in key and logs the input, the result or the
     * failure.
     */
    public static void test(){
        String test = "roleType=admin&account=10000000000";
        Log.d(TAG, "原始数据: "+ test);
        String encrypted = RSAUtils.encrypt(test);
        if (encrypted != null) {
            Log.d(TAG, "加密结果: " + encrypted);
        } else {
            Log.e(TAG, "加密失败");
        }
    }
}
