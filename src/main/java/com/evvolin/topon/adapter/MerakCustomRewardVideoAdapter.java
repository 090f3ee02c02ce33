/*
 * Connects an ad network SDK's rewarded video ads to a mediation framework, for both client-side
 * bidding and plain loads. Both entry points go through requestAd. It starts the SDK, creates the
 * manager kept in a field, and registers a listener that maps SDK events to framework callbacks.
 * Success is reported only when the video is cached, not when the load finishes. Playback events
 * go to mImpressionListener. The hasStarted flag makes sure the play-start callback fires once,
 * whether exposure or playback comes first. show, isAdReady, destory and the bid notices all use
 * the stored manager, so they do nothing before a request.
 */
package com.evvolin.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.evvolin.ssp.open.AdError;
import com.evvolin.ssp.open.UBiXInitManger;
import com.evvolin.ssp.open.manager.UBiXAdManager;
import com.evvolin.ssp.open.video.UBiXRewardVideoAdListener;
import com.evvolin.ssp.open.video.UBiXRewardVideoManager;

import java.util.Map;
import java.util.UUID;

public class MerakCustomRewardVideoAdapter extends CustomRewardVideoAdapter implements ATBiddingNotice {

    /**
     * Both ids are overwritten from serverExtras on every request; posId is empty until then.
     */
    private String appId = "";
    private String posId = "";
    private Context context;
    // 保证开始播放回调只触发一次
    private boolean hasStarted = false;
    /**
     * Replaced on every request and null before the first one, which the null checks below rely
     * on.
     */
    private UBiXRewardVideoManager rewardVideoManager;

    @Override
    public void show(Activity activity) {
        // Without a prior request the manager is null and nothing is shown.
        if (rewardVideoManager != null) {
            rewardVideoManager.showRewardVideo(activity);
        }
    }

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
     * isBidding decides whether load outcomes go to biddingListener or to mLoadListener.
     */
    private void requestAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, final boolean isBidding, final ATBiddingListener biddingListener) {
        // A null context is reported as a load error, and no manager is created.
        if (context == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("activity is null", "activity is null");
            }
            return;
        }
        // The application context is stored, so the adapter does not hold the caller's Activity.
        this.context = context.getApplicationContext();
        appId = (String) serverExtras.get("app_id");
        posId = (String) serverExtras.get("unit_id");
        // SDK setup with the app id runs before the manager is created.
        MerakConst.getInstance(this.context).initSDK(appId);
        UBiXRewardVideoAdListener rewardVideoAdListener = new UBiXRewardVideoAdListener() {
            @Override
            public void onAdLoadSucceed() {
                // Load success is only logged here. The ad is reported as available in
                // onVideoCached, once the video itself is ready.
                Log.i(getClass().getName(), "onAdLoadSuccess");

            }

            @Override
            public void onError(AdError adError) {
                Log.i(getClass().getName(), "onAdLoadFailed " + adError.getErrorMessage());
                if (isBidding) {
                    if (biddingListener != null) {
                        // Errors in bidding mode report only the message; the plain path sends the
                        // code as a string as well.
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(adError.getErrorMessage()), null);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(adError.getErrorCode() + "", adError.getErrorMessage());
                    }
                }
            }

            @Override
            public void onVideoCached() {
                Log.i(getClass().getName(), "onVideoCached");
                if (isBidding) {
                    // The field was set before loadAd, so this reads the price of the manager that
                    // cached the video.
                    double price = rewardVideoManager.getPrice();
                    ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB_CENT;
                    // Each successful bid gets a new random UUID string.
                    String ecpmLevel = UUID.randomUUID().toString();
                    if (biddingListener != null) {
                        // The adapter itself is the bid's ad object, and no separate cached ad is
                        // passed.
                        biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(price, ecpmLevel, MerakCustomRewardVideoAdapter.this, currency), null);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }
            }

            @Override
            public void onAdExposed() {
                Log.i(getClass().getName(), "onAdExposed");
                // The check of hasStarted and the later check in onVideoPlayStarted together give
                // a single start callback.
                if (mImpressionListener != null && !hasStarted) {
                    hasStarted = true;
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onVideoSkipped() {
                Log.i(getClass().getName(), "onVideoSkipped");
                if (mImpressionListener != null) {
                    // A skip is passed to the framework as a close.
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onVideoPlayStarted() {
                Log.i(getClass().getName(), "onVideoPlayStarted");
                if (mImpressionListener != null && !hasStarted) {
                    hasStarted = true;
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onVideoPlayCompleted() {
                Log.i(getClass().getName(), "onVideoPlayCompleted");
                if (mImpressionListener != null) {
                    // The end of playback is reported separately from the reward, which comes in
                    // onVideoRewarded.
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                }
            }

            @Override
            public void onVideoRewarded() {
                Log.i(getClass().getName(), "onVideoRewarded");
                if (mImpressionListener != null) {
                    // The reward is forwarded only when the SDK calls onVideoRewarded, not when
                    // playback completes.
                    mImpressionListener.onReward();
                }
            }

            @Override
            public void onAdClosed() {
                Log.i(getClass().getName(), "onAdClosed");
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onVideoClicked() {
                Log.i(getClass().getName(), "onAdClicked");
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }
        };
        /*
          实例化激励视频广告
         */
        rewardVideoManager = UBiXAdManager.createRewardVideoAd();
        // The listener and unit id are attached before loadAd starts the request.
        rewardVideoManager.loadRewardVideoAd(this.context,posId, rewardVideoAdListener);
        /*
          调用loadAd接口拉广告
         */
        if (rewardVideoManager != null) {
            rewardVideoManager.loadAd();
        }
    }

    @Override
    public void destory() {
        if (rewardVideoManager != null) {
            // Releases the SDK video; the field still points at the destroyed manager afterwards.
            rewardVideoManager.destroy();
        }
    }

    @Override
    public boolean isAdReady() {
        if (rewardVideoManager != null) {
            // Readiness comes from the manager's isValid, and it is false before any request.
            return rewardVideoManager.isValid();
        }
        return false;
    }

    @Override
    public String getNetworkPlacementId() {
        return posId;
    }

    @Override
    public String getNetworkSDKVersion() {
        if (context != null) {
            // Returns "unknown" until a request has stored a context.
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
        if (rewardVideoManager != null) {
            // The cast to long drops the fraction, so 850.6 is sent as 850.
            rewardVideoManager.winNotice((long) myPrice);
        }
    }

    @Override
    public void notifyBidLoss(String winnerNetworkName, double winnderPrice, Map<String, Object> extraMap) {
        Log.i(getClass().getName(), "notifyBidLoss " + winnerNetworkName + ";" + winnderPrice + ";" + extraMap);
        if (rewardVideoManager != null) {
            // The loss report is built from the winner's network name, its price and the extras
            // map.
            rewardVideoManager.lossNotice(MerakConst.getLossInfo(winnerNetworkName, winnderPrice, extraMap));
        }
    }

    @Override
    public void notifyBidDisplay(boolean winner, double winnerPrice) {

    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // Declares the same currency unit as the one used in the bid results from onVideoCached.
        return ATAdConst.CURRENCY.RMB_CENT;
    }

}
