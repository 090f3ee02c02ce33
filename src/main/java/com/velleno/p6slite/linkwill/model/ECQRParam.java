/*
 * A plain bean with three string fields and matching getters and setters; no value is checked or
 * trimmed.
 */
package com.velleno.p6slite.linkwill.model;

/**
 * 二维码配网内容：s 为 Wi-Fi 名称，p 为 Wi-Fi 密码，t 为设备绑定口令
 */
public class ECQRParam {

    private String s;
    private String p;
    private String t;

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
