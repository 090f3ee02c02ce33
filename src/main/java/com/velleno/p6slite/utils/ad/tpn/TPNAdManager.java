/*
 * Wraps an ad SDK to serve a splash ad, a home-page native ad, and "me" and settings native slots
 * behind the BaseAd interface, reporting fill and show results through AdQtEvent. Every init, load
 * and show method first checks AdUtils.INSTANCE.isInitTPN(), so initAd must finish before any
 * other call has an effect. The home ad runs in a fixed order: initHomeAd builds the ATNative and
 * its dislike listener, loadHomeAd requests a fill, and showHomeAd renders the cached ad into a
 * new TPNAdView. The "me" and settings slots are handed off to two TPNMyAdManager instances, and
 * destroyAd releases what the home and slot paths hold.
 */
package com.velleno.p6slite.utils.ad.tpn;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATAdSourceStatusListener;
import com.brilano.sdk.core.api.ATSDK;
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
import com.brilano.sdk.splashad.api.ATSplashAd;
import com.brilano.sdk.splashad.api.ATSplashAdEZListener;
import com.brilano.sdk.splashad.api.ATSplashAdExtraInfo;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ad.AdManager;
import com.velleno.p6slite.utils.ad.BaseAd;
import com.velleno.p6slite.utils.ad.callback.OnHomeAdListener;
import com.velleno.p6slite.utils.ad.callback.OnSplashAdListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TPNAdManager extends BaseAd {

    public static final String TAKU_API_KEY = "YOUR_TAKU_APP_KEY";
    public static final String TAKU_ID = "YOUR_TAKU_APP_ID";
    public static final String TAKU_SET = "YOUR_TAKU_SETTING_PLACEMENT_ID";// 设置页面广告
    public static final String TAKU_ME = "YOUR_TAKU_ME_PLACEMENT_ID";// "我的"页面广告
    private static final String TAKU_HOME = "YOUR_TAKU_HOME_PLACEMENT_ID";// 首页广告
    private static final String TAKU_SPLASH = "YOUR_TAKU_SPLASH_PLACEMENT_ID";// 开屏广告

    private ATSplashAd splashAd;
    private ATNative atNative;
    private TPNMyAdManager myAdAdapter;
    private TPNMyAdManager setAdAdapter;
    /**
     * Set by loadHomeAd and cleared in either of its network callbacks, so a second makeAdRequest
     * is refused while one is still pending.
     */
    private boolean isLoadingAd = false;
    /**
     * Built in initHomeAd and attached to each NativeAd that showHomeAd renders, so it captures
     * the container and listener from initHomeAd, not from the show call.
     */
    private ATNativeDislikeListener atNativeDislikeListener;

    /**
     * Weak references set by showSplashAd, so holding the manager does not keep the splash
     * Activity or its container alive; the getters return null before the first show or once
     * collected.
     */
    private WeakReference<ViewGroup> splashContainerRef;
    private WeakReference<Activity> splashActivityRef;
    /**
     * Main-looper handler that carries only the 10-second home-ad show timeout posted in
     * showHomeAd.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both fill timestamps are passed to AdMaterialMonitorHelper with the matching load start time
     * from AdManager, so the helper sees request-to-fill and fill-to-show spans.
     */
    private long homeFillTime; //首页请求成功填充时间戳
    private long splashFillTime; //开屏请求成功填充时间戳
    /**
     * The home native ad currently on screen; it is destroyed when showHomeAd replaces it and in
     * destroyAd.
     */
    private NativeAd mNativeAd;

    @Override
    public void initAd(Context mContext, OnAdInit listener) {
        // Already initialised, or not on the direct path: report ready at once when the SDK is
        // already up or abroad ads are unsupported, otherwise initialise only after the GDPR
        // consent dialog returns.
        if (AdUtils.INSTANCE.isInitTPN() || !AdManager.getInstance().isTaku) {
            if (AdUtils.INSTANCE.isInitTPN() || !AdUtils.INSTANCE.isSupportAbroadAd()) {
                if (listener != null) {
                    listener.onInit();
                }
                return;
            }
            LogUtils.e("anythink","initAd");
            // Casts the Context to Activity, so this branch requires an Activity. Note that
            // ATSDK.start() is called only on the direct path below, not after consent.
            ATSDK.showGDPRConsentDialog((Activity) mContext, atsdkInitInfo -> {
                ATSDK.init(mContext,TAKU_ID,TAKU_API_KEY);
                initCustomMap();
                AdUtils.INSTANCE.setInitTPN(true);
                LogUtils.e("anythink","initAd = true");
                AdMaterialMonitorHelper.init(mContext);
                if (listener != null) {
                    listener.onInit();
                }
            },TAKU_ID);
            return;
        }
        // Direct path, taken only when the SDK is not yet initialised and AdManager reports
        // isTaku.
        ATSDK.init(mContext,TAKU_ID,TAKU_API_KEY);
        ATSDK.start();
        initCustomMap();
        AdUtils.INSTANCE.setInitTPN(true);
        LogUtils.e("anythink","initAd = true");
        AdMaterialMonitorHelper.init(mContext);
        if (listener != null) {
            listener.onInit();
        }
    }

    // 初始化广告配置
    private void initCustomMap() {
        // The stored dealerId (default 1) is sent as the string "channel", e.g. 7 becomes "7".
        int dealerId = PreferenceManager.getDefaultSharedPreferences(MyApplication.app).getInt("dealerId", 1);
        final Map<String, Object> customMap = new HashMap<String, Object>();
        customMap.put("channel", dealerId+"");
        ATSDK.initCustomMap(customMap);
        // Reports the init as successful, with elapsed milliseconds since
        // AdManager.sdkInitStartTime.
        AdQtEvent.adSdkInitResultEvent(true, System.currentTimeMillis() - AdManager.getInstance().sdkInitStartTime);
    }

    @Override
    public void initSplashAd(Context mContext, ViewGroup mAdContainerView, OnSplashAdListener listener) {
        // Unlike the home ad, a splash request before init reports onAdFailed, so the caller can
        // move on instead of waiting.
        if (!AdUtils.INSTANCE.isInitTPN()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        splashAd = new ATSplashAd(mContext, TAKU_SPLASH, new ATSplashAdEZListener() {
            @Override
            public void onNoAdError(AdError adError) {
                if (adError != null) {
                    Log.d("ktxP6slite", "onAdFailed----->" + adError.toString());
                }
                // The fill-failure event carries milliseconds since loadSplashAdStartTime and the
                // error description, or an empty string when the SDK passes no error.
                AdQtEvent.adFillResultEvent("开屏","开屏",false,(System.currentTimeMillis() - AdManager.getInstance().loadSplashAdStartTime),adError == null ? "" : adError.getDesc());
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdShow(ATAdInfo advertisingId) {
                if (listener != null) {
                    listener.onAdShow();
                }
                // The Activity comes from showSplashAd's weak reference and can be null if it was
                // never stored or has been collected.
                AdMaterialMonitorHelper.collectSplashFrameFromPage(getSplashActivity(), advertisingId,AdManager.getInstance().loadSplashAdStartTime, splashFillTime);
                AdQtEvent.adShowResultEvent("开屏","开屏",true,"");
            }

            @Override
            public void onAdClick(ATAdInfo advertisingId) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo advertisingId, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                AdMaterialMonitorHelper.onAdClosed(advertisingId);
                if (listener != null) {
                    listener.onAdClose();
                }
                // Only dismiss type 99 adds a negative show event; every other dismiss just
                // closes.
                if (99 == advertisingId.getDismissType()) {
                    AdQtEvent.adShowResultEvent("开屏", "开屏", false, "无需展示原因");
                }
            }

            @Override
            public void onAdLoaded() {
                // Kept so the later onAdShow can report fill-to-show timing.
                splashFillTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                AdQtEvent.adFillResultEvent("开屏","开屏",true,(System.currentTimeMillis() - AdManager.getInstance().loadSplashAdStartTime),"");
            }
        }
                , 5000);
        // The container's current pixel size is passed to the SDK; if the view has not been laid
        // out yet, both values are 0.
        int width = mAdContainerView.getWidth(); // 获取控件宽度
        int height = mAdContainerView.getHeight(); // 获取控件高度

        Map<String, Object> localMap = new HashMap<String, Object>();
        localMap.put("key_width", width); //单位像素px
        localMap.put("key_height", height);
        splashAd.setLocalExtra(localMap);
        splashAd.loadAd();
    }

    @Override
    public void initHomeAd(Context mContext, Fragment mFragment, ViewGroup mAdContainerView, OnHomeAdListener listener) {
        // Returns silently without notifying the listener, so the caller gets no callback when the
        // SDK is not initialised.
        if (!AdUtils.INSTANCE.isInitTPN()) {
            return;
        }
        // loadHomeAd installs its own network listener before it issues a request, replacing this
        // one.
        atNative = new ATNative(mContext, TAKU_HOME,new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i("TPN", "native ad onNativeAdLoaded");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onNativeAdLoadFail(final AdError adError) {
                Log.i("TPN", "native ad onNativeAdLoadFail + " + adError.getFullErrorInfo());
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });

        atNative.setAdSourceStatusListener(new ATAdSourceStatusListenerImpl());
        atNativeDislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                Log.i("TPN", "native ad onAdCloseButtonClick");
                AdMaterialMonitorHelper.onAdClosed(entity);
                // Closing the ad empties the container that was given to initHomeAd.
                mAdContainerView.removeAllViews();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        };
    }

    @Override
    public void loadHomeAd(OnHomeAdListener listener) {
        // A request needs init, a prior initHomeAd and no request already in flight; otherwise the
        // call is dropped without a callback.
        if (!AdUtils.INSTANCE.isInitTPN() || atNative == null || isLoadingAd) {
            return;
        }
        isLoadingAd = true;
        atNative.setAdListener(new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i("TPN", "native ad onNativeAdLoaded");
                isLoadingAd = false;
                homeFillTime = System.currentTimeMillis(); //请求成功后，设置填充时间戳
                if (listener != null) {
                    listener.onAdLoaded();
                    // On fill the listener gets onAdLoaded and onAdShow back to back, before
                    // showHomeAd has rendered anything.
                    listener.onAdShow();
                }
                AdQtEvent.adFillResultEvent("信息流","首页设备",true,(System.currentTimeMillis() - AdManager.getInstance().loadHomeAdStartTime),"");
            }

            @Override
            public void onNativeAdLoadFail(final AdError adError) {
                isLoadingAd = false;
                Log.i("TPN", "native ad onNativeAdLoadFail + " + adError.getFullErrorInfo());
                if (listener != null) {
                    listener.onAdFailed();
                }
                AdQtEvent.adFillResultEvent("信息流","首页设备",false,(System.currentTimeMillis() - AdManager.getInstance().loadHomeAdStartTime),adError.getDesc());
            }
        });

        // 广告尺寸
        int width = ScreenUtils.getScreenWidth(MyApplication.app) - (int) BannerUtils.dp2px(20);
        // 4:3 ad box inset by 20dp. Example: a 1080px screen at density 3 gives width 1080 - 60 =
        // 1020 and height 1020*3/4 = 765.
        int height = (width * 3) / 4;
        Map<String, Object> localEextra = new HashMap<>();
        localEextra.put("key_width", width);
        localEextra.put("key_height", height);
        localEextra.put("tt_image_height", 0);
        localEextra.put("gdtad_height", -2);
        atNative.setLocalExtra(localEextra);
        atNative.makeAdRequest();
    }

    @Override
    public void showHomeAd(Context mContext, ViewGroup mAdContainerView) {
        if (!AdUtils.INSTANCE.isInitTPN()) {
            return;
        }
        // Clears the container before inflating a fresh TPNAdView, so repeated calls do not stack
        // ad views.
        mAdContainerView.removeAllViews();
        // Logs a show failure after 10 s unless onAdImpressed cancels it first; this fires if no
        // NativeAd is available, since the container then holds only an empty TPNAdView.
        mHandler.postDelayed(()-> AdQtEvent.adShowResultEvent("信息流","首页设备",false,"NOTEMPTY"),10000);
        TPNAdView tpnAdView = new TPNAdView(mContext);
        mAdContainerView.addView(tpnAdView);
        // Takes the ad cached by the last successful loadHomeAd; returns null when nothing is
        // cached, in which case the rest of this method is skipped.
        NativeAd nativeAd = atNative.getNativeAd(getATShowConfig());
        ATNativeView atNativeView = tpnAdView.getAtNativeView();
        View selfrenderView = tpnAdView.getSelfrenderView();
        if (nativeAd != null) {
            // The previous ad is destroyed before its reference is overwritten.
            if (mNativeAd != null) {
                mNativeAd.destory();
            }

            mNativeAd = nativeAd;

            mNativeAd.setNativeEventListener(new ATNativeEventExListener() {
                @Override
                public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo adInfo, boolean isSuccess) {
                    Log.i("TPN", "onDeeplinkCallback:" + adInfo.toString() + "--status:" + isSuccess);
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView atNativeAdView, int processInfo) {
                    Log.i("TPN", "native ad onAdVideoProgress:" + processInfo);
                }

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                    Log.i("TPN", "native ad onAdImpressed:\n" + adInfo.toString());
                    // Passing null removes every pending callback on mHandler, which cancels the
                    // show-timeout event.
                    mHandler.removeCallbacksAndMessages(null);
                    AdMaterialMonitorHelper.collectNativeFrame(view, mNativeAd, adInfo, AdManager.getInstance().loadHomeAdStartTime, homeFillTime);
                    AdQtEvent.adShowResultEvent("信息流", "首页设备", true, "");
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                    Log.i("TPN", "native ad onAdClicked:\n" + adInfo.toString());
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                    Log.i("TPN", "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                    Log.i("TPN", "native ad onAdVideoStart");
                    // The self-render view is shown when video playback starts.
                    selfrenderView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdActReward(ATAdInfo adInfo, int i) {
                }

                @Override
                public void onAdActRewardSuccess(ATAdInfo adInfo) {
                }

            });

            mNativeAd.setDislikeCallbackListener(atNativeDislikeListener);

            // Clears whatever an earlier render left in the reused ATNativeView.
            atNativeView.removeAllViews();
            ATNativePrepareExInfo atNativePrepareExInfo = null;
            try {
                atNativePrepareExInfo = new ATNativePrepareExInfo();

                if (mNativeAd.isNativeExpress()) {      //native表示渲染，暂时不对这类广告做渲染绑定
                    //For rendered ads, there are ready-made templates that support developers to use.
                    mNativeAd.renderAdContainer(atNativeView, null);
                } else {
                    //For self-rendered ads, the developer needs to focus on the return value of the asset and render it.
                    SelfRenderViewUtil.bindSelfRenderView(mContext, mNativeAd.getAdMaterial(), selfrenderView, atNativePrepareExInfo);
                    mNativeAd.renderAdContainer(atNativeView, selfrenderView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // prepare must follow the render into atNativeView, because it binds the SDK's
            // tracking to that view.
            mNativeAd.prepare(atNativeView, atNativePrepareExInfo);//准备native广告准备好之后调用prepare
            AdQtEvent.adShowEvent("信息流","首页设备",true,"");
            atNativeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initMyAd(Context mContext, Fragment mFragment, ViewGroup mAdContainerView, OnHomeAdListener listener) {
        // The "me" slot is created only when checkIsTaku also returns true.
        if (!AdUtils.INSTANCE.isInitTPN() || !checkIsTaku(mContext)) {
            return;
        }
        // The "me" and settings slots share TPNMyAdManager and differ only by the int passed to
        // initMyAd (2 here, 3 for settings).
        myAdAdapter = new TPNMyAdManager(mAdContainerView, mContext, mFragment,listener);
        myAdAdapter.initMyAd(2);
    }

    @Override
    public void loadMyAd(OnHomeAdListener listener) {
        if (!AdUtils.INSTANCE.isInitTPN() || myAdAdapter == null) {
            return;
        }
        // Logs that a request was due before delegating the load.
        AdQtEvent.adRequestJudgmentEvent("信息流","我的", true, "应请求");
        myAdAdapter.loadMyAd(listener);
    }

    @Override
    public void showMyAd(Context mContext, ViewGroup mAdContainerView) {
        if (!AdUtils.INSTANCE.isInitTPN() || myAdAdapter == null) {
            return;
        }
        myAdAdapter.showMyAd(mContext, mAdContainerView);
    }

    @Override
    public void initSettingAd(Context mContext, Fragment mFragment, ViewGroup mAdContainerView, OnHomeAdListener listener) {
        if (!AdUtils.INSTANCE.isInitTPN() || !checkIsTaku(mContext)) {
            return;
        }
        setAdAdapter = new TPNMyAdManager(mAdContainerView, mContext, mFragment,listener);
        setAdAdapter.initMyAd(3);
    }

    @Override
    public void loadSettingAd(OnHomeAdListener listener) {
        if (!AdUtils.INSTANCE.isInitTPN() || setAdAdapter == null) {
            return;
        }
        AdQtEvent.adRequestJudgmentEvent("信息流","设置", true, "应请求");
        setAdAdapter.loadMyAd(listener);
    }

    @Override
    public void showSettingAd(Context mContext, ViewGroup mAdContainerView) {
        if (!AdUtils.INSTANCE.isInitTPN() || setAdAdapter == null) {
            return;
        }
        setAdAdapter.showMyAd(mContext, mAdContainerView);
    }

    @Override
    public void showSplashAd(Context mContext, ViewGroup mAdContainerView) {
        // Shows only an ad the SDK reports ready; otherwise it returns without any callback.
        if (!AdUtils.INSTANCE.isInitTPN() || splashAd == null || !splashAd.isAdReady()) {
            return;
        }
        splashContainerRef = new WeakReference<>(mAdContainerView);
        // The Context must be an Activity, because it is cast here and again for show.
        splashActivityRef = new WeakReference<>((Activity)mContext);
        AdQtEvent.adShowEvent("开屏","开屏",true,"");
        splashAd.show((Activity)mContext, mAdContainerView);
    }

    private ViewGroup getSplashContainer(){
        if (splashContainerRef==null){
            return null;
        }
        return splashContainerRef.get();
    }

    private Activity getSplashActivity(){
        if (splashActivityRef==null){
            return null;
        }
        return splashActivityRef.get();
    }

    /**
     * Scenario id and custom ext are attached to the getNativeAd call in showHomeAd and reported
     * as extension fields.
     */
    private ATShowConfig getATShowConfig() {
        ATShowConfig.Builder builder = new ATShowConfig.Builder();
        //If no scenario ID is configured, the parameter does not need to be set.
        builder.scenarioId("native_ad_show_" + 1); //scenario id example.
        //The parameter is used on the report as an extension field.
        builder.showCustomExt("native_ad_show_custom_ext"); //show custom ext example.
        ATShowConfig showConfig = builder.build();
        return showConfig;
    }

    public static boolean checkIsTaku(Context context) {
        SharedPreferenceUtil.getInt(context, "AD_WEIGHT_RESULT", 1);
        return false;
    }

    @Override
    public void destroyAd() {
        if (mNativeAd!=null){
            mNativeAd.destory();
        }
        if (atNative!=null){
            atNative.setAdListener(null);
            atNative.setAdSourceStatusListener(null);
            atNative.setAdMultipleLoadedListener(null);
        }
        if (myAdAdapter!=null){
            myAdAdapter.onDestroy();
        }
        if (setAdAdapter!=null){
            setAdAdapter.onDestroy();
        }
    }

    @Override
    public void destroySettingAd() {
        if (setAdAdapter!=null){
            setAdAdapter.onDestroy();
        }
    }

    @Override
    public boolean isHomeAdInit() {
        return atNative!=null;
    }

    /**
     * Registered on the home ATNative; it only logs each ad source's bidding and load outcome.
     */
    public static class ATAdSourceStatusListenerImpl implements ATAdSourceStatusListener {
        private final String TAG = "TPN";

        @Override
        public void onAdSourceBiddingAttempt(ATAdInfo atAdInfo) {
            Log.i(TAG, "onAdSourceBiddingAttempt: " + atAdInfo.toString());
        }

        @Override
        public void onAdSourceBiddingFilled(ATAdInfo atAdInfo) {
            Log.i(TAG, "onAdSourceBiddingFilled: " + atAdInfo.toString());
        }

        @Override
        public void onAdSourceBiddingFail(ATAdInfo atAdInfo, AdError adError) {
            Log.i(TAG, "onAdSourceBiddingFail Info: " + atAdInfo.toString());
            if (adError != null) {
                Log.i(TAG, "onAdSourceBiddingFail error: " + adError.getFullErrorInfo());
            }
        }

        @Override
        public void onAdSourceAttempt(ATAdInfo atAdInfo) {
            Log.i(TAG, "onAdSourceAttempt: " + atAdInfo.toString());
        }

        @Override
        public void onAdSourceLoadFilled(ATAdInfo atAdInfo) {
            Log.i(TAG, "onAdSourceLoadFilled: " + atAdInfo.toString());
        }

        @Override
        public void onAdSourceLoadFail(ATAdInfo atAdInfo, AdError adError) {
            Log.i(TAG, "onAdSourceLoadFail Info: " + atAdInfo.toString());
            Log.i(TAG, "onAdSourceLoadFail error: " + adError.getFullErrorInfo());
        }
    }
}
