/*
 * Reports whether the active network is connected, using the deprecated NetworkInfo API; a missing
 * ConnectivityManager, no active network or any exception all count as offline.
 */
package com.github.ixlevia.monitor.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前是否有已连接的网络。
 */
final class NetworkReachability {

    private NetworkReachability() {
    }

    @SuppressWarnings("deprecation")
    static boolean hasInternet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            // Any exception, such as a missing network-state permission, counts as no connection
            // instead of reaching the caller.
            return false;
        }
    }
}
