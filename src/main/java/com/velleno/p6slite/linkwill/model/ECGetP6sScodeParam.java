/*
 * Holds one authorization code string, read and written through getScode and setScode.
 */
package com.velleno.p6slite.linkwill.model;

public class ECGetP6sScodeParam {
    /**
     * 授权码
     */
    private String scode;

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }
}
