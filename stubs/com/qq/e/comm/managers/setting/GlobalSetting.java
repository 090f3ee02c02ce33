// Stand-in for the GDT (YLH) ad SDK (not served): privacy settings are taken and kept; nothing is collected.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public final class GlobalSetting {
    private static final Map<String, Object> SETTINGS = new HashMap<>();

    private GlobalSetting() {
    }

    public static void setAgreePrivacyStrategy(boolean agree) {
        SETTINGS.put("agreePrivacyStrategy", agree);
    }

    public static void setAgreeReadDeviceId(boolean agree) {
        SETTINGS.put("agreeReadDeviceId", agree);
    }

    public static void setAgreeReadAndroidId(boolean agree) {
        SETTINGS.put("agreeReadAndroidId", agree);
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        SETTINGS.put("collectAppInstallStatus", enable);
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        SETTINGS.put("agreeReadPrivacyInfo", info);
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        SETTINGS.put("convOptimizeInfo", info);
    }

    public static void setExtraUserData(Map<String, String> data) {
        SETTINGS.put("extraUserData", data);
    }

    public static void setPersonalizedState(int state) {
        SETTINGS.put("personalizedState", state);
    }
}
