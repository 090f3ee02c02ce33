package com.velleno.p6slite.interfaces;

/**
 * 查询设备所属账号(host)的结果
 *
 * @param code     HTTP/业务返回码，失败时为错误码
 * @param hostName 设备当前绑定的账号，无则为 null
 * @param result   服务器返回的原始内容或错误描述
 */
public interface QueryHostCallback {

    void onResult(int code, String hostName, String result);
}
