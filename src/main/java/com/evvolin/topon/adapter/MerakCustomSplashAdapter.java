/*
 * Adapts a splash ad from the evvolin ad SDK to the mediation framework's custom splash contract,
 * serving both client-side bidding and plain waterfall loads through one request path.
 * startBiddingRequest and loadCustomNetworkAd both call requestAd, which initialises the SDK with
 * the app id, creates a splash manager and loads it. The listener it passes turns SDK events into
 * either a bidding result or load callbacks, and forwards clicks, exposures and dismissals to the
 * impression listener. The manager, context and placement id stored by that request are read later
 * by show, isAdReady, the bid notices and destory, so those only act after a request has run.
 */
package com.evvolin.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.evvolin.ssp.open.AdError;
import com.evvolin.ssp.open.UBiXInitManger;
import com.evvolin.ssp.open.manager.UBiXAdManager;
import com.evvolin.ssp.open.splash.UBiXSplashAdListener;
import com.evvolin.ssp.open.splash.UBiXSplashManager;

import java.util.Map;
import java.util.UUID;

public class MerakCustomSplashAdapter extends CustomSplashAdapter implements ATBiddingNotice {

    /**
     * Application context saved by requestAd; getNetworkSDKVersion reports "unknown" while it is
     * still null.
     */
    private Context context;
    /**
     * Created anew by each request; every later method checks it for null because it stays null
     * until requestAd gets past the context check.
     */
    private UBiXSplashManager ubixSplash;

    /**
     * Both ids are filled from serviceExtras on each request, so getNetworkPlacementId returns an
     * empty string before any load.
     */
    private String appId = "";
    private String posId = "";

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        requestAd(context, serviceExtras, localExtras, true, biddingListener);
        // The bid itself arrives later and asynchronously through biddingListener, from the load
        // callbacks in requestAd, not through this return value.
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras) {
        // Waterfall path: with no bidding listener, every outcome goes to mLoadListener.
        requestAd(context, serviceExtras, localExtras, false, null);
    }

    private void requestAd(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras, final boolean isBidding, final ATBiddingListener biddingListener) {
        // A null context ends the request at once with a load error through mLoadListener,
        // whichever mode was asked for.
        if (context == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("activity is null", "activity is null");
            }
            return;
        }
        // The application context is kept instead of the caller's, so the stored reference does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
        // Both ids are cast straight from serviceExtras: a missing key gives null, and a
        // non-String value throws ClassCastException.
        appId = (String) serviceExtras.get("app_id");
        posId = (String) serviceExtras.get("unit_id");

        // The SDK is initialised with appId on every request, before the splash manager is created
        // and loaded.
        MerakConst.getInstance(this.context).initSDK(appId);

        // A fresh manager replaces any earlier one, so destory, show and the bid notices always
        // act on the latest request.
        ubixSplash = UBiXAdManager.createSpreadAd();
        ubixSplash.loadSplashAd(this.context, posId, new UBiXSplashAdListener() {
            @Override
            public void onAdResponseSucceed() {
                Log.i(this.getClass().getName(), "onAdResponseSucceed");
            }

            @Override
            public void onAdLoadSucceed() {
                Log.i(this.getClass().getName(), "onAdLoadSuccess");
                // In bidding mode a successful load becomes a bid: the SDK's price is offered as
                // the eCPM in RMB cents with a new random UUID as token, e.g. a price of 350 is
                // bid as 350 cents.
                if (isBidding) {
                    double ecpm = ubixSplash.getPrice();
                    ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
                    String bid_token = UUID.randomUUID().toString();
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(
                                ATBiddingResult.success(ecpm, bid_token, MerakCustomSplashAdapter.this, currency),
                                null
                        );
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                Log.i(this.getClass().getName(), "onAdLoadFailed " + error.getErrorMessage());
                // Failures mirror the success split: bidding gets a failed result carrying the
                // message, waterfall gets the numeric code turned into a string plus the message.
                if (isBidding) {
                    if (biddingListener != null) {
                        biddingListener.onC2SBiddingResultWithCache(
                                ATBiddingResult.fail(error.getErrorMessage()),
                                null
                        );
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(error.getErrorCode() + "", error.getErrorMessage());
                    }
                }
            }

            @Override
            public void onAdClicked() {
                Log.i(this.getClass().getName(), "onAdClicked");
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdClicked();
                }
            }

            @Override
            public void onAdExposed() {
                Log.i(this.getClass().getName(), "onAdExposed");
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdShow();
                }
            }

            @Override
            public void onAdExposeFailed(AdError error) {
                // Exposure failures are only logged; no framework callback is made.
                Log.i(this.getClass().getName(), "onAdExposeFailed" + error.getErrorMessage());
            }

            @Override
            public void onAdSkipped() {
                // Skipping and closing both end the splash, so each reports the same dismiss
                // callback.
                Log.i(this.getClass().getName(), "onAdSkipped");
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdDismiss();
                }
            }

            @Override
            public void onAdClosed() {
                Log.i(this.getClass().getName(), "onAdClosed");
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdDismiss();
                }
            }
        });
        if (ubixSplash != null) {
            ubixSplash.loadAd();
        }
    }


    @Override
    public void destory() {
        // Releases the manager from the latest request; nothing happens if no request created one.
        if (ubixSplash != null) {
            ubixSplash.destroy();
        }
    }


    @Override
    public boolean isAdReady() {
        // Readiness is delegated to the SDK's validity check and is false before any request.
        if (ubixSplash != null) {
            return ubixSplash.isValid();
        } else {
            return false;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return posId;
    }

    @Override
    public String getNetworkSDKVersion() {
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
    public void show(Activity activity, ViewGroup adContainer) {
        // The ad is shown inside adContainer; the activity argument is not used.
        if (ubixSplash != null) {
            ubixSplash.showAd(adContainer);
        }
    }

    @Override
    public void notifyBidLoss(String winner_network_firm_id, double winner_price, Map<String, Object> localExtras) {
        Log.i(this.getClass().getName(), "notifyBidLoss " + winner_network_firm_id + ";" + winner_price + ";" + localExtras);
        if (ubixSplash != null) {
            // The winner's firm id, price and extras are packed by MerakConst.getLossInfo into the
            // SDK's loss notice.
            ubixSplash.lossNotice(MerakConst.getLossInfo(winner_network_firm_id, winner_price, localExtras));
        }
    }

    @Override
    public void notifyBidDisplay(boolean win, double price) {

    }

    @Override
    public void notifyBidWin(double own_price, double price_second, Map<String, Object> localExtras) {
        Log.i(this.getClass().getName(), "notifyBidWin " + own_price + ";" + price_second + ";" + localExtras);
        if (ubixSplash != null) {
            // Only the second price is forwarded, cast to long, which drops any fraction, e.g.
            // 120.7 becomes 120; own_price is only logged.
            ubixSplash.winNotice((long) price_second);
        }
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // Notice prices are in RMB cents, the same unit as the bid sent from onAdLoadSucceed.
        return ATAdConst.CURRENCY.RMB_CENT;
    }
}
