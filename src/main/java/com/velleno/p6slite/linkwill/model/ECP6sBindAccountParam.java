/*
 * Holds four string values (host, devId, secretString, scode) as a plain mutable bean with no
 * validation or derived state. Each getter returns whatever its setter last stored, or null if
 * that setter was never called.
 */
package com.velleno.p6slite.linkwill.model;

public class ECP6sBindAccountParam {
    private String host;
    private String devId;
    private String secretString;
    private String scode;

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDevId() {
        return this.devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getSecretString() {
        return this.secretString;
    }

    public void setSecretString(String secretString) {
        this.secretString = secretString;
    }

    public String getScode() {
        return this.scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }
}
