/*
 * Forwards template ad interaction events to the loader. Click and show map directly, while both a
 * render failure and a dismissal are reported as a close.
 */
package cn.jiguang.jgssp.adapter.toutiao;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * 半屏开屏展示、点击、关闭回调
 */
class FlowAdCallback implements TTNativeExpressAd.AdInteractionListener {

    private final SplashAdLoader loader;

    FlowAdCallback(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdClicked(View view, int type) {
        loader.callClick();
    }

    @Override
    public void onAdShow(View view, int type) {
        loader.callExpose();
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        loader.callClose();
    }

    /**
     * Render success needs no callback; exposure is reported from onAdShow instead.
     */
    @Override
    public void onRenderSuccess(View view, float width, float height) {
    }

    @Override
    public void onAdDismiss() {
        loader.callClose();
    }
}
