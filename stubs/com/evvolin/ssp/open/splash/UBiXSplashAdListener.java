// Stand-in for the UBiX SSP ad SDK (not served): splash callbacks.
package com.evvolin.ssp.open.splash;

import com.evvolin.ssp.open.AdError;

public interface UBiXSplashAdListener {
    void onAdResponseSucceed();

    void onAdLoadSucceed();

    void onAdLoadFailed(AdError error);

    void onAdExposed();

    void onAdExposeFailed(AdError error);

    void onAdClicked();

    void onAdSkipped();

    void onAdClosed();
}
