/*
 * Starts the UBiX SDK for this adapter. init checks the context and platform id, launches the SDK
 * on the application context with privacy settings built from ADJgInitConfig, and reports success
 * as soon as launchSDK returns. The stored application context also lets getAdapterVersion ask the
 * SDK for its version. The class reports itself as a client-bidding channel that loads in
 * parallel.
 */
package cn.jiguang.jgssp.adapter.ubix;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.jgssp.ADJgSdk;
import cn.jiguang.jgssp.ad.adapter.ADBaseIniter;
import cn.jiguang.jgssp.config.ADJgInitConfig;

import com.evvolin.ssp.open.UBiXAdPrivacyManager;
import com.evvolin.ssp.open.UBiXAdSetting;
import com.evvolin.ssp.open.UBiXInitManger;

public class ADSuyiIniter extends ADBaseIniter {

    private Context appLicationContext;

    @Override
    public void init(Context context, String platformId, String appId, ADJgInitConfig initConfig) {
        // The base init runs first, before any validation, so it runs even when this init then
        // fails.
        super.init(context, platformId, appId, initConfig);
        // A null context or empty platform id fails init without touching the SDK, and the
        // application context stays null.
        if (context == null || TextUtils.isEmpty(platformId)) {
            callInitFailed();
            return;
        }
        // Kept for getAdapterVersion, which needs it to reach the SDK instance.
        appLicationContext = context.getApplicationContext();
        UBiXInitManger.getInstance(appLicationContext).launchSDK(platformId, getAdBuilder(initConfig));
        // Success is reported right after launchSDK returns, with no wait for any SDK-side result.
        callInitSuccess();
    }

    @Override
    public String getAdapterVersion() {
        // Before a successful init the version is the empty string.
        if (appLicationContext != null) {
            return UBiXInitManger.getInstance(appLicationContext).getSdkVersion();
        }
        return "";
    }

    /**
     * 设置权限隐私
     *
     * @param initConfig 全局配置
     * @return UBiXAdSetting
     */
    private UBiXAdSetting getAdBuilder(ADJgInitConfig initConfig) {
        // Any Throwable while building the settings falls back to a default privacy manager, so
        // init always gets a setting object.
        try {
            UBiXAdPrivacyManager privacyManager;
            if (initConfig != null) {
                String oaid = ADJgSdk.getInstance().getOAID();
                // Each permission flag copies the matching global config flag, and device ids come
                // from ADJgSdk; with no known location both coordinates are sent as 0.
                privacyManager = new UBiXAdPrivacyManager.Builder()
                        .setCanUsePhoneState(initConfig.isCanUsePhoneState())//是否开启获取手机状态
                        .setCanUseLocation(initConfig.isCanUseLocation())//是否应用获取地理位置
                        .setCanGetAppList(initConfig.isCanReadInstallList())//是否获取安应用列表
                        .setCanUseOaid(initConfig.isCanUseOaid())//是否获取oaid
                        .setCanUseWifiState(initConfig.isCanUseWifiState())//是否允开启获取WIFI状态
                        .setCanUseWriteExternal(initConfig.isCanUseReadWriteExternal())//是否应用写外部存储器
                        .setAndroidId(ADJgSdk.getInstance().getAndroidId())//自己读取的安卓id
                        .setDevImei(ADJgSdk.getInstance().getImei())//自己读取的imei
                        .setDevOaid(ADJgSdk.getInstance().getOAID())//自己读取的oaid
                        .setLocation(ADJgSdk.getInstance().getLocation() == null ? 0 : ADJgSdk.getInstance().getLocation().getLongitude(), ADJgSdk.getInstance().getLocation() == null ? 0 : ADJgSdk.getInstance().getLocation().getLatitude())
                        .build();
            } else {
                // A null config gives the builder's default privacy settings.
                privacyManager = new UBiXAdPrivacyManager.Builder().build();
            }
            return new UBiXAdSetting.Builder()
                    .setPrivacyManager(privacyManager)
                    .build();
        } catch (Throwable e) {
            e.printStackTrace();
            return new UBiXAdSetting.Builder()
                    .setPrivacyManager(new UBiXAdPrivacyManager.Builder().build())
                    .build();
        }

    }

    /**
     * 是否是RTB竞价渠道
     */
    @Override
    public boolean isClientBid() {
        // True makes this channel take part in client-side bidding, so the loaders receive bidding
        // results.
        return true;
    }

    @Override
    public boolean isParallelLoad() {
        // True lets this channel's loads run alongside other channels.
        return true;
    }
}
