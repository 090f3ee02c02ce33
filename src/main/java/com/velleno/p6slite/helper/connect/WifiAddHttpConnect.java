/*
 * Enum singleton that holds shared setup state: the device IP that the SCode classes read to build
 * URLs, and a count of failed connections checked against a cap of 20.
 */
package com.velleno.p6slite.helper.connect;

import com.velleno.p6slite.utils.Base64Util;

public enum WifiAddHttpConnect {
    INSTANCE;

    private String mDeviceIp;
    //连接HTTP失败次数
    private int mConnectFailedTimes;
    //最大连接失败次数
    private static final int MAX_FAILED_TIMES = 20;

    public static WifiAddHttpConnect getInstance(){
        return INSTANCE;
    }

    public static void setDeviceIp(String ip) {
        getInstance().mDeviceIp = ip;
    }

    public static String getDeviceIp() {
        return getInstance().mDeviceIp;
    }

    /**
     * Becomes true after 20 calls to connectFailed since the last release, because 20 >= 20.
     */
    public static boolean isMaxFailedTimes() {
        return getInstance().mConnectFailedTimes >= MAX_FAILED_TIMES;
    }

    public void connectFailed() {
        mConnectFailedTimes++;
    }

    public static String getAuth() {
        return "Basic " + Base64Util.encode("admin:".getBytes());
    }

    /**
     * Clears both fields so the next setup starts with a null IP and a zero count.
     */
    public static void release(){
        getInstance().mDeviceIp = null;
        getInstance().mConnectFailedTimes = 0;
    }

}
