/*
 * Connects an ad network SDK's native ads to a mediation framework, for both client-side bidding
 * and plain loads. Both entry points go through requestAd. It reads the ids and an "isExpressAd"
 * flag, then picks the template path or the self-rendered path. Each path creates its own manager
 * in a local variable. It wraps the first returned ad in MerakNativeExpressAd or
 * MerakNativeUnifiedAd and hands that wrapper to the bidding listener or to mLoadListener. No
 * manager is stored in a field, so showing and later events are left to the wrapper objects, and
 * destory has nothing to release.
 */
package com.evvolin.topon.adapter;

import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.evvolin.ssp.open.AdError;
import com.evvolin.ssp.open.UBiXInitManger;
import com.evvolin.ssp.open.manager.UBiXAdManager;
import com.evvolin.ssp.open.nativee.NativeAd;
import com.evvolin.ssp.open.nativee.UBiXNativeAdListener;
import com.evvolin.ssp.open.nativee.UBiXNativeManager;
import com.evvolin.ssp.open.nativee.express.NativeExpressAd;
import com.evvolin.ssp.open.nativee.express.UBiXNativeExpressAdListener;
import com.evvolin.ssp.open.nativee.express.UBiXNativeExpressManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MerakCustomNativeAdapter extends CustomNativeAdapter {

    /**
     * Both ids are overwritten from serverExtras on every request; posId is empty until the first
     * request.
     */
    private String appId = "";
    private String posId = "";
    /**
     * Application context from the last request; it stays null before that, and
     * getNetworkSDKVersion relies on this.
     */
    private Context context;

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBiddingListener biddingListener) {
        requestAd(context, serverExtras, localExtras, true, biddingListener);
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, final Map<String, Object> localExtras) {
        requestAd(context, serverExtras, localExtras, false, null);
    }

    /**
     * isBidding decides whether the result goes to biddingListener or to mLoadListener.
     */
    private void requestAd(Context context, Map<String, Object> serverExtras, final Map<String, Object> localExtras, final boolean isBidding, final ATBiddingListener biddingListener) {
        // A null context is reported as a load error, and no manager is created.
        if (context == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("activity is null", "activity is null");
            }
            return;
        }
        // The application context is stored, so the adapter does not keep the caller's Activity.
        this.context = context.getApplicationContext();
        appId = (String) serverExtras.get("app_id");
        posId = (String) serverExtras.get("unit_id");
        // isExpressAd 为 1 时走模板渲染广告，否则走自渲染广告
        int isExpressAd = Integer.parseInt(serverExtras.get("isExpressAd") + "");
        boolean isSDKAd = isExpressAd == 1;
        // SDK setup with the app id runs before either manager is created.
        MerakConst.getInstance(this.context).initSDK(appId);
        if (!isSDKAd) {
            final UBiXNativeManager neativeManager = UBiXAdManager.createNativeAd();
            UBiXNativeAdListener nativeAdListener = new UBiXNativeAdListener() {
                public void onAdLoadSucceed(List<NativeAd> nativeAds) {
                    Log.i(getClass().getName(), "onAdLoadSuccess");
                    // Only the first ad in the list is used; an empty list makes get(0) throw
                    // IndexOutOfBoundsException.
                    MerakNativeUnifiedAd merakNativeUnifiedAd = new MerakNativeUnifiedAd(nativeAds.get(0));
                    if (isBidding) {
                        // In this path the bid price comes from the ad object itself, not from a
                        // manager.
                        double price = nativeAds.get(0).getPrice();
                        ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
                        String ecpmLevel = UUID.randomUUID().toString();
                        if (biddingListener != null) {
                            // The same wrapper is passed both as the bid's ad and as the cached
                            // ad, so the winning bid can render it.
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, ecpmLevel, merakNativeUnifiedAd, currency), merakNativeUnifiedAd);
                        }
                    } else {
                        if (mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded(merakNativeUnifiedAd);
                        }
                    }
                }

                public void onAdLoadFailed(AdError adError) {
                    Log.i(getClass().getName(), "onAdLoadFailed " + adError.getErrorMessage());
                    if (isBidding) {
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(adError.getErrorMessage()), null);
                        }
                    } else {
                        if (mLoadListener != null) {
                            // The numeric error code is turned into a string; for example, 2002
                            // becomes "2002".
                            mLoadListener.onAdLoadError(adError.getErrorCode() + "", adError.getErrorMessage());
                        }
                    }
                }
            };
            // The listener and unit id are attached before loadAd starts the request.
            neativeManager.loadNativeAd(this.context, posId, nativeAdListener);

            if (neativeManager != null) {
                neativeManager.loadAd();
            }
        } else {
            // The template path mirrors the self-rendered one, but uses the express manager and
            // listener types.
            final UBiXNativeExpressManager nativeExpressManager = UBiXAdManager.createNativeExpressAd();

            UBiXNativeExpressAdListener expressAdListener = new UBiXNativeExpressAdListener() {
                @Override
                public void onAdLoadSucceed(List<NativeExpressAd> nativeExpressAdViews) {
                    Log.i(getClass().getName(), "onAdLoadSuccess");
                    // Only the first ad is wrapped, and the price below is read from that same ad.
                    MerakNativeExpressAd merakNativeUnifiedAd = new MerakNativeExpressAd(nativeExpressAdViews.get(0));
                    if (isBidding) {
                        double price = nativeExpressAdViews.get(0).getPrice();
                        ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
                        String ecpmLevel = UUID.randomUUID().toString();
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, ecpmLevel, merakNativeUnifiedAd, currency), merakNativeUnifiedAd);
                        }
                    } else {
                        if (mLoadListener != null) {
                            mLoadListener.onAdCacheLoaded(merakNativeUnifiedAd);
                        }
                    }
                }

                public void onAdLoadFailed(AdError adError) {
                    Log.i(getClass().getName(), "onAdLoadFailed " + adError.getErrorMessage());

                    if (isBidding) {
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(adError.getErrorMessage()), null);
                        }
                    } else {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(adError.getErrorCode() + "", adError.getErrorMessage());
                        }
                    }
                }

            };

            nativeExpressManager.loadNativeExpressAd(this.context, posId, expressAdListener);

            if (nativeExpressManager != null) {
                nativeExpressManager.loadAd();
            }
        }
    }

    /**
     * Does nothing, because no manager or ad reference is kept in a field.
     */
    @Override
    public void destory() {
    }

    @Override
    public String getNetworkPlacementId() {
        return posId;
    }

    @Override
    public String getNetworkSDKVersion() {
        // Returns "unknown" until a request has stored a context.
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

}
