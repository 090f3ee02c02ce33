/*
 * Initializes the GDT ad SDK for this adapter: it first pushes privacy and data-collection
 * switches into GlobalSetting, then initializes and starts the SDK and reports the result to the
 * base initer. The switches come from GDTSYInitManager when a custom controller has been set
 * there, otherwise from the ADJgInitConfig passed in, where a null config allows every switch
 * except install broadcasts. Every GlobalSetting call happens before GDTAdSdk.initWithoutStart, so
 * the settings are in place when the SDK starts. The class also reports its adapter version, maps
 * the personalized-ads flag and answers true for client bidding.
 */
package cn.jiguang.jgssp.adapter.gdt;

import android.content.Context;

import cn.jiguang.jgssp.ad.adapter.ADBaseIniter;
import cn.jiguang.jgssp.config.ADJgInitConfig;
import cn.jiguang.jgssp.util.ADJgLogUtil;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.HashMap;
import java.util.Map;

public class ADSuyiIniter extends ADBaseIniter {

    @Override
    public String getAdapterVersion() {
        return "4.690.1560.05201";
    }

    @Override
    public void init(Context context, String appId, String mediaId, ADJgInitConfig adSuyiInitConfig) {

        //自定义
        if (GDTSYInitManager.getInstance().isUse()) {
            // Custom-controller path: each switch is read from the controller set on
            // GDTSYInitManager, so the app can allow or deny each one separately.
            GlobalSetting.setAgreePrivacyStrategy(GDTSYInitManager.getInstance().isAgreePrivacyStrategy());
            GlobalSetting.setAgreeReadDeviceId(GDTSYInitManager.getInstance().isCanUseDeviceId());
            GlobalSetting.setAgreeReadAndroidId(GDTSYInitManager.getInstance().isCanUseAndroidId());
            GlobalSetting.setEnableCollectAppInstallStatus(GDTSYInitManager.getInstance().isCanReadInstallList());
            // 把可能涉及隐私信息的权限开关聚合起来，设置为map参数
            Map<String, Boolean> agreeReadPrivacyInfo = new HashMap<>();
            // Every privacy key here takes its own controller switch, unlike the config path below
            // where several keys share one flag.
            agreeReadPrivacyInfo.put("mac_address", GDTSYInitManager.getInstance().isCanUseMacAddress());
            agreeReadPrivacyInfo.put("bssid", GDTSYInitManager.getInstance().isCanUseBssid());
            agreeReadPrivacyInfo.put("ssid", GDTSYInitManager.getInstance().isCanUseSsid());
            agreeReadPrivacyInfo.put("android_id", GDTSYInitManager.getInstance().isCanUseAndroidId());
            agreeReadPrivacyInfo.put("device_id", GDTSYInitManager.getInstance().isCanUseDeviceId());
            agreeReadPrivacyInfo.put("cell_id", GDTSYInitManager.getInstance().isCanUseLocation());
            agreeReadPrivacyInfo.put("mipaddr", GDTSYInitManager.getInstance().isCanUseMobileNetworkIP());
            agreeReadPrivacyInfo.put("wipaddr", GDTSYInitManager.getInstance().isCanUseWIFINetworkIP());
            GlobalSetting.setAgreeReadPrivacyInfo(agreeReadPrivacyInfo);
            Map<String, Boolean> agreeInstall = new HashMap<>();
            //hieib():返回是否收集 App安装广播状态 的开关值
            agreeInstall.put("hieib", GDTSYInitManager.getInstance().isCanUseInstallBroadcast());
            GlobalSetting.setConvOptimizeInfo(agreeInstall);
            //传额外的user data
            Map<String, String> extraUserData = new HashMap<>();
            //sensor_ts():返回加速度数据的时间戳，单位为 s，data传入 1后会尝试获取传感器数据
            extraUserData.put("sensor_ts", GDTSYInitManager.getInstance().isCanUseSensor() ? "1" : "0");
            //shakable():返回是否收集摇一摇传感器数据，data传入1后会尝试采集手机摇一摇数据
            extraUserData.put("shakable", GDTSYInitManager.getInstance().isCanShakable() ? "1" : "0");
            // Sensor and shake switches are sent as the strings "1" or "0" rather than as
            // booleans.
            GlobalSetting.setExtraUserData(extraUserData);
        } else {
            //直接初始化，用户勾选传入
            GlobalSetting.setAgreePrivacyStrategy(adSuyiInitConfig == null || adSuyiInitConfig.isAgreePrivacyStrategy());
            // Config path: a null config grants each switch; otherwise flags are shared, e.g.
            // phone-state permission controls both device ID and Android ID, and Wi-Fi state
            // controls MAC, BSSID, SSID and both IP keys.
            GlobalSetting.setAgreeReadDeviceId(adSuyiInitConfig == null || adSuyiInitConfig.isCanUsePhoneState());
            GlobalSetting.setAgreeReadAndroidId(adSuyiInitConfig == null || adSuyiInitConfig.isCanUsePhoneState());
            GlobalSetting.setEnableCollectAppInstallStatus(adSuyiInitConfig == null || adSuyiInitConfig.isCanReadInstallList());
            // 把可能涉及隐私信息的权限开关聚合起来，设置为map参数
            Map<String, Boolean> agreeReadPrivacyInfo = new HashMap<>();
            agreeReadPrivacyInfo.put("mac_address", adSuyiInitConfig == null || adSuyiInitConfig.isCanUseWifiState());
            agreeReadPrivacyInfo.put("bssid", adSuyiInitConfig == null || adSuyiInitConfig.isCanUseWifiState());
            agreeReadPrivacyInfo.put("ssid", adSuyiInitConfig == null || adSuyiInitConfig.isCanUseWifiState());
            agreeReadPrivacyInfo.put("android_id", adSuyiInitConfig == null || adSuyiInitConfig.isCanUsePhoneState());
            agreeReadPrivacyInfo.put("device_id", adSuyiInitConfig == null || adSuyiInitConfig.isCanUsePhoneState());
            agreeReadPrivacyInfo.put("cell_id", adSuyiInitConfig == null || adSuyiInitConfig.isCanUseLocation());
            agreeReadPrivacyInfo.put("mipaddr", adSuyiInitConfig == null || adSuyiInitConfig.isCanUseWifiState());
            agreeReadPrivacyInfo.put("wipaddr", adSuyiInitConfig == null || adSuyiInitConfig.isCanUseWifiState());
            GlobalSetting.setAgreeReadPrivacyInfo(agreeReadPrivacyInfo);
            Map<String, Boolean> agreeInstall = new HashMap<>();
            //hieib():返回是否收集 App安装广播状态 的开关值
            agreeInstall.put("hieib", false);
            // Install-broadcast collection is off on this path whatever the config says.
            GlobalSetting.setConvOptimizeInfo(agreeInstall);
            //传额外的user data
            Map<String, String> extraUserData = new HashMap<>();
            //sensor_ts():返回加速度数据的时间戳，单位为 s，data传入 1后会尝试获取传感器数据
            extraUserData.put("sensor_ts", adSuyiInitConfig == null || adSuyiInitConfig.isCanUseSensor() ? "1" : "0");
            //shakable():返回是否收集摇一摇传感器数据，data传入1后会尝试采集手机摇一摇数据
            extraUserData.put("shakable", adSuyiInitConfig == null || adSuyiInitConfig.isCanUseSensor() ? "1" : "0");
            // Both sensor_ts and shakable follow the single sensor flag on this path.
            GlobalSetting.setExtraUserData(extraUserData);
        }

        // The SDK is initialized without starting, then started separately so that a start failure
        // arrives through the listener below.
        GDTAdSdk.initWithoutStart(context, appId);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                ADJgLogUtil.d("gdtadapter init success");
            }

            @Override
            public void onStartFailed(Exception e) {
                ADJgLogUtil.d("gdtadapter init fail msg: " + e.toString());
                // A failed start reports init failure to the base initer.
                callInitFailed();
            }
        });

        // Runs as soon as start has been requested, without waiting for onStartSuccess; a later
        // start failure also calls callInitFailed.
        callInitSuccess();
    }

    @Override
    public void setPersonalizedAdEnabled(boolean enabled) {
        // 0表示个性化，1表示非个性化
        GlobalSetting.setPersonalizedState(enabled ? 0 : 1);
    }

    @Override
    public boolean isClientBid() {
        return true;
    }
}
