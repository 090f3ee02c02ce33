// Stand-in for the jimmy common utils (not served): reads the encrypted device attribute the account server stores per device.
package com.jimmy.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The vendor's format is not available, so this reads the format of the stand-in server: Base64 of
 * AES-128 (ECB, PKCS#5 padding) with the MD5 of the device id as key. Anything else gives null.
 */
public final class IOTDecryptor {

    private IOTDecryptor() {
    }

    public static String decrypt(String encrypted, String did) {
        if (TextUtils.isEmpty(encrypted) || TextUtils.isEmpty(did)) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(did.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
