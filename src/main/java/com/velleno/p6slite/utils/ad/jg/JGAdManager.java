/*
 * Adapts the JG ad SDK to the app's BaseAd contract. initAd configures and starts the SDK and
 * records the init result. It starts the SDK when the JG flag is not yet set, and again while
 * isChinaServerAndInChina holds. The splash methods load an ADJgSplashAd and show it later. The
 * home, my and setting methods each wrap a helper that loads feed ads into a given container. The
 * splash, init and load methods first check the AdUtils JG-initialized flag, which initAd sets, so
 * initAd must run first. SDK callbacks are turned into OnSplashAdListener and OnHomeAdListener
 * calls and into AdQtEvent reports.
 */
package com.velleno.p6slite.utils.ad.jg;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.jiguang.jgssp.ADJgSdk;
import cn.jiguang.jgssp.ad.ADJgSplashAd;
import cn.jiguang.jgssp.ad.data.ADJgAdInfo;
import cn.jiguang.jgssp.ad.entity.ADJgAdSize;
import cn.jiguang.jgssp.ad.entity.ADJgExtraParams;
import cn.jiguang.jgssp.ad.error.ADJgError;
import cn.jiguang.jgssp.ad.listener.ADJgSplashAdListener;
import cn.jiguang.jgssp.config.ADJgInitConfig;
import cn.jiguang.jgssp.config.CustomDeviceInfoController;
import cn.jiguang.jgssp.listener.ADJgInitListener;

