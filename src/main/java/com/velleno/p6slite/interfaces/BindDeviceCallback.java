/*
 * Both methods are abstract, so every subclass handles both success with record data and failure.
 */
package com.velleno.p6slite.interfaces;

/**
 * 绑定设备的结果
 */
public abstract class BindDeviceCallback {

    public abstract void onSuccess(long dbId, String sCode, String attr1, String attr5);

    public abstract void onFailed(int statusCode, String content);
}
