/*
 * Callbacks that report a feed ad's load, close, failure and show events.
 */
package com.velleno.p6slite.utils.ad.callback;

public interface OnHomeAdListener {
    void onAdLoaded();

    void onAdClose();

    void onAdFailed();

    void onAdShow();
}
