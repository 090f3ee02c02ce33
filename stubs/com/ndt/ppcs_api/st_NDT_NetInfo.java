// Stand-in for the CS2 NDT network-detect result (proprietary JNI jar, not served).
package com.ndt.ppcs_api;

public class st_NDT_NetInfo {
    public byte bServerHelloAck = 0;
    String lanIp = "";
    int lanPort;
    String wanIp = "";
    int wanPort;

    public String getLanIP() {
        return lanIp;
    }

    public int getLanPort() {
        return lanPort;
    }

    public String getWanIP() {
        return wanIp;
    }

    public int getWanPort() {
        return wanPort;
    }
}
