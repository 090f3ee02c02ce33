/*
 * Holds one process-wide instance bound to the application context. initSDK starts the UBiX SDK
 * with default privacy settings and skips a call whose appId matches the last one launched.
 * getLossInfo builds the loss notice sent when a bid is lost.
 */
package com.evvolin.topon.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evvolin.ssp.open.UBiXAdLossInfo;
import com.evvolin.ssp.open.UBiXAdPrivacyManager;
import com.evvolin.ssp.open.UBiXAdSetting;
import com.evvolin.ssp.open.UBiXInitManger;

import java.util.Map;

/**
 * UBiX SDK 的初始化入口和竞价上报参数。SDK 每个 appId 只启动一次。
 */
public class MerakConst {

    /** 竞败原因：出价低于胜出方 */
    public static final String LOSS_REASON_LOW_PRICE = "101";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile MerakConst instance;

    private final Context context;
    private String launchedAppId;

    private MerakConst(Context context) {
        // Prefers the application context so the singleton does not hold on to an Activity, and
        // falls back to the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static MerakConst getInstance(Context context) {
        if (instance == null) {
            synchronized (MerakConst.class) {
                if (instance == null) {
                    // Only the first caller's context is kept; later calls return this instance
                    // whatever context they pass.
                    instance = new MerakConst(context);
                }
            }
        }
        return instance;
    }

    /**
     * 以默认隐私设置启动 SDK；同一 appId 重复调用不再启动
     */
    public synchronized void initSDK(String appId) {
        // Only the last launched appId is remembered, so launching A, then B, then A again starts
        // the SDK three times.
        if (TextUtils.isEmpty(appId) || appId.equals(launchedAppId)) {
            return;
        }
        UBiXAdSetting setting = new UBiXAdSetting.Builder()
                .setPrivacyManager(new UBiXAdPrivacyManager.Builder().build())
                .build();
        UBiXInitManger.getInstance(context).launchSDK(appId, setting);
        // Set after launchSDK returns, so an exception thrown there leaves the appId unrecorded
        // and a later call tries again.
        launchedAppId = appId;
    }

    /**
     * 竞败上报信息：胜出方价格（分，去掉小数）和原因
     */
    public static UBiXAdLossInfo getLossInfo(String winnerNetwork, double winnerPrice, Map<String, Object> extras) {
        UBiXAdLossInfo lossInfo = new UBiXAdLossInfo();
        // A zero or negative price becomes 0, and the cast drops any fraction, so 12.9 gives 12.
        lossInfo.winPrice = winnerPrice > 0 ? (long) winnerPrice : 0;
        lossInfo.lossReason = LOSS_REASON_LOW_PRICE;
        return lossInfo;
    }
}
