package com.velleno.p6slite.activity.controller.login;

/**
 * 登录相关的公共回调接口
 */
public interface LoginCallback {
    /**
     * 开始登录
     */
    void onStart();

    /**
     * 登录成功
     */
    void onSuccess();

    /**
     * 登录失败
     * @param code 错误码
     * @param msg 错误信息
     * @return 是否消费此事件
     */
    boolean onFailed(int code, String msg);

    /**
     * 登录时进度信息
     * @param progress 当前进度
     */
    void onProgress(int progress);

    /**
     * 第三方登录的失败事件
     * @param loginId 登录ID
     * @param password 密码
     * @return 是否消费此事件
     */
    boolean onThirdLoginFailed(String loginId, String password);

    /**
     * 保存登录信息
     * @param username 用户名
     * @param password 密码
     * @return 是否成功保存
     */
    boolean saveLoginData(String username, String password);
}
