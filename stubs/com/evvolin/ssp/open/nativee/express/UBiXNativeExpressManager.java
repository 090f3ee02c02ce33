// Stand-in for the UBiX SSP ad SDK (not served): a template ad request; loads report no fill.
package com.evvolin.ssp.open.nativee.express;

import android.content.Context;

import com.evvolin.ssp.open.UBiXBaseManager;

public class UBiXNativeExpressManager extends UBiXBaseManager {
    private UBiXNativeExpressAdListener listener;

    public void loadNativeExpressAd(Context context, String posId, UBiXNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final UBiXNativeExpressAdListener l = listener;
        postNoFill(l == null ? null : l::onAdLoadFailed);
    }
}
