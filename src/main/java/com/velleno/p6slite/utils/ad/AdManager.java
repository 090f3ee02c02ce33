/*
 * Keeps one shared ad front that picks a concrete ad implementation by platform number and
 * forwards every screen's init, load, show and destroy call to it. The choice is made once: either
 * by beforeInit, which fixes platform 2 at once, or by initAdInMainThread on the main thread after
 * the weight reply. isADWeightInit stops any later choice from replacing the first. Until a choice
 * exists, mBaseAd is null, so forwarding calls do nothing and isHomeAdInit reports false. Load
 * start times are kept in public fields, and getAdPlatform names the platform for event reporting
 * from isTaku and a saved preference.
 */
package com.velleno.p6slite.utils.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.ad.callback.OnHomeAdListener;
import com.velleno.p6slite.utils.ad.callback.OnSplashAdListener;
import com.velleno.p6slite.utils.ad.jg.JGAdManager;
import com.velleno.p6slite.utils.ad.tpn.TPNAdManager;

public class AdManager extends BaseAd {

    static final String TAG = "AdManager";
    /**
     * Implementation chosen by createADObj; null until the first choice, which is why every
     * forwarding method checks it.
     */
    private BaseAd mBaseAd;
    private static AdManager instance;
    public long loadSplashAdStartTime;
    public long loadHomeAdStartTime;
    public long loadMeAdStartTime;
    public long sdkInitStartTime;
    public long loadSettingAdStartTime;
    /**
     * Set on the first platform choice; it guards initAdInMainThread so that a second weight
     * result cannot rebuild mBaseAd.
     */
    public boolean isADWeightInit = false;
    /**
     * Set when platform 2 comes from the weight reply or its saved default; it makes getAdPlatform
     * answer Taku whatever value is stored.
     */
    public boolean isTaku = false;

    private AdManager() {

    }


    /**
     * Maps the number to an implementation: 2 gives TPNAdManager, and any other value, including 0
     * or a negative, gives JGAdManager. It also stamps sdkInitStartTime and sends the
     * SDK-init-start event, so each choice starts that timing.
     */
    private void createADObj(int value) {
        if (value == 2) {
            mBaseAd = new TPNAdManager();
        } else {
            mBaseAd = new JGAdManager();
        }
        sdkInitStartTime = System.currentTimeMillis();
        AdQtEvent.adSdkInitStartEvent();
    }


