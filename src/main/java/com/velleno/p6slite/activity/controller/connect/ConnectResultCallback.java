/*
 * Lets connect flows ask their host screen to restart QR scanning.
 */
package com.velleno.p6slite.activity.controller.connect;

public interface ConnectResultCallback {
    void onRestartScan();
}
