// Stand-in for the UBiX SSP ad SDK (not served): a native request; loads report no fill.
package com.evvolin.ssp.open.nativee;

import android.content.Context;

import com.evvolin.ssp.open.UBiXBaseManager;

public class UBiXNativeManager extends UBiXBaseManager {
    private UBiXNativeAdListener listener;

    public void loadNativeAd(Context context, String posId, UBiXNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final UBiXNativeAdListener l = listener;
        postNoFill(l == null ? null : l::onAdLoadFailed);
    }
}
