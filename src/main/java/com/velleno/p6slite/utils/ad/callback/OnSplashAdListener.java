/*
 * Callbacks that report a splash ad's close, failure, load, show and click events.
 */
package com.velleno.p6slite.utils.ad.callback;

public interface OnSplashAdListener {
    void onAdClose();

    void onAdFailed();

    void onAdLoaded();

    void onAdShow();

    void onAdClick();
}
