// Stand-in for the UBiX SSP ad SDK (not served): an interstitial request; loads report no fill.
package com.evvolin.ssp.open.interstitial;

import android.app.Activity;
import android.content.Context;

import com.evvolin.ssp.open.UBiXBaseManager;

public class UBiXInterstitialManager extends UBiXBaseManager {
    private UBiXInterstitialAdListener listener;

    public void loadInterstitialAd(Context context, String posId, UBiXInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final UBiXInterstitialAdListener l = listener;
        postNoFill(l == null ? null : l::onAdLoadFailed);
    }

    public void showAd(Activity activity) {
    }
}
