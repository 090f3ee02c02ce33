/*
 * Success gives the record id and the new encrypt string, and failure gives an int code.
 */
package com.velleno.p6slite.interfaces;

/**
 * 按主账号更新设备加密串的结果
 */
public abstract class DeviceEncryptHostCallback {

    public abstract void onSuccess(long dbId, String newEncrypt);

    public abstract void onFailed(int code);
}
