/*
 * Wraps java.util.Base64: encoding uses the basic encoder, so it adds no line breaks, decoding
 * uses the MIME decoder, and null input returns null.
 */
package com.velleno.commons.codec.binary;

/**
 * Base64 编解码（标准字母表，编码不换行；解码忽略换行和非 Base64 字符）
 */
public class Base64 {

    public static byte[] encodeBase64(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encode(binaryData);
    }

    public static byte[] decodeBase64(byte[] base64Data) {
        if (base64Data == null) {
            return null;
        }
        return java.util.Base64.getMimeDecoder().decode(base64Data);
    }
}
