/*
 * Loads an interstitial ad through the SDK's InterstitialAdLoader, either directly through loadAd
 * or as a bidding participant through init and then bid. Both paths store the ad, params and
 * listener in fields and then call tryLoad, which checks them before handing off to startLoad. The
 * first startLoad creates the InterstitialAdAdapterListener and the SDK loader. Once a bid
 * callback is set and that listener exists, any later startLoad, such as a loadAd after bidding,
 * only asks the listener to deliver the ad that is already loaded.
 */
package cn.jiguang.jgssp.adapter.huiying.loader;

import cn.haorui.sdk.core.ad.interstitial.InterstitialAdLoader;
import cn.jiguang.jgssp.ad.ADJgInterstitialAd;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterLoader;
import cn.jiguang.jgssp.ad.adapter.ADSuyiAdapterParams;
import cn.jiguang.jgssp.ad.data.ADSuyiPlatformPosId;
import cn.jiguang.jgssp.ad.listener.ADJgInterstitialAdListener;
import cn.jiguang.jgssp.adapter.huiying.listener.InterstitialAdAdapterListener;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;
import cn.jiguang.jgssp.bid.ADSuyiBidParams;
import cn.jiguang.jgssp.bid.manager.ADSuyiBidManager;
import cn.jiguang.jgssp.util.ADJgAdUtil;

public class MyInterstitialAdLoader implements ADSuyiAdapterLoader<ADJgInterstitialAd, ADJgInterstitialAdListener>, ADSuyiBidManager {

    /**
     * These three fields are filled by loadAd or by init, and tryLoad reads them. Bidding needs
     * init first, because bid supplies none of them.
     */
    private ADJgInterstitialAd ad;
    private ADSuyiAdapterParams adParams;
    private ADJgInterstitialAdListener adListener;
    private InterstitialAdLoader interstitialLoader;

    /**
     * Only bid sets this field. Together with adapterListener it decides whether startLoad reuses
     * the earlier load or starts a new one.
     */
    private ADSuyiBidAdapterCallback bidCallback;
    private InterstitialAdAdapterListener adapterListener;

    @Override
    public void release() {
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
            interstitialLoader = null;
        }
    }

    /**
     * 加载展示
     * @param ad 广告对象
     * @param params 广告对应的参数
     * @param listener 监听
     */
    @Override
    public void loadAd(ADJgInterstitialAd ad, ADSuyiAdapterParams params, ADJgInterstitialAdListener listener) {
        this.ad = ad;
        this.adParams = params;
        this.adListener = listener;

        tryLoad();
    }

    /**
     * 开启广告加载
     */
    private void startLoad(ADJgInterstitialAd ad, ADJgInterstitialAdListener listener, ADSuyiPlatformPosId platformPosId) {

        // After bidding, the already loaded ad is handed over instead of loading again
        if (bidCallback != null && adapterListener != null) {
            adapterListener.deliverLoadedAd();
            return;
        }

        // bidCallback is null on a plain loadAd, and the listener receives it as it is.
        adapterListener = new InterstitialAdAdapterListener(platformPosId.getPlatformPosId(), listener, this.bidCallback);
        interstitialLoader = new InterstitialAdLoader(ad.getActivity(), platformPosId.getPlatformPosId(), adapterListener);
        interstitialLoader.loadAd();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    /**
     * 请求竞价
     */
    @Override
    public void bid(ADSuyiBidAdapterCallback listener) {
        // The callback is stored before tryLoad so that the listener created in startLoad carries
        // it. If init has not filled the fields, tryLoad returns and nothing loads.
        this.bidCallback = listener;
        tryLoad();
    }

    /**
     * 初始化
     * @param platform 平台
     * @param version 平台版本
     * @param params 竞价时相关属性
     */
    @Override
    public void init(ADSuyiPlatformPosId platform, String version, ADSuyiBidParams params) {
        // Null params leave every field as it was.
        if (params == null) {
            return;
        }
        // The instanceof checks skip the assignment when the object is null or of another type, so
        // the earlier value stays. adParams is overwritten every time, even with null.
        if (params.getSuyiAd() instanceof ADJgInterstitialAd) {
            this.ad = (ADJgInterstitialAd) params.getSuyiAd();
        }
        this.adParams = params.getAdapterParams();

        if (params.getListener() instanceof ADJgInterstitialAdListener) {
            this.adListener = (ADJgInterstitialAdListener) params.getListener();
        }
    }

    private void tryLoad() {
        // Both entry points pass through this guard, so a released ad or missing params never
        // reach the SDK.
        if (ADJgAdUtil.isReleased(ad)) {
            return;
        }
        if (adParams == null || adParams.getPlatform() == null
                || adParams.getPlatformPosId() == null
                || adListener == null) {
            return;
        }
        ADSuyiPlatformPosId platformPosId = adParams.getPlatformPosId();
        startLoad(ad, adListener, platformPosId);
    }
}
