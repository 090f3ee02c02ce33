/*
 * Classifies the active network into one of four integer codes by reading its NetworkCapabilities.
 * checkConn does the classification, and isMobile is a shortcut that compares its result with the
 * cellular code.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * 网络连接状态
 */
public class NetConnUtil {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;
    public static final int NET_OTHER = 3;

    /**
     * @return 0 无网络，1 WiFi，2 移动数据，3 其它（以太网等）
     */
    public static int checkConn(Context context) {
        NetworkCapabilities caps = getCaps(context);
        // Each of these counts as no network: no connectivity service, no active network, no
        // capabilities, or a network without the internet capability.
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return NET_NONE;
        }
        // Wi-Fi is checked before cellular, so a network reporting both transports is classified
        // as Wi-Fi. Any other transport, such as ethernet, falls through to NET_OTHER.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return NET_WIFI;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NET_MOBILE;
        return NET_OTHER;
    }

    /**
     * 当前是否使用移动数据
     */
    public static boolean isMobile(Context context) {
        return checkConn(context) == NET_MOBILE;
    }

    private static NetworkCapabilities getCaps(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        Network network = cm.getActiveNetwork();
        if (network == null) return null;
        return cm.getNetworkCapabilities(network);
    }
}
