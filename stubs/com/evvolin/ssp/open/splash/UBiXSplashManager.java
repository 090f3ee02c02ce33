// Stand-in for the UBiX SSP ad SDK (not served): a splash request; loads report no fill.
package com.evvolin.ssp.open.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.evvolin.ssp.open.UBiXBaseManager;

public class UBiXSplashManager extends UBiXBaseManager {
    private UBiXSplashAdListener listener;

    public void loadSplashAd(Context context, String posId, UBiXSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final UBiXSplashAdListener l = listener;
        postNoFill(l == null ? null : l::onAdLoadFailed);
    }

    public void showAd(ViewGroup container) {
    }
}
