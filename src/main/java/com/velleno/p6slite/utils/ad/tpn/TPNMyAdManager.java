/*
 * Loads one native ad through the ATNative SDK and renders it into a caller-supplied ViewGroup,
 * for one of two placements picked by an integer. Callers construct the manager, call initMyAd to
 * create the ATNative and its close listener, call loadMyAd to request an ad, and then call
 * showMyAd to take the cached ad and render it. Instance fields carry state between these steps:
 * mAdType picks the placement labels used in analytics, isLoadingAd blocks overlapping requests,
 * adFillTime passes the fill moment to impression monitoring, and mNativeAd holds the ad on screen
 * until it is replaced or onDestroy runs. Each public method except onDestroy returns silently
 * when AdUtils reports TPN as not initialized.
 */
package com.velleno.p6slite.utils.ad.tpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdSourceStatusListener;
import com.brilano.sdk.core.api.ATShowConfig;
import com.brilano.sdk.core.api.AdError;
import com.brilano.sdk.nativead.api.ATNative;
import com.brilano.sdk.nativead.api.ATNativeAdView;
import com.brilano.sdk.nativead.api.ATNativeDislikeListener;
import com.brilano.sdk.nativead.api.ATNativeEventExListener;
import com.brilano.sdk.nativead.api.ATNativeNetworkListener;
import com.brilano.sdk.nativead.api.ATNativePrepareExInfo;
import com.brilano.sdk.nativead.api.ATNativeView;
import com.brilano.sdk.nativead.api.NativeAd;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ad.AdManager;
import com.velleno.p6slite.utils.ad.callback.OnHomeAdListener;

import java.util.HashMap;
import java.util.Map;

public class TPNMyAdManager {
    private boolean isLoadingAd = false;
    private Context mContext;

    /**
     * Static, so it holds the parent from the most recently constructed instance; the close
     * listener clears this parent.
     */
    private static ViewGroup mAdParent;
    private ATNative atNative;
    private NativeAd mNativeAd;
    private ATNativeDislikeListener mATNativeDislikeListener;

    private OnHomeAdListener listener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mAdType;
    private Fragment mFragment;

    public TPNMyAdManager(ViewGroup view, Context context, Fragment fragment, OnHomeAdListener onHomeAdListener) {
        mContext = context;
        mAdParent = view;
        listener = onHomeAdListener;
        mFragment = fragment;
    }


