/*
 * Wraps an already loaded express native ad from the evvolin SDK as a mediation native ad that
 * supplies its own rendered view. The framework obtains that view from getAdMediaView, which first
 * starts rendering with a listener that turns exposure, click and close events into impression,
 * click and dislike notifications. Bid win and loss notices and destroy are passed on to the same
 * wrapped ad, with prices in RMB cents.
 */
package com.evvolin.topon.adapter;

import android.util.Log;
import android.view.View;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATNativeAdInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.evvolin.ssp.open.AdError;
import com.evvolin.ssp.open.nativee.express.NativeExpressAd;
import com.evvolin.ssp.open.nativee.express.UBiXNativeExpressInteractionListener;

import java.util.Map;

public class MerakNativeExpressAd extends CustomNativeAd implements ATBiddingNotice {


    /**
     * Set once by the constructor; when null, getAdMediaView falls back to the base class and the
     * bid notices and destroy skip the SDK.
     */
    private NativeExpressAd expressAd;

    public MerakNativeExpressAd(NativeExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    @Override
    public void registerListener(View view, ATNativeAdInfo.AdPrepareInfo adPrepareInfo) {
        super.registerListener(view, adPrepareInfo);
    }

    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        super.prepare(view, nativePrepareInfo);
    }

    @Override
    public boolean isNativeExpress() {
        // True marks the ad as supplying a finished view rather than separate assets for the
        // framework to lay out.
        return true;
    }

    @Override
    public View getAdMediaView(Object... object) {
        if (expressAd != null) {
            // Rendering is started on each call and the view is returned right after, without
            // waiting for onAdRenderSucceed; render success and failure are not forwarded.
            expressAd.renderExpressNativeAd(new UBiXNativeExpressInteractionListener() {
                @Override
                public void onAdRenderSucceed(View view) {

                }

                @Override
                public void onAdRenderFailed(AdError error) {

                }

                @Override
                public void onAdExposed() {
                    MerakNativeExpressAd.this.notifyAdImpression();
                }

                @Override
                public void onAdExposeFailed(AdError error) {

                }

                @Override
                public void onAdClicked(View view) {
                    MerakNativeExpressAd.this.notifyAdClicked();
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad is reported to the framework as a dislike click.
                    MerakNativeExpressAd.this.notifyAdDislikeClick();
                }
            });
            return expressAd.getNativeExpressView();
        } else {
            return super.getAdMediaView(object);
        }

    }


    @Override
    public void notifyBidDisplay(boolean win, double price) {

    }

    @Override
    public void notifyBidWin(double own_price, double price_second, Map<String, Object> localExtras) {
        Log.i(this.getClass().getName(),"notifyBidWin "+own_price+";"+price_second+";"+localExtras);
        if (expressAd != null) {
            // The second price is cast to long, dropping any fraction, e.g. 88.9 becomes 88;
            // own_price is only logged.
            expressAd.winNotice((long) price_second);
        }
    }

    @Override
    public void notifyBidLoss(String winner_network_firm_id, double winner_price, Map<String, Object> localExtras) {
        Log.i(this.getClass().getName(),"notifyBidLoss "+winner_network_firm_id+";"+winner_price+";"+localExtras);
        if (expressAd != null) {
            // Loss details are packed by MerakConst.getLossInfo from the winner's firm id, price
            // and extras.
            expressAd.lossNotice(MerakConst.getLossInfo(winner_network_firm_id, winner_price, localExtras));
        }
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        return ATAdConst.CURRENCY.RMB_CENT;
    }

    @Override
    public void destroy() {
        // Framework cleanup runs first, then the wrapped SDK ad is released.
        super.destroy();
        if (expressAd != null) {
            expressAd.destroy();
        }
    }


}
