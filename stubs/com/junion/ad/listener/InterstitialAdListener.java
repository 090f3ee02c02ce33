// Stand-in for the JUnion ad SDK (not served): interstitial callbacks.
package com.junion.ad.listener;

import com.junion.ad.bean.InterstitialAdInfo;
import com.junion.ad.error.JUnionError;

public interface InterstitialAdListener {
    void onAdReceive(InterstitialAdInfo adInfo);

    void onAdExpose(InterstitialAdInfo adInfo);

    void onAdClick(InterstitialAdInfo adInfo);

    void onAdClose(InterstitialAdInfo adInfo);

    void onAdFailed(JUnionError error);

    void onVideoStart(InterstitialAdInfo adInfo);

    void onVideoPause(InterstitialAdInfo adInfo);

    void onVideoFinish(InterstitialAdInfo adInfo);

    void onVideoError(InterstitialAdInfo adInfo);
}
