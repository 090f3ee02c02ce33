// Stand-in for the Pangle (CSJ) ad SDK (not served): a loaded splash ad (none is ever loaded here).
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface CSJSplashAd {
    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    void setSplashAdListener(SplashAdListener listener);

    void showSplashView(ViewGroup container);

    void hideSkipButton();

    MediationBaseManager getMediationManager();

    /** Client-bidding win notice (price in cents); nothing is listening here. */
    default void win(Double price) {
    }

    /** Client-bidding loss notice; nothing is listening here. */
    default void loss(Double price, String reason, String winBidder) {
    }
}
