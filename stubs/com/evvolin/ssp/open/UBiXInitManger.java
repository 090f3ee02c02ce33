// Stand-in for the UBiX SSP ad SDK (not served): launch keeps the app id; nothing is contacted.
package com.evvolin.ssp.open;

import android.content.Context;

public class UBiXInitManger {
    private static UBiXInitManger instance;
    private String appId;

    public static synchronized UBiXInitManger getInstance(Context context) {
        if (instance == null) {
            instance = new UBiXInitManger();
        }
        return instance;
    }

    public void launchSDK(String appId, UBiXAdSetting setting) {
        this.appId = appId;
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
