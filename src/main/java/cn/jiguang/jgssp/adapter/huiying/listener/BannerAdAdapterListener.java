/*
 * Keeps a banner load's container next to the base listener state. Release drops both the
 * container and the aggregate listener, so neither is held after the ad is done.
 */
package cn.jiguang.jgssp.adapter.huiying.listener;

import android.view.ViewGroup;

import cn.haorui.sdk.core.ad.AdLoadListener;
import cn.jiguang.jgssp.ad.listener.ADJgBannerAdListener;
import cn.jiguang.jgssp.adapter.jgads.listener.BaseAdListener;

/**
 * 汇盈横幅广告加载回调；广告展示在聚合SDK提供的容器中
 */
public class BannerAdAdapterListener extends BaseAdListener<ADJgBannerAdListener> implements AdLoadListener {

    private ViewGroup container;

    public BannerAdAdapterListener(String platformPosId, ADJgBannerAdListener adListener, ViewGroup container) {
        super(platformPosId, adListener);
        this.container = container;
    }

    @Override
    public void onAdFailed(int code, String message) {
        // Adds nothing to the base, so a failure goes straight to the aggregate listener.
        super.onAdFailed(code, message);
    }

    @Override
    public void release() {
        container = null;
        super.release();
    }
}
