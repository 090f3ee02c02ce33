/*
 * Produces a fresh random UUID string on each call for pairing related requests.
 */
package com.velleno.p6slite.utils;

import java.util.UUID;

/**
 * 请求标识
 */
public class MacAddressUtil {

    /**
     * 每次调用生成新的 UUID（如图片验证码请求与校验配对使用）
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
