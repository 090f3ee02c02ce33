// Stand-in for the QuickTracking analytics SDK (not served): configuration calls are taken and nothing is sent.
package com.quick.qt.commonsdk;

import android.content.Context;

public final class QtConfigure {
    private QtConfigure() {
    }

    public static void resetStorePath() {
    }

    public static void setDeviceInfo(DefaultDeviceInfo deviceInfo) {
    }

    public static void setCustomDomain(String primaryDomain, String standbyDomain) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
