/*
 * A plain bean that holds a device id and a host string, with getters and setters and no
 * validation.
 */
package com.velleno.p6slite.linkwill.model;

/**
 * 下发给设备的云端设备 id 和服务器地址
 */
public class ECSetDevIdParam {

    private String devId;
    private String host;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