    /**
     * Must run before loadMyAd and showMyAd, because both use the atNative it creates.
     */
    public void initMyAd(int adFrom) {
        if (!AdUtils.INSTANCE.isInitTPN()){
            return;
        }
        mAdType = adFrom;
        // adFrom 2 selects ME_PLACEMENT_ID; any other value, such as 0 or 1, selects
        // SETTING_PLACEMENT_ID.
        String takuId = adFrom == 2 ? "ME_PLACEMENT_ID" : "SETTING_PLACEMENT_ID";
        // loadMyAd later installs its own network listener through setAdListener and reports
        // results through the listener passed to it.
        atNative = new ATNative(mContext, takuId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i("TPN", "native ad onNativeAdLoaded");
                if (listener!=null){
                    listener.onAdLoaded();
                    if ("ME_PLACEMENT_ID".equals(takuId)) {
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.i("TPN", "native ad onNativeAdLoadFail + " + adError.getFullErrorInfo());
                if (listener != null) {
                    listener.onAdFailed();
                }
                if ("ME_PLACEMENT_ID".equals(takuId)) {

                }
            }
        });
        atNative.setAdSourceStatusListener(new ATAdSourceStatusListenerImpl());
        // Kept in a field so that showMyAd can attach it to each ad it renders; a close removes
        // every view from mAdParent before telling the listener.
        mATNativeDislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                Log.i("TPN", "native ad onAdCloseButtonClick");
                AdMaterialMonitorHelper.onAdClosed(entity);
                mAdParent.removeAllViews();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        };
    }

    /**
     * Set when an ad fills and passed to collectNativeFrame when that ad is impressed.
     */
    private long adFillTime;

    public void loadMyAd(OnHomeAdListener onHomeAdListener) {
        if (!AdUtils.INSTANCE.isInitTPN()){
            return;
        }
        if (atNative == null) {
            return;
        }
        // isLoadingAd is cleared in both the loaded and the failed callback, so one request must
        // finish before another can start.
        if (isLoadingAd) {
            return;
        }
        isLoadingAd = true;
        atNative.setAdListener(new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i("TPN", "native ad onNativeAdLoaded");
                isLoadingAd = false;
                adFillTime = System.currentTimeMillis();
                if (onHomeAdListener != null) {
                    onHomeAdListener.onAdLoaded();
                    // A successful fill calls both onAdLoaded and onAdShow on the caller's
                    // listener.
                    onHomeAdListener.onAdShow();
                }
                if (mAdType == 2) {
                    // Latency is measured from a start time stored on the AdManager singleton, so
                    // the caller must set loadMeAdStartTime or loadSettingAdStartTime before
                    // loading.
                    AdQtEvent.adFillResultEvent("信息流", "我的", true, System.currentTimeMillis() - AdManager.getInstance().loadMeAdStartTime, "");
                } else {
                    AdQtEvent.adFillResultEvent("信息流", "设置", true, System.currentTimeMillis() - AdManager.getInstance().loadSettingAdStartTime, "");
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                isLoadingAd = false;
                Log.i("TPN", "native ad onNativeAdLoadFail + " + adError.getFullErrorInfo());
                if (onHomeAdListener != null) {
                    onHomeAdListener.onAdFailed();
                }
                if (mAdType == 2) {
                    AdQtEvent.adFillResultEvent("信息流", "我的", false, System.currentTimeMillis() - AdManager.getInstance().loadMeAdStartTime, adError.getDesc());
                } else {
                    AdQtEvent.adFillResultEvent("信息流", "设置", false, System.currentTimeMillis() - AdManager.getInstance().loadSettingAdStartTime, adError.getDesc());
                }
            }
        });

        // Requested size is the screen width minus 28dp, with a 4:3 aspect. For example, a 1080px
        // screen where 28dp is 84px gives a width of 996 and a height of 996*3/4 = 747 after
        // integer division.
        int width = ScreenUtils.getScreenWidth(MyApplication.app)-(int)BannerUtils.dp2px(28);
        int height=width*3/4;
        Map<String, Object> localParams = new HashMap<>();
        localParams.put("key_width", width);
        localParams.put("key_height", height);
        localParams.put("tt_image_height", 0);
        localParams.put("gdtad_height", -2);
        atNative.setLocalExtra(localParams);
        atNative.makeAdRequest();

    }

    /**
     * Expects loadMyAd to have filled an ad; if atNative is null, the call to getNativeAd throws.
     */
    public void showMyAd(Context mContext, ViewGroup parent) {
        if (!AdUtils.INSTANCE.isInitTPN()){
            return;
        }
        // Report a failed show if no impression arrives within 10 seconds
        mHandler.postDelayed(() -> {
            if (mAdType == 2) {
                AdQtEvent.adShowResultEvent("信息流", "我的", false, "NOTEMPTY");
            } else {
                AdQtEvent.adShowResultEvent("信息流", "设置", false, "NOTEMPTY");
            }
        },10 * 1000);

        // Clearing the parent first keeps repeated calls from stacking ad views.
        parent.removeAllViews();
        TPNAdView adView = new TPNAdView(mContext);
        parent.addView(adView);
        // Returns null when nothing is cached. In that case the new TPNAdView stays empty and the
        // delayed failure report still fires.
        NativeAd nativeAd = atNative.getNativeAd(getATShowConfig());
        ATNativeView mATNativeView = adView.getAtNativeView();
        View mSelfRenderView = adView.getSelfrenderView();
        if (nativeAd != null) {
            // Any previously shown ad is destroyed so that only one ad is held at a time.
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
            mNativeAd = nativeAd;
            nativeAd.setNativeEventListener(new ATNativeEventExListener() {

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i("TPN", "native ad onAdVideoStart");
                    // The self-render view is made visible once video playback begins.
                    mSelfRenderView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("TPN", "native ad onAdImpressed:\n" + entity.toString());
                    // Cancels the pending 10-second failure report. Passing null removes every
                    // pending message on this handler.
                    mHandler.removeCallbacksAndMessages(null);
                    // The start time is chosen to match the placement, so the monitor receives
                    // both the load start and the fill moment for this ad.
                    AdMaterialMonitorHelper.collectNativeFrame(view, mNativeAd, entity, mAdType == 2 ? AdManager.getInstance().loadMeAdStartTime : AdManager.getInstance().loadSettingAdStartTime, adFillTime);
                    if (mAdType == 2) {
                        AdQtEvent.adShowResultEvent("信息流", "我的", true, "");
                    } else {
                        AdQtEvent.adShowResultEvent("信息流", "设置", true, "");
                    }
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("TPN", "native ad onAdClicked:\n" + entity.toString());
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i("TPN", "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int number) {
                    Log.i("TPN", "native ad onAdVideoProgress:" + number);
                }

                @Override
                public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo entity, boolean isSuccess) {
                    Log.i("TPN", "onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);
                }

                @Override
                public void onAdActReward(ATAdInfo atAdInfo, int i) {
                }

                @Override
                public void onAdActRewardSuccess(ATAdInfo atAdInfo) {

                }
            });
            mNativeAd.setDislikeCallbackListener(mATNativeDislikeListener);
            mATNativeView.removeAllViews();
            // Created inside the try block; if construction throws, prepare below receives null.
            ATNativePrepareExInfo atNativePrepareExInfo = null;
            try {
                atNativePrepareExInfo = new ATNativePrepareExInfo();
                // Express ads render into the container on their own. Self-rendered ads first bind
                // their material into mSelfRenderView, which then goes into the container.
                if (mNativeAd.isNativeExpress()) {//模板渲染
                    mNativeAd.renderAdContainer(mATNativeView, null);
                } else {
                    SelfRenderViewUtil.bindSelfRenderView(mContext, mNativeAd.getAdMaterial(), mSelfRenderView, atNativePrepareExInfo);
                    mNativeAd.renderAdContainer(mATNativeView, mSelfRenderView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // prepare runs after rendering, on the same container and prepare info that were used
            // to render.
            mNativeAd.prepare(mATNativeView, atNativePrepareExInfo);
            if (mAdType == 2) {
                AdQtEvent.adShowEvent("信息流", "我的", true, "");
            } else {
                AdQtEvent.adShowEvent("信息流", "设置", true, "");
            }
            // The container is made visible only after the ad is rendered, prepared and reported.
            mATNativeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a show config with fixed custom-ext and scenario strings, the same for both
     * placements.
     */
    private ATShowConfig getATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();
        builder.showCustomExt("native_ad_show_custom_ext");
        builder.scenarioId("native_ad_show_1");
        return builder.build();
    }

    /**
     * Destroys the current ad and detaches every listener from atNative; either step is skipped
     * when its object was never created.
     */
    public void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destory();
        }
        if (atNative != null) {
            atNative.setAdListener(null);
            atNative.setAdSourceStatusListener(null);
            atNative.setAdMultipleLoadedListener(null);
        }
    }

    /**
     * Only logs each ad-source bidding and loading event under the "TPN" tag; it changes no state.
     */
    public static class ATAdSourceStatusListenerImpl implements ATAdSourceStatusListener {
        private final String TAG = "TPN";

        @Override
        public void onAdSourceBiddingAttempt(ATAdInfo adInfo) {
            Log.i("TPN", "onAdSourceBiddingAttempt: " + adInfo.toString());
        }

        @Override
        public void onAdSourceBiddingFilled(ATAdInfo adInfo) {
            Log.i("TPN", "onAdSourceBiddingFilled: " + adInfo.toString());
        }

        @Override
        public void onAdSourceBiddingFail(ATAdInfo adInfo, AdError adError) {
            Log.i("TPN", "onAdSourceBiddingFail Info: " + adInfo.toString());
            // Only the bidding-failure callback checks the error for null; onAdSourceLoadFail
            // dereferences it directly.
            if (adError != null) {
                Log.i("TPN", "onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
            }

        }

        @Override
        public void onAdSourceAttempt(ATAdInfo adInfo) {
            Log.i("TPN", "onAdSourceAttempt: " + adInfo.toString());
        }

        @Override
        public void onAdSourceLoadFilled(ATAdInfo adInfo) {
            Log.i("TPN", "onAdSourceLoadFilled: " + adInfo.toString());
        }

        @Override
        public void onAdSourceLoadFail(ATAdInfo adInfo, AdError adError) {
            Log.i("TPN", "onAdSourceLoadFail Info: " + adInfo.toString());
            Log.i("TPN", "onAdSourceLoadFail error: " + adError.getFullErrorInfo());
        }

    }
}
