package com.velleno.p6slite.interfaces;

/**
 * 设备 host 状态，请求失败时 status 为 "-1"、result 为 null
 */
public interface GetDeviceHostStatusCallback {

    void onResult(String status, String result);
}
