/*
 * Success delivers a code plus the new and old encrypt strings, and failure carries nothing.
 */
package com.velleno.p6slite.interfaces;

/**
 * 获取设备加密串的结果
 */
public abstract class DeviceEncryptCallback {

    public abstract void onSuccess(String code, String encryptNew, String encryptOld);

    public abstract void onFailed();
}
