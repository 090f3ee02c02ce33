package com.velleno.p6slite.interfaces;

/**
 * 添加设备到账号的结果
 *
 * @param code  返回码，200 为成功
 * @param dbId  服务器上的设备记录ID
 * @param attr1 设备属性1（服务器原样返回）
 */
public interface AddDeviceCallback {

    void onResult(int code, long dbId, String attr1);
}
