/*
 * Hook class for the add-device flow: a caller subclasses it and overrides only the steps it cares
 * about. Every method here does nothing, so each boolean step returns false and the flow goes on.
 */
package com.velleno.p6slite.activity.controller.connect;

/**
 * 添加设备流程（连接、鉴权、绑定到账号、4G 卡处理）各步骤的回调。
 * 每个 boolean 回调返回 true 表示调用者已处理、流程到此为止；默认返回 false，流程继续。
 */
public class AddCallback {

    // ---------------------------------------------------------------- 连接与鉴权

    /** 设备在线；返回 true 时不再鉴权 */
    public boolean onStatusOnline() {
        return false;
    }

    /** 设备离线 */
    public boolean onStatusOffline() {
        return false;
    }

    public boolean onConnectSuccess() {
        return false;
    }

    public boolean onConnectFailed() {
        return false;
    }

    /** 查询设备状态超时 */
    public boolean onTimeOut() {
        return false;
    }

    public boolean onAuthSuccess() {
        return false;
    }

    /** 鉴权失败（密码错误或超时） */
    public boolean onaAuthFailed() {
        return false;
    }

    public boolean onAuthV2Failed() {
        return false;
    }

    /** 设备连接数已满 */
    public boolean onTooManyClient() {
        return false;
    }

    // ---------------------------------------------------------------- 绑定到账号

    public boolean onDeviceIsExist() {
        return false;
    }

    public boolean onSCodeIsNull() {
        return false;
    }

    /**
     * Receives the host name that was queried, on success and on failure alike.
     */
    public boolean onQueryHostSuccess(String hostName) {
        return false;
    }

    public boolean onQueryHostFailed(String hostName) {
        return false;
    }

    public boolean onAddNormalDeviceFailed(int code) {
        return false;
    }

    public boolean onDeviceDBidUpdateSuccess() {
        return false;
    }

    public boolean onDeviceDBidUpdateFailed() {
        return false;
    }

    /**
     * The void callbacks from here on only report an outcome; they give the subclass no way to
     * stop the flow.
     */
    public void onLimitDevice() {
    }

    public void onEncryptNull() {
    }

    public void onEncryptDeviceExist() {
    }

    public void onEncryptAddFail(int code) {
    }

    public void onEncryptV2Success() {
    }

    public void onEncryptV2Fail(boolean isHost) {
    }

    // ---------------------------------------------------------------- 4G 设备

    public boolean onConnect4GFailed(String did, String iccid, boolean isInsideCard) {
        return false;
    }

    public boolean onBind4GDeviceSuccess(String did, String iccid) {
        return false;
    }

    public boolean onBind4GDeviceFailed() {
        return false;
    }

    /**
     * Like the other void hooks, this one has no effect unless a subclass overrides it.
     */
    public void onGetIsInsideCardFailed() {
    }
}