import com.velleno.p6slite.helper.ad.HomeAdHelper;
import com.velleno.p6slite.kotlin.module.ad.ADJgConstant;
import com.velleno.p6slite.kotlin.module.ad.OaidManager;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.kotlin.utils.JdSpUtil;
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent;
import com.velleno.p6slite.utils.ad.AdManager;
import com.velleno.p6slite.utils.ad.BaseAd;
import com.velleno.p6slite.utils.ad.callback.OnHomeAdListener;
import com.velleno.p6slite.utils.ad.callback.OnSplashAdListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class JGAdManager extends BaseAd {

    /**
     * Created by initSplashAd and read by showSplashAd. Each initSplashAd call replaces it, so
     * showSplashAd shows the most recently loaded splash.
     */
    private ADJgSplashAd adJgSplashAd;
    /**
     * Set by initHomeAd. loadHomeAd, destroyAd and isHomeAdInit all depend on whether it is
     * non-null.
     */
    private HomeAdHelper homeAdHelper;
    /**
     * Set by initMyAd and used by loadMyAd and destroyAd. It stays null if initMyAd returned
     * early.
     */
    private MyAdHelper myAdHelper;
    /**
     * Set by initSettingAd. loadSettingAd, destroyAd and destroySettingAd act on it only when it
     * is non-null.
     */
    private SettingAdHelper settingAdHelper;

    @Override
    public void initAd(Context mContext, OnAdInit listener) {
        // Initializes when the JG flag is not yet set. It also re-runs initialization whenever
        // isChinaServerAndInChina is true, even if the flag is already set. Otherwise it only
        // reports onInit.
        if (!AdUtils.INSTANCE.isInitJG() || AdUtils.INSTANCE.isChinaServerAndInChina()) {
            // A missing dealerId falls back to 1, which becomes the channel id string 1 in the
            // config below.
            int dealerId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("dealerId", 1);//默认为 1
            // 防止返回多次初始化成功
            AtomicBoolean isInit = new AtomicBoolean(false);
            // 支持的广告平台
            setOnlySupportPlatform(mContext);

            // The init call only starts the SDK. The result arrives through the ADJgInitListener
            // below, while the flag and onInit after this call run without waiting for it.
            ADJgSdk.getInstance().init(mContext, new ADJgInitConfig.Builder()
                            //渠道id
                            .channelId(dealerId + "")
                            //您的媒体id
                            .appId("YOUR_JG_APP_ID")
                            //是否是debug模式
                            .debug(false)
                            //自定义提供 oaid / vaid
                            .setCustomDeviceInfoController(new CustomDeviceInfoController() {

                                @Override
                                public String getOaid() {
                                    // Returns null until OaidManager has a result, so an SDK
                                    // request made before then gets no OAID.
                                    if (OaidManager.INSTANCE.getResult() != null) {
                                        return OaidManager.INSTANCE.getResult().getOaid();
                                    }
                                    return null;
                                }

                                @Override
                                public String getVaid() {
                                    // Same null fallback as getOaid, reading the VAID from the
                                    // same OaidManager result.
                                    if (OaidManager.INSTANCE.getResult() != null) {
                                        return OaidManager.INSTANCE.getResult().getVaid();
                                    }
                                    return null;
                                }
                            })

                            //是否已经获取用户授权
                            .agreePrivacyStrategy(true)
                            //是否可以使用地理位置
                            .isCanUseLocation(false)
                            //是否可以使用联系人信息
                            .isCanUsePhoneState(false)
                            //是否可以使用wifi列表
                            .isCanUseWifiState(false)
                            //是否可以读取安装列表
                            .isCanReadInstallList(false)
                            //是否可以使用存储信息
                            .isCanUseReadWriteExternal(true)
                            //是否需要过滤第三方平台的问题数据
                            .filterThirdQuestion(false)
                            .build(), new ADJgInitListener() {

                        @Override
                        public void onSuccess() {
                            // The personalized-ad setting is applied from the locally stored
                            // preference each time the SDK reports success.
                            Log.d("ktxP6slite", "ADJg init onSuccess");
                            //个性化广告开关
                            ADJgSdk.setPersonalizedAdEnabled(AdUtils.INSTANCE.getLocalDiyAd());

                            // isInit is local to this initAd call, so whichever of onSuccess or
                            // onFailed fires first sends the single init-result event. The elapsed
                            // time is in milliseconds since AdManager's sdkInitStartTime.
                            if (!isInit.get()) {
                                AdQtEvent.adSdkInitResultEvent(true, System.currentTimeMillis() - AdManager.getInstance().sdkInitStartTime);
                                isInit.set(true);
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            Log.d("ktxP6slite", "ADJg init onFailed error : " + s);

                            // Failure goes through the same once-only guard, so a failure arriving
                            // after a success from this init is not recorded.
                            if (!isInit.get()) {
                                AdQtEvent.adSdkInitResultEvent(false, System.currentTimeMillis() - AdManager.getInstance().sdkInitStartTime);
                                isInit.set(true);
                            }
                        }
                    }
            );

            // The flag is set here, before any SDK callback, so the splash and helper methods
            // proceed even if init later fails.
            AdUtils.INSTANCE.setInitJG(true);

            // onInit is called right after init is requested, not when the SDK confirms success.
            if (listener != null) {
                listener.onInit();
            }
        } else {
            // Already initialized and not in the China case, so there is no SDK call and the
            // caller is simply told.
            if (listener != null) {
                listener.onInit();
            }
        }
    }

    /**
     * Copies the stored KEY_ONLY_SUPPORT_PLATFORM value into the shared ADJgConstant field, which
     * initSplashAd later passes to the splash ad. This runs only on the initAd path that actually
     * initializes.
     */
    private void setOnlySupportPlatform(Context mContext) {
        ADJgConstant.SPLASH_AD_ONLY_SUPPORT_PLATFORM = JdSpUtil.getString(mContext, "KEY_ONLY_SUPPORT_PLATFORM");
    }

    @Override
    public void initSplashAd(Context mContext, ViewGroup parentView, OnSplashAdListener listener) {
        // Unlike the feed methods, an uninitialized SDK is reported to the splash listener as
        // onAdFailed, so the caller can move on.
        if (!AdUtils.INSTANCE.isInitJG()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }

        // mContext must be an Activity here, or the cast throws ClassCastException.
        adJgSplashAd = new ADJgSplashAd((Activity) mContext, parentView);
        //沉浸式参数
        adJgSplashAd.setImmersive(true);
        int widthPx = mContext.getResources().getDisplayMetrics().widthPixels;
        // parentView should already be laid out, since getHeight returns 0 before layout. For
        // example, a 1080 px wide screen and a 1920 px tall container give an ad size of 1080 x
        // 1920.
        int heightPx = parentView.getHeight();
        // 设置广告展示宽高 单位：px
        ADJgExtraParams adJgExtraParams = new ADJgExtraParams.Builder().adSize(new ADJgAdSize(widthPx, heightPx)).build();
        adJgSplashAd.setLocalExtraParams(adJgExtraParams);
        // 支持的广告平台
        adJgSplashAd.setOnlySupportPlatform(ADJgConstant.SPLASH_AD_ONLY_SUPPORT_PLATFORM);
        // Each SDK callback is forwarded to the app listener when one was given, and fill and show
        // outcomes are reported to AdQtEvent.
        adJgSplashAd.setListener(new ADJgSplashAdListener() {
            /**
             * 广告剩余倒计时时长回调
             * @param millisUntilFinished 不一定准确，仅供参考
             */
            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d("ktxP6slite", "广告剩余倒计时时长回调：" + millisUntilFinished);
            }

            @Override
            public void onReward(ADJgAdInfo adInfo) {
                Log.d("ktxP6slite", "广告奖励回调，不一定准确，埋点数据仅供参考... ");
            }

            @Override
            public void onAdSkip(ADJgAdInfo adInfo) {
                Log.d("ktxP6slite", "广告跳过回调，不一定准确，埋点数据仅供参考... ");
            }

            @Override
            public void onAdReceive(ADJgAdInfo adInfo) {
                //广告信息返回
                if (listener != null) {
                    listener.onAdLoaded();
                }

                // Fill time is in milliseconds since AdManager's loadSplashAdStartTime. A received
                // ad is counted both as filled and as a successful show request.
                AdQtEvent.adFillResultEvent("开屏", "开屏", true, System.currentTimeMillis() - AdManager.getInstance().loadSplashAdStartTime, "");
                AdQtEvent.adShowEvent("开屏", "开屏", true, "");
            }

            @Override
            public void onAdExpose(ADJgAdInfo adInfo) {
                //曝光回调
                Log.d("ktxP6slite", "广告展示回调，有展示回调不一定是有效曝光，如网络等情况导致上报失败");
                if (listener != null) {
                    listener.onAdShow();
                }

                // Exposure is reported separately from receipt, as a successful show result.
                AdQtEvent.adShowResultEvent("开屏", "开屏", true, "");
            }

            @Override
            public void onAdClick(ADJgAdInfo adInfo) {
                Log.d("ktxP6slite", "广告点击回调，有点击回调不一定是有效点击，如网络等情况导致上报失败");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdClose(ADJgAdInfo adInfo) {
                //进行页面跳转
                Log.d("ktxP6slite", "广告关闭回调，需要在此进行页面跳转");
                // Only this close callback tells the app listener the splash is finished; onAdSkip
                // and onReward only log.
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdFailed(ADJgError jgError) {
                // With a null error the same events are still sent, using an empty reason string
                // instead of getError().
                if (jgError != null) {
                    Log.d("ktxP6slite", "onAdFailed----->" + jgError.toString());
                    AdQtEvent.adFillResultEvent("开屏", "开屏", false, System.currentTimeMillis() - AdManager.getInstance().loadSplashAdStartTime, jgError.getError());
                    AdQtEvent.adShowEvent("开屏", "开屏", false, jgError.getError());
                } else {
                    AdQtEvent.adFillResultEvent("开屏", "开屏", false, System.currentTimeMillis() - AdManager.getInstance().loadSplashAdStartTime, "");
                    AdQtEvent.adShowEvent("开屏", "开屏", false, "");
                }
                // The listener is told only after both failure events have been reported.
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        Log.e("ktxP6slite", "thread = " + Thread.currentThread().getName());
        // loadOnly fetches the ad without displaying it, so showSplashAd must be called afterwards
        // to put it on screen.
        adJgSplashAd.loadOnly(ADJgConstant.SPLASH_AD_POS_ID);
    }

    @Override
    public void showSplashAd(Context mContext, ViewGroup parentView) {
        if (!AdUtils.INSTANCE.isInitJG()) {
            return;
        }

        // Relies on initSplashAd having run. If it never did, adJgSplashAd is null and this call
        // throws NullPointerException.
        adJgSplashAd.showSplash();
    }

    @Override
    public void initHomeAd(Context mContext, Fragment fragment, ViewGroup parentView, OnHomeAdListener listener) {
        // Returns without calling the listener when JG is not initialized, so the caller gets no
        // failure callback, unlike initSplashAd.
        if (!AdUtils.INSTANCE.isInitJG()) {
            return;
        }
        // The helper's onAdReceive is mapped to the listener's onAdShow; onAdLoaded is never
        // called from here.
        homeAdHelper = new HomeAdHelper(parentView, mContext, fragment, new HomeAdHelper.OnHomeAdStatus() {
            @Override
            public void onAdReceive() {
                // 信息流广告展示
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdFailed() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        // This only prepares the helper; loading starts in loadHomeAd.
        homeAdHelper.initHomeAd();
    }

    @Override
    public void loadHomeAd(OnHomeAdListener listener) {
        // The listener argument is not used. Results go to the listener passed to initHomeAd.
        if (!AdUtils.INSTANCE.isInitJG()) {
            return;
        }
        // Does nothing if initHomeAd was never called or returned early.
        if (homeAdHelper != null) {
            homeAdHelper.loadData();
        }
    }

    @Override
    public void showHomeAd(Context mContext, ViewGroup parentView) {

    }

    @Override
    public void initMyAd(Context mContext, Fragment fragment, ViewGroup parentView, OnHomeAdListener listener) {
        if (!AdUtils.INSTANCE.isInitJG()) {
            return;
        }
        // Same mapping as the home helper: receive becomes onAdShow, while close and failure pass
        // straight through.
        myAdHelper = new MyAdHelper(parentView, mContext, fragment, new MyAdHelper.OnMyAdStatus() {
            @Override
            public void onAdReceive() {
                // 信息流广告展示
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdFailed() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        myAdHelper.initMyAd();
    }

    @Override
    public void loadMyAd(OnHomeAdListener listener) {
        if (!AdUtils.INSTANCE.isInitJG()) {
            return;
        }
        if (myAdHelper != null) {
            // Unlike loadHomeAd, a request-judgment event for the my-page feed is reported before
            // each load.
            AdQtEvent.adRequestJudgmentEvent("信息流", "我的", true, "应请求");
            myAdHelper.loadData();
        }
    }

    @Override
    public void showMyAd(Context mContext, ViewGroup parentView) {

    }

    @Override
    public void initSettingAd(Context mContext, Fragment fragment, ViewGroup parentView, OnHomeAdListener listener) {
        if (!AdUtils.INSTANCE.isInitJG()) {
            return;
        }
        // Same callback mapping as the home and my helpers.
        settingAdHelper = new SettingAdHelper(parentView, mContext, fragment, new SettingAdHelper.OnSettingAdStatus() {
            @Override
            public void onAdReceive() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onAdFailed() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        settingAdHelper.initSettingAd();
    }

    @Override
    public void loadSettingAd(OnHomeAdListener listener) {
        if (!AdUtils.INSTANCE.isInitJG()) {
            return;
        }
        if (settingAdHelper != null) {
            // Reports the setting-page request event before loading, as loadMyAd does for its
            // page.
            AdQtEvent.adRequestJudgmentEvent("信息流", "设置", true, "应请求");
            settingAdHelper.loadData();
        }
    }

    @Override
    public void showSettingAd(Context mContext, ViewGroup parentView) {

    }

    @Override
    public void destroyAd() {
        // Destroys each helper that exists but keeps the fields, so isHomeAdInit still returns
        // true afterwards. The splash ad is not touched.
        if (homeAdHelper != null) {
            homeAdHelper.destroy();
        }
        if (myAdHelper != null) {
            myAdHelper.destroy();
        }
        if (settingAdHelper != null) {
            settingAdHelper.destroy();
        }
    }

    @Override
    public boolean isHomeAdInit() {
        // True once initHomeAd has passed the init check and built the helper, whether or not an
        // ad has loaded.
        return homeAdHelper != null;
    }

    @Override
    public void destroySettingAd() {
        // Destroys only the setting helper and leaves the home and my helpers running.
        if (settingAdHelper != null) {
            settingAdHelper.destroy();
        }
    }
}
