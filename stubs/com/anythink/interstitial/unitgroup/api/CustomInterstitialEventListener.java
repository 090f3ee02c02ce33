// Stand-in for the TopOn (AnyThink) mediation SDK (not served): interstitial show callbacks.
package com.anythink.interstitial.unitgroup.api;

public interface CustomInterstitialEventListener {
    void onInterstitialAdShow();

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
