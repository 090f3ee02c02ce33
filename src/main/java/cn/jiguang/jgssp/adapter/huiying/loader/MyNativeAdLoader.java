/*
 * Loads native ads through the SDK's RecyclerMixAdLoader and picks the path by the position's
 * render type. Type 1 builds an express load sized from the screen or the ad's extra params, with
 * an ExpressNativeAdListener. Type 2 builds a plain load with a NativeAdAdapterListener. The
 * fields are filled by loadAd or by init and then bid, and tryLoad validates them and dispatches.
 * After bidding has created a path's listener, calling that path again delivers the loaded ad
 * instead of reloading.
 */
package cn.jiguang.jgssp.adapter.huiying.loader;

import cn.haorui.sdk.core.ad.recycler.RecyclerMixAdLoader;
import cn.jiguang.jgssp.ad.ADJgNativeAd;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterLoader;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterParams;
import cn.jiguang.jgssp.ad.data.ADSuyiPlatformPosId;
import cn.jiguang.jgssp.ad.entity.ADJgAdSize;
import cn.jiguang.jgssp.ad.entity.ADJgExtraParams;
import cn.jiguang.jgssp.ad.listener.ADJgNativeAdListener;
import cn.jiguang.jgssp.adapter.huiying.listener.ExpressNativeAdListener;
import cn.jiguang.jgssp.adapter.huiying.listener.NativeAdAdapterListener;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;
import cn.jiguang.jgssp.bid.ADSuyiBidParams;
import cn.jiguang.jgssp.bid.manager.ADSuyiBidManager;
import cn.jiguang.jgssp.util.ADJgAdUtil;

public class MyNativeAdLoader implements ADSuyiAdapterLoader<ADJgNativeAd, ADJgNativeAdListener>,ADSuyiBidManager {
    private ADJgNativeAd ad;
    private ADSuyiAdapterParams adParams;
    private ADJgNativeAdListener adListener;
    /**
     * Both paths share this one loader field, so it holds whichever loader was built last.
     */
    private RecyclerMixAdLoader recyclerLoader;

    private ADSuyiBidAdapterCallback bidCallback;
    /**
     * Each path creates only its own listener, and release handles whichever of the two exist.
     */
    private ExpressNativeAdListener expressListener;
    private NativeAdAdapterListener nativeListener;

    @Override
    public void release() {

        // Listeners are released before the loader is destroyed, and every field is set to null,
        // so a repeated release does nothing.
        if (expressListener != null) {
            expressListener.release();
            expressListener = null;
        }

        if (nativeListener != null) {
            nativeListener.release();
            nativeListener = null;
        }

        if (recyclerLoader != null) {
            recyclerLoader.destroy();
            recyclerLoader = null;
        }
    }

    @Override
    public void loadAd(ADJgNativeAd ad, ADSuyiAdapterParams params, ADJgNativeAdListener listener) {
        this.ad = ad;
        this.adParams = params;
        this.adListener = listener;

        tryLoad();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void bid(ADSuyiBidAdapterCallback listener) {
        this.bidCallback = listener;
        tryLoad();
    }

    @Override
    public void init(ADSuyiPlatformPosId platform, String version, ADSuyiBidParams params) {
        if (params == null) {
            return;
        }
        // A mismatched or null object leaves the previous ad or listener in place, while adParams
        // is always replaced.
        if (params.getSuyiAd() instanceof ADJgNativeAd) {
            this.ad = (ADJgNativeAd) params.getSuyiAd();
        }
        this.adParams = params.getAdapterParams();

        if (params.getListener() instanceof ADJgNativeAdListener) {
            this.adListener = (ADJgNativeAdListener) params.getListener();
        }
    }

    private void tryLoad() {
        // A released ad, or missing params, platform, position id or listener, ends the call
        // without any callback.
        if (ADJgAdUtil.isReleased(ad)) {
            return;
        }
        if (adParams == null || adParams.getPlatform() == null
                || adParams.getPlatformPosId() == null
                || adListener == null) {
            return;
        }

        ADSuyiPlatformPosId platformPosId = adParams.getPlatformPosId();
        // Only render types 1 and 2 are handled. Any other value returns without loading and
        // without telling the listener.
        if (1 == platformPosId.getRenderType()) {
            // Both paths build the SDK loader with 1 as its third constructor argument, whatever
            // count is passed in here.
            loadExpressAd(ad, platformPosId, adParams.getCount(), adListener);
        } else if (2 == platformPosId.getRenderType()) {
            loadRecyclerAd(ad, platformPosId, adParams.getCount(), adListener);
        }
    }

    private void loadExpressAd(ADJgNativeAd ad, ADSuyiPlatformPosId adSuyiPlatformPosId,
                                int count, ADJgNativeAdListener listener) {
        // After bidding, the already loaded ad is handed over instead of loading again
        if (null != bidCallback && null != expressListener) {
            expressListener.deliverLoadedAd();
            return;
        }

        // The width defaults to the screen width in pixels, and a height of 0 is passed on as it
        // is. For example, on a 1080-pixel-wide screen with an ad size of width 0 and height 300,
        // the loader gets setAdSize(1080, 300).
        int expressWidth = ad.getActivity().getResources().getDisplayMetrics().widthPixels;
        int expressHeight = 0;
        ADJgExtraParams extraParams = ad.getLocalExtraParams();
        // Only a positive dimension from the extra params replaces its default, so 0 or a negative
        // value keeps the screen width or the height of 0.
        if (extraParams != null) {
            ADJgAdSize adSize = extraParams.getAdSize();
            if (adSize.getWidth() > 0) {
                expressWidth = adSize.getWidth();
            }
            if (adSize.getHeight() > 0) {
                expressHeight = adSize.getHeight();
            }
        }

        // bidCallback is null on non-bid loads. The listener gets it at creation, so a bid that
        // arrives later does not reach a listener that already exists.
        expressListener = new ExpressNativeAdListener(adSuyiPlatformPosId.getPlatformPosId(), listener, bidCallback);
        recyclerLoader = new RecyclerMixAdLoader(ad.getActivity(), adSuyiPlatformPosId.getPlatformPosId(),
                1, expressListener);
        recyclerLoader.setAdSize(expressWidth, expressHeight);
        recyclerLoader.loadAd();
    }

    private void loadRecyclerAd(ADJgNativeAd ad, ADSuyiPlatformPosId platformPosId,
                                 int count, ADJgNativeAdListener listener) {
        // The reuse rule is the same as on the express path: in bid mode, a second call after the
        // first load hands over the loaded ad.
        if (bidCallback != null && nativeListener != null) {
            nativeListener.deliverLoadedAd();
            return;
        }

        nativeListener = new NativeAdAdapterListener(ad, platformPosId.getPlatformPosId(), listener, bidCallback);
        recyclerLoader = new RecyclerMixAdLoader(ad.getActivity(), platformPosId.getPlatformPosId(), 1, nativeListener);
        recyclerLoader.loadAd();
    }
}
