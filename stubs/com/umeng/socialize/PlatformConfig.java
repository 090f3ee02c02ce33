// Stand-in for U-Share (not served): keeps the platform keys; no platform is reachable.
package com.umeng.socialize;

public final class PlatformConfig {
    private static String weixinId;
    private static String qqId;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
    }
}
