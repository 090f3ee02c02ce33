// Stand-in for the TopOn-style ad SDK under com.brilano (not served): a native placement; requests report no fill, so no ad is ever ready.
package com.brilano.sdk.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brilano.sdk.core.api.ATAdSourceStatusListener;
import com.brilano.sdk.core.api.ATShowConfig;
import com.brilano.sdk.core.api.AdError;

import java.util.Map;

public class ATNative {
    private ATNativeNetworkListener listener;
    private ATAdSourceStatusListener sourceStatusListener;
    private Map<String, Object> localExtra;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
        this.sourceStatusListener = listener;
    }

    public void setAdMultipleLoadedListener(Object listener) {
    }

    public void setLocalExtra(Map<String, Object> extra) {
        this.localExtra = extra;
    }

    /**
     * Each request only posts a no-fill onNativeAdLoadFail to the main thread, where the real SDK
     * first fetches an ad from its servers.
     */
    public void makeAdRequest() {
        final ATNativeNetworkListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onNativeAdLoadFail(AdError.noFill()));
        }
    }

    public NativeAd getNativeAd(ATShowConfig config) {
        return null;
    }
}
