// Stand-in for the UBiX SSP ad SDK (not served): native load callbacks.
package com.evvolin.ssp.open.nativee;

import com.evvolin.ssp.open.AdError;

import java.util.List;

public interface UBiXNativeAdListener {
    void onAdLoadSucceed(List<NativeAd> ads);

    void onAdLoadFailed(AdError error);
}
