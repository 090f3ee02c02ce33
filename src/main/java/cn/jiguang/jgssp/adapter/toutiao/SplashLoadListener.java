/*
 * Reports a full-screen splash only after rendering succeeds, and a load success does nothing. A
 * load or render failure goes to callFailed with the error's code and message, or with code -1
 * when the error is null.
 */
package cn.jiguang.jgssp.adapter.toutiao;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * 全屏开屏加载回调：渲染成功后保存广告并通知聚合SDK
 */
class SplashLoadListener implements TTAdNative.CSJSplashAdListener {

    private final SplashAdLoader loader;

    SplashLoadListener(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSplashLoadSuccess(CSJSplashAd ad) {
    }

    @Override
    public void onSplashLoadFail(CSJAdError error) {
        if (error != null) {
            loader.callFailed(error.getCode(), error.getMsg());
        } else {
            loader.callFailed(-1, "未知异常");
        }
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        if (ad == null) {
            loader.callFailed(-1, "广告为空");
            return;
        }
        // Stored before callSuccess, so the loader finds it there.
        loader.splashAd = ad;
        loader.callSuccess();
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        if (error != null) {
            loader.callFailed(error.getCode(), error.getMsg());
        } else {
            loader.callFailed(-1, "渲染失败");
        }
    }
}
