/*
 * Wraps one template ad. Readiness asks the ad's mediation manager, show puts the ad view into a
 * container and renders it, and destroy releases the ad. The interaction listener is stored
 * separately and attached only when show runs.
 */
package cn.jiguang.jgssp.adapter.toutiao.flow;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * 半屏（flow）开屏：用一条模板信息流广告充当开屏，展示在宿主容器中
 */
public class FlowSplashAd {

    private final TTNativeExpressAd expressAd;
    private TTNativeExpressAd.AdInteractionListener interactionListener;

    public FlowSplashAd(TTNativeExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    public void setInteractionListener(TTNativeExpressAd.AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * 广告已加载且聚合管理器报告可展示
     */
    public boolean isReady() {
        if (expressAd == null) {
            return false;
        }
        // A missing mediation manager counts as ready, so only an explicit not-ready answer blocks
        // showing.
        return expressAd.getMediationManager() == null || expressAd.getMediationManager().isReady();
    }

    public void show(ViewGroup container) {
        if (expressAd == null || container == null) {
            return;
        }
        if (interactionListener != null) {
            expressAd.setExpressInteractionListener(interactionListener);
        }
        View adView = expressAd.getExpressAdView();
        container.removeAllViews();
        if (adView != null) {
            // A view still attached elsewhere must be detached first, because a view can have only
            // one parent.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
        expressAd.render();
    }

    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }
}
