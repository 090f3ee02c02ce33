// Stand-in for the JiGuang JGSSP ad SDK (not served): interstitial ad callbacks.
package cn.jiguang.jgssp.ad.listener;

import cn.jiguang.jgssp.ad.data.ADJgInterstitialAdInfo;

public interface ADJgInterstitialAdListener extends ADJgAdListener {
    void onAdReceive(ADJgInterstitialAdInfo adInfo);

    void onAdReady(ADJgInterstitialAdInfo adInfo);

    void onAdExpose(ADJgInterstitialAdInfo adInfo);

    void onAdClick(ADJgInterstitialAdInfo adInfo);

    void onAdClose(ADJgInterstitialAdInfo adInfo);
}
