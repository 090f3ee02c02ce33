/*
 * Loads a banner ad through the SDK's BannerAdLoader and routes the SDK callbacks through a
 * BannerAdAdapterListener, which holds the caller's listener and the ad's container. loadAd
 * creates both objects. release tears down the listener first and then the loader.
 */
package cn.jiguang.jgssp.adapter.huiying.loader;

import cn.haorui.sdk.core.ad.banner.BannerAdLoader;
import cn.jiguang.jgssp.ad.ADJgBannerAd;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterLoader;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterParams;
import cn.jiguang.jgssp.ad.data.ADSuyiPlatformPosId;
import cn.jiguang.jgssp.ad.listener.ADJgBannerAdListener;
import cn.jiguang.jgssp.adapter.huiying.listener.BannerAdAdapterListener;
import cn.jiguang.jgssp.util.ADJgAdUtil;

public class MyBannerAdLoader implements ADSuyiAdapterLoader<ADJgBannerAd, ADJgBannerAdListener> {

    private BannerAdLoader bannerLoader;
    private BannerAdAdapterListener adListener;

    @Override
    public void release() {
        // Each field is set to null after it is torn down, so a second release call, or one made
        // before any load, skips both blocks.
        if (adListener != null) {
            adListener.release();
            adListener = null;
        }
        if (bannerLoader != null) {
            bannerLoader.destroy();
            bannerLoader = null;
        }
    }

    @Override
    public void loadAd(ADJgBannerAd ad, ADSuyiAdapterParams params, ADJgBannerAdListener listener) {
        // An ad that is already released gets no SDK loader, so nothing is created for a dead ad.
        if (ADJgAdUtil.isReleased(ad)) {
            return;
        }
        // If the container, params, platform, position id or listener is missing, the method
        // returns without loading and without notifying the listener.
        if (ad.getContainer() == null || params == null || params.getPlatform() == null
                || params.getPlatformPosId() == null || listener == null) {
            return;
        }
        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();
        // The same platform position id string goes to both the adapter listener and the SDK
        // loader, so the callbacks belong to the slot being loaded.
        adListener = new BannerAdAdapterListener(platformPosId.getPlatformPosId(), listener, ad.getContainer());

        bannerLoader = new BannerAdLoader(ad.getActivity(), platformPosId.getPlatformPosId(), adListener);
        bannerLoader.loadAd();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }
}
