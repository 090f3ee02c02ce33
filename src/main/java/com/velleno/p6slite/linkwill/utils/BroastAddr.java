/*
 * Derives the subnet broadcast address of the current Wi-Fi link from its DHCP lease, and falls
 * back to the all-ones address when Wi-Fi data is missing or any call throws.
 */
package com.velleno.p6slite.linkwill.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * 当前 Wi-Fi 网段的广播地址，设备连接时用于局域网内查找设备
 */
public class BroastAddr {

    public static final String DEFAULT_ADDR = "255.255.255.255";

    /**
     * 由 DHCP 分到的 IP 和子网掩码算出广播地址，例如 192.168.1.23/255.255.255.0 得到 192.168.1.255。
     * 未连 Wi-Fi 或取不到时返回 255.255.255.255。
     */
    @SuppressWarnings("deprecation")
    public static String getAddr(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return DEFAULT_ADDR;
            }
            DhcpInfo dhcp = wifiManager.getDhcpInfo();
            if (dhcp == null || dhcp.ipAddress == 0) {
                return DEFAULT_ADDR;
            }
            // A zero netmask is replaced by 0x00ffffff, which in this byte order reads as
            // 255.255.255.0.
            int mask = dhcp.netmask != 0 ? dhcp.netmask : 0x00ffffff;
            int broadcast = (dhcp.ipAddress & mask) | ~mask;
            // DhcpInfo 中的地址为小端字节序
            return (broadcast & 0xff) + "." + ((broadcast >> 8) & 0xff) + "."
                    + ((broadcast >> 16) & 0xff) + "." + ((broadcast >> 24) & 0xff);
        } catch (Exception e) {
            return DEFAULT_ADDR;
        }
    }
}
