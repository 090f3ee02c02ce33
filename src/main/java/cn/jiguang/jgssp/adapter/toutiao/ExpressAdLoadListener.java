/*
 * Turns a template ad load result into loader state. An error or an empty list goes to the
 * loader's failure path. Otherwise the first ad is wrapped as a FlowSplashAd before success is
 * signalled.
 */
package cn.jiguang.jgssp.adapter.toutiao;

import cn.jiguang.jgssp.adapter.toutiao.flow.FlowSplashAd;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 半屏开屏（模板信息流）加载回调：取第一条广告作为开屏
 */
class ExpressAdLoadListener implements TTAdNative.NativeExpressAdListener {

    private final SplashAdLoader loader;

    ExpressAdLoadListener(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(int code, String message) {
        loader.callFailed(code, message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            loader.callFailed(-1, "广告为空");
            return;
        }
        // Set before callSuccess, so the ad is already in place when that call runs.
        loader.flowAd = new FlowSplashAd(ads.get(0));
        loader.callSuccess();
    }
}
