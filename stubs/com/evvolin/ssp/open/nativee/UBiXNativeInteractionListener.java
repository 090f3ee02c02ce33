// Stand-in for the UBiX SSP ad SDK (not served): native ad interaction callbacks.
package com.evvolin.ssp.open.nativee;

import android.view.View;

import com.evvolin.ssp.open.AdError;

public interface UBiXNativeInteractionListener {
    void onAdExposed();

    void onAdExposeFailed(AdError error);

    void onAdClicked(View view);

    void onAdClosed();
}
