// Stand-in for the UBiX SSP ad SDK (not served): interstitial callbacks.
package com.evvolin.ssp.open.interstitial;

import com.evvolin.ssp.open.AdError;

public interface UBiXInterstitialAdListener {
    void onAdLoadSucceed();

    void onAdLoadFailed(AdError error);

    void onAdExposed();

    void onAdExposeFailed(AdError error);

    void onAdClicked();

    void onAdClosed();
}
