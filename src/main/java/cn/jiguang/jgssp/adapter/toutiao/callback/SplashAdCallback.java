/*
 * Outcome of the platform SDK start, which AdSdkManager delivers to each queued loader.
 */
package cn.jiguang.jgssp.adapter.toutiao.callback;

/**
 * 头条SDK初始化结果回调，开屏加载器据此开始或放弃加载
 */
public interface SplashAdCallback {

    void success();

    void fail(int errorCode, String errorMsg);
}
