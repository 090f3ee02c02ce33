// Stand-in for the TopOn-style ad SDK under com.brilano (not served): a splash placement; loads report no fill, so it is never ready.
package com.brilano.sdk.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.brilano.sdk.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    private final ATSplashAdEZListener listener;
    private Map<String, Object> localExtra;

    public ATSplashAd(Context context, String placementId, ATSplashAdEZListener listener, int timeoutMs) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        this.localExtra = extra;
    }

    public void loadAd() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNoAdError(AdError.noFill()));
        }
    }

    public boolean isAdReady() {
        return false;
    }

    public void show(Activity activity, ViewGroup container) {
    }
}
