/*
 * Keeps a cached string label for the current network type. The label comes from the active
 * network's transport and, for cellular, from the telephony data network type. init computes the
 * label once and registers a ConnectivityManager callback that recomputes it on every
 * availability, loss or capability change, so readers get the cached value. getNetworkTypeString
 * computes on demand when no callback is registered. The label and the registration flag are
 * static and shared by all callers.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型（埋点上报用）。init 时注册网络变化监听，网络变化后重新计算。
 */
public class NetworkTypeUtil {
    public static final String TYPE_NONE = "none";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_ETHERNET = "ethernet";
    public static final String TYPE_2G = "2g";
    public static final String TYPE_3G = "3g";
    public static final String TYPE_4G = "4g";
    public static final String TYPE_5G = "5g";
    public static final String TYPE_UNKNOWN = "unknown";

    /**
     * Written from the callback thread and read by callers, hence volatile. It stays null until
     * the first compute.
     */
    private static volatile String sNetworkType = null;
    /**
     * Set only after registerNetworkCallback succeeds, so repeated init calls recompute the label
     * but register no second callback.
     */
    private static boolean sRegistered = false;

    public static void init(Context context) {
        // The long-lived callback captures this context, so the application context is used and an
        // Activity passed in is not retained. The raw context is used only when it has no
        // application context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sNetworkType = compute(app);
        if (sRegistered) return;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        try {
            // An empty NetworkRequest matches every network, so a change on any network triggers a
            // recompute of the active network's type.
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    sNetworkType = compute(app);
                }

                @Override
                public void onLost(Network network) {
                    sNetworkType = compute(app);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    sNetworkType = compute(app);
                }
            });
            sRegistered = true;
        } catch (Exception e) {
            // On failure sRegistered stays false, which makes getNetworkTypeString compute the
            // value on each call instead of trusting the cache.
            LogUtils.e("NetworkTypeUtil", "registerNetworkCallback failed: " + e.getMessage());
        }
    }

    public static String getNetworkTypeString(Context context) {
        // Without a registered callback nothing updates the cache, so the value is recomputed on
        // every call.
        if (sNetworkType == null || !sRegistered) {
            sNetworkType = compute(context);
        }
        return sNetworkType;
    }

    private static String compute(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return TYPE_UNKNOWN;
        Network network = cm.getActiveNetwork();
        // No active network or no capabilities yields "none", whereas a missing
        // ConnectivityManager yields "unknown".
        if (network == null) return TYPE_NONE;
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps == null) return TYPE_NONE;
        // Order decides ties: Wi-Fi beats ethernet, which beats cellular, when a network reports
        // several transports.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return TYPE_WIFI;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return TYPE_ETHERNET;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return getMobileType(context);
        }
        return TYPE_UNKNOWN;
    }

    @SuppressWarnings("MissingPermission")
    private static String getMobileType(Context context) {
        int type;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            type = tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getDataNetworkType();
        } catch (Exception e) {
            // 没有 READ_PHONE_STATE 权限时无法区分制式
            return TYPE_UNKNOWN;
        }
        // Maps each telephony radio constant to a generation label, and IWLAN is grouped with LTE
        // as 4g. A null TelephonyManager gives NETWORK_TYPE_UNKNOWN, which, like any constant not
        // listed, maps to "unknown".
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            default:
                return TYPE_UNKNOWN;
        }
    }
}
