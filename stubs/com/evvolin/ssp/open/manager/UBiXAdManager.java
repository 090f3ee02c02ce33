// Stand-in for the UBiX SSP ad SDK (not served): creates the ad managers.
package com.evvolin.ssp.open.manager;

import com.evvolin.ssp.open.interstitial.UBiXInterstitialManager;
import com.evvolin.ssp.open.nativee.UBiXNativeManager;
import com.evvolin.ssp.open.nativee.express.UBiXNativeExpressManager;
import com.evvolin.ssp.open.splash.UBiXSplashManager;
import com.evvolin.ssp.open.video.UBiXRewardVideoManager;

public final class UBiXAdManager {
    private UBiXAdManager() {
    }

    public static UBiXSplashManager createSpreadAd() {
        return new UBiXSplashManager();
    }

    public static UBiXInterstitialManager createInterstitialAd() {
        return new UBiXInterstitialManager();
    }

    public static UBiXNativeManager createNativeAd() {
        return new UBiXNativeManager();
    }

    public static UBiXNativeExpressManager createNativeExpressAd() {
        return new UBiXNativeExpressManager();
    }

    public static UBiXRewardVideoManager createRewardVideoAd() {
        return new UBiXRewardVideoManager();
    }
}
