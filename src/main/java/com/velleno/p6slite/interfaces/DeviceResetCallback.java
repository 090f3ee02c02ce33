/*
 * Success carries the record id, expiry, new sCode and raw JSON, and failure carries a code and
 * message.
 */
package com.velleno.p6slite.interfaces;

/**
 * 重置设备安全码(scode)的结果
 */
public abstract class DeviceResetCallback {

    public abstract void onSuccess(long dbId, String expireTime, String sCode, String jsonStr);

    public abstract void onFail(int code, String msg);
}
