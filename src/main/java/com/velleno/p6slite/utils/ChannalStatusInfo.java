/*
 * Holds a single login-status string with a getter and a setter.
 */
package com.velleno.p6slite.utils;

public class ChannalStatusInfo {

    private String LoginStatus;

    public String getLoginStatus() {
        return LoginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        LoginStatus = loginStatus;
    }
}
