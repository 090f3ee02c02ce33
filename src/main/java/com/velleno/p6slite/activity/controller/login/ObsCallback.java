package com.velleno.p6slite.activity.controller.login;

/**
 * 云存储（OBS）服务地址获取与登录的回调，按需重写
 */
public abstract class ObsCallback {

    /**
     * 获取云存储服务地址成功
     */
    public void obsGetUrlSuccess() {
    }

    /**
     * 云存储账号登录成功
     */
    public void obsLoginSuccess() {
    }

    /**
     * 云存储第三方账号登录成功
     */
    public void obsThirdLoginSuccess() {
    }

    /**
     * 失败
     *
     * @param code     错误码
     * @param errorMsg 错误信息
     */
    public void onFailed(int code, String errorMsg) {
    }
}