    /**
     * Lazily creates the single instance, checking for null again inside the class lock so that
     * two threads arriving together build only one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 权重接口回掉在主线程执行
     */
    final void initAdInMainThread(int type, OnADWeightCallback callback) {
        // Posting to a main-looper Handler makes the platform choice and the callback run on the
        // main thread, even though the network reply arrives on another thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked and set inside the posted task, so when two posts are queued
                // only the first creates mBaseAd and calls back.
                if (!isADWeightInit) {
                    isADWeightInit = true;
                    createADObj(type);
                    callback.onWeightResult();
                }
                // Clears anything still queued on this per-call Handler once the task has run.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Shows a toast on the main thread naming where the choice came from (server value or default)
     * and which platform it is: 2 reads as Taku, and anything else as the other platform.
     */
    public void toastPlat(boolean isServer, int defaultValue) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder toastStr = new StringBuilder();
                if (isServer) {
                    toastStr.append("后台配置值初始化的:");
                } else {
                    toastStr.append("默认值初始化的:");
                }
                if (defaultValue == 2) {
                    toastStr.append("taku广告");
                } else {
                    toastStr.append("极光广告");
                }
                ToastUtil.showToast(toastStr.toString());
            }
        });
    }

    public interface OnQtAdPlatformCallback {
        void onResult(int platform);
    }

    /**
     * Delivers the reporting platform to the caller on the main thread; a null callback is allowed
     * and is simply skipped.
     */
    final void notifyQtAdPlatformResult(int defaultValue, OnQtAdPlatformCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (callback != null) {
                callback.onResult(defaultValue);
            }
            handler.removeCallbacksAndMessages(null);
        });
    }

    /**
     * 初始化广告前
     */
    public void beforeInit(Context mContext, Handler handler, OnADWeightCallback callback) {
        //默认tp
        isADWeightInit = true;
        // Platform 2 is fixed here without a server call, and isADWeightInit is already true, so
        // initAdInMainThread ignores any weight reply processed later.
        int defaultValue=2;
        createADObj(defaultValue);
        callback.onWeightResult();
    }

    public interface OnADWeightCallback {
        void onWeightResult();
    }

    @Override
    public void initAd(Context context, OnAdInit onAdInit) {
        if (mBaseAd != null) {
            mBaseAd.initAd(context, onAdInit);
        }

    }

    @Override
    public void initSplashAd(Context context, ViewGroup adContainer, OnSplashAdListener onSplashAdListener) {
        LogUtils.e(TAG, "initSplashAd");
        if (mBaseAd != null) {
            mBaseAd.initSplashAd(context, adContainer, onSplashAdListener);
        }
        // The start time is taken after the delegate call, and it is recorded even when no
        // implementation has been chosen yet.
        loadSplashAdStartTime = System.currentTimeMillis();
    }

    @Override
    public void showSplashAd(Context context, ViewGroup adContainer) {
        LogUtils.e(TAG, "showSplashAd");
        // The request-judgment event is sent before delegating and names the platform from
        // getAdPlatform, so it is logged even while mBaseAd is still null.
        AdQtEvent.adRequestJudgmentEventForSplash("开屏", "开屏", true, "应请求", getAdPlatform());
        if (mBaseAd != null) {
            mBaseAd.showSplashAd(context, adContainer);
        }
    }

    @Override
    public void initHomeAd(Context context, Fragment fragment, ViewGroup adContainer, OnHomeAdListener onHomeAdListener) {
        LogUtils.e(TAG, "initHomeAd");
        if (mBaseAd != null) {
            mBaseAd.initHomeAd(context, fragment, adContainer, onHomeAdListener);
        }
    }

    @Override
    public void loadHomeAd(OnHomeAdListener onHomeAdListener) {
        LogUtils.e(TAG, "loadHomeAd");
        if (mBaseAd != null) {
            mBaseAd.loadHomeAd(onHomeAdListener);
        }
        loadHomeAdStartTime = System.currentTimeMillis();
    }

    @Override
    public void showHomeAd(Context context, ViewGroup adContainer) {
        LogUtils.e(TAG, "showHomeAd");
        if (mBaseAd != null) {
            mBaseAd.showHomeAd(context, adContainer);
        }
    }

    @Override
    public void initMyAd(Context context, Fragment fragment, ViewGroup adContainer, OnHomeAdListener onHomeAdListener) {
        if (mBaseAd != null) {
            mBaseAd.initMyAd(context, fragment, adContainer, onHomeAdListener);
        }
    }

    @Override
    public void loadMyAd(OnHomeAdListener onHomeAdListener) {
        if (mBaseAd != null) {
            mBaseAd.loadMyAd(onHomeAdListener);
        }
        loadMeAdStartTime = System.currentTimeMillis();
    }

    @Override
    public void showMyAd(Context context, ViewGroup adContainer) {
        if (mBaseAd != null) {
            mBaseAd.showMyAd(context, adContainer);
        }
    }

    @Override
    public void initSettingAd(Context context, Fragment fragment, ViewGroup adContainer, OnHomeAdListener onHomeAdListener) {
        if (mBaseAd != null) {
            mBaseAd.initSettingAd(context, fragment, adContainer, onHomeAdListener);
        }
    }

    @Override
    public void loadSettingAd(OnHomeAdListener onHomeAdListener) {
        if (mBaseAd != null) {
            mBaseAd.loadSettingAd(onHomeAdListener);
        }
        loadSettingAdStartTime = System.currentTimeMillis();
    }

    @Override
    public void showSettingAd(Context context, ViewGroup adContainer) {
        if (mBaseAd != null) {
            mBaseAd.showSettingAd(context, adContainer);
        }
    }

    @Override
    public void destroyAd() {
        if (mBaseAd != null) {
            mBaseAd.destroyAd();
        }
    }

    @Override
    public void destroySettingAd() {
        if (mBaseAd != null) {
            mBaseAd.destroySettingAd();
        }
    }

    @Override
    public boolean isHomeAdInit() {
        if (mBaseAd != null) {
            return mBaseAd.isHomeAdInit();
        }
        // Before any platform choice, the home ad counts as not initialized.
        return false;
    }

    /**
     * 获取广告平台
     */
    public String getAdPlatform() {
        // Reads the saved weight, defaulting to 1 when unset. For example, isTaku false with a
        // saved 1 gives the other platform's name, while a saved 2 or isTaku true gives Taku.
        int adWeightResult = SharedPreferenceUtil.getInt(MyApplication.app, "AD_WEIGHT_DEFAULT_FOR_QT", 1);
        //返回当前广告平台
        if (isTaku || adWeightResult == 2) {
            return "Taku";
        } else {
            return "极光";
        }

    }

    /**
     * Same mapping as above, but from the given number only, ignoring isTaku and preferences.
     */
    public String getAdPlatform(int adWeightResult) {
        if (adWeightResult == 2) {
            return "Taku";
        } else {
            return "极光";
        }

    }

    public void requestQtAdPlatform(Context mContext, OnQtAdPlatformCallback callback) {
    }

}
