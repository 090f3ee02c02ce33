/*
 * Connects an ad network SDK's interstitial ads to a mediation framework, for both client-side
 * bidding and plain loads. startBiddingRequest and loadCustomNetworkAd both go through requestAd.
 * requestAd reads the ids, starts the SDK, creates the manager and begins the load. The load
 * result goes to the bidding listener when bidding and to mLoadListener otherwise. The manager
 * kept in a field is then shared by show, isAdReady, destory and the bid notices, so each of them
 * does nothing until a request has run. Impression, click and close events from the SDK are passed
 * on to mImpressListener.
 */
package com.evvolin.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.evvolin.ssp.open.AdError;
import com.evvolin.ssp.open.UBiXInitManger;
import com.evvolin.ssp.open.interstitial.UBiXInterstitialAdListener;
import com.evvolin.ssp.open.interstitial.UBiXInterstitialManager;
import com.evvolin.ssp.open.manager.UBiXAdManager;

import java.util.Map;
import java.util.UUID;

public class MerakCustomInterstitialAdapter extends CustomInterstitialAdapter implements ATBiddingNotice {

    /**
     * Both ids are overwritten from serverExtras on every request; posId stays the empty string
     * until the first request.
     */
    private String appId = "";
    private String posId = "";
    /**
     * Application context from the last request; it stays null before that, which
     * getNetworkSDKVersion checks for.
     */
    private Context context;
    /**
     * Replaced with a new manager on every request; it stays null until requestAd first runs.
     */
    private UBiXInterstitialManager interstitialManager;

    /**
     * Before any request the manager is null and nothing is shown, so callers should check
     * isAdReady first.
     */
    @Override
    public void show(Activity activity) {
        if (interstitialManager != null) {
            interstitialManager.showAd((activity));
        }
    }

    /**
     * Returns true at once; the bid outcome arrives later through biddingListener from the SDK
     * load callbacks.
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        requestAd(context, serverExtras, localExtras, true, biddingListener);
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, final Map<String, Object> localExtras) {
        // A plain load passes isBidding false and no bidding listener, so the outcome is reported
        // to mLoadListener.
        requestAd(context, serverExtras, localExtras, false, null);
    }

    /**
     * isBidding decides where the load outcome is sent: true sends it to biddingListener, false to
     * mLoadListener.
     */
    private void requestAd(Context context, Map<String, Object> serverExtras, final Map<String, Object> localExtras, final boolean isBidding, final ATBiddingListener biddingListener) {
        // A null context is reported as a load error, and no SDK object is created.
        if (context == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("activity is null", "activity is null");
            }
            return;
        }
        // The application context is kept instead of the caller's context, so the adapter does not
        // hold an Activity after it ends.
        this.context = context.getApplicationContext();
        // A missing key gives null, and a value that is not a String makes the cast throw
        // ClassCastException.
        appId = (String) serverExtras.get("app_id");
        posId = (String) serverExtras.get("unit_id");
        // SDK setup with the app id runs before the interstitial manager is created and loaded.
        MerakConst.getInstance(this.context).initSDK(appId);
        UBiXInterstitialAdListener interstitialAdListener = new UBiXInterstitialAdListener() {
            public void onAdLoadSucceed() {
                Log.i(getClass().getName(), "onAdLoadSuccess");
                if (isBidding) {
                    // The field was assigned before loadAd started, so it refers to the manager
                    // that raised this callback.
                    double price = interstitialManager.getPrice();
                    ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
                    // Each successful bid gets a new random UUID string as its second result
                    // argument.
                    String ecpmLevel = UUID.randomUUID().toString();
                    if (biddingListener != null) {
                        // The adapter itself is passed as the bid's ad object, and no separate
                        // cached ad is given.
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, ecpmLevel, MerakCustomInterstitialAdapter.this, currency), null);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }

            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                Log.i(getClass().getName(), "onAdLoadFailed " + adError.getErrorMessage());

                if (isBidding) {
                    if (biddingListener != null) {
                        // The bidding path reports only the error message. The plain path below
                        // turns the numeric code into a string, for example 3001 becomes "3001".
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(adError.getErrorMessage()), null);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(adError.getErrorCode() + "", adError.getErrorMessage());
                    }
                }

            }

            public void onAdClicked() {
                Log.i(getClass().getName(), "onAdClicked");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onAdExposed() {
                Log.i(getClass().getName(), "onAdExposed");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdShow();
                }
            }

            @Override
            public void onAdExposeFailed(AdError adError) {
                // A failed exposure is only logged; no framework listener is told.
                Log.i(getClass().getName(), "onAdExposeFailed" + adError.getErrorMessage());

            }

            @Override
            public void onAdClosed() {
                Log.i(getClass().getName(), "onAdClosed");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClose();
                }
            }
        };
        /*
          实例化InterstitialAd
         */
        interstitialManager = UBiXAdManager.createInterstitialAd();
        // The listener and unit id are attached before loadAd, so the load's callbacks reach this
        // adapter's listener.
        interstitialManager.loadInterstitialAd(this.context, posId, interstitialAdListener);
        /*
          调用loadAd接口拉广告
         */
        if (interstitialManager != null) {
            interstitialManager.loadAd();
        }
    }

    @Override
    public void destory() {
        if (interstitialManager != null) {
            // Releases the SDK interstitial; the field keeps pointing at the destroyed manager.
            interstitialManager.destroy();
        }
    }

    @Override
    public boolean isAdReady() {
        if (interstitialManager != null) {
            // Readiness is whatever the manager's isValid reports, and it is false before any
            // request.
            return interstitialManager.isValid();
        }
        return false;
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns null if the last request's serverExtras had no "unit_id".
        return posId;
    }

    @Override
    public String getNetworkSDKVersion() {
        // The version comes from the SDK init manager, and it can only be read once a request has
        // stored a context.
        if (context != null) {
            return UBiXInitManger.getInstance(context).getSdkVersion();
        } else {
            return "unknown";
        }
    }

    @Override
    public String getNetworkName() {
        return "UBiX";
    }

    @Override
    public void notifyBidWin(double winnerPrice, double myPrice, Map<String, Object> extraMap) {
        Log.i(getClass().getName(), "notifyBidWin " + winnerPrice + ";" + myPrice + ";" + extraMap);
        if (interstitialManager != null) {
            // The cast to long drops the fraction, so a price of 1234.9 is sent as 1234.
            interstitialManager.winNotice((long) myPrice);
        }

    }

    @Override
    public void notifyBidLoss(String winnerNetworkName, double winnderPrice, Map<String, Object> extraMap) {
        Log.i(getClass().getName(), "notifyBidLoss " + winnerNetworkName + ";" + winnderPrice + ";" + extraMap);
        if (interstitialManager != null) {
            // The loss report is built from the winner's network name, its price and the extras.
            interstitialManager.lossNotice(MerakConst.getLossInfo(winnerNetworkName, winnderPrice, extraMap));
        }

    }

    @Override
    public void notifyBidDisplay(boolean winner, double winnerPrice) {

    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // Declares the same currency unit as the one used in the bid results above.
        return ATAdConst.CURRENCY.RMB_CENT;
    }

}
