/*
 * Maps full-screen splash events onto the loader's expose, click, skip and close calls.
 */
package cn.jiguang.jgssp.adapter.toutiao;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

/**
 * 全屏开屏展示、点击、关闭回调
 */
class SplashInteractionListener implements CSJSplashAd.SplashAdListener {

    private final SplashAdLoader loader;

    SplashInteractionListener(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSplashAdShow(CSJSplashAd ad) {
        loader.callExpose();
    }

    @Override
    public void onSplashAdClick(CSJSplashAd ad) {
        loader.callClick();
    }

    @Override
    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
        // closeType 1 为点击跳过
        if (closeType == 1) {
            // The skip is reported in addition to the close and ahead of it. Any other close type
            // reports only the close.
            loader.callSkip();
        }
        loader.callClose();
    }
}
