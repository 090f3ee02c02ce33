/*
 * Success gives the record id, encrypt string and result, and failure gives a code and message.
 */
package com.velleno.p6slite.interfaces;

/**
 * 把设备加到主账号(host)下的结果
 */
public abstract class AddToHostCallback {

    public abstract void onSuccess(long dbId, String encrypt, String result);

    public abstract void onFail(int code, String msg);
}
