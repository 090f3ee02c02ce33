/*
 * Reports whether the device is on Wi-Fi, on mobile data, or offline, using ConnectivityManager's
 * per-type NetworkInfo. isMobileNetwork is a thin check on top of getNetworkType, and the instance
 * field plays no part in either static method.
 */
package com.welteren.gcd10000.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关的工具类。
 *
 */
public class NetworkUtils2 {
    public static final int NETWORK_NONE   = 0;
    public static final int NETWORK_WIFI   = 1;
    public static final int NETWORK_MOBILE = 2;

    private Context context;

    public NetworkUtils2(Context context) {
        this.context = context;
    }

    /**
     * A null NetworkInfo means the device lacks that network type. A present but disconnected one
     * counts as not connected. For example, if only mobile exists and it is disconnected, the
     * result falls through to NETWORK_NONE.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        //只有手机网络
        if (mobInfo != null && wifiInfo == null && mobInfo.isConnected()) {
            return NETWORK_MOBILE;
        }

        // 只有wifi
        if (mobInfo == null && (wifiInfo != null && wifiInfo.isConnected())) {
            return NETWORK_WIFI;
        }

        //同时存在手机网络和wifi
        if (mobInfo != null && wifiInfo != null) {
            //当前连接优先使用wifi
            if (wifiInfo.isConnected()) {
                // When both types exist, Wi-Fi wins if connected, so a device connected to both
                // reports NETWORK_WIFI.
                return NETWORK_WIFI;
            }
            //当前连接优先使用手机网络
            if (mobInfo.isConnected()) {
                return NETWORK_MOBILE;
            }
        }

        //都不连接 ：说明当前设备 无网络

        return NETWORK_NONE;
    }

    /**
     * 判断当前的网络环境是否为移动网络；
     *
     * @param context
     * @return 如果当前的网络环境为移动网络，则返回true
     */
    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == NETWORK_MOBILE;
    }


}
