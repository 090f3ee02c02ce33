/*
 * Static helpers that read connection state from Android's ConnectivityManager and WifiManager:
 * whether a network is up or validated, the current SSID, signal level, band and local IPv4
 * address, and DNS results for a host. Several SSID helpers strip the double quotes that
 * WifiInfo.getSSID puts around a name, so the bare name can be compared with AP_NAME. To switch
 * networks, enableNetwork calls configWifiInfo. That method either reuses a saved configuration,
 * which already has a networkId, or builds a new one with networkId -1, which enableNetwork must
 * register with addNetwork first. The only shared state is the AP_NAME constant.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class NetworkUtils {
    /**
     * Name prefix that isApWifi and isAPWifiName test against the bare SSID of the current Wi-Fi
     * connection.
     */
    public static final String AP_NAME = "ZWAP_";

    //检测网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active default network is checked, and a null info (no active network) gives
        // false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    public static String getWifiName(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager == null) return null;
        WifiInfo wifiinfo = manager.getConnectionInfo();
        String ssid = (wifiinfo != null) ? wifiinfo.getSSID() : null;
        // Drops the first and last characters to remove the quotes, so "\"Home\"" (6 chars)
        // becomes "Home". A null SSID, or one of 2 characters or fewer, is returned unchanged.
        if (ssid != null && ssid.length() > 2) {
            return ssid.substring(1, ssid.length() - 1);
        } else {
            return ssid;
        }
    }

    //检测当前连接的wifi ssid
    public static String getSSIDOld(Context context) {
        String SSID = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Finds the saved configuration whose networkId equals the current connection's id.
            // The result stays "" if no saved configuration matches.
            int wifiId = wifiManager.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            // A null list of saved configurations ends the lookup with the empty string.
            if (wifiConfigurations == null) return SSID;
            for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                if (wifiConfiguration.networkId == wifiId) {
                    SSID = wifiConfiguration.SSID;
                    break;
                }
            }
            // Every quote is removed, not only the enclosing pair.
            if (SSID.contains("\"")) {
                SSID = SSID.replace("\"", "");
            }
        }
        return SSID;
    }

    //检测当前连接的wifi ssid
    public static String getSSIDByNetWorkId(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns "" when the Wi-Fi radio is off, so callers such as isApWifi see no match.
        if (!wifiManager.isWifiEnabled()) {
            return "";
        }
        String SSID = wifiManager.getConnectionInfo().getSSID();
        if (SSID.contains("\"")) {
            SSID = SSID.replace("\"", "");
        }
        return SSID;
    }

    /**
     * Returns a level from 0 to 4 from calculateSignalLevel with 5 levels. It returns -1 when
     * Wi-Fi is off or the connected network is not ssid. Both the bare name and the quoted form
     * "\"ssid\"" are accepted as a match.
     */
    public static int getWifiSignal(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return -1;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        //判断信号强度
        if (null != wifiInfo && (ssid.equals(wifiInfo.getSSID()) || ("\"" + ssid + "\"").equals(wifiInfo.getSSID()))) {
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        }
        return -1;
    }

    public static boolean isApWifi(Context context) {
        // Relies on getSSIDByNetWorkId having removed the quotes, because "\"ZWAP_x\"" would not
        // start with the prefix.
        String wifiName = getSSIDByNetWorkId(context);
        return wifiName != null && wifiName.startsWith(AP_NAME);
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetConn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each transport's NetworkInfo is checked separately. If only one exists, its connected
        // state is the result. If both exist, Wi-Fi is tried first and then mobile. If neither
        // exists, the result is false.
        NetworkInfo mobileNetwork = cm.getNetworkInfo(cm.TYPE_MOBILE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);

        if ((mobileNetwork != null) && (wifiNetwork == null)) {
            if (mobileNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else if ((mobileNetwork == null) && (wifiNetwork != null)) {
            if (wifiNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else if ((mobileNetwork != null) && (wifiNetwork != null)) {
            if (wifiNetwork.isConnected()) {
                return true;
            } else if (mobileNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * AP-WIFI有可能连接依然失败，可以通过判断Wifi连接名进行判断
     */
    public static final boolean isAPWifiName(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager == null) return false;
        WifiInfo wifiinfo = manager.getConnectionInfo();
        // Quotes are trimmed the same way as in getWifiName before the prefix test.
        String SSID = (wifiinfo != null) ? wifiinfo.getSSID() : null;
        if (SSID != null && SSID.length() > 2) {
            SSID = SSID.substring(1, SSID.length() - 1);
        }
        if (SSID.startsWith(NetworkUtils.AP_NAME)) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前移动网络是否已连接
     */
    public static boolean checkMobileConn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A missing mobile NetworkInfo counts as not connected.
        if (networkinfo == null || !networkinfo.isConnected()) {
            return false;
        }

        return true;
    }

    public static String getLocalIPAddress() {
        try {
            // Walks every interface, and every address on it, in enumeration order and returns the
            // first non-loopback IPv4 address in dotted form. Which interface wins depends only on
            // that order. The result is "" when nothing matches or an exception is thrown.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            return "";
        }
        return "";
    }

    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    public static int getWifiFrequency(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);
        // The frequency is in MHz; 0 means no connection info, and is24GHz and is5GHz then both
        // report false.
        return wifiInfo != null ? wifiInfo.getFrequency() : 0;
    }

    //创建一个 WifiConfiguration 对象
    public static WifiConfiguration configWifiInfo(Context context, String wifiName, String wifiPass, int type) {
        // A saved configuration is reused when its SSID equals the quoted wifiName, which keeps
        // its networkId so enableNetwork does not add it twice. Otherwise a new configuration is
        // created. type 0 sets up an open network, 1 sets WEP with the key in slot 0, and 2 sets
        // WPA-PSK with TKIP and CCMP. Any other type leaves only the SSID set and empty algorithm
        // sets.
        WifiConfiguration wifiConfig = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig != null && existingConfig.SSID.equals("\"" + wifiName + "\"")) {
                    wifiConfig = existingConfig;
                    break;
                }
            }
        }

        if (wifiConfig == null) {
            wifiConfig = new WifiConfiguration();
        }

        // A reused configuration may still hold bits from another security type, for example
        // WPA_PSK left set when switching to open. Clearing every set first means only the bits
        // chosen below apply.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        //指定对应的SSID
        wifiConfig.SSID = "\"" + wifiName + "\"";

        if (type == 0) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 1) {
            wifiConfig.hiddenSSID = true;
            // The password is wrapped in quotes, as the SSID is, which the WifiConfiguration
            // fields take to mean a plain string key rather than hex.
            wifiConfig.wepKeys[0] = "\"" + wifiPass + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        } else if (type == 2) {
            wifiConfig.preSharedKey = "\"" + wifiPass + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfig;
    }

    public static boolean is24GHz(Context context) {
        int wifiFrequency = getWifiFrequency(context);
        // Both bounds are exclusive, so 2437 MHz is true and 2400 MHz is false.
        return wifiFrequency > 2400 && wifiFrequency < 2500;
    }

    public static boolean is5GHz(Context context) {
        int wifiFrequency = getWifiFrequency(context);
        // 5 GHz here means strictly between 4900 and 5900 MHz, for example 5180 is true.
        return wifiFrequency > 4900 && wifiFrequency < 5900;
    }

    // 当前网络已通过验证时返回true
    public static boolean isNetValid(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // The result is true only when the system has marked the active network's capabilities as
        // validated. A missing network or missing capabilities gives false.
        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        if (nc != null) {
            return nc.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return false;
    }

    public static boolean enableNetwork(Context context, String wifiName, String wifiPass, int wifiLock) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The current network is disabled before the target is configured, so the device does not
        // stay on the old network.
        wifiManager.disableNetwork(wifiInfo.getNetworkId());
        // wifiLock is passed as the security type that configWifiInfo reads (0, 1 or 2).
        WifiConfiguration config = configWifiInfo(context, wifiName, wifiPass, wifiLock);
        int networkId = config.networkId;
        // A networkId of -1 means configWifiInfo built a new, unsaved configuration, so it is
        // added first to obtain an id.
        if (networkId == -1) {
            networkId = wifiManager.addNetwork(config);
            LogUtils.e("dev_", "未知wifi，先添加");
        }
        // Passing true asks the system to disable the other networks. The returned flag is
        // WifiManager's answer to the request, not a check that the link came up.
        boolean enableNetwork = wifiManager.enableNetwork(networkId, true);
        LogUtils.e("dev_", "2连接wifi" + wifiName + ":" + enableNetwork);
        return enableNetwork;
    }

    //设置域名返回ip，并获取所有的ip地址
    public static String[] parseHostGetIPAddress(String hostName) {
        InetAddress[] allAddress = null;
        try {
            // This is a blocking DNS lookup. Addresses are returned as text in resolver order, and
            // null is returned for an unknown host or an empty answer.
            allAddress = InetAddress.getAllByName(hostName);
            if (allAddress == null || allAddress.length <= 0) {
                return null;
            }
            String[] strings = new String[allAddress.length];
            for (int i = 0; i < allAddress.length; i++) {
                strings[i] = allAddress[i].getHostAddress();
            }
            return strings;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

}
