/*
 * Empty default methods let subclasses override only success or failure.
 */
package com.velleno.p6slite.helper.connect;

public class OnConnectCallback {
    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String msg) {
    }
}
